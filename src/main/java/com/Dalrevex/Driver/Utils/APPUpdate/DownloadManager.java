/*
 * Offers an app update: download shows a dialog, and confirming it either installs a matching APK
 * already on disk or downloads one on a new thread. downloadTo streams the body into a temporary
 * file, reports progress through the notification, and renames the file into place only when it is
 * complete. The result is posted to the main thread, where onDownloaded builds the install intent
 * or onFailed reports the error. A static flag shared by all instances stops a second download
 * from starting while one is running.
 */
package com.Dalrevex.Driver.Utils.APPUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.Dalrevex.Driver.Utils.NetWork.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用更新：先弹窗显示新版本说明，确认后在子线程用共用的 OkHttpClient 下载 APK 到应用自己的
 * 下载目录（外部存储不可用时放在缓存目录），showNotification 时在通知栏显示进度，下载完成后交给系统安装器。
 * 安装用 FileProvider（authority 为 包名 + ".fileprovider"，路径见 res/xml/update_file_paths.xml）。
 */
public class DownloadManager {

    private static final String CHANNEL_ID = "update_channel";
    private static final String CHANNEL_NAME = "应用更新";
    private static final int NOTIFY_ID = 0x2001;
    private static final String APK_MIME = "application/vnd.android.package-archive";

    // 同一时间只下载一个安装包
    private static volatile boolean downloading = false;

    private final Activity activity;
    /**
     * Application context, used for toasts, notifications and starting the installer once the
     * download finishes; the activity is used only to show the dialog.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String apkUrl;
    private final String apkName;
    private final int smallIcon;
    private final int apkVersionCode;
    private final String apkVersionName;
    private final String apkDescription;
    private final boolean jumpInstallPage;
    private final int dialogButtonTextColor;
    /**
     * Tells apart "no color set" from a color value of 0, which is a valid int.
     */
    private final boolean hasDialogButtonTextColor;
    private final boolean showNotification;

    private DownloadManager(Builder builder) {
        this.activity = builder.activity;
        this.context = builder.activity.getApplicationContext();
        this.apkUrl = builder.apkUrl;
        this.apkName = builder.apkName;
        this.smallIcon = builder.smallIcon;
        this.apkVersionCode = builder.apkVersionCode;
        this.apkVersionName = builder.apkVersionName;
        this.apkDescription = builder.apkDescription;
        this.jumpInstallPage = builder.jumpInstallPage;
        this.dialogButtonTextColor = builder.dialogButtonTextColor;
        this.hasDialogButtonTextColor = builder.hasDialogButtonTextColor;
        this.showNotification = builder.showNotification;
    }

    /**
     * 弹出新版本说明，点"立即更新"后开始下载。
     */
    public void download() {
        // The message is the version line, a blank line, then the description; either part is
        // dropped when empty, so a name of 2.1 with no description gives just the version line.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(apkVersionName)) {
            message.append("版本：V").append(apkVersionName);
        }
        if (!TextUtils.isEmpty(apkDescription)) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(apkDescription);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message.toString())
                .setCancelable(true)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        startDownload();
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.show();
        // getButton returns the button only after show, which is why the color is applied
        // afterwards.
        if (hasDialogButtonTextColor) {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(dialogButtonTextColor);
                button.setBackgroundColor(Color.parseColor("#1E88E5"));
            }
        }
    }

    private File apkFile() {
        // App-specific external downloads folder; when external storage is unavailable it is null
        // and cache/apk is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "apk");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, apkName);
    }

    private void startDownload() {
        // Checked when the dialog button is pressed; a second press during a download only shows a
        // toast.
        if (downloading) {
            Toast.makeText(context, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        final File target = apkFile();
        // 已下载过同一版本的完整安装包时直接安装
        if (target.exists()) {
            // Reads the archive's own package info. An unreadable file gives null and is
            // downloaded again, as is a file whose version code differs from apkVersionCode.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(target.getAbsolutePath(), 0);
            if (info != null && PackageInfoCompat.getLongVersionCode(info) == apkVersionCode) {
                onDownloaded(target);
                return;
            }
        }
        downloading = true;
        Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
        if (showNotification) {
            createChannel();
            // Shows an indeterminate progress notification until the first percentage is known.
            notifyProgress(0, 0, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadTo(target);
                    // The flag is cleared on the download thread before the result reaches the
                    // main thread.
                    downloading = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloaded(target);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    downloading = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailed();
                        }
                    });
                }
            }
        }, "APPUpdate").start();
    }

    /**
     * 在子线程下载，先写到 .tmp 文件，完整下载后再改名，避免留下半个安装包。
     */
    private void downloadTo(File target) throws IOException {
        // For an apkName of app.apk, the partial data goes to app.apk.tmp beside it.
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        Request request = new Request.Builder().url(apkUrl).get().build();
        try (Response response = OkHttpUtil.getInstance().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            // contentLength is -1 when the server sends no length; then no percentage is shown and
            // the completeness check below is skipped.
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (showNotification && total > 0) {
                        // With total 20,000,000, done 8,192 gives 0 and done 10,000,000 gives 50,
                        // so the notification updates at most 101 times however small the chunks
                        // are.
                        int percent = (int) (done * 100 / total);
                        // 只在百分比变化时刷新通知
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(done, total, false);
                        }
                    }
                }
            }
            // A body that ended early without an error still counts as a failure when its length
            // was known.
            if (total > 0 && done != total) {
                throw new IOException("incomplete download " + done + "/" + total);
            }
        } catch (IOException e) {
            // Any failure in this block, including HTTP errors and the length mismatch, deletes
            // the temporary file before rethrowing to startDownload.
            tmp.delete();
            throw e;
        }
        // An older file under the same name is deleted before the rename, so the new APK takes its
        // place.
        if (target.exists()) {
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("rename failed");
        }
    }

    private void onDownloaded(File apk) {
        Intent install = installIntent(apk);
        if (showNotification) {
            createChannel();
            // The notification reuses NOTIFY_ID, so it replaces the progress notification, and
            // tapping it opens the same install intent.
            notificationManager().notify(NOTIFY_ID, baseBuilder()
                    .setContentTitle(title())
                    .setContentText("下载完成，点击安装")
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, install,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
        // Starting the installer from the application context works because installIntent adds
        // FLAG_ACTIVITY_NEW_TASK.
        if (jumpInstallPage) {
            context.startActivity(install);
        }
    }

    private void onFailed() {
        if (showNotification) {
            createChannel();
            notificationManager().notify(NOTIFY_ID, baseBuilder()
                    .setContentTitle(title())
                    .setContentText("下载失败")
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .build());
        }
        Toast.makeText(context, "新版本下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * @return 打开系统安装器的 Intent
     */
    private Intent installIntent(File apk) {
        // A FileProvider content URI is passed instead of a file path;
        // FLAG_GRANT_READ_URI_PERMISSION below gives the installer read access to it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private String title() {
        return TextUtils.isEmpty(apkVersionName) ? "应用更新" : "应用更新 V" + apkVersionName;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel() {
        // Called before each notify; creating a channel with an existing id does not reset its
        // importance.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationManager().createNotificationChannel(channel);
    }

    private NotificationCompat.Builder baseBuilder() {
        // setOnlyAlertOnce keeps the repeated progress updates under NOTIFY_ID from alerting
        // again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    private void notifyProgress(long done, long total, boolean indeterminate) {
        // Uses the same percent formula as downloadTo; the indeterminate call passes 0 and 0 and
        // shows a moving bar instead.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        notificationManager().notify(NOTIFY_ID, baseBuilder()
                .setContentTitle(title())
                .setContentText(indeterminate ? "正在下载…" : "正在下载 " + percent + "%")
                .setProgress(100, percent, indeterminate)
                .setOngoing(true)
                .build());
    }

    public static class Builder {
        private final Activity activity;
        private String apkUrl;
        private String apkName;
        private int smallIcon;
        /**
         * Stored as an int and compared against the long version code read from the downloaded
         * archive.
         */
        private int apkVersionCode;
        private String apkVersionName;
        private String apkDescription;
        /**
         * By default the installer opens after download and notifications are shown, unless these
         * are switched off.
         */
        private boolean jumpInstallPage = true;
        private int dialogButtonTextColor;
        private boolean hasDialogButtonTextColor = false;
        private boolean showNotification = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public Builder smallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder apkVersionCode(int apkVersionCode) {
            this.apkVersionCode = apkVersionCode;
            return this;
        }

        public Builder apkVersionName(String apkVersionName) {
            this.apkVersionName = apkVersionName;
            return this;
        }

        public Builder apkDescription(String apkDescription) {
            this.apkDescription = apkDescription;
            return this;
        }

        public Builder jumpInstallPage(boolean jumpInstallPage) {
            this.jumpInstallPage = jumpInstallPage;
            return this;
        }

        public Builder dialogButtonTextColor(int dialogButtonTextColor) {
            this.dialogButtonTextColor = dialogButtonTextColor;
            // Setting any color, including 0, marks the color as chosen for the dialog button.
            this.hasDialogButtonTextColor = true;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
