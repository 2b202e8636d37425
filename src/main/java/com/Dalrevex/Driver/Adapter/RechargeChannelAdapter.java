/*
 * Shows payment channels as rows, each with an icon, a label and a radio button, and keeps one
 * selected index in Select. Each entry in datas is a channel code: codes 0 and 1 each get their
 * own icon and label, and the row at index Select is drawn checked. A row click only reports its
 * position to the listener. The adapter never changes Select or redraws by itself, so the caller
 * calls SetSelect and then refreshes the list.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeChannelAdapter extends RecyclerView.Adapter<RechargeChannelAdapter.BaseViewHolder> {
    public List<Integer> datas = new ArrayList<>();
    public RechargeChannelAdapter.OnItemClickListener mOnItemClickListener;
    public Context context;
    /**
     * Index into datas of the checked row, not a channel code; the default 0 checks the first row.
     */
    public int Select=0;

    /**
     * Only stores the index; rows already on screen keep their old radio state until they are
     * rebound, for example by notifyDataSetChanged.
     */
    public void SetSelect(int select)
    {
        Select = select;
    }
    public int GetSelect()
    {
        return Select;
    }

    public RechargeChannelAdapter(Context context, List<Integer> data, RechargeChannelAdapter.OnItemClickListener onItemClickListener) {
        // Keeps the caller's list rather than copying it, so later changes to that list show up on
        // the next bind.
        datas = data;
        mOnItemClickListener = onItemClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_channel, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Integer tmp = datas.get(position);
        // Codes other than 0 and 1 set neither icon nor label, so a reused holder keeps whatever
        // the previous row showed.
        if(tmp == 0){
            holder.item_channel_icon.setImageResource(R.mipmap.icon_wechat);
            holder.item_channel_name.setText("微信支付");
        }else if(tmp == 1){
            holder.item_channel_icon.setImageResource(R.mipmap.icon_alipay);
            holder.item_channel_name.setText("支付宝支付");
        }

        // Both branches set the radio so that a reused holder never keeps a stale checked state.
        if(position == Select)
        {
            holder.item_channel_radio.setChecked(true);
        }
        else
        {
            holder.item_channel_radio.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_channel_icon;
        public AppCompatTextView item_channel_name;
        public RadioButton item_channel_radio;
        public BaseViewHolder(View v) {
            super(v);
            item_channel_icon = (ImageView) v.findViewById(R.id.item_channel_icon);
            item_channel_name = (AppCompatTextView)v.findViewById(R.id.item_channel_name);
            item_channel_radio = v.findViewById(R.id.item_channel_radio);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
