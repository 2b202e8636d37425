/*
 * Base class for order screens, extending BaseActivity with an online-time counter and handling
 * for the app's return to the foreground. When the WorkingActivity subclass is created, it starts
 * a static MyHandler. The handler adds one to OnLine every second and, every 60 seconds, uploads
 * the count, adds it to the stored "OnLineTime" and resets it; destroying that activity stops the
 * handler. On a return to the foreground, a loading bar shows until the app's location is under 10
 * minutes old, and a "Foreground" event is logged. Each instance also finishes on the
 * "com.union.ExitOrder" broadcast, besides the base exit broadcast.
 */
package com.Dalrevex.Driver.Utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalrevex.Driver.Activity.WorkingActivity;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OrderActivity extends BaseActivity {
    /**
     * Cleared in onStop when the app is no longer in the foreground and set again in onResume, so
     * the return handling there runs once per trip to the background.
     */
    public static boolean isActive = false; //当前应用是否处于前台运行
    /**
     * Start of the current counting period; reset after each successful upload and read by
     * GetOnLineTime.
     */
    private static long mStartTime; //开启时间
    public static Gson gson = new Gson(); //GSON Gson
    public static DriverAPP APP; //APP
    /**
     * Static so one timer is shared across instances; only WorkingActivity creates it and only its
     * onDestroy stops it.
     */
    public static OrderActivity.MyHandler OnLineHandler; //OnLineTime Handler
    public static LocalSetting Local; //Driver SharedPreferences 文件
    /**
     * Seconds counted since the last successful upload; incremented by message 0.
     */
    public static int OnLine = 0; //OnLineTime

    /**
     * Hides BaseActivity.mPopupWindow; the inherited dialog helpers and dispatchTouchEvent use the
     * base field, not this one.
     */
    public PopupWindow mPopupWindow; //PopupWindow 弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册退出广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.union.ExitOrder");
        // Registered besides the base class's own receiver for "com.union.Exit", so an order
        // screen finishes on either broadcast; each receiver is unregistered in its own class's
        // onDestroy.
        registerReceiver(discoveryReceiver, intentFilter);
        APP = DriverAPP.getInstance();
        //Foreground and Background
        if (this.getClass() == WorkingActivity.class) {
            isActive = true;
            mStartTime = System.currentTimeMillis();
            if (APP == null) {
                APP = DriverAPP.getInstance();
            }
            // The preferences file name is the driver's phone plus "LoginState", so stored online
            // time is kept per driver; GetDriverState must be non-null here.
            Local = new LocalSetting(this, APP.GetDriverState().phone + "LoginState");
            // The null check keeps a second WorkingActivity from starting a second timer; message
            // 0 first fires after 1 s and message 1 after 60 s, and each re-posts itself.
            if (OnLineHandler == null) {
                OnLineHandler = new MyHandler();
                OnLineHandler.sendEmptyMessageDelayed(0, 1000);
                OnLineHandler.sendEmptyMessageDelayed(1, 60000);
            }
        }
    }

    /**
     * 背景变暗
     */
    public void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //Second to Time
    public static String getFriendlyTimeV2(int second) {
        // Whole hours come from integer division, e.g. 5400 s gives 1 hour and 30 minutes.
        int hour = second / (60 * 60);
        int minute = (second % (60 * 60)) / 60;
        // Double.toString gives scale 1, so 30.0 / 60.0 rounds down to 0.5 and the text after the
        // dot, "5", makes "1.5"; 1 minute gives 0.0 and "1.0", and 59 minutes give 0.9.
        BigDecimal m = new BigDecimal(Double.toString(minute));
        String minuteStr = m.divide(new BigDecimal(Double.toString(60)), BigDecimal.ROUND_DOWN).toString().split("\\.")[1];
        return hour + "." + minuteStr;
    }

    //获取本次在线时长
    public String GetOnLineTime(int LocalOnline) {
        // The millisecond difference is cast to int before the division by 1000; e.g. LocalOnline
        // 3000 plus 600000 ms elapsed gives 3600 s, shown as "1.0".
        int online = LocalOnline + (int) (System.currentTimeMillis() - mStartTime) / 1000;
        return OrderActivity.getFriendlyTimeV2(online);
    }

    /**
     * 屏幕销毁
     */
    @Override
    protected void onDestroy() {
        // super.onDestroy unregisters the base receiver and hides loading; if this is
        // WorkingActivity, the shared timer then stops and seconds not yet uploaded are dropped.
        super.onDestroy();
        hideLoading();
        if (this.getClass() == WorkingActivity.class) {
            if (OnLineHandler != null) {
                OnLineHandler.removeCallbacksAndMessages(null);
                OnLineHandler = null;
            }
            OnLine = 0;
        }
        unregisterReceiver(discoveryReceiver);
    }

    /**
     * 从前台 暂停 进入后台
     */
    @Override
    protected void onStop() {
        // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any other importance, including the
        // Integer.MAX_VALUE error value, counts as background.
        if (APPBackGroundState() != 100) {//进入后台
            if (isActive == true) {
                isActive = false;
            }
        }
        super.onStop();
    }

    /**
     * 重新 继续 进入前台 运行
     */
    @Override
    protected void onResume() {
        int state = APPBackGroundState();
        // isActive being false means onStop saw the app go to the background, so this branch marks
        // the return; isActive is set true below whichever inner branch runs.
        if ((state == 100 || state == 125) && isActive == false) { //无论是在前台 还是 后台被运行程序看成前台可见进程100 与 服务125
            if (APP == null) {
                APP = DriverAPP.getInstance();
            }
            if (APP.GetDriverState() != null) {
                hideLoading();
                showLoading("正等待定位...");
                //等待定位就绪
                try {
                    // Message 2 polls once a second until a fresh location closes the bar; if
                    // OnLineHandler is null, the exception path closes the bar at once.
                    OnLineHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    hideLoading();
                }
            } else {
                hideLoading();
                ShowToast("网络连接失败，请稍后再试！");
            }
            isActive = true;
            //AddDriverLog
            JsonObject params = new JsonObject();
            // period is the wall-clock time of the return in ms; the response is only closed and
            // failures are ignored.
            params.addProperty("period", System.currentTimeMillis());
            HttpFactory.AddDriverLog("Foreground", params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        }
        super.onResume();
    }

    /**
     * ShowToast
     */
    private static Toast toast;

    @Override
    public void ShowToast(String res) {
        // Uses this class's own static toast, which hides BaseActivity.toast, so it cancels only
        // toasts shown through this override, not ShowShortToast ones.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Built from the application context and placed 160 px above the bottom edge, with
        // LENGTH_LONG.
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.item_toast_view, null);
        TextView text1 = view.findViewById(R.id.toast_text);
        text1.setText(res);
        toast = new Toast(this.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 获取应用程序当前运行状况 前台OR后台
     */
    public int APPBackGroundState() {
        try {
            // Returns the importance of the process whose name equals the package name; returns
            // Integer.MAX_VALUE when none matches or the lookup throws, which onStop and onResume
            // treat as background.
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    return appProcess.importance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * @param className 服务的完整类名
     * @return true if the service is running, otherwise false
     */
    public boolean isServiceRunning(String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans all running services; returns true on the first class-name match and false for an
        // empty list.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Handler
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 counts one second and re-posts itself; message 1 uploads the accumulated
            // count.
            if (msg.what == 0) {
                //计时
                OnLine++;
                OnLineHandler.sendEmptyMessageDelayed(0, 1000);
            } else if (msg.what == 1) {
                // Uploads only when at least one second was counted; the count is added to stored
                // OnLineTime and reset only when a response arrives, so after a failed upload the
                // seconds carry into the next minute.
                if (OnLine > 0) {
                    Log.e("UpLoadOnLineTime", OnLine + " ");
                    HttpFactory.UpLoadOnLineTime(OnLine, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                            //存储 OnLineTime
                            Local.PutInt("OnLineTime", Local.GetInt("OnLineTime") + OnLine);
                            //重置 OnLineTime
                            OnLine = 0;
                            // Restarting the period keeps GetOnLineTime from counting time already
                            // added to stored OnLineTime.
                            mStartTime = System.currentTimeMillis();
                        }
                    });
                }
                if (OnLineHandler == null) {
                    OnLineHandler = new MyHandler();
                }
                // Re-posts the 60 s upload whether or not anything was uploaded.
                OnLineHandler.sendEmptyMessageDelayed(1, 60000);
            } else if (msg.what == 2) { //等待定位就绪
                if (APP == null) {
                    APP = DriverAPP.getInstance();
                }
                // A location counts as ready when its timestamp is under 600000 ms (10 minutes)
                // old; otherwise the check repeats in 1 s.
                if (APP.GetLocation() != null && (System.currentTimeMillis() - APP.GetLocation().getTime() < 600000)) {
                    // hideLoading works on the static bar, so it closes the loading shown by
                    // whichever activity ran onResume.
                    hideLoading();
                } else {
                    OnLineHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Same lookup as BaseActivity.getStatusBarHeight, returning 0 when the platform dimension
        // is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 接受退出广播
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only for the order exit action; this private field is separate from
            // BaseActivity's receiver of the same name.
            if ("com.union.ExitOrder".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
