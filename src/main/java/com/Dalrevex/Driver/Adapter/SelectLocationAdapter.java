/*
 * Lists Amap input Tip suggestions, one row per tip with its name above its district and address.
 * A tap on a row hands that row's index to the listener. The caller gives the list and the
 * listener to the constructor and can replace the list with setDatas, which refreshes every row.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationAdapter extends RecyclerView.Adapter<SelectLocationAdapter.BaseViewHolder> {
    /**
     * The constructor and setDatas both store the caller's list object itself rather than a copy
     * of its entries.
     */
    public List<Tip> datas = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView loc_name;
        public TextView loc_address;

        public BaseViewHolder(View view) {
            super(view);
            loc_name = view.findViewById(R.id.loc_name);
            loc_address = view.findViewById(R.id.loc_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SelectLocationAdapter(Context context, List<Tip> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.onItemClickListener = mOnItemClickListener;
        this.context = context;

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDatas(List<Tip> datas) {
        // Swaps the list reference and then refreshes the whole list, so rows need not line up
        // with the old list.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loc_info, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final Tip tip = datas.get(position);
        holder.loc_name.setText(tip.getName());
        // District and address are separated by one space; a tip with district "X" and address "Y"
        // shows "X Y".
        holder.loc_address.setText(tip.getDistrict() + " " + tip.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; a null listener makes the tap throw.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
