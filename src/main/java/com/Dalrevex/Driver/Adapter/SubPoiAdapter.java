/*
 * Shows the sub-places of one parent PoiItem as small tappable text cells; SearchLocationAdapterV2
 * uses it for its nested grid. Each cell shows a SubPoiItem's name. A tap sends the parent PoiItem
 * and the cell index, not the SubPoiItem, so the receiver looks the sub-place up through the
 * parent.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.SubPoiItem;

import java.util.ArrayList;
import java.util.List;

public class SubPoiAdapter extends RecyclerView.Adapter<SubPoiAdapter.BaseViewHolder> {
    public List<SubPoiItem> datas = new ArrayList<>();
    /**
     * The parent result that the sub-places belong to; every tap in this adapter reports this same
     * object.
     */
    public PoiItem poiItem;
    public OnItemClickListener mOnItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView item_price;

        public BaseViewHolder(View view) {
            super(view);
            // The cast expects an AppCompatTextView with this id in the layout; any other view
            // type makes the holder throw a ClassCastException.
            item_price = (AppCompatTextView) view.findViewById(R.id.item_price);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PoiItem item, int position);
    }

    public SubPoiAdapter(Context context, List<SubPoiItem> datas, PoiItem poiItem, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.poiItem = poiItem;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subpoi, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final SubPoiItem item = datas.get(position);
        holder.item_price.setText(item.getSubName());
        holder.item_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is into datas; when datas is the parent's getSubPois list, index 2
                // names the parent's third sub-place.
                mOnItemClickListener.onItemClick(poiItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
