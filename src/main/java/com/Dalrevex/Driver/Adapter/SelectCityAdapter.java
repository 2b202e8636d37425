/*
 * Shows district list entries as tappable text cells and takes each cell's label from the
 * District's deep field. A tap sends the cell's index to the listener given at construction. The
 * list is set only by the constructor; the class has no method to replace it.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.DistrictListBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.BaseViewHolder> {
    public List<DistrictListBean.District> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Despite its name, this field holds the place label in this adapter, which reuses the
         * recharge price row layout.
         */
        public AppCompatTextView item_price;

        public BaseViewHolder(View view) {
            super(view);
            item_price = view.findViewById(R.id.item_price);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SelectCityAdapter(Context context, List<DistrictListBean.District> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_price, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // A deep value other than 2 or 3 sets no text, so the cell keeps whatever text the
        // recycled holder last had.
        final DistrictListBean.District item = datas.get(position);
        // deep 2 is a city level entry, deep 3 a district level entry
        if (item.deep == 2) {
            holder.item_price.setText(item.city);
        } else if (item.deep == 3) {
            holder.item_price.setText(item.district);
        }
        // The color is set on each bind, so cells look the same whatever their deep value;
        // Context.getColor(int) needs API level 23.
        holder.item_price.setTextColor(context.getColor(R.color.txt_color));
        holder.item_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text view takes the click, and it reports the index captured when the
                // cell was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
