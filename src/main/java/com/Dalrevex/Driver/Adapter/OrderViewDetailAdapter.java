/*
 * Binds a list of order participant records into item_rob_car_1 rows, one row per entry of datas.
 * The row whose id equals LicenseID gets the call and complain controls, and it shows either a
 * delay count or its points. Every other row shows only its points and hides the complain block.
 * Below each row, a distance note compares the entry's distance with ShortDistance, which the
 * caller supplies through SetShortDistance. Call and complain taps go to the OnItemClickListener
 * with the row position.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.PrepareRobBean;
import com.Dalrevex.Driver.R;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class OrderViewDetailAdapter extends RecyclerView.Adapter<OrderViewDetailAdapter.BaseViewHolder> {
    public List<PrepareRobBean.UnionSysOrderRob> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;
    /**
     * Reference time in milliseconds that is subtracted from each entry's period when the delay
     * count is computed.
     */
    public Long Time;
    /**
     * Divisor for the delay count. It must be nonzero, because long division by zero in
     * onBindViewHolder throws ArithmeticException.
     */
    public int jifen;
    /**
     * Id of the single entry that gets the call, complain and delay handling.
     */
    public String LicenseID;
    public boolean CanComplain;

    /**
     * Baseline distance that rows are compared against. At its default of 0, or at any negative
     * value, the distance note is hidden unless the entry has given up.
     */
    public double ShortDistance;

    public OrderViewDetailAdapter(Context context,Long t, boolean CanComplain,int jifen,List<PrepareRobBean.UnionSysOrderRob> datas,String LicenseID, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context=context;
        this.Time=t;
        this.LicenseID=LicenseID;
        this.jifen=jifen;
        this.CanComplain=CanComplain;

    }

    /**
     * Only stores the value and triggers no rebind, so rows already on screen keep the old
     * comparison until the adapter is notified.
     */
    public void SetShortDistance(double ShortDistance)
    {
        this.ShortDistance=ShortDistance;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rob_car_1, parent,false)) ;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        PrepareRobBean.UnionSysOrderRob idn = datas.get(position);
        // Pattern with exactly three decimals, used for points after they are scaled down by 1000.
        DecimalFormat df = new DecimalFormat("0.000");

        holder.car_city.setText(idn.district+" "+idn.poi);

        // idn.id must be non-null here because equals is called on it.
        if(idn.id .equals(LicenseID)){
            // Inserts a middle dot after the second character, so AB12345 becomes AB·12345. A
            // plate shorter than two characters makes insert throw
            // StringIndexOutOfBoundsException.
            StringBuilder vehicleno = new StringBuilder(idn.vehicleno);
            vehicleno.insert(2, '·');
            holder.car_vehicleno.setText(vehicleno.toString());

            holder.car_rob_type.setText("接单：");

            // The listener captures the position at bind time, so the reported index stays current
            // only until the list changes without a rebind.
            holder.car_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.OnCallClick(position);
                }
            });

            // The call button and its separator appear only when the app-wide system config has
            // CallDriver equal to 1.
            if(DriverAPP.getInstance().GetSystemConfig().CallDriver==1){
                holder.car_call.setVisibility(View.VISIBLE);
                holder.car_split.setVisibility(View.VISIBLE);
            }else{
                holder.car_call.setVisibility(View.GONE);
                holder.car_split.setVisibility(View.GONE);
            }

            holder.car_complain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.OnComplainClick(position);
                }
            });

            if(CanComplain){
                holder.car_complain_LL.setVisibility(View.VISIBLE);
            }else{
                holder.car_complain_LL.setVisibility(View.GONE);
            }

            // Number of whole jifen-second steps left until period, computed by integer division.
            // With period minus Time of 95000 ms and jifen 30, 95000/1000 is 95 and 95/30 is 3, so
            // the delay text shows 3. A result of zero or less falls through to the points text.
            long tag =(idn.period-Time)/1000/jifen;
            if(tag>0){
                holder.car_integral.setText("延时 "+tag+" 接单");
            }else{
                // Points are stored scaled by 1000, so an integral of 12345 shows as 12.345.
                double a = new Double(idn.integral)/1000;
                holder.car_integral.setText("积分："+df.format(a));
            }

        }else{
            // Among the other rows, the entry that matches the logged-in driver's licenseid shows
            // a fixed label instead of the plate.
            if(DriverAPP.getInstance().GetDriverState().licenseid.equals(idn.id)){
                holder.car_vehicleno.setText("我");
            }else{
                StringBuilder vehicleno = new StringBuilder(idn.vehicleno);
                vehicleno.insert(2, '·');
                holder.car_vehicleno.setText(vehicleno.toString());
            }

            holder.car_rob_type.setText("参与：");
            double a = new Double(idn.integral)/1000;
            holder.car_integral.setText("积分："+df.format(a));
            holder.car_complain_LL.setVisibility(View.GONE);
        }



        // Any giveup value other than 0 shows the given-up note in red, whatever ShortDistance is.
        if(idn.giveup==0){
            if(ShortDistance>0) {
                // The larger of the two distance fields is compared. With dis 1200, distance 1500
                // and ShortDistance 1000, the gap is 500.0 and the red difference text appears. A
                // gap of zero or less shows the fixed-color nearest label instead.
                double max=Math.max(idn.dis,idn.distance);
                double a=max-ShortDistance;
                if(a>0)
                {
                    holder.car_distance.setText("相差"+a+"米");
                    holder.car_distance.setTextColor(context.getResources().getColor(R.color.red));
                    holder.car_distance.setVisibility(View.VISIBLE);
                }else{
                    holder.car_distance.setText("距离最近");
                    holder.car_distance.setTextColor(Color.parseColor("#FF1BA443"));
                    holder.car_distance.setVisibility(View.VISIBLE);
                }
            }else{
                holder.car_distance.setVisibility(View.GONE);
            }
        }else {
            holder.car_distance.setText("已放弃");
            holder.car_distance.setTextColor(context.getResources().getColor(R.color.red));
            holder.car_distance.setVisibility(View.VISIBLE);
        }


        // Only the last row shows the no-more footer. Both branches set visibility because holders
        // are reused across positions.
        if(position ==datas.size()-1)
        {
            holder.car_nomore.setVisibility(View.VISIBLE);
        }else{
            holder.car_nomore.setVisibility(View.GONE);
        }
    }

    // Convert datetime to String
    public static String getDateToString(Long d,String format,int hour) {
        // Formats epoch milliseconds at a fixed UTC offset of hour hours instead of the device
        // zone, so an hour of 8 shows a wall time eight hours ahead of UTC. A null timestamp
        // returns an empty string.
        if(d!=null){
            Instant instant = Instant.ofEpochMilli(d);
            return instant.atZone(ZoneOffset.ofHours(hour)).toLocalDateTime().format(DateTimeFormatter.ofPattern(format));
        }else{
            return "";
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        public void OnCallClick(int position);

        public void OnComplainClick(int position);
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no repeated lookups.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView car_nomore,car_vehicleno,car_integral,car_distance,car_city,car_rob_type,car_split,car_call,car_complain;

        public LinearLayout car_complain_LL;
        public BaseViewHolder(View itemView) {
            super(itemView);
            car_nomore = (TextView) itemView.findViewById(R.id.car_nomore);
            car_vehicleno = (TextView) itemView.findViewById(R.id.car_vehicleno);
            car_integral = (TextView) itemView.findViewById(R.id.car_integral);
            car_distance = (TextView) itemView.findViewById(R.id.car_distance);
            car_city = (TextView) itemView.findViewById(R.id.car_city);
            car_rob_type = (TextView) itemView.findViewById(R.id.car_rob_type);
            car_split = (TextView) itemView.findViewById(R.id.car_split);
            car_call = (TextView) itemView.findViewById(R.id.car_call);

            car_complain = (TextView) itemView.findViewById(R.id.car_complain);
            car_complain_LL = (LinearLayout) itemView.findViewById(R.id.car_complain_LL);
        }
    }
}
