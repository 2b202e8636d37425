/*
 * Shows a list of selectable rating phrases as chips, each styled as selected or not from its
 * Select flag, and hands chip taps back by position through OnItemClickListener. The adapter never
 * changes Select itself, so the listener must update the flag and notify the adapter before the
 * style changes.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.RatingSelectBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluateTextAdapter extends RecyclerView.Adapter<EvaluateTextAdapter.BaseViewHolder> {

    public List<RatingSelectBean> datas = new ArrayList<RatingSelectBean>();
    public OnItemClickListener onItemClickListener;
    public Context context;

    public EvaluateTextAdapter(Context context, List<RatingSelectBean> datas, OnItemClickListener onItemClickListener) {
        // Used as given, and getItemCount reads its size directly.
        this.datas = datas;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    @Override
    public EvaluateTextAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_item, parent, false);
        EvaluateTextAdapter.BaseViewHolder holder = new EvaluateTextAdapter.BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EvaluateTextAdapter.BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        RatingSelectBean curitem = datas.get(position);

        holder.Rating_Item_Text.setText(curitem.Value);

        // Both branches set the background and the text colour, which matters because recycled
        // views keep the previous row's styling.
        if(curitem.Select){
            holder.Rating_Item_Text.setBackgroundResource(R.drawable.shape_theme_corner);
            holder.Rating_Item_Text.setTextColor(Color.WHITE);
        }else{
            holder.Rating_Item_Text.setBackgroundResource(R.drawable.shape_white_corner_gray_line);
            holder.Rating_Item_Text.setTextColor(context.getResources().getColor(R.color.txt_color));
        }

        holder.Rating_Item_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; the listener must be non-null before
                // any chip is tapped.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView Rating_Item_Text;

        public BaseViewHolder(View itemView) {
            super(itemView);
            Rating_Item_Text = itemView.findViewById(R.id.Rating_Item_Text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
