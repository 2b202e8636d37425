/*
 * Lists payment options as text chips from item_recharge_price and highlights at most one of them.
 * Select holds the highlighted position, with -1 meaning none, and SetSelect changes it and
 * rebinds all rows. A tap only reports the position to OnItemClickListener, so the caller must
 * call SetSelect to move the highlight.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.PayTypeBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.BaseViewHolder>{
    public List<PayTypeBean> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;

    public Context context;

    /**
     * Index of the highlighted row. A value of -1, or any index outside the list, leaves every row
     * unhighlighted.
     */
    public int Select=-1;

    public PayTypeAdapter(Context context, List<PayTypeBean> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context=context;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight is cleared and the new one
     * drawn in a single pass.
     */
    public void SetSelect(int select){
        Select=select;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_recharge_price, parent, false);
        return new BaseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        PayTypeBean payprice = datas.get(position);

        holder.item_price.setText(payprice.Name);

        // Both branches set the selected state and the text color, so a recycled holder never
        // keeps an earlier highlight. The selected row gets white text.
        if(position==Select){
            holder.item_price.setSelected(true);
            holder.item_price.setTextColor(context.getColor(R.color.white));
        }else{
            holder.item_price.setSelected(false);
            holder.item_price.setTextColor(context.getColor(R.color.txt_color));
        }

        holder.item_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    /**
     * Holds the single text view of an option row, looked up once per inflation.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView item_price;
        public BaseViewHolder(View itemView) {
            super(itemView);
            item_price = (AppCompatTextView) itemView.findViewById(R.id.item_price);
        }
    }
}
