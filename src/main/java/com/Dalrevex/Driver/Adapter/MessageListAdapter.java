/*
 * Shows pushed messages with a title, body, send time, an optional detail row and an optional
 * action button. Taps reach the listener by position in three ways: the close icon calls
 * onDeleteClick, the action button calls onBtnClick and the row itself calls onItemClick. The
 * listener is called without a null check.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.MessagePushBean;
import com.Dalrevex.Driver.R;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

// 这个类是用来定义recyclerview的数据来源已经适配器
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.BaseViewHolder> {

    // Item点击事件监听接口
    public interface OnItemClickListener {
        void onDeleteClick(int position);

        void onBtnClick(int position);

        void onItemClick(int position);
    }

    // 回调监听器
    public OnItemClickListener mOnItemClickListener;

    // 通用数据
    public List<MessagePushBean> datas = new ArrayList<>();

    public Context context;

    /**
     * 构造函数
     */
    public MessageListAdapter(Context context, List<MessagePushBean> datas, OnItemClickListener itemClick) {
        // Keeps the caller's list by reference; the adapter has no method of its own to change it.
        this.datas = datas;
        this.mOnItemClickListener = itemClick;
        this.context = context;

    }

    // 解析布局样式
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message,parent,false);
        return new BaseViewHolder(view);
    }

    // 数据绑定
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // 得到数据并设置样式
        MessagePushBean item = datas.get(position);

        holder.notify_title.setText(item.title);

        holder.notify_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onDeleteClick(position);
            }
        });

        holder.notify_title_sub.setText(item.msg);

        // The time is read as epoch milliseconds and shown at a fixed UTC+8 offset, not the device
        // zone; a period of exactly midnight UTC prints as 08:00.
        LocalDateTime localDateTime = Instant.ofEpochMilli(item.period).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
        holder.notify_period.setText(localDateTime.format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm")));

        // The detail row is shown only for a non-null, non-empty url.
        if(item.url != null && item.url.length() > 0){
            holder.notify_detail.setVisibility(View.VISIBLE);
        }else {
            holder.notify_detail.setVisibility(View.GONE);
        }

        // An empty channel hides the action button entirely. Otherwise, uploaded 0 gives an active
        // button with the item's btntext, and any other value gives a disabled button with fixed
        // done text.
        if(!item.channel .equals("")){
            if(item.uploaded == 0) {
                holder.notify_btn1.setText(item.btntext);
                holder.notify_btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mOnItemClickListener.onBtnClick(position);
                    }
                });
                // Every style property is set in both branches because holders are reused. A row
                // bound after a handled one must be re-enabled and get its background and white
                // text back.
                holder.notify_btn1.setEnabled(true);
                holder.notify_btn1.setClickable(true);
                holder.notify_btn1.setBackgroundResource(R.drawable.start_order_bg);
                holder.notify_btn1.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.notify_btn1.setText("已处理");
                // Disabling the view and marking it unclickable stops taps on a handled message
                // from reaching onBtnClick through a listener left over from an earlier bind.
                holder.notify_btn1.setEnabled(false);
                holder.notify_btn1.setClickable(false);
                holder.notify_btn1.setBackground(null);
                holder.notify_btn1.setTextColor(context.getResources().getColor(R.color.green));
            }

            holder.notify_btn1.setVisibility(View.VISIBLE);
        }else {
            holder.notify_btn1.setVisibility(View.GONE);
        }

        // 列表项单击事件监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });

    }


    // 详细条目数
    @Override
    public int getItemCount() {
        return datas.size();
    }


    // 填充界面样式和实例
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView notify_close;
        public TextView notify_title;
        public TextView notify_title_sub;
        public TextView notify_period;
        public LinearLayout notify_detail;
        public TextView notify_btn1;

        /**
         * Child views are found once here, so each bind only sets values.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);

            notify_close = (ImageView) itemView.findViewById(R.id.notify_close);

            notify_title = (TextView) itemView.findViewById(R.id.notify_title);

            notify_title_sub = (TextView)itemView.findViewById(R.id.notify_title_sub);

            notify_period = (TextView) itemView.findViewById(R.id.notify_period);

            notify_detail = (LinearLayout) itemView.findViewById(R.id.notify_detail);

            notify_btn1 = (TextView) itemView.findViewById(R.id.notify_btn1);
        }
    }

}
