/*
 * Shows a paged list of point sell offers, each row with an optional count, a price and a masked
 * seller name. The caller's list is held by reference, and loadMore appends to it before
 * refreshing all rows. Taps on a row reach the listener by position, so it must not be null.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 这个类是用来定义recyclerview的数据来源已经适配器
public class IntegralMarketAdapter extends RecyclerView.Adapter<IntegralMarketAdapter.BaseViewHolder> {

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
    public IntegralMarketAdapter(Context context, List<IntegralMarketResultBean.IntegralItem> datas, OnItemClickListener itemClick) {
        this.datas = datas;
        this.mOnItemClickListener = itemClick;
        this.context = context;

    }

    /**
     * Adds a page to the same list object given to the constructor, then refreshes all rows.
     */
    public void loadMore(List<IntegralMarketResultBean.IntegralItem> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    // 解析布局样式
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral,parent,false);
        return new BaseViewHolder(view);
    }

    // 数据绑定
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // 得到数据并设置样式
        IntegralMarketResultBean.IntegralItem item = datas.get(position);

        // Type 1 hides the count row, and any other type shows it with the count. Both branches
        // are needed because holders are reused.
        if(item.type == 1){
            holder.integral_count_ll.setVisibility(View.GONE);
        }else {
            holder.integral_count_ll.setVisibility(View.VISIBLE);
            holder.integral_count.setText(""+item.count);
        }

        DecimalFormat format =   new DecimalFormat("0.00");

        // Prices are in hundredths: 1250 becomes 12.50, with two fixed decimals.
        holder.integral_price.setText(format.format(item.price/100.0));

        // The owner admin is shown as a fixed platform label. Any other owner keeps all but its
        // last four characters, followed by four ∗ marks, so an 11-character name shows its first
        // 7.
        holder.integral_owner.setText("卖家："+ (item.owner .equals("admin")? "平台":item.owner.substring(0,item.owner.length()-4)+"∗∗∗∗"));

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
        public LinearLayout integral_count_ll;

        public TextView integral_count;
        public TextView integral_price;
        public TextView integral_owner;

        /**
         * Looks up each child view once per holder so binding only sets values.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);

            integral_count_ll = (LinearLayout)itemView.findViewById(R.id.integral_count_ll);

            integral_count = (TextView) itemView.findViewById(R.id.integral_count);

            integral_price = (TextView) itemView.findViewById(R.id.integral_price);

            integral_owner = (TextView) itemView.findViewById(R.id.integral_owner);
        }
    }

}
