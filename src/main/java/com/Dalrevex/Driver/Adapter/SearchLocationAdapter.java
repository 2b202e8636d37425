/*
 * Shows place search results from POISearchBean items in a RecyclerView, one row per item with its
 * name and a line joining district name and address. The constructor takes the starting list and
 * the click listener. setDatas swaps in a new list and refreshes the whole list at once. A tap on
 * a row hands that row's index to the listener.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.POISearchBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.BaseViewHolder> {
    /**
     * The constructor and setDatas replace this with the caller's list, so the empty initial list
     * is never read; a null list passed in makes getItemCount throw.
     */
    public List<POISearchBean.PoiItem> datas = new ArrayList<>();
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
    }

    public SearchLocationAdapter(Context context, List<POISearchBean.PoiItem> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.onItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDatas(List<POISearchBean.PoiItem> datas) {
        // The caller's list object itself is kept, so later edits the caller makes to it only
        // appear after another notify call.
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
        final POISearchBean.PoiItem item = datas.get(position);
        holder.loc_name.setText(item.getName());
        // District name and address are joined with no separator between them.
        holder.loc_address.setText(item.getADName() + item.getAddress());
        // The nested sub-place list in the shared row layout is hidden for every row here; only
        // SearchLocationAdapterV2 fills it.
        holder.loc_subpois.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when the row was bound; the listener must be
                // non-null or the tap throws.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
