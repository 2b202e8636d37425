/*
 * Posts a low-importance status notification under the id the caller passes, on its own channel. A
 * new call with the same id replaces the old text in place. The title is the app label, tapping
 * opens the launch activity, and the ongoing variant can't be swiped away. The returned
 * Notification can be handed to startForeground with that id.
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

/**
 * 听单状态通知（已出车 / 已休息）：同一个 id 的通知会被新的状态文字替换，点击回到应用。
 */
public class UnionNotification {

    private static final String CHANNEL_ID = "union_channel";
    private static final String CHANNEL_NAME = "听单状态";

    /**
     * @param text    通知内容
     * @param id      通知 id，同一 id 的通知互相替换
     * @param ongoing true 时为常驻通知，不能被划掉
     * @return 已发出的通知（前台服务可用同一 id 拿它 startForeground）
     */
    public static Notification buildNotification(Context context, String text, int id, boolean ongoing) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance makes no sound. Together with setOnlyAlertOnce below, frequent status
        // updates replace the text quietly.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The request code is the notification id, so repeated posts under the same id reuse one
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        notificationManager.notify(id, notification);
        return notification;
    }
}
