/*
 * Shows recharge amounts as selectable tiles, each labelled with its integer value followed by the
 * currency character. The tile at index Select is marked selected and drawn in white text, and the
 * others use the normal text colour. Clicks go to the listener as positions, and the caller
 * records the choice through SetSelect and then refreshes the list.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class RechargePriceAdapter extends RecyclerView.Adapter<RechargePriceAdapter.BaseViewHolder> {
    public List<Integer> datas = new ArrayList<>();
    public RechargePriceAdapter.OnItemClickListener mOnItemClickListener;
    public Context context;
    /**
     * Index of the highlighted tile, not an amount; 0 means the first entry in datas.
     */
    public int Select=0;

    /**
     * Does not redraw; call notifyDataSetChanged or similar afterwards so that the old and new
     * tiles are rebound.
     */
    public void SetSelect(int select)
    {
        Select = select;
    }

    public RechargePriceAdapter(Context context, List<Integer> data, RechargePriceAdapter.OnItemClickListener onItemClickListener) {
        datas = data;
        mOnItemClickListener = onItemClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_price, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Integer tmp = datas.get(position);
        // For an entry of 50 the label reads 50 followed by the currency character.
        holder.item_price.setText(tmp + "元");
        if(position == Select)
        {
            // setSelected drives any selected-state drawables on the view. The text colour is set
            // in both branches so that a reused holder never keeps the highlight colour.
            holder.item_price.setSelected(true);
            holder.item_price.setTextColor(context.getColor(R.color.white));
        }
        else {
            holder.item_price.setSelected(false);
            holder.item_price.setTextColor(context.getColor(R.color.txt_color));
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
        public AppCompatTextView item_price;
        public BaseViewHolder(View v) {
            super(v);
            item_price = (AppCompatTextView)v.findViewById(R.id.item_price);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
