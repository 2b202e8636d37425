/*
 * Shows orders offered to the driver in a RecyclerView. Each row has the serial tail, a rank
 * label, the time and either an accept button or a summary of who took the order. Binding reads
 * driver state and location from the DriverAPP singleton. For located orders it computes the
 * straight-line distance once and caches it in the bean's longs field. Untaken orders keep the
 * accept button only while their window is below config.oc seconds; otherwise they are flagged as
 * timed out. Clicks reach the listener with the item at the holder's current adapter position.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.OrderInfoBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.VH> {
    public interface OnItemClickListener {
        void onItemClick(View v, OrderInfoBean bean);
        void onCallBtnClick(View v, OrderInfoBean bean);
        void  onRobBtnClick(View v, OrderInfoBean bean);
    }

    /**
     * The caller's list is used as given; getItemCount treats null as empty.
     */
    private final List<OrderInfoBean> data;
    private final OnItemClickListener listener;
    /**
     * oc is read as the accept window in seconds for untaken orders.
     */
    private SystemConfigBean config = null;
    private Context context = null;

    public OrderListAdapter(Context ctx,List<OrderInfoBean> data, SystemConfigBean config, OnItemClickListener l) {
        this.data = data;
        this.listener = l;
        this.config = config;
        this.context = ctx;
        app = DriverAPP.getInstance();
    }
    /**
     * Java runs field initializers before the constructor body, so this null is set first and the
     * constructor's assignment wins despite coming later in the text.
     */
    private DriverAPP app = null;
    /**
     * Highlights an order when the current driver's licenseid equals the order's best. Returns
     * false if the order, the driver state or its licenseid is null.
     */
    private boolean isBestOrder(OrderBean order){
        if(order == null)
            return false;
        DriverStateBean driver = app.GetDriverState();

        if(driver != null && driver.licenseid != null){
            return driver.licenseid.equals(order.best);
        }
        return false;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list_item, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        OrderInfoBean info = data.get(pos);
        // Shows "No." followed by the last six characters of the serial, which must have at least
        // six characters.
        SpannableStringBuilder b = new SpannableStringBuilder("No." + info.bean.serial.substring(info.bean.serial.length() - 6));
        h.tvOrderNo.setText(b);
        String rank = "";
        int r = info.bean.rank;
        // Ranks 0 to 3 each have a label and 4 and 5 share one; any other value leaves the label
        // empty.
        if (r == 0)
            rank = "青铜";
        if (r == 1)
            rank = "白银";
        if (r == 2)
            rank = "黄金";
        if (r == 3)
            rank = "钻石";
        if (r == 4 || r == 5)
            rank = "至尊";
        h.tvLevel.setText(rank);
        // Converts epoch milliseconds to the time of day in the device's time zone.
        h.tvTime.setText(Instant.ofEpochMilli(info.bean.time).atZone(ZoneId.systemDefault()).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));

        // The background is set in both branches because holders are recycled.
        if(isBestOrder(info.bean))
        {
            h.item_bg.setBackgroundColor(0xffda742e);
        }else{
            h.item_bg.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
        }

        // Orders whose ordertype is exactly WeChat, or contains Android, IOS or Loc, show a
        // distance and departure; all others show a fixed phone-order text. ordertype must be
        // non-null.
        if (info.bean.ordertype.equals("WeChat")
                || info.bean.ordertype.contains("Android")
                || info.bean.ordertype.contains("IOS")
                || info.bean.ordertype.contains("Loc")) {
            // This condition is longs == null. The distance from the device location to the pickup
            // point is computed once and cached in the bean. For example, 1534.2 m rounds half-up
            // to 1.53 km, while 870.9 m is cut to 870 m.
            if(info.bean.longs != null == false)
            {
                LocationBean loc = DriverAPP.getInstance().GetLocation();
                double longs = AMapUtils.calculateLineDistance(new LatLng(loc.getLatitude(),loc.getLongitude()),new LatLng(info.bean.lat,info.bean.lng));
                if (longs > 1000) {
                    BigDecimal bigLongs = new BigDecimal(Double.toString(longs));
                    BigDecimal divisor = new BigDecimal(Double.toString(1000));
                    BigDecimal bigKM = bigLongs.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
                    info.bean.longs =  bigKM.toString() + "公里";
                } else {
                    info.bean.longs =  (long) longs + "米";
                }
                h.tvDistance.setText("直距：" + info.bean.longs);
            }else
                h.tvDistance.setText("直距：" + info.bean.longs);
            h.tvDeparture.setText(info.bean.from);
        } else {
            h.tvDeparture.setText("电话订单");
        }

        if (info.isRobed) {
            DeleteOrderBean rob = info.deleteOrderBean;
            StringBuilder robInfo = new StringBuilder();
            robInfo.append("接单车号：").append(rob.bn);
            h.tvRobInfo.setText(robInfo);

            // A taker distance is shown only when the order has non-zero coordinates. A positive
            // rob.distance is used as given; otherwise it is computed from the taker's
            // coordinates.
            if(info.bean.lat!=0 && info.bean.lng!=0)
            {
                double distance = 0;
                if(rob.distance > 0)
                    distance = rob.distance;
                else
                    distance = AMapUtils.calculateLineDistance(new LatLng(rob.lat,rob.lng),new LatLng(info.bean.lat,info.bean.lng));
                String longs="";
                if (distance > 1000) {
                    BigDecimal bigLongs = new BigDecimal(Double.toString(distance));
                    BigDecimal divisor = new BigDecimal(Double.toString(1000));
                    BigDecimal bigKM = bigLongs.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
                    longs =  bigKM.toString() + "公里";
                } else {
                    longs =  (long) distance + "米";
                }
                h.tvRobDistance.setText("接单直距：" + longs);
                h.tvRobDistance.setVisibility(View.VISIBLE);
            }else {
                h.tvRobDistance.setVisibility(View.GONE);
            }

            h.tvRobInfo.setVisibility(View.VISIBLE);



            // On the driver's own taken order only the call button shows; on another driver's
            // taken order neither button shows.
            if (info.isSelf) {
                h.btnAccept.setVisibility(View.GONE);
                h.btnCall.setVisibility(View.VISIBLE);
                h.btnCall.setOnClickListener(v -> {
                    if (listener != null) {
                        int p = h.getAdapterPosition();
                        if (p != RecyclerView.NO_POSITION) {
                            listener.onCallBtnClick(v, data.get(p));
                        }
                    }
                });
            } else {
                h.btnAccept.setVisibility(View.GONE);
                h.btnCall.setVisibility(View.GONE);
            }
        } else {
            h.tvRobInfo.setVisibility(View.GONE);
            // The window in seconds is timeout minus time minus one second. For example, a timeout
            // 45000 ms after time gives 44 s, which is then compared with config.oc.
            long diff = (int)(info.bean.timeout - info.bean.time - 1000);
            long s = diff/1000;
            if (s < config.oc) {
                if (!info.isCanceled) {
                    h.btnAccept.setVisibility(View.VISIBLE);
                    h.btnCall.setVisibility(View.GONE);
                }
            } else {
                // Sets the timeout flag on the item itself so other code holding it can read it.
                info.isTimeOut = true;
                h.btnAccept.setVisibility(View.GONE);
                h.btnCall.setVisibility(View.GONE);
            }
        }


        // Every row gets the accept handler, including rows where the button is hidden.
        h.btnAccept.setOnClickListener(v -> {
            if (listener != null) {
                // Looking up the current adapter position sends clicks to the right item after
                // inserts or removals. NO_POSITION, seen while a layout is pending, is ignored.
                int p = h.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    listener.onRobBtnClick(v, data.get(p));
                }
            }
        });

        h.item_bg.setOnClickListener(v -> {
            if (listener != null) {
                int p = h.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, data.get(p));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up each row view once per inflated row for reuse in binding.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvOrderNo, tvLevel, tvTime, tvDistance, tvDeparture, btnAccept, tvRobInfo, tvRobDistance;
        ImageView btnCall;
        LinearLayout item_bg;

        VH(@NonNull View v) {
            super(v);
            tvOrderNo = v.findViewById(R.id.tv_order_no);
            tvLevel = v.findViewById(R.id.tv_level);
            tvTime = v.findViewById(R.id.tv_time);
            tvDistance = v.findViewById(R.id.tv_distance);
            tvDeparture = v.findViewById(R.id.tv_departure);
            btnAccept = v.findViewById(R.id.btn_accept);
            tvRobInfo = v.findViewById(R.id.tv_robinfo);
            btnCall = v.findViewById(R.id.btn_call);
            tvRobDistance = v.findViewById(R.id.tv_robdistance);
            item_bg = v.findViewById(R.id.item_bg);
        }
    }
}
