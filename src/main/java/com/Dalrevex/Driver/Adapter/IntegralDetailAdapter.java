/*
 * Shows a paged list of point records, each row carrying a type label, a signed amount, a time
 * and, when the day changes, a day header. The caller's list is held by reference, loadMore
 * appends to that same list and rebinds everything, and onBindViewHolder reads the previous
 * element to decide each header. Taps on a row are forwarded by position to the listener given at
 * construction, which is called without a null check.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.IntegralDetailResultBean;
import com.Dalrevex.Driver.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 这个类是用来定义recyclerview的数据来源已经适配器
public class IntegralDetailAdapter extends RecyclerView.Adapter<IntegralDetailAdapter.BaseViewHolder> {

    // Item点击事件监听接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 回调监听器
    public OnItemClickListener mOnItemClickListener;

    // 通用数据
    public List<IntegralDetailResultBean.IntegralItem> datas = new ArrayList<>();

    public Context context;

    /**
     * 构造函数
     */
    public IntegralDetailAdapter(Context context, List<IntegralDetailResultBean.IntegralItem> datas, OnItemClickListener itemClick) {
        // Keeps the caller's list itself, not a copy, so additions made by the caller or by
        // loadMore are seen by both.
        this.datas = datas;
        this.mOnItemClickListener = itemClick;
        this.context = context;

    }

    /**
     * Refreshes every row rather than only the new range, so the first appended row re-checks its
     * day header against the old last row.
     */
    public void loadMore( List<IntegralDetailResultBean.IntegralItem> datas){
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    // 解析布局样式
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_detail,parent,false);
        return new BaseViewHolder(view);
    }

    /**
     * Formats epoch milliseconds as month-day in the device's default time zone. A null time
     * yields an empty string, so two null periods count as the same day. The result is also the
     * key for the day-header comparison.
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
     * Same timestamp as getDateToString but as hours, minutes and seconds for the per-row time;
     * null gives an empty string.
     */
    public static String getTimeToString(Long time) {
        if(time != null) {
            Date d = new Date(time);
            java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            return sf.format(d);
        }
        return "";
    }

    // 数据绑定
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // 得到数据并设置样式
        IntegralDetailResultBean.IntegralItem item = datas.get(position);
        // A day header appears on the first row and wherever the month-day differs from the row
        // above. For example, if rows 0 and 1 format to the same MM-dd, row 1 hides its header,
        // and row 2 shows one only if its day changes. Both branches set visibility because
        // holders are reused.
        if (position == 0) {
            holder.integral_day.setText(getDateToString(item.period));
            holder.integral_day.setVisibility(View.VISIBLE);
        } else {

            String lastday = getDateToString(datas.get(position - 1).period);
            String currentday = getDateToString(item.period);
            if (!lastday.equals(currentday)) {
                holder.integral_day.setText(currentday);
                holder.integral_day.setVisibility(View.VISIBLE);
            } else {
                holder.integral_day.setVisibility(View.GONE);
            }
        }
        holder.integral_time.setText(getTimeToString(item.period));

        // Amounts are stored in thousandths: an integral of 12345 divides to 12.345 and prints as
        // "12.345 分", with the space and suffix taken literally from the pattern.
        DecimalFormat format =   new DecimalFormat("0.000 分");

        // Each known type sets a fixed label. Incoming types get a leading plus sign, while
        // selled, sell, punish and service print the formatted value alone, so any minus comes
        // from the value itself. A type not listed sets neither view, so both keep what the reused
        // holder last showed.
        if(item.type .equals("order")){
            holder.integral_type.setText("接单分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        }  else  if(item.type.equals("invite")){
            holder.integral_type.setText("推广分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        }  else  if(item.type.equals("buy")){
            holder.integral_type.setText("买入积分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        }  else  if(item.type.equals("selled")){
            holder.integral_type.setText("售出积分");
            holder.integral_price.setText(format.format(item.integral/1000.0));
        }  else  if(item.type.equals("sell")){
            holder.integral_type.setText("上架积分");
            holder.integral_price.setText(format.format(item.integral/1000.0));
        }  else  if(item.type.equals("sellback")){
            holder.integral_type.setText("取回积分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        } else  if(item.type.equals("punish")){
            holder.integral_type.setText("处罚积分");
            holder.integral_price.setText(format.format(item.integral/1000.0));
        }  else  if(item.type.equals("online")){
            holder.integral_type.setText("在线分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        } else  if(item.type.equals("distance")){
            holder.integral_type.setText("服务分");
            holder.integral_price.setText("+" + format.format(item.integral/1000.0));
        }   else  if(item.type.equals("service")){
            holder.integral_type.setText("扣除月积分");
            holder.integral_price.setText(format.format(item.integral/1000.0));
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
        public TextView integral_type;
        public TextView integral_price;
        public TextView integral_time;
        public TextView integral_day;

        public BaseViewHolder(View itemView) {
            super(itemView);

            integral_type = (TextView) itemView.findViewById(R.id.integral_type);

            integral_price = (TextView) itemView.findViewById(R.id.integral_price);

            integral_time = (TextView) itemView.findViewById(R.id.integral_time);

            integral_day = (TextView) itemView.findViewById(R.id.integral_day);
        }
    }

}
