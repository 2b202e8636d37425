/*
 * Shows return entries as a flat RecyclerView list, one card per entry, with the same three arc
 * bars the queue view draws but without grouping. The constructor stores the list, listener and
 * config and fixes the two period lengths. onBindViewHolder then fills each card from its entry,
 * the config and the current clock, and forwards card taps to the listener by position.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverReturnListBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.ProgressCircleView.ArcSeekBar;

import java.util.ArrayList;
import java.util.List;

public class DriverReturnAdapter extends RecyclerView.Adapter<DriverReturnAdapter.BaseViewHolder> {

    public List<DriverReturnListBean.DriverReturn> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public SystemConfigBean Config;
    long maxperiod = 0;
    long robperiod = 0;
    public Context context;

    public DriverReturnAdapter(Context context, List<DriverReturnListBean.DriverReturn> datas, SystemConfigBean Config, OnItemClickListener onItemClickListener) {
        // Stored as given without a null check, so the caller must pass a list. Changes to it
        // reach the screen only after the caller calls a notify method.
        this.datas = datas;
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.Config = Config;

        // Same window choice as the queue view: the ...1 periods apply when
        // DriverAPP.isTimeInRange is true at construction, and the default ones otherwise.
        if (DriverAPP.isTimeInRange(Config.returntime1s, 0, Config.returntime1e, 0)) {
            maxperiod = Config.returnmaxperiod1;
            robperiod = Config.returnrobperiod1;
        }else{
            maxperiod = Config.returnmaxperiod;
            robperiod = Config.returnrobperiod;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_return, parent, false);

        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final DriverReturnListBean.DriverReturn item = datas.get(position);
        // Row numbers are the adapter position plus one.
        holder.return_id.setText((position + 1) + "");
        holder.return_vehicleno.setText(item.vehicleno);
        holder.return_drivername.setText(item.name);

        // Remaining grabs: progress is returnrobcount minus ordercount, while the text shows
        // ordercount over the limit, e.g. 2 / 5 with progress 3.
        holder.return_Bar1.setMax(Config.returnrobcount);
        holder.return_Bar1.setProgress(Config.returnrobcount - item.ordercount);
        holder.return_Bar1.setLabelText((Config.returnrobcount - item.ordercount) + "");
        holder.return_Bar1_Label.setText(item.ordercount + " / " + Config.returnrobcount);

        // The listener receives the position captured at this bind, and mOnItemClickListener must
        // be non-null by the time a card is tapped.
        holder.return_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(position);
            }
        });

        // Grab window in whole minutes. With a nonzero firstperiod the bar shows the minutes left,
        // floored at 0, and the arc label shows the minutes used, e.g. 12 left of 30 gives label
        // 18 and text 12 / 30. A zero firstperiod shows a full bar.
        int robperiodmin = (int) robperiod / 1000 / 60;
        holder.return_Bar2.setMax(robperiodmin);
        if(item.firstperiod != 0) {
            int rdiff = (int) (item.firstperiod + robperiod - System.currentTimeMillis()) / 1000 / 60;
            if(rdiff < 0){
                holder.return_Bar2.setProgress(0);
                rdiff = 0;
            }else{
                holder.return_Bar2.setProgress(rdiff);
            }
            holder.return_Bar2.setLabelText((robperiodmin - rdiff) + "");
            holder.return_Bar2_Label.setText(rdiff + " / " + robperiodmin);
        }else{
            holder.return_Bar2.setProgress(robperiodmin);
            holder.return_Bar2.setLabelText(robperiodmin + "");
            holder.return_Bar2_Label.setText(robperiodmin + " / " + robperiodmin);
        }

        // Overall window from item.period: progress is the minutes used and cannot exceed the
        // window, because diff is floored at 0. The label recomputes without the floor and can
        // exceed the maximum, e.g. 70 / 60 ten minutes past the end.
        int dateperiodmin = (int) maxperiod / 1000 / 60;
        holder.return_Bar3.setMax(dateperiodmin);
        int diff = (int) (item.period + maxperiod - System.currentTimeMillis()) / 1000 / 60;
        if(diff < 0){
            diff = 0;
        }
        holder.return_Bar3.setProgress(dateperiodmin - diff);
        String tsstring = (dateperiodmin - (int) (item.period + maxperiod - System.currentTimeMillis()) / 1000 / 60) +"";
        holder.return_Bar3.setLabelText(tsstring);
        holder.return_Bar3_Label.setText(tsstring + " / " + dateperiodmin);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView return_id;
        public TextView return_drivername;
        public TextView return_vehicleno;
        public ArcSeekBar return_Bar1;
        public ArcSeekBar return_Bar2;
        public ArcSeekBar return_Bar3;
        public TextView return_Bar1_Label;
        public TextView return_Bar2_Label;
        public TextView return_Bar3_Label;
        public CardView return_item;

        public BaseViewHolder(View itemView) {
            super(itemView);
            return_id = itemView.findViewById(R.id.return_id);
            return_drivername = itemView.findViewById(R.id.return_drivername);
            return_vehicleno = itemView.findViewById(R.id.return_vehicleno);
            return_Bar1 = itemView.findViewById(R.id.return_Bar1);
            return_Bar1_Label = itemView.findViewById(R.id.return_Bar1_Label);
            return_Bar2 = itemView.findViewById(R.id.return_Bar2);
            return_Bar2_Label = itemView.findViewById(R.id.return_Bar2_Label);
            return_Bar3 = itemView.findViewById(R.id.return_Bar3);
            return_Bar3_Label = itemView.findViewById(R.id.return_Bar3_Label);
            return_item = itemView.findViewById(R.id.return_item);
        }
    }

    /**
     * Callback for card taps, given the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
