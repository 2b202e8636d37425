/*
 * Lists resource packages from a JSON array, one card per object, showing the name, a gauge of the
 * remaining share, a status, type-specific totals, and start and end times. onBindViewHolder reads
 * every field by key from its JSONObject. ResCount and ResNorms drive the gauge and the totals,
 * and ResEnd drives both the expiry status and the end date. ResType and ResDeduction choose the
 * wording and units. loadMore appends a further page to the same array and redraws every row, and
 * clicks report the bound position to the listener.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.ProgressCircleView.ArcSeekBar;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResPackageListAdapter extends RecyclerView.Adapter<ResPackageListAdapter.BaseViewHolder> {
    /**
     * The constructor replaces this with the caller's array, so the empty default is only the
     * initial value.
     */
    public JSONArray datas = new JSONArray();
    public ResPackageListAdapter.OnItemClickListener mOnItemClickListener;
    public Context context;
    public ResPackageListAdapter(Context context, JSONArray data, ResPackageListAdapter.OnItemClickListener onItemClickListener) {
        datas = data;
        mOnItemClickListener = onItemClickListener;
        this.context = context;
    }

    /**
     * Appends into the array passed to the constructor, so the caller's JSONArray grows too; the
     * full refresh rebinds every visible row.
     */
    public void loadMore(JSONArray data)
    {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_package, parent, false);
        return new BaseViewHolder(v);
    }
    /**
     * Formats milliseconds since the epoch as a full date and time in the device's default time
     * zone; Locale.CHINA only affects the formatting symbols. A null input gives an empty string.
     */
    public static String getDateTimeToString(Long unixTimeStamp) {
        if (unixTimeStamp != null) {
            Date date = new Date(unixTimeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return sdf.format(date);
        } else {
            return "";
        }
    }
    /**
     * Works like getDateTimeToString but keeps only hours, minutes and seconds.
     */
    public static String getTimeToString(Long unixTimeStamp) {
        if (unixTimeStamp != null) {
            Date date = new Date(unixTimeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            return sdf.format(date);
        } else {
            return "";
        }
    }
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        JSONObject tmp = datas.getJSONObject(position);
        holder.Res_Package_Name.setText(tmp.getString("ResName"));
        // new BigDecimal(double) keeps the exact binary value of each number; the division below
        // then rounds to two places.
        BigDecimal bigDecimal = new BigDecimal(tmp.getDoubleValue("ResCount"));
        BigDecimal bigDecimal2 = new BigDecimal(tmp.getDoubleValue("ResNorms"));
        // Gives the remaining share as a whole percent. For example, ResCount 37 over ResNorms 120
        // is 0.3083, which rounds HALF_UP to 0.31, and times 100 gives 31. A ResNorms of 0 makes
        // divide throw ArithmeticException, and a count above the total yields more than 100.
        int value = bigDecimal.divide(bigDecimal2, 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).intValue();
        holder.Res_Package_Seek.setProgress(value);
        holder.Res_Package_Seek.setMax(100);
        // Checked first, so a used-up package shows as used up even after it expires; only
        // packages with stock left are compared against the current time.
        if(tmp.getDoubleValue("ResCount") <= 0){
            holder.Res_Package_State.setText("已用完");
            holder.Res_Package_State.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else if(tmp.getLongValue("ResEnd") < System.currentTimeMillis()){
            holder.Res_Package_State.setText("已过期");
            holder.Res_Package_State.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            holder.Res_Package_State.setText("生效中");
            holder.Res_Package_State.setTextColor(ContextCompat.getColor(context, R.color.slide_light_green));
        }
        // Type 1 sets the type line and clears the others. Types other than 0, 1 and 2 set none of these lines.
        switch (tmp.getIntValue("ResType")){
            case 0:
                holder.Res_Package_Type.setText("资源包类型：接单资源包");
                // Deduction 0 counts orders; any other value counts money, with the stored
                // integers treated as hundredths.
                if(tmp.getIntValue("ResDeduction") == 0){
                    holder.Res_Package_Deduction.setText("抵扣类型：抵扣次数");
                    holder.Res_Package_Count.setText("总量：" + tmp.getIntValue("ResNorms") + "单");
                    holder.Res_Package_Norms.setText("余量：" + tmp.getIntValue("ResCount") + "单");
                }else {
                    holder.Res_Package_Deduction.setText("抵扣类型：抵扣金额");
                    // movePointLeft(2) turns hundredths into the displayed amount, so ResNorms
                    // 12345 becomes 123.45; getIntValue first drops any fraction in the JSON
                    // value.
                    holder.Res_Package_Count.setText("总量：" + (BigDecimal.valueOf(tmp.getIntValue("ResNorms")).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)) + "元");
                    holder.Res_Package_Norms.setText("余量：" + (BigDecimal.valueOf(tmp.getIntValue("ResCount")).movePointLeft(2).setScale(2, RoundingMode.HALF_UP))  + "元");
                }


                break;
            case 1:
                holder.Res_Package_Type.setText("资源包类型：隐私通话资源包");
                holder.Res_Package_Deduction.setText("");
                holder.Res_Package_Count.setText("");
                holder.Res_Package_Norms.setText("");
                break;
            case 2:
                holder.Res_Package_Type.setText("资源包类型：积分资源包");
                holder.Res_Package_Deduction.setText("抵扣类型：兑换");
                // Points packages show the raw integers followed by the points suffix.
                holder.Res_Package_Count.setText("总量：" + tmp.getIntValue("ResNorms") + "分");
                holder.Res_Package_Norms.setText("余量：" + tmp.getIntValue("ResCount") + "分");
                break;
        }
        // getLongValue never returns null, so a missing Period is formatted as 0, the epoch, in
        // local time rather than as an empty string.
        holder.Res_Package_Period.setText("生效日期：" + getDateTimeToString(tmp.getLongValue("Period")));
        holder.Res_Package_End.setText("结束日期：" + getDateTimeToString(tmp.getLongValue("ResEnd")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView Res_Package_Name;
        public TextView Res_Package_State;
        public TextView Res_Package_Type;
        public TextView Res_Package_Deduction;
        public TextView Res_Package_Count;
        public TextView Res_Package_Norms;
        public TextView Res_Package_Period;
        public TextView Res_Package_End;
        /**
         * Gauge whose progress is set as a percent, with a max of 100.
         */
        public ArcSeekBar Res_Package_Seek;

        public BaseViewHolder(View v) {
            super(v);
            Res_Package_Name = (TextView)v.findViewById(R.id.Res_Package_Name);
            Res_Package_State = (TextView)v.findViewById(R.id.Res_Package_State);
            Res_Package_Type = (TextView)v.findViewById(R.id.Res_Package_Type);
            Res_Package_Deduction = (TextView)v.findViewById(R.id.Res_Package_Deduction);
            Res_Package_Count = (TextView)v.findViewById(R.id.Res_Package_Count);
            Res_Package_Norms = (TextView)v.findViewById(R.id.Res_Package_Norms);
            Res_Package_Period = (TextView)v.findViewById(R.id.Res_Package_Period);
            Res_Package_End = (TextView)v.findViewById(R.id.Res_Package_End);
            Res_Package_Seek = v.findViewById(R.id.Res_Package_Seek);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
