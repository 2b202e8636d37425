/*
 * Shows one RecyclerView row per JSONObject in a fastjson JSONArray, filling five text fields from
 * that object's numeric keys. The adapter keeps the array it was given and reads the entry at each
 * position on every bind, so edits to that array show once the list is redrawn.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

public class OrderCensusAdapter extends RecyclerView.Adapter<OrderCensusAdapter.BaseViewHolder>  {
    public Context context;
    /**
     * The constructor always replaces this empty initial array with its argument.
     */
    public JSONArray datas = new JSONArray();
    public OrderCensusAdapter(Context context, JSONArray datas){
        this.datas = datas;
        this.context = context;
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_census, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * 绑定数据
     * @param holder 视图
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        JSONObject Info = datas.getJSONObject(position);
        // The month is zero-padded to two digits, so month 3 shows as 03 after the year and a
        // dash. fastjson's getLongValue yields 0 for a missing key, so absent fields show as 0.
        holder.ordercensus_month.setText(Info.getLongValue("year") + "-" + String.format("%02d", Info.getLongValue("month")));
        // The online value is divided by 3600.0 to give hours and shown to two decimals, e.g. 5400
        // becomes 1.50.
        holder.ordercensus_online.setText(String.format("%.2f", Info.getLongValue("online")/3600.0)+"（小时)");
        // Counts are shown as whole numbers followed by a trailing space.
        holder.ordercensus_prepare.setText((Info.getLongValue("partake")) + " ");
        holder.ordercensus_order.setText((Info.getLongValue("rob")) + " ");
        holder.ordercensus_punish.setText((Info.getLongValue("punish")) + " ");
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }
    /**
     * Looks up the five TextViews once per inflated row so that binding only sets their text.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView ordercensus_month;
        public TextView ordercensus_online;
        public TextView ordercensus_prepare;
        public TextView ordercensus_order;
        public TextView ordercensus_punish;

        public BaseViewHolder(View itemView) {
            super(itemView);
            ordercensus_month = itemView.findViewById(R.id.ordercensus_month);
            ordercensus_online = itemView.findViewById(R.id.ordercensus_online);
            ordercensus_prepare = itemView.findViewById(R.id.ordercensus_prepare);
            ordercensus_order = itemView.findViewById(R.id.ordercensus_order);
            ordercensus_punish = itemView.findViewById(R.id.ordercensus_punish);
        }
    }
}
