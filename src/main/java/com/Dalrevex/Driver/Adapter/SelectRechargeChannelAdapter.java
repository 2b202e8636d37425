/*
 * Maps a list of integer payment channel codes to fixed channel labels in tappable rows, reusing
 * the row layout of SelectNaviAdapter. Codes 0 to 3 each have their own label. A tap returns the
 * code, not the row position, to the listener given at construction. The list cannot be replaced
 * after construction.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRechargeChannelAdapter extends RecyclerView.Adapter<SelectRechargeChannelAdapter.BaseViewHolder> {
    /**
     * Rows follow list order, not code order; a list [1, 0] shows the label for code 1 first.
     */
    public List<Integer> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item;
        public AppCompatTextView item_channel_name;

        public BaseViewHolder(View view) {
            super(view);
            item_channel_name = view.findViewById(R.id.item_channel_name);
            item = view.findViewById(R.id.item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SelectRechargeChannelAdapter(Context context, List<Integer> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_channel_1, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Unboxed by the comparisons below, so a null element throws a NullPointerException.
        final Integer Channel = datas.get(position);
        // The checks run in the order 0, 2, 1, 3, but each code matches only one branch, so the
        // order changes nothing. Any other code sets no text, and a recycled row keeps its old
        // label.
        if (Channel == 0) {
            holder.item_channel_name.setText("本机微信支付");
        } else if (Channel == 2) {
           holder.item_channel_name.setText("微信扫码支付");
        } else if (Channel == 1) {
            holder.item_channel_name.setText("本机支付宝支付");
        } else if (Channel == 3) {
            holder.item_channel_name.setText("支付宝扫码支付");
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the code, so for datas [2, 0] a tap on the second row sends 0 and a tap
                // on the first row sends 2.
                mOnItemClickListener.onItemClick(Channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
