/*
 * Turns a list of integer navigation app codes into tappable rows, where codes 1, 2 and 3 each get
 * a fixed map app label. The list comes from the constructor and is never replaced here. Unlike
 * the search adapters, a tap hands back the code itself rather than the row index.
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

public class SelectNaviAdapter extends RecyclerView.Adapter<SelectNaviAdapter.BaseViewHolder> {
    public List<Integer> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The tap target is this inner layout rather than the holder's itemView.
         */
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

    public SelectNaviAdapter(Context context, List<Integer> datas, OnItemClickListener mOnItemClickListener) {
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
        // The == comparisons below unbox this value, so a null element throws a
        // NullPointerException.
        final Integer Channel = datas.get(position);
        // A code outside 1 to 3 sets no text, so a recycled row keeps its previous label.
        if (Channel == 1) {
            holder.item_channel_name.setText("高德地图");
        } else if (Channel == 2) {
           holder.item_channel_name.setText("百度地图");
        } else if (Channel == 3) {
            holder.item_channel_name.setText("腾讯地图");
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code even though the listener's parameter is named position; for datas
                // [3, 1], tapping the first row sends 3, not 0.
                mOnItemClickListener.onItemClick(Channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
