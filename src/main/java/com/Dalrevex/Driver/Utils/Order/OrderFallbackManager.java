/*
 * Launches the new-order screen and falls back to a high-priority notification, a toast and an
 * app-only broadcast when that screen does not report itself shown within 2.5 seconds.
 * tryShowOrder adds the order id to a shared pending set, starts the activity and schedules a
 * check on the main-thread handler. A later onOrderViewShown call with the same id removes the id,
 * so the delayed check then does nothing. The pending set is static, so every call shares it for
 * the life of the process.
 */
package com.Dalrevex.Driver.Utils.Order;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.Dalrevex.Driver.Activity.OrderCheckActivity;
import com.Dalrevex.Driver.Activity.OrderView;
import com.Dalrevex.Driver.Activity.OrderView_List;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.R;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class OrderFallbackManager {

    /**
     * Grace period between startActivity and the pending check: a screen that reports in at 2.4
     * seconds cancels the fallback, while one at 2.6 seconds is too late.
     */
    private static final long FALLBACK_DELAY_MS = 2500;
    private static final String CHANNEL_ID = "order_channel";
    private static final String CHANNEL_NAME = "新订单提醒";

    /**
     * Bound to the main looper so the delayed check, including the toast it shows, runs on the UI
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * An id is added before launch and removed by whichever comes first, the shown callback or the
     * timeout; two calls with the same id share one entry, so only the first timeout to run fires
     * the fallback.
     */
    private static final Set<String> sPendingOrderIds = new HashSet<>();

    /**
     * 主动弹窗入口。包含：
     * 1. 启动 Activity
     * 2. Handler 延迟 2.5 秒检测
     * 3. 未显示则发失败广播 + Toast 提示
     * 4. 如果 2.5s 后订单页仍未显示，发通知兜底
     */
    public static void tryShowOrder(Context context , OrderBean orderBean , String strOrderId) {
        // Added before startActivity so that a screen reporting in very quickly removes an entry
        // that already exists, rather than one that is added afterwards and left to time out.
        sPendingOrderIds.add(strOrderId);

        String strOrderBean = JSONObject.toJSONString(orderBean);
        Intent intent = new Intent();
        // This fixed ac code always opens the list view; other orders follow OrderViewType, where
        // 0 selects the single-order view and any other value the list.
        if(orderBean.ac.equals("511724")){
            intent.setClass (context, OrderView_List.class);
        }else{
            if (DriverAPP.getInstance().GetSystemConfig().OrderViewType == 0)
                intent.setClass(context, OrderView.class);
            else
                intent.setClass(context, OrderView_List.class);
        }
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Type", "AddOrder");
        intent.putExtra("OrderBean", strOrderBean);
        context.startActivity(intent);

        sHandler.postDelayed(() -> {
            if (sPendingOrderIds.contains(strOrderId)) {
                // 2.5s 内未收到 onOrderViewShown 回调 → 弹窗失败
                sPendingOrderIds.remove(strOrderId);
                sendFallbackNotification(context, strOrderBean, strOrderId);
                Intent failIntent = new Intent();
                failIntent.setAction("com.union.orderfailed");
                failIntent.setPackage(context.getPackageName());
                // setPackage limits the broadcast to receivers inside this app.
                context.sendBroadcast(failIntent);
            }
        }, FALLBACK_DELAY_MS);
    }

    /**
     * 订单页显示时调用：弹窗成功，清除待检测状态
     */
    public static void onOrderViewShown(String strOrderId) {
        sPendingOrderIds.remove(strOrderId);
    }

    /**
     * 创建高优先级通知，点击跳转到 OrderCheckActivity
     */
    private static void sendFallbackNotification(Context context , String strOrderBean , String strOrderId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs on every fallback; creating a channel whose id already exists does not add a second
        // channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Intent jumpIntent = new Intent(context, OrderCheckActivity.class);
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        jumpIntent.putExtra("Type", "AddOrder");
        jumpIntent.putExtra("OrderBean", strOrderBean);
        jumpIntent.putExtra("OrderId", strOrderId);

        // The id's hashCode is both the request code and the notification id, so each order gets
        // its own entry, and a repeat fallback for the same id replaces the earlier one, with
        // FLAG_UPDATE_CURRENT refreshing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, strOrderId.hashCode(), jumpIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("您有一条新订单，点击查看")
                .setContentText("订单主动弹出失败，请检查是否授予悬浮窗和后台弹窗权限。")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Toast.makeText(context, "订单主动弹出失败，请检查是否授予悬浮窗和后台弹窗权限。", Toast.LENGTH_SHORT).show();
        notificationManager.notify(strOrderId.hashCode(), builder.build());
    }

    /**
     * Clears every notification this app has posted, not only the fallback ones.
     */
    public static void CancelAllNOtification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
