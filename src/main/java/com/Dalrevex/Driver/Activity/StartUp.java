/*
 * Runs the launch sequence. On first launch it shows a privacy-consent bottom sheet. Once consent
 * is stored, it sets up the map, location, crash-report and X5 web SDKs, checks the saved login
 * with the server and opens the next screen. Every step is a message to MyHandler, so the flow is
 * 1 (consent sheet), then 4 (decline confirmation) or 100 (SDK setup), then 103 (server check),
 * then 3 (routing) or 104 (retry dialog). Network callbacks only post messages, which leaves all
 * UI work to the handler. The LoginState settings hold isFirstLaunch, isLogin, PhoneNumber,
 * PassWord and the cached LoginType.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.ADBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.amap.api.maps.MapsInitializer;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class StartUp extends BaseActivity implements View.OnClickListener {
    /**
     * Created together with the activity on the main thread, so its messages are handled there,
     * including those posted from network callbacks.
     */
    public MyHandler handler = new MyHandler();
    public DriverAPP app;
    public LocalSetting Local;
    /**
     * Intent for the screen chosen in message 3; it stays null until then.
     */
    Intent localIntent1;
    public ADBean AD;
    /**
     * Holds whichever consent sheet is shown at the moment; messages 1 and 4 each replace it, and
     * the button handlers dismiss it before posting the next step.
     */
    public BottomSheetDialog dialog;
    public DriverStateBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task to the front, this new instance closes at once
        // so the startup flow does not run again over the app that is already open.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_startup);
        Local = new LocalSetting(this, "LoginState");
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(getColor(R.color.theme_startupbg));
        window.setStatusBarColor(getColor(R.color.theme_startupbg));
        app = DriverAPP.getInstance();
        // isFirstLaunch becomes 1 only after the consent sheet is accepted, so returning users go
        // straight to SDK setup (100) and everyone else sees the sheet (1) after a 100 ms delay.
        if (Local.GetInt("isFirstLaunch") == 1) {
            handler.sendEmptyMessage(100);
        } else {
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Starts and leaves for localIntent1 only when message 3 has already chosen a target;
     * otherwise it does nothing.
     */
    private void goToNextPage() {
        if (localIntent1 != null) {
            startActivity(localIntent1);
            finish();
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                View view = View.inflate(StartUp.this, R.layout.bottomsheet_yinsi, null);
                TextView cancel = view.findViewById(R.id.cancel);
                TextView confirm = view.findViewById(R.id.ok);
                TextView license_read=view.findViewById(R.id.license_read);
                license_read.setOnClickListener(v -> {
                    Intent intent = new Intent(StartUp.this, WebBrower.class);
                    intent.putExtra("URL", "https://privacy.example/license/DYinSi.html");
                    intent.putExtra("title", "法律条款与隐私政策");
                    startActivity(intent);
                });

                // Declining does not quit yet: message 4 shows a second sheet that asks the user
                // to confirm.
                cancel.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    handler.sendEmptyMessage(4);
                });

                // Accepting runs SDK setup and stores isFirstLaunch = 1, which makes onCreate skip
                // the sheet on later launches.
                confirm.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    handler.sendEmptyMessage(100);
                    Local.PutInt("isFirstLaunch", 1);
                });

                dialog = new BottomSheetDialog(StartUp.this);
                // Neither back nor a tap outside can close the sheet, so the user has to press one
                // of its buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // The content view has to be set first, because the view's parent container exists
                // only after this call. Its background is then made transparent so only the
                // inflated layout's own background shows.
                dialog.setContentView(view);
                ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
                dialog.show();

            } else if (msg.what == 2) {
                ShowToast("网络异常，请检查您的网络状况");
            } else if (msg.what == 3) {
                hideLoading();
                // A null bean falls back to the LoginType saved by the last successful check.
                bean = (DriverStateBean) msg.obj;
                int Type;
                if (bean != null) {
                    Type = bean.type;
                    Local.PutInt("LoginType", Type);
                } else {
                    Type = Local.GetInt("LoginType");
                }
                // Types 0, 1 and 4 lead to RegWelcome; 2, 3 and any other value lead to
                // MainActivity. Both receive the saved phone number and password, start in a new
                // task, and this screen then closes. For example, a server type of 4 is saved as
                // LoginType 4 and opens RegWelcome.
                switch (Type) {
                    case 0:
                    case 1:
                    case 4:
                        localIntent1 = new Intent(StartUp.this, RegWelcome.class);
                        localIntent1.putExtra("PhoneNumber", Local.GetString("PhoneNumber"));
                        localIntent1.putExtra("PassWord", Local.GetString("PassWord"));
                        localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent1);
                        finish();
                        break;
                    case 2:
                    case 3:
                    default:
                        localIntent1 = new Intent(StartUp.this, MainActivity.class);
                        localIntent1.putExtra("PhoneNumber", Local.GetString("PhoneNumber"));
                        localIntent1.putExtra("PassWord", Local.GetString("PassWord"));
                        localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent1);
                        finish();
                        break;
                }

            } else if (msg.what == 4) {
                View view = View.inflate(StartUp.this, R.layout.bottomsheet_yinsi_queren, null);
                TextView cancel = view.findViewById(R.id.cancel);
                TextView confirm = view.findViewById(R.id.ok);

                cancel.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    // Rejecting a second time closes the startup screen without setting up any
                    // SDK.
                    finish();
                });

                confirm.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    // Going back re-runs message 1, which builds a fresh consent sheet.
                    handler.sendEmptyMessage(1);
                });

                dialog = new BottomSheetDialog(StartUp.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(view);
                ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
                dialog.show();
            } else if (msg.what == 100) {
                // These privacy flags are set before any SDK initialisation, and this branch runs
                // only after consent.
                MapsInitializer.updatePrivacyShow(StartUp.this, true, true);
                MapsInitializer.updatePrivacyAgree(StartUp.this, true);
                TencentLocationManager.setUserAgreePrivacy(true);
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                // The crash-report user id is the device's Android ID in upper case.
                CrashReport.setUserId(Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase());
                //X5内核开始
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean arg0) {
                        // x5內核初始化完成的回调，为true表示x5內核加载成功
                        Log.e("@@", "X5内核加载成功：" + arg0);
                    }
                    @Override
                    public void onCoreInitFinished() {
                    }
                };
                Bundle b = new Bundle();
                b.putString("model", Build.MODEL);// 手机型号
                b.putString("serial", "123456");
                QbSdk.setUserID(StartUp.this, b);
                // Allows the X5 core to be downloaded over mobile data as well as Wi-Fi.
                QbSdk.setDownloadWithoutWifi(true);
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                // X5 initialisation continues on its own; the flow moves to the server check
                // without waiting for the callback.
                QbSdk.initX5Environment(getApplicationContext(), cb);
                handler.sendEmptyMessage(103);
            } else if (msg.what == 103) {
                hideLoading();
                showLoading("正在检测网络连接");
                CheckUserState();
            } else if (msg.what == 104) {
                hideLoading();
                // Retry sends 103 again, which shows the loading indicator once more and repeats
                // the check; cancel closes the screen.
                Show2BtnDialog("请检查网络连接后重试", "取消", "重新尝试", new OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        handler.sendEmptyMessage(103);
                    }

                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });

            }
        }

    }

    /**
     * Sends the saved phone number and a per-install device id to the server. It posts message 3
     * with the parsed driver state, or 104 on failure. Without a saved login it opens Login
     * instead.
     */
    public void CheckUserState() {
        Local = new LocalSetting(this, "LoginState");
        if (Local.GetBoolean("isLogin")) {
            // This local shadows the field and reads the separate LoginDevice settings; the server
            // call below uses this.Local for the phone number.
            LocalSetting Local = new LocalSetting(this, "LoginDevice");
            String Deviceinfo = Local.GetString("DeviceInfo");
            // When no device id is stored yet, a random UUID is created and saved, so every later
            // check sends that same value.
            if (Deviceinfo.isEmpty()) {
                Deviceinfo = UUID.randomUUID().toString();
                Local.PutString("DeviceInfo", Deviceinfo);
            }
            HttpFactory.GetDriverRegState(this.Local.GetString("PhoneNumber"), Deviceinfo, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    handler.sendEmptyMessage(104);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Only a 2xx reply is parsed; any other status closes the response and leads
                    // to the retry dialog, as a network failure does.
                    if (response.isSuccessful()) {
                        hideLoading();
                        String response1 = response.body().string();
                        Gson gson = new Gson();
                        DriverStateBean bean = gson.fromJson(response1, DriverStateBean.class);
                        // The parsed bean travels in msg.obj, so routing and screen changes happen
                        // on the handler's thread.
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = bean;
                        handler.sendMessage(msg);
                    } else {
                        response.close();
                        handler.sendEmptyMessage(104);
                    }
                }
            });

        } else {
            startActivity(new Intent(this, Login.class));
            finish();
        }

    }
}
