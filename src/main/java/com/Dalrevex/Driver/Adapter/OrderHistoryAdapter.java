/*
 * Lists past orders in a RecyclerView and picks one of two row layouts from each item's type. Type
 * 1 rows get a click handler that streams an audio clip; other rows show a location text. Binding
 * shows a day header only when an item's month-day differs from the item before it, builds a
 * status label whose wording depends on the Index mode passed at construction, and shows points
 * divided by 1000. All rows share the playback state (player, animationDrawable, playingHolder),
 * so starting a clip stops the one playing and resets that row's indicator.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.BaseViewHolder> {
    public Context context;
    /**
     * The constructor replaces this with the caller's list, so loadMore also grows the caller's
     * list.
     */
    public List<OrderHistoryResultBean.OrderHistoryItem> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    /**
     * Animation of the speaker icon last set up by a prepared or failed clip; it is stopped and
     * reset to its first frame before another clip starts.
     */
    public AnimationDrawable animationDrawable;
    /**
     * Only one player is live at a time; each click releases the current one and creates a new
     * one.
     */
    public AndroidMediaPlayer player;
    /**
     * Row whose progress bar and speaker were switched by the last click, so the next click can
     * switch them back.
     */
    private BaseViewHolder playingHolder;
    /**
     * Selects the status wording. 1 and 4 use the event state, 4 also adds the review result, 2
     * uses participation and 3 uses only the review result. Any other value leaves the label
     * empty.
     */
    int Index = 0;
    /**
     * Compared with each item's driverid in mode 2 to tell the driver's own orders from others'.
     */
    String LicenseID = "";

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OrderHistoryAdapter(int index, Context context, List<OrderHistoryResultBean.OrderHistoryItem> datas, String licenseid, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
        this.Index = index;
        this.LicenseID = licenseid;
    }

    /**
     * Appends after the existing items and rebinds every row, which also recomputes the day header
     * where the old and new items meet.
     */
    public void loadMore(List<OrderHistoryResultBean.OrderHistoryItem> orderList) {
        datas.addAll(orderList);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType: 1 inflates the audio layout, any other value
        // inflates the location layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history_loc, parent, false);
        }
        return new BaseViewHolder(view);
    }

    /**
     * Formats epoch milliseconds as month-day in the device's default time zone; a null value
     * gives an empty string.
     */
    public static String getDateToString(Long milSecond) {
        if (milSecond != null) {
            Date date = new Date(milSecond);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
            return format.format(date);
        }
        return "";
    }

    /**
     * Same as getDateToString but gives the 24-hour time of day with seconds.
     */
    public static String getTimeToString(Long milSecond) {
        if (milSecond != null) {
            Date date = new Date(milSecond);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            return format.format(date);
        }
        return "";
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        OrderHistoryResultBean.OrderHistoryItem Info = datas.get(position);
        // Visibility is set in every branch because holders are recycled. The first row always
        // shows its day. A later row shows it only when its month-day string differs from the
        // previous item's.
        if (position == 0) {
            holder.orderhistory_day.setText(getDateToString(Info.period));
            holder.orderhistory_day.setVisibility(View.VISIBLE);
        } else {
            String previous = getDateToString(datas.get(position - 1).period);
            String now = getDateToString(Info.period);
            if (!previous.equals(now)) {
                holder.orderhistory_day.setText(now);
                holder.orderhistory_day.setVisibility(View.VISIBLE);
            } else {
                holder.orderhistory_day.setVisibility(View.GONE);
            }
        }
        // Shows only the last six characters of the serial and the last four of the phone, so the
        // serial must have at least six characters and the phone at least four, or substring
        // throws.
        holder.orderhistory_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        holder.orderhistory_time.setText(getTimeToString(Info.period));
        holder.orderhistory_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        String state = "";
        // Event states 0 to 9 each map to a label; any other value leaves the label empty.
        if (Index == 1 || Index == 4) {
            int deal = Info.eventstate;
            if (deal == 0)
                state = "接单成功";
            else if (deal == 1)
                state = "到达上车点";
            else if (deal == 2)
                state = "乘客已上车";
            else if (deal == 3)
                state = "到达目的地";
            else if (deal == 4)
                state = "乘客已支付";
            else if (deal == 5)
                state = "乘客已评价";
            else if (deal == 6)
                state = "订单已完成";
            else if (deal == 7)
                state = "乘客爽约";
            else if (deal == 8)
                state = "重发订单";
            else if (deal == 9)
                state = "乘客取消";
            if (Index == 4) {
                // operationtype 0, 1 and 2 have their own wording, and every other value, such as
                // 3 or -1, takes the last label.
                if (Info.operationtype == 0)
                    state += " 待审核";
                else if (Info.operationtype == 1)
                    state += " 属实";
                else if (Info.operationtype == 2)
                    state += " 不属实";
                else
                    state += " 证据不足";
            }
        } else if (Index == 2) {
            // A null driverid means no driver holds the order. Otherwise a match with LicenseID
            // tells the driver's own order from another driver's.
            if (Info.driverid == null) {
                state = "已参与 订单已放弃";
            } else {
                if (Info.driverid.equals(LicenseID)) {
                    state = "已参与 已接单";
                } else {
                    state = "已参与 其他司机接单";
                }
            }
        } else if (Index == 3) {
            if (Info.operationtype == 0)
                state = "待审核";
            else if (Info.operationtype == 1)
                state = "属实";
            else if (Info.operationtype == 2)
                state = "不属实";
            else
                state = "证据不足";
        }
        holder.orderhistory_state.setText(state);

        // getItemViewType is also keyed on type == 1, so this branch always binds a holder built
        // from the audio layout.
        if (Info.type == 1) {
            holder.orderhistory_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Stops and releases the current player and resets the animation. Any
                        // failure is swallowed, including a first click before any player exists.
                        try {
                            player.reset();
                            player.release();
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                        } catch (Exception ex) {
                        }
                        // Restores the previous row's speaker before this holder takes over as the
                        // playing row.
                        if (playingHolder != null) {
                            playingHolder.orderhistory_progress.setVisibility(View.GONE);
                            playingHolder.orderhistory_speaker.setVisibility(View.VISIBLE);
                        }
                        playingHolder = holder;

                        holder.orderhistory_progress.setVisibility(View.VISIBLE);
                        holder.orderhistory_speaker.setVisibility(View.GONE);
                        // The clip address is a fixed base plus the item's audiopath.
                        String orderAdd = "http://audio.example/" + Info.audiopath;
                        player = new AndroidMediaPlayer();
                        player.setDataSource(orderAdd);
                        // Once prepareAsync finishes, this hides the progress bar, starts the
                        // animated speaker and then starts playback.
                        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer mediaPlayer) {
                                holder.orderhistory_progress.setVisibility(View.GONE);
                                holder.orderhistory_speaker.setVisibility(View.VISIBLE);
                                holder.orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.speakerani));
                                animationDrawable = (AnimationDrawable) holder.orderhistory_speaker.getDrawable();
                                animationDrawable.start();
                                mediaPlayer.start();
                            }
                        });
                        // Shows the error animation instead of the speaker. Returning false
                        // reports the error as not handled.
                        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(IMediaPlayer mediaPlayer, int i, int i1) {
                                holder.orderhistory_progress.setVisibility(View.GONE);
                                holder.orderhistory_speaker.setVisibility(View.VISIBLE);
                                holder.orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.errorani));
                                animationDrawable = (AnimationDrawable) holder.orderhistory_speaker.getDrawable();
                                animationDrawable.start();
                                return false;
                            }
                        });
                        player.prepareAsync();
                        // Registered right after prepareAsync on the same thread, so it is in
                        // place before playback can end.
                        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer iMediaPlayer) {
                                // Releases the player and returns the animation to its first
                                // frame. playingHolder stays set, so the next click restores this
                                // row.
                                try {
                                    player.reset();
                                    player.release();
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        holder.orderhistory_progress.setVisibility(View.GONE);
                        holder.orderhistory_speaker.setVisibility(View.VISIBLE);
                    }

                }
            });
        } else {
            holder.orderhistory_sloc.setText(Info.sloc);
        }

        // Points are stored in thousandths, so 2500 shows as 2.5.
        holder.orderhistory_integral.setText(Info.integral / 1000.0 + "");
        StringBuilder sb = new StringBuilder();
        // Each part of the breakdown is added only when positive. For example, orderintegral 1000
        // with the others 0 adds only the order part, as 1.0. If all are zero or negative the
        // detail row is hidden.
        if (Info.orderintegral > 0)
            sb.append("接单分：" + Info.orderintegral / 1000.0 + " ");
        if (Info.distanceintegral > 0)
            sb.append("服务分：" + Info.distanceintegral / 1000.0 + " ");
        if (Info.rankintegral > 0)
            sb.append("会员分：" + Info.rankintegral / 1000.0 + " ");
        String detail = sb.toString();
        if (detail.length() > 0) {
            holder.orderhistory_integral_ll.setVisibility(View.VISIBLE);
            holder.orderhistory_integral_detail.setText(detail);
        } else {
            holder.orderhistory_integral_ll.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 gives view type 1 and every other type gives 2. This must stay in step with
        // onCreateViewHolder and the type check in binding.
        OrderHistoryResultBean.OrderHistoryItem Info = datas.get(position);
        // 根据position确定返回的Type，根据Type创建对应的ViewHolder
        if (Info.type == 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * One holder class serves both row layouts, looking each view up once per inflated row.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout orderhistory_play;
        public ProgressBar orderhistory_progress;
        public ImageView orderhistory_speaker;
        public TextView orderhistory_serial;
        public TextView orderhistory_phone;
        public TextView orderhistory_state;
        public TextView orderhistory_day;
        public TextView orderhistory_time;
        public LinearLayout orderhistory_integral_ll;
        public TextView orderhistory_integral;
        public TextView orderhistory_integral_detail;
        public TextView orderhistory_sloc;

        public BaseViewHolder(View itemView) {
            super(itemView);
            orderhistory_play = itemView.findViewById(R.id.orderhistory_play);
            orderhistory_progress = itemView.findViewById(R.id.orderhistory_progress);
            orderhistory_speaker = itemView.findViewById(R.id.orderhistory_speaker);
            orderhistory_serial = itemView.findViewById(R.id.orderhistory_serial);
            orderhistory_phone = itemView.findViewById(R.id.orderhistory_phone);
            orderhistory_state = itemView.findViewById(R.id.orderhistory_state);
            orderhistory_day = itemView.findViewById(R.id.orderhistory_day);
            orderhistory_time = itemView.findViewById(R.id.orderhistory_time);
            orderhistory_integral_ll = itemView.findViewById(R.id.orderhistory_integral_ll);
            orderhistory_integral = itemView.findViewById(R.id.orderhistory_integral);
            orderhistory_integral_detail = itemView.findViewById(R.id.orderhistory_integral_detail);
            orderhistory_sloc = itemView.findViewById(R.id.orderhistory_sloc);
        }
    }
}
