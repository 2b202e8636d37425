/*
 * Lists point sell records using the market item bean: each row shows an optional count, a time
 * and, when the day changes, a month-day header. loadMore appends to the list passed in and
 * refreshes all rows, and onBindViewHolder reads the row before each one to choose the header. Row
 * taps go to the listener by position, so it must not be null.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.IntegralMarketResultBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 这个类是用来定义recyclerview的数据来源已经适配器
public class IntegralSellAdapter extends RecyclerView.Adapter<IntegralSellAdapter.BaseViewHolder> {

    // Item点击事件监听接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 回调监听器
    public OnItemClickListener mOnItemClickListener;

    // 通用数据
    public List<IntegralMarketResultBean.IntegralItem> datas = new ArrayList<>();

    public Context context;

    /**
     * 构造函数
     */
    public IntegralSellAdapter(Context context, List<IntegralMarketResultBean.IntegralItem> datas, OnItemClickListener itemClick) {
        // Stores the caller's list itself, so loadMore's additions are visible to the caller too.
        this.datas = datas;
        this.mOnItemClickListener = itemClick;
        this.context = context;

    }

    /**
     * Refreshing every row, not just the new range, lets the first appended row compare its day
     * with the old last row.
     */
    public void loadMore(List<IntegralMarketResultBean.IntegralItem> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    // 解析布局样式
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_sell,parent,false);
        return new BaseViewHolder(view);
    }

    // 数据绑定
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // 得到数据并设置样式
        IntegralMarketResultBean.IntegralItem item = datas.get(position);

        // Type 1 hides the count row, and other types show the count. Both branches run because
        // holders are reused.
        if(item.type == 1){
            holder.integral_count_ll.setVisibility(View.GONE);
        }else {
            holder.integral_count_ll.setVisibility(View.VISIBLE);
            holder.integral_count.setText(""+item.count);
        }

        // Row 0 always shows its month-day, and later rows show it only when their MM-dd differs
        // from the row above, so a run of same-day records shares one header.
        if (position == 0) {
            holder.integral_sell_day.setText(getDateToString(item.period));
            holder.integral_sell_day.setVisibility(View.VISIBLE);
        } else {

            String lastday = getDateToString(datas.get(position - 1).period);
            String currentday = getDateToString(item.period);
            if (!lastday.equals(currentday)) {
                holder.integral_sell_day.setText(currentday);
                holder.integral_sell_day.setVisibility(View.VISIBLE);
            } else {
                holder.integral_sell_day.setVisibility(View.GONE);
            }
        }

        holder.integral_sell_time.setText(getTimeToString(item.period));

        // 列表项单击事件监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * Gives the month-day in the device's default time zone. Null yields an empty string, which
     * matches another null period and hides the header.
     */
    public static String getDateToString(Long time) {
        if(time != null) {
            Date d = new Date(time);
            java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("MM-dd", Locale.CHINA);
            return sf.format(d);
        }
        return "";
    }

    /**
     * Gives the hours, minutes and seconds of the same timestamp for the row's time field, or an
     * empty string when null.
     */
    public static String getTimeToString(Long time) {
        if(time != null) {
            Date d = new Date(time);
            java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            return sf.format(d);
        }
        return "";
    }

    // 详细条目数
    @Override
    public int getItemCount() {
        return datas.size();
    }


    // 填充界面样式和实例
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout integral_count_ll;

        public TextView integral_count;

        public TextView integral_sell_day;
        public TextView integral_sell_time;

        public BaseViewHolder(View itemView) {
            super(itemView);

            integral_count_ll = (LinearLayout)itemView.findViewById(R.id.integral_count_ll);

            integral_count = (TextView) itemView.findViewById(R.id.integral_count);

            integral_sell_day = (TextView) itemView.findViewById(R.id.integral_sell_day);

            integral_sell_time = (TextView) itemView.findViewById(R.id.integral_sell_time);
        }
    }

}
