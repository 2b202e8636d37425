/*
 * Shows each organization entry's name in an item_org row and reports taps on the row container to
 * the OnItemClickListener by position. The adapter holds the list it is given directly, so the
 * caller must notify the adapter after changing that list.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.DistrictBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class OrgListAdapter extends RecyclerView.Adapter<OrgListAdapter.BaseViewHolder>{
    public List<DistrictBean.OrgList> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;

    public Context context;

    /**
     * Keeps the given list reference rather than a copy.
     */
    public OrgListAdapter(Context context, List<DistrictBean.OrgList> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context=context;

    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_org, parent, false);
        return new BaseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        DistrictBean.OrgList o = datas.get(position);

        // o.name goes straight into the button text. The click handler is attached to item_ll, the
        // enclosing layout, not to item_btn.
        holder.item_btn.setText(o.name);
        holder.item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported position is the one captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * A single callback that carries only the index of the tapped row.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    /**
     * Holds the row container and its text view, each looked up by id once per inflation.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item_ll;
        public AppCompatTextView item_btn;

        public BaseViewHolder(View itemView) {
            super(itemView);
            item_btn =  itemView.findViewById(R.id.item_btn);
            item_ll =  itemView.findViewById(R.id.item_ll);
        }
    }
}
