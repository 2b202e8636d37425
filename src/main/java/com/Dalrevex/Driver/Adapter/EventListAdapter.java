/*
 * Shows an order's event history as a vertical timeline, one row per event. Each row has a dot,
 * connector lines above and below, a label for the event code, the place text and a time of day.
 * onBindViewHolder picks the label from a fixed table of codes 0 to 9 and formats the timestamp
 * through getTimeToString.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.OrderHistoryDetailBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.RCImageView.RCImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.BaseViewHolder> {

    public List<OrderHistoryDetailBean.EventItem> datas = new ArrayList<>();
    public Context context;

    public EventListAdapter(Context context, List<OrderHistoryDetailBean.EventItem> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_info, parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);

        return holder;
    }

    /**
     * Formats epoch milliseconds as hour, minute, second and millisecond in the device's default
     * time zone, e.g. 13:05:07.250, and null gives an empty string. A new formatter is built on
     * each call, so no SimpleDateFormat state is shared between calls.
     */
    public static String getTimeToString(Long time){
        if(time != null){
            Date date = new Date(time);
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(date);
        }else{
            return "";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final OrderHistoryDetailBean.EventItem item = datas.get(position);

        // Both lines are reset to visible first because recycled rows may carry a hidden line from
        // an earlier bind. The first row then hides its top line and the last row hides its bottom
        // one. The checks are exclusive, so in a one-row list only the top line is hidden.
        holder.item_event_line_top.setVisibility(View.VISIBLE);
        holder.item_event_line_bottom.setVisibility(View.VISIBLE);
        if(position == 0){
            holder.item_event_line_top.setVisibility(View.GONE);
        }else if(position == datas.size() - 1){
            holder.item_event_line_bottom.setVisibility(View.GONE);
        }

        // Every dot gets the same colour regardless of the event.
        holder.item_event_point.setBackgroundColor(context.getResources().getColor(R.color.unionorange));

        // Codes 0 to 9 each map to a fixed label, and any other code leaves the title empty.
        String EventString = "";
        if(item.event == 0){
            EventString = "接单成功";
        }else if(item.event == 1){
            EventString = "到达上车点";
        }else if(item.event == 2){
            EventString = "乘客已上车";
        }else if(item.event == 3){
            EventString = "到达目的地";
        }else if(item.event == 4){
            EventString = "乘客已支付";
        }else if(item.event == 5){
            EventString = "乘客已评价";
        }else if(item.event == 6){
            EventString = "订单已完成";
        }else if(item.event == 7){
            EventString = "投诉乘客爽约";
        }else if(item.event == 8){
            EventString = "已重发订单";
        }else if(item.event == 9){
            EventString = "乘客已取消";
        }

        holder.item_event_title.setText(EventString);
        holder.item_event_title_sub.setText(item.poi);
        holder.item_event_time.setText(getTimeToString(item.period));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public View item_event_line_top;
        public View item_event_line_bottom;
        public RCImageView item_event_point;
        public TextView item_event_title;
        public TextView item_event_title_sub;
        public TextView item_event_time;

        public BaseViewHolder(View itemView) {
            super(itemView);
            item_event_line_top = itemView.findViewById(R.id.item_event_line_top);
            item_event_line_bottom = itemView.findViewById(R.id.item_event_line_bottom);
            item_event_point = itemView.findViewById(R.id.item_event_point);
            item_event_title = itemView.findViewById(R.id.item_event_title);
            item_event_title_sub = itemView.findViewById(R.id.item_event_title_sub);
            item_event_time = itemView.findViewById(R.id.item_event_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
