package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.UploadTypeBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

// This class is used to define recyclerview
public class ImageUploadTypeAdapter extends RecyclerView.Adapter<ImageUploadTypeAdapter.BaseViewHolder> {

    // Interface callback item click
    public interface OnItemClickListener {
        /**
         * Receives the adapter position of the tapped row; the receiver looks the entry up in its
         * own list.
         */
        void onItemClick(int position);
    }

    // 回调监听器
    //  gán giá trị Listenner cho hàm click
    public OnItemClickListener mOnItemClickListener;

    // Generic data
    // mang data
    public List<UploadTypeBean.TypeList> datas = new ArrayList<>();

    public Context context;

    /**
     * constructor
     * hàm dựng
     */
    public ImageUploadTypeAdapter(Context context, List<UploadTypeBean.TypeList> datas, OnItemClickListener itemClick) {
        // Keeps the caller's list itself, not a copy, so later changes to that list appear here
        // after a notify call.
        this.datas = datas;
        this.mOnItemClickListener = itemClick;
        this.context = context;

    }


    // inflate layout to view
    //  gán view cho adapter
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company,parent,false);
        return new BaseViewHolder(view);
    }


    // holder & bind data
    // hàm lấy các thuộc tính trong item_view để sét giá trị
    // và đồng thời xử lý các logic liên quan đến item (click , check , chuyển màu ...)
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Get data and assign to each view
        UploadTypeBean.TypeList item = datas.get(position);
        holder.item_tv.setText(item.name);

        // 列表项单击事件监听
        holder.item_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name text is clickable, not the whole row; position is the value
                // captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }


    // bind view
    // Class tạo view_holder
    // hàm ánh xạ
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView item_tv;

        public BaseViewHolder(View itemView) {
            super(itemView);
            item_tv = (TextView) itemView.findViewById(R.id.item_tv);
        }
    }

}
