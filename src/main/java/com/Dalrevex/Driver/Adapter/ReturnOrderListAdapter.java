/*
 * Shows orders as rows with a short serial, the tail of the phone number, a rank label, voice-clip
 * playback and a slide control whose label names the next step. One shared AndroidMediaPlayer
 * plays one clip at a time. Tapping a row's play area tears down the previous player, resets the
 * row held in playingHolder and starts loading the new clip. The prepare, error and completion
 * callbacks then drive the speaker icon animation. Title, more, call and slide actions go to the
 * listener by position, and an overlay blocks rows whose event is above 6.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.SlideRightViewDragHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ReturnOrderListAdapter extends RecyclerView.Adapter<ReturnOrderListAdapter.BaseViewHolder> {
    public List<OrderBean> datas = new ArrayList<>();
    public ReturnOrderListAdapter.OnItemClickListener mOnItemClickListener;
    public Context context;
    /**
     * Animation on the speaker icon of the row that last started playing or failed; it is replaced
     * on each prepare or error.
     */
    public AnimationDrawable animationDrawable;
    public long OrderMode=0;
    /**
     * Single player shared by all rows; it is null until the first play tap and is replaced by a
     * new instance on each tap.
     */
    public AndroidMediaPlayer player;
    /**
     * Row whose spinner and speaker views currently reflect playback, so the next tap can restore
     * them.
     */
    private BaseViewHolder playingHolder;
    public ReturnOrderListAdapter(Context context, List<OrderBean> data,long mode, ReturnOrderListAdapter.OnItemClickListener onItemClickListener) {
        datas = data;
        mOnItemClickListener = onItemClickListener;
        this.context = context;
        OrderMode = mode;
    }

    /**
     * Swaps the backing list without notifying; the caller must trigger a refresh for the new rows
     * to appear.
     */
    public void SetList(List<OrderBean> datas)
    {
        this.datas = datas;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_order, parent, false);
        return new BaseViewHolder(v);
    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the default type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        OrderBean Info = datas.get(position);
        // Shows the last six characters, so serial AB1234567890 gives 567890; a serial shorter
        // than six characters makes substring throw.
        holder.orderdetail_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        holder.orderdetail_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the first tap player is still null. The exception from reset is caught
                    // here so that the setup below still runs.
                    try{
                        player.reset();
                        player.release();
                        if(animationDrawable != null){
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                    }catch (Exception e){
                    }
                    // Restores the previous row's speaker before this holder takes over; otherwise
                    // its spinner would stay visible.
                    if(playingHolder != null){
                        playingHolder.orderdetail_progress.setVisibility(View.GONE);
                        playingHolder.orderdetail_speaker.setVisibility(View.VISIBLE);
                    }
                    playingHolder = holder;

                    // The spinner stays until onPrepared or onError swaps it back to the speaker
                    // icon.
                    holder.orderdetail_progress.setVisibility(View.VISIBLE);
                    holder.orderdetail_speaker.setVisibility(View.GONE);
                    // The clip address is a fixed prefix followed by the order's vpath.
                    String url = "http://audio.fleet.example/" + Info.vpath;
                    player = new AndroidMediaPlayer();
                    // setDataSource can throw IOException, which the outer catch handles by
                    // restoring the speaker icon.
                    player.setDataSource(url);
                    player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            holder.orderdetail_progress.setVisibility(View.GONE);
                            holder.orderdetail_speaker.setVisibility(View.VISIBLE);
                            // Loads the playing animation into the icon and starts it together
                            // with playback.
                            holder.orderdetail_speaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.speakerani));
                            animationDrawable = (AnimationDrawable) holder.orderdetail_speaker.getDrawable();
                            animationDrawable.start();
                            mp.start();
                        }
                    });
                    player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            holder.orderdetail_progress.setVisibility(View.GONE);
                            holder.orderdetail_speaker.setVisibility(View.VISIBLE);
                            // Shows the error animation in place of the spinner.
                            holder.orderdetail_speaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.errorani));
                            animationDrawable = (AnimationDrawable) holder.orderdetail_speaker.getDrawable();
                            animationDrawable.start();
                            return false;
                        }
                    });
                    // Preparation is asynchronous; the prepared or error callback above fires when
                    // it finishes or fails.
                    player.prepareAsync();

                    // When the clip ends, the player is reset and released and the animation is
                    // stopped.
                    player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            try {
                                player.reset();
                                player.release();
                                // selectDrawable(0) returns the icon to its first frame before
                                // stopping, so it rests in a fixed pose.
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.orderdetail_progress.setVisibility(View.GONE);
                    holder.orderdetail_speaker.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.orderdetail_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title clicks reach the listener only while the blocking overlay is hidden, that
                // is, for events of 6 or less.
                if(holder.order_disbled.getVisibility() == View.GONE){
                    mOnItemClickListener.onItemClick(position);
                }

            }
        });
        holder.orderdetail_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onMoreClick(position);
            }
        });
        // Shows only the last four characters of the phone number; a shorter string makes
        // substring throw.
        holder.orderdetail_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        holder.order_disbled.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so controls beneath it in a
                // disabled row cannot be pressed.
                return true;
            }
        });
        // The empty listener makes the overlay clickable as well.
        holder.order_disbled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Events of 7 and above disable the row; visibility is set in both branches because
        // holders are reused.
        if(Info.event > 6){
            holder.order_disbled.setVisibility(View.VISIBLE);
        }else {
            holder.order_disbled.setVisibility(View.GONE);
        }
        holder.orderdetail_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onCallClick(position);
            }
        });
        // Ranks 0 to 5 map to tier labels, with 4 and 5 sharing one; any other value leaves the
        // text empty.
        String Rank = "";
        int rank = Info.rank;
        if(rank == 0){
            Rank = "青铜";
        }else if(rank == 1){
            Rank = "白银";
        }else if(rank == 2){
            Rank = "黄金";
        }else if(rank == 3){
            Rank = "钻石";
        }else if(rank == 4 || rank == 5){
            Rank = "至尊";
        }
        holder.orderdetail_rank.setText(Rank);
        // The slide callbacks report the position from this bind.
        holder.orderdetail_slideview.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                mOnItemClickListener.onReleased(position);
            }

            @Override
            public void onChanged() {
                mOnItemClickListener.onChanged(position);
            }
        });
        // init() runs on every bind, after the release listener is attached.
        holder.orderdetail_slideview.init();
        // The slide offers the step after the current event. Event 0 gives 1, arrive at the pickup
        // point; 1 gives 2, passenger on board; 2 to 4 give arrive at the destination; and 5 gives
        // 6, complete the order. OrderMode 1 always offers completion.
        int event = Info.event + 1;
        if(OrderMode == 1){
            event = 6;
        }
        // A computed value outside 1 to 6 matches no branch, so a reused holder keeps its previous
        // background and label.
        if(event == 1){
            holder.slide.setBackgroundResource(R.drawable.slide1);
            holder.slide_tv.setText("到达上车点");
        }else if(event == 2){
            holder.slide.setBackgroundResource(R.drawable.slide2);
            holder.slide_tv.setText("乘客已上车");
        }else if(event >=3 && event <6){
            holder.slide.setBackgroundResource(R.drawable.slide3);
            holder.slide_tv.setText("抵达目的地");
        }else if(event == 6){
            holder.slide.setBackgroundResource(R.drawable.slide3);
            holder.slide_tv.setText("完成订单");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    public void SetSlideUI(BaseViewHolder holder,OrderBean orderBean) {
    }
    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView orderdetail_type;
        public TextView orderdetail_serial;
        public LinearLayout orderdetail_play;
        public ProgressBar orderdetail_progress;
        public ImageView orderdetail_speaker;
        public LinearLayout orderdetail_title;
        public TextView orderdetail_phone;
        public TextView orderdetail_rank;
        public TextView slide_tv;
        public ImageView orderdetail_more;
        public ImageView orderdetail_call;
        public ImageView slide_iv;
        public RelativeLayout slideToBackground;
        public RelativeLayout slide;
        public SlideRightViewDragHelper orderdetail_slideview;
        public View order_disbled;
        public BaseViewHolder(View v) {
            super(v);
            orderdetail_type = v.findViewById(R.id.orderdetail_type);
            orderdetail_serial = v.findViewById(R.id.orderdetail_serial);
            orderdetail_play = v.findViewById(R.id.orderdetail_play);
            orderdetail_progress = v.findViewById(R.id.orderdetail_progress);
            orderdetail_speaker = v.findViewById(R.id.orderdetail_speaker);
            orderdetail_title = v.findViewById(R.id.orderdetail_title);
            orderdetail_phone = v.findViewById(R.id.orderdetail_phone);
            orderdetail_rank = v.findViewById(R.id.orderdetail_rank);
            slide_tv = v.findViewById(R.id.slide_tv);
            orderdetail_more = v.findViewById(R.id.orderdetail_more);
            orderdetail_call = v.findViewById(R.id.orderdetail_call);
            slide_iv = v.findViewById(R.id.slide_iv);
            slideToBackground = v.findViewById(R.id.slideToBackground);
            slide = v.findViewById(R.id.slide);
            orderdetail_slideview = v.findViewById(R.id.orderdetail_slideview);
            order_disbled = v.findViewById(R.id.order_disbled);
        }
    }
    /**
     * Callbacks for row actions; each receives the position from the row's last bind.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onMoreClick(int position);
        void onCallClick(int position);
        void onReleased(int position);//手指抬起
        void onChanged(int position);//进度改变
    }
}
