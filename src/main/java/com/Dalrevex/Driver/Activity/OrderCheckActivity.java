/*
 * Checks a notified order before showing it. The activity sets no layout; it parses the OrderBean
 * JSON extra and forwards a still-fresh order to an order screen when the app's order switch is
 * on. Otherwise it reports the order as expired and clears its notification.
 */
package com.Dalrevex.Driver.Activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.alibaba.fastjson2.JSONObject;

public class OrderCheckActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断订单是否过期
        Intent Value = getIntent();
        String OrderBeanJson = Value.getStringExtra("OrderBean");
        String OrderId = Value.getStringExtra("OrderId");
        OrderBean orderBean = JSONObject.parseObject(OrderBeanJson, OrderBean.class);
        // Times are in milliseconds, so an order stays valid for 180000 ms, three minutes after
        // orderBean.time. For example, an order 120000 ms old is forwarded, while one 200000 ms
        // old is treated as expired.
        if (System.currentTimeMillis() < (orderBean.time + 180000L)) {
            orderBean.timeout = orderBean.time;
            if (DriverAPP.getInstance().GetOrderSwitch()) {
                Intent intent = new Intent();
                // An ac equal to this code, or a nonzero OrderViewType, opens OrderView_List; only
                // OrderViewType 0 with another ac opens OrderView.
                if (orderBean.ac.equals("511724")) {
                    intent.setClass(OrderCheckActivity.this, OrderView_List.class);
                } else if (DriverAPP.getInstance().GetSystemConfig().OrderViewType == 0L) {
                    intent.setClass(OrderCheckActivity.this, OrderView.class);
                } else {
                    intent.setClass(OrderCheckActivity.this, OrderView_List.class);
                }
                intent.putExtra("Type", "AddOrder");
                intent.putExtra("OrderBean", OrderBeanJson);
                intent.putExtra("OrderId", OrderId);
                startActivity(intent);
                finish();
                return;
            }
        }
        // Reached both when the order is too old and when the order switch is off. The
        // notification is cancelled by the id OrderId.hashCode().
        Toast.makeText(OrderCheckActivity.this, "订单已失效", Toast.LENGTH_SHORT).show();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(OrderId.hashCode());
        finish();
    }
}
