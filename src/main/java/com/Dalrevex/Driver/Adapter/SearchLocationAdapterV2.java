/*
 * Lists Amap PoiItem search results, each row showing the title, the district plus snippet, and a
 * nested three-column grid of sub-places when the result has any. Clicks take two routes. A tap on
 * the row calls onItemClick with the row index. A tap on a sub-place goes through SubPoiAdapter to
 * onSubItemClick with the parent PoiItem and the sub-place index. setDatas swaps the whole list
 * and refreshes every row.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapterV2 extends RecyclerView.Adapter<SearchLocationAdapterV2.BaseViewHolder> {
    public List<PoiItem> datas = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView loc_name;
        public RecyclerView loc_subpois;
        public TextView loc_address;

        public BaseViewHolder(View view) {
            super(view);
            loc_name = view.findViewById(R.id.loc_name);
            loc_subpois = view.findViewById(R.id.loc_subpois);
            loc_address = view.findViewById(R.id.loc_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        /**
         * Gets the parent result and the index of the tapped entry within that result's getSubPois
         * list.
         */
        void onSubItemClick(PoiItem item, int position);
    }

    public SearchLocationAdapterV2(Context context, List<PoiItem> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.onItemClickListener = mOnItemClickListener;
        this.context = context;

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDatas(List<PoiItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loc_search_result, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final PoiItem item = datas.get(position);
        holder.loc_name.setText(item.getTitle());
        // getAdName and getSnippet are concatenated with no separator.
        holder.loc_address.setText(item.getAdName() + item.getSnippet());
        // size is called directly on getSubPois, so it must return a non-null list for every bound
        // item.
        if(item.getSubPois().size() > 0) {
            holder.loc_subpois.setHasFixedSize(true);
            // A new grid layout manager and SubPoiAdapter are built on each bind, so a recycled
            // holder shows only the current item's sub-places.
            holder.loc_subpois.setLayoutManager(new GridLayoutManager(context, 3));
            holder.loc_subpois.setAdapter(new SubPoiAdapter(context, item.getSubPois(),item,new SubPoiAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PoiItem item, int position) {
                    onItemClickListener.onSubItemClick(item, position);
                }
            }));
            holder.loc_subpois.setVisibility(View.VISIBLE);
        }
        else
            holder.loc_subpois.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the row index captured at bind time; the listener must be non-null or
                // the tap throws.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
