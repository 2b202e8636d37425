/*
 * Shows district entries as single-line rows, each displaying the entry's cname. A tap on that
 * text is reported to the caller as the row's position through OnItemClickListener, and the caller
 * maps the position back to its own list.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.CompanyListBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter<CompanyListAdapter.BaseViewHolder>{
    public List<CompanyListBean.DistrictList> datas=new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits by the caller appear once
     * the adapter is notified.
     */
    public CompanyListAdapter(Context context, List<CompanyListBean.DistrictList> datas, OnItemClickListener listener) {
        this.datas=datas;
        this.mOnItemClickListener=listener;
        this.context=context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company, parent,false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
        //获取当前位置对应的Info对象
        final CompanyListBean.DistrictList Info = datas.get(position);
        holder.item_tv.setText(Info.cname);
        //给item_tv加入一个点击监听事件
        holder.item_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound. The listener is called
                // without a null check, so one must be supplied at construction.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView item_tv;
        public BaseViewHolder(View view) {
            super(view);
            item_tv = view.findViewById(R.id.item_tv);
        }
    }
}
