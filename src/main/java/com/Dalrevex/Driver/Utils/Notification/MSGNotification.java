/*
 * Posts one high-importance notification per message on its own channel and returns it. Each call
 * takes a new id, so earlier notifications stay in the shade, and tapping any of them opens the
 * app's launch activity.
 */
package com.Dalrevex.Driver.Utils.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.Dalrevex.Driver.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息通知（推送的系统消息、乘客取消订单等）：每条消息单独一条通知，点击打开应用。
 */
public class MSGNotification {

    private static final String CHANNEL_ID = "msg_channel";
    private static final String CHANNEL_NAME = "消息通知";

    // 通知 id 从当前秒数起递增，每条消息各占一个 id，重启后也不会覆盖之前的通知
    private static final AtomicInteger NOTIFY_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static Notification buildNotification(Context context, String title, String msg) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed and does not reset the importance the
        // user chose, so the channel can be created on every call.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // The same id is also the PendingIntent request code, so each notification has its own
        // PendingIntent and FLAG_UPDATE_CURRENT cannot overwrite the intent of another
        // notification.
        int id = NOTIFY_ID.incrementAndGet();
        // This is the launcher activity's intent. With NEW_TASK and RESET_TASK_IF_NEEDED, a
        // running app's task is brought to the front the way a tap on the home-screen icon would
        // bring it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Android 12 and later require every PendingIntent to declare IMMUTABLE or MUTABLE.
        builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        notificationManager.notify(id, notification);
        return notification;
    }
}
