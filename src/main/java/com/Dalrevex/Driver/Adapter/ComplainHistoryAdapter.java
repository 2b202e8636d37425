/*
 * Lists a driver's violation records with a day header, time, order tail, reason, penalty summary
 * and state, and can play a recorded audio clip for a record. A day header shows only when an
 * item's day differs from the previous item's, so each row's header depends on its neighbour.
 * Playback is shared by all rows through the player, animationDrawable and playingHolder fields. A
 * new click stops whatever is playing, restores the previous row's icon, then prepares the new
 * clip in the background and starts it when ready. loadMore appends further pages to the same
 * list.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.ComplainHistoryResultBean;
import com.Dalrevex.Driver.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ComplainHistoryAdapter extends RecyclerView.Adapter<ComplainHistoryAdapter.BaseViewHolder> {
    public List<ComplainHistoryResultBean.ComplainHistoryItem> datas=new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public ComplainHistoryAdapter(Context context, List<ComplainHistoryResultBean.ComplainHistoryItem> datas, OnItemClickListener listener) {
        this.datas=datas;
        this.mOnItemClickListener=listener;
        this.context=context;
    }

    /**
     * Appends the next page to the adapter's list and rebinds every row, which also recomputes the
     * header of the first new item against the last old one.
     */
    public void loadMore(List<ComplainHistoryResultBean.ComplainHistoryItem> datas){
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complain_history_order, parent,false);
        return new BaseViewHolder(itemView);
    }

    /**
     * Formats milliseconds as month-day in the default time zone. Null gives an empty string, so
     * two items with null periods compare equal and share one header.
     */
    public static String getDateToString(Long milSecond) {
        if(milSecond!=null) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
            Date date = new Date(milSecond);
            return format.format(date);
        }
        return "";
    }

    /**
     * Same as getDateToString but gives hours, minutes and seconds on a 24-hour clock.
     */
    public static String getTimeToString(Long milSecond) {
        if(milSecond!=null) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            Date date = new Date(milSecond);
            return format.format(date);
        }
        return "";
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
        //获取当前位置对应的Info对象
        final ComplainHistoryResultBean.ComplainHistoryItem Info = datas.get(position);
        // The first row always shows its day header. Later rows show it only when their day
        // differs from the row above, so same-day records group only if the list keeps them
        // adjacent.
        if(position==0){
            holder.complainhistory_day.setText(getDateToString(Info.period));
            holder.complainhistory_day.setVisibility(View.VISIBLE);
        }else{
            String pre=getDateToString(datas.get(position-1).period);
            String cur=getDateToString(Info.period);
            if(!pre.equals(cur)){
                holder.complainhistory_day.setText(cur);
                holder.complainhistory_day.setVisibility(View.VISIBLE);
            }else{
                holder.complainhistory_day.setVisibility(View.GONE);
            }
        }
        holder.complainhistory_time.setText(getTimeToString(Info.period));
        if(Info.serial!=null){
            // Only the last six characters of the serial follow the label. Rows without a serial
            // get the generic violation label and an invisible play control that still keeps its
            // space.
            holder.complainhistory_serial.setText("单号"+Info.serial.substring(Info.serial.length()-6));
            holder.complainhistory_play.setVisibility(View.VISIBLE);
        }else{
            holder.complainhistory_serial.setText("其他违规");
            holder.complainhistory_play.setVisibility(View.INVISIBLE);
        }
        holder.complainhistory_type.setText("违规事由："+Info.msg);
        // State 1 shows the pending-action text; every other state shows the handled text.
        holder.complainhistory_detail.setText(Info.state==1?"去处理 >":"已处理");
        StringBuilder sb=new StringBuilder();
        // Each penalty part is appended only when positive, so a record with none shows an empty
        // line. Later parts start with a space.
        if(Info.price >0){
            DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            BigDecimal bd=new BigDecimal(Info.price);
            // Divides by 100, rounding half-up to two places: 1250 becomes 12.50 and 1 becomes
            // 0.01.
            BigDecimal divide = bd.divide(new BigDecimal(100),2, BigDecimal.ROUND_HALF_UP);
            sb.append("罚款：").append(divide).append("元");
        }
        if(Info.integral>0){
            DecimalFormat decimalFormat=new DecimalFormat("0.000");//构造方法的字符格式这里如果小数不足3位,会以0补足.
            BigDecimal bd=new BigDecimal(Info.integral);
            // Divides by 1000 to three places the same way: 2500 becomes 2.500 points.
            BigDecimal divide = bd.divide(new BigDecimal(1000),3, BigDecimal.ROUND_HALF_UP);
            sb.append(" 扣分：").append(divide).append("分");
        }
        if(Info.time>0){
            sb.append(" 封停：").append(Info.time).append("分钟");
        }
        holder.complainhistory_price.setText(sb);
        holder.complainhistory_state.setText("状态："+Info.operation);
        // Playback is wired only for ordertype 1, independently of the serial check that decides
        // visibility.
        if(Info.ordertype==1){
            holder.complainhistory_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer try catches only the IOException from setDataSource. The inner one
                    // ignores any failure while stopping the previous clip, including the first
                    // click, when no player exists yet.
                    try {
                        try {
                            player.reset();
                            player.release();
                            if(animationDrawable!=null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                        }catch (Exception ignored){
                        }
                        // Returns the previously playing row to its idle icon, so only one row
                        // shows the spinner or animation.
                        if(playingHolder != null){
                            playingHolder.complainhistory_progress.setVisibility(View.GONE);
                            playingHolder.complainhistory_speaker.setVisibility(View.VISIBLE);
                        }
                        playingHolder = holder;
                        holder.complainhistory_progress.setVisibility(View.VISIBLE);
                        holder.complainhistory_speaker.setVisibility(View.GONE);
                        String url="http://voc.driver-app.example/backup/"+Info.audiopath;
                        // A fresh player is made per click because the previous one was released
                        // above.
                        player = new AndroidMediaPlayer();
                        player.setDataSource(url);
                        // Once buffered, the spinner gives way to the animated speaker. The
                        // animation is stored in the shared field so the next click or completion
                        // can stop it, and then playback starts.
                        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(@NonNull IMediaPlayer mp) {
                                holder.complainhistory_progress.setVisibility(View.GONE);
                                holder.complainhistory_speaker.setVisibility(View.VISIBLE);
                                holder.complainhistory_speaker.setImageDrawable(ContextCompat.getDrawable(context ,R.drawable.speakerani));
                                animationDrawable= (AnimationDrawable) holder.complainhistory_speaker.getDrawable();
                                animationDrawable.start();
                                mp.start();
                            }
                        });
                        // On failure the row shows the error animation, stored in the shared field
                        // so a later click stops it.
                        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(@NonNull IMediaPlayer mp, int what, int extra) {
                                holder.complainhistory_progress.setVisibility(View.GONE);
                                holder.complainhistory_speaker.setVisibility(View.VISIBLE);
                                holder.complainhistory_speaker.setImageDrawable(ContextCompat.getDrawable(context ,R.drawable.errorani));
                                animationDrawable= (AnimationDrawable) holder.complainhistory_speaker.getDrawable();
                                animationDrawable.start();
                                return false;
                            }
                        });
                        // Returns at once; no sound plays until onPrepared starts it.
                        player.prepareAsync();

                        // Registering after prepareAsync is enough because completion can only
                        // follow the start in onPrepared. On completion the player is released and
                        // the animation is reset to its first frame.
                        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(@androidx.annotation.NonNull IMediaPlayer mp) {
                                try {
                                    player.reset();
                                    player.release();
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the source cannot be set, the row goes back to its idle icon.
                        holder.complainhistory_progress.setVisibility(View.GONE);
                        holder.complainhistory_speaker.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            // Clears a listener left from an earlier bind, since a recycled holder would otherwise
            // play another record's clip.
            holder.complainhistory_play.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }
    /**
     * These hold the player and animation from the most recent click, so at most one clip plays at
     * a time.
     */
    public AndroidMediaPlayer player;
    public AnimationDrawable animationDrawable;
    /**
     * The row whose progress and speaker views were last switched for playback.
     */
    private BaseViewHolder playingHolder;

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView complainhistory_serial,complainhistory_state,complainhistory_day,complainhistory_time,complainhistory_type,complainhistory_price,complainhistory_detail;
        public LinearLayout complainhistory_play;
        public ProgressBar complainhistory_progress;
        public ImageView complainhistory_speaker;
        public BaseViewHolder(View view) {
            super(view);
            complainhistory_play = view.findViewById(R.id.complainhistory_play);
            complainhistory_progress = view.findViewById(R.id.complainhistory_progress);
            complainhistory_speaker = view.findViewById(R.id.complainhistory_speaker);

            complainhistory_serial = view.findViewById(R.id.complainhistory_serial);
            complainhistory_state = view.findViewById(R.id.complainhistory_state);
            complainhistory_day = view.findViewById(R.id.complainhistory_day);
            complainhistory_time = view.findViewById(R.id.complainhistory_time);
            complainhistory_type = view.findViewById(R.id.complainhistory_type);
            complainhistory_price = view.findViewById(R.id.complainhistory_price);
            complainhistory_detail = view.findViewById(R.id.complainhistory_detail);
        }
    }
}
