/*
 * Runs a one-tap device self-check for drivers: network reachability by ping, a single GPS fix, a
 * permission step, and a lookup of whether this driver is registered for push. A tap on the
 * progress circle starts the chain, and each check reports back by posting a success or failure
 * code to the activity's handler. The handler shows that result in the check's row and, after 500
 * ms, posts the next check, so the checks run strictly one after another. The ping runs on its own
 * thread, and the push result arrives on an OkHttp callback through a shared field. The last step
 * passes the run only if no row text contains "失败".
 */
package com.Dalrevex.Driver.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.PushCheckResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.Dalrevex.Driver.Utils.ProgressCircleView.ProgressCircleView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;


public class OrderTest extends OrderActivity implements View.OnClickListener {

    public DriverAPP app;
    /**
     * Driver state from the application object; the push check compares its orgid and phone
     * against the server's push list.
     */
    private DriverStateBean StateBean;

    private ProgressCircleView CircleView;

    private TextView Test_NetWork_State;
    private TextView Test_Location_State;
    private TextView Test_Permission_State;
    private TextView Test_Push_State;
    private RelativeLayout Test_ID_RL;
    private TextView Test_ID;


    /**
     * Built as a field initializer, so it binds to the looper of the thread creating the activity;
     * background threads post here to touch the views.
     */
    public MyHandler handler = new MyHandler();
    private String AndroidID;

    /**
     * Push result shared between the OkHttp callback and the handler: -1 means not known yet, 0
     * means failed, 1 means passed.
     */
    private int UnionPush = -1;
    private String PermissionFail = "";

    private boolean TPNS = false;

    //检测IP地址
    private String IP = System.getProperty("driver.ping.ip", "203.0.113.10");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_test);

        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = DriverAPP.getInstance();
        StateBean = app.GetDriverState();


        //进度条
        CircleView = (ProgressCircleView) findViewById(R.id.CircleView);
        CircleView.setProgress(0);
        CircleView.setText("点击开始");
        CircleView.setOnClickListener(this);

        //各状态显示
        Test_NetWork_State = (TextView) findViewById(R.id.Test_NetWork_State);
        Test_Location_State = (TextView) findViewById(R.id.Test_Location_State);
        Test_Permission_State = (TextView) findViewById(R.id.Test_Permission_State);
        Test_Push_State = (TextView) findViewById(R.id.Test_Push_State);
        Test_ID_RL = (RelativeLayout) findViewById(R.id.Test_ID_RL);
        Test_ID_RL.setOnClickListener(this);
        Test_ID = (TextView) findViewById(R.id.Test_ID);
        // The uppercased ID is shown on screen and is also the text copied to the clipboard when
        // its row is tapped.
        AndroidID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID).toUpperCase();
        Test_ID.setText("设备ID:" + AndroidID);
    }


    /*
    联盟推送检测
     */

    public void CheckPush() {
        // Reset before each request so a rerun cannot show the previous run's result.
        UnionPush = -1;
        HttpFactory.TestPush(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UnionPush = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful HTTP status only closes the response and leaves the result at
                // -1, so that row text stays unchanged.
                if (response.isSuccessful()) {
                    String responseStr = response.body().string().toString();
                    PushCheckResultBean BodyBean = gson.fromJson(responseStr, PushCheckResultBean.class);
                    if (BodyBean != null && BodyBean.result) {
                        // The info field is itself a JSON string and is parsed a second time, here
                        // into a list of push entries.
                        List<PushCheckResultBean.PushInfo> BodyList = gson.fromJson(BodyBean.info, new TypeToken<List<PushCheckResultBean.PushInfo>>() {}.getType());
                        if (BodyList != null && BodyList.size() > 0) {
                            for (PushCheckResultBean.PushInfo PushInfo : BodyList) {
                                // An entry matches only if both its group equals the driver's
                                // orgid as text and its token equals the driver's phone. For
                                // example, orgid 12 and phone 138… match group "12" with that same
                                // token.
                                if (PushInfo.group.equals(StateBean.orgid + "") && PushInfo.token.equals(StateBean.phone)) {
                                    UnionPush = 1;
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the body is empty, result is false, or no entry matches; all of
                    // these count as failure.
                    UnionPush = 0;
                } else {
                    response.close();
                }
            }
        });
        // The handler reads the result after a fixed one second, whether or not the request has
        // finished by then. A late answer leaves the field at -1 when it is read.
        handler.sendEmptyMessageDelayed(MyHandler.PushCheckResult, 1000);
    }




    /*
    获取是否需要拉起忽略Doze电池优化
     */

    public boolean isIgnoringBatteryOptimizations() {
        // Falls back to false when the power service is unavailable.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /*
    权限检测
    直接报告通过
     */

    private void CheckPermission() {
        // Reports success straight away, without querying any permission.
        handler.sendEmptyMessage(MyHandler.PermissionSuccess);
    }


    /*
    定位检测
     */

    private void CheckLocation() {
        // Asks for one fresh, high-accuracy fix with no cache and no mock locations. GPS is tried
        // first for up to 30 s, and network requests time out after 8 s.
        final AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(false);
        mLocationOption.setMockEnable(false);
        mLocationOption.setHttpTimeOut(8000);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setGpsFirst(true);
        mLocationOption.setGpsFirstTimeout(30000);

        try {
            final AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The client is one-shot, so it is stopped and released on the first callback;
                    // the listener reaches it through the captured final variable.
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // Only a fix of GPS type counts as a pass; a successful network or Wi-Fi
                        // fix is still reported as failure.
                        if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                            //GPS定位成功
                            handler.sendEmptyMessage(MyHandler.LocationSuccess);
                        } else {
                            handler.sendEmptyMessage(MyHandler.LocationFail);
                        }
                    } else {
                        handler.sendEmptyMessage(MyHandler.LocationFail);
                    }
                }
            });
            mLocationClient.startLocation();

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MyHandler.LocationFail);
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void Finish(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.CircleView: {
                //Ping检测
                CircleView.setClickable(false);
                CircleView.setText("检测中");
                handler.sendEmptyMessage(MyHandler.NetWorkCheck);
                break;
            }
            case R.id.Test_ID_RL: {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("AndroidID", AndroidID));
                ShowToast("设备ID已复制，可直接粘贴");
                break;
            }
        }
    }


    /**
     * Message codes for the chain: each check has a start code followed by its result codes. A
     * result handler shows the outcome and then, 500 ms later, starts the next check.
     */
    public class MyHandler extends Handler {
        public final static int NetWorkCheck = 0;
        public final static int PingSuccess = 1;
        public final static int PingFail = 2;

        public final static int LocationCheck = 3;
        public final static int LocationSuccess = 4;
        public final static int LocationFail = 5;

        public final static int PermissionCheck = 6;
        public final static int PermissionSuccess = 7;
        public final static int PermissionFail = 8;

        public final static int CheckPush = 9;
        public final static int PushCheckResult = 10;

        public final static int CheckBattery = 11;
        public final static int CheckResult = 12;

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Example run: 0 starts the ping thread, then 1 or 2, then 3 after 500 ms, then 4 or
            // 5, then 6 after 500 ms, then 7, then 9 after 500 ms, then 10 one second later, then
            // 12 right away.
            switch (msg.what) {
                case NetWorkCheck: {//网络检测
                    PingThread pingThread = new PingThread();
                    pingThread.start();
                    break;
                }
                case PingSuccess: {//网络正常
                    Test_NetWork_State.setText("正常");
                    Test_NetWork_State.setTextColor(getResources().getColor(R.color.slide_light_green));
                    // Failure does not stop the run; the location check follows either way, and
                    // the same holds for later steps.
                    handler.sendEmptyMessageDelayed(MyHandler.LocationCheck, 500);
                    break;
                }
                case PingFail: {//网络异常
                    Test_NetWork_State.setText("失败");
                    Test_NetWork_State.setTextColor(getResources().getColor(R.color.wbcf_red));
                    handler.sendEmptyMessageDelayed(MyHandler.LocationCheck, 500);
                    break;
                }
                case LocationCheck: {
                    Test_Location_State.setText("正在检测");
                    Test_Location_State.setTextColor(getResources().getColor(R.color.light_txt));
                    // Location results come back as 4 or 5 from the listener or from the catch
                    // block.
                    CheckLocation();
                    break;
                }
                case LocationSuccess: {
                    Test_Location_State.setText("正常");
                    Test_Location_State.setTextColor(getResources().getColor(R.color.slide_light_green));
                    handler.sendEmptyMessageDelayed(MyHandler.PermissionCheck, 500);
                    break;
                }
                case LocationFail: {
                    Test_Location_State.setText("失败");
                    Test_Location_State.setTextColor(getResources().getColor(R.color.wbcf_red));
                    handler.sendEmptyMessageDelayed(MyHandler.PermissionCheck, 500);
                    break;
                }
                case PermissionCheck: {
                    Test_Permission_State.setText("正在检测");
                    Test_Permission_State.setTextColor(getResources().getColor(R.color.light_txt));
                    CheckPermission();
                    break;
                }
                case PermissionSuccess: {
                    Test_Permission_State.setText("正常");
                    Test_Permission_State.setTextColor(getResources().getColor(R.color.slide_light_green));
                    handler.sendEmptyMessageDelayed(MyHandler.CheckPush, 500);
                    break;
                }
                case PermissionFail: {
                    Test_Permission_State.setText("失败");
                    Test_Permission_State.setTextColor(getResources().getColor(R.color.wbcf_red));
                    handler.sendEmptyMessageDelayed(MyHandler.CheckPush, 500);
                    break;
                }
                case CheckPush: {
                    //联盟推送
                    Test_Push_State.setText("正在检测");
                    Test_Push_State.setTextColor(getResources().getColor(R.color.light_txt));
                    CheckPush();
                    break;
                }
                case PushCheckResult: {
                    // With -1 neither branch runs, so the row keeps "正在检测"; that text has no "失败"
                    // and does not fail the run.
                    if (UnionPush == 1) {
                        Test_Push_State.setText("正常");
                        Test_Push_State.setTextColor(getResources().getColor(R.color.slide_light_green));
                    } else if (UnionPush == 0) {
                        Test_Push_State.setText("失败");
                        Test_Push_State.setTextColor(getResources().getColor(R.color.wbcf_red));
                    }
                    // Sent without delay because the push result has already been read.
                    handler.sendEmptyMessage(MyHandler.CheckResult);

                    break;
                }
                case CheckBattery: {
                    break;
                }
                case CheckResult: {
                    String net_work = Test_NetWork_State.getText().toString();
                    String location = Test_Location_State.getText().toString();
                    String Permission = Test_Permission_State.getText().toString();
                    String push = Test_Push_State.getText().toString();
                    // The verdict depends only on the shown texts: any row containing "失败" marks
                    // the run failed, and otherwise it counts as complete.
                    if (net_work.contains("失败") || location.contains("失败") ||
                            Permission.contains("失败") || push.contains("失败")
                            ) {
                        CircleView.setText("未通过");
                        CircleView.Stop();
                        CircleView.setTextColor(getResources().getColor(R.color.wbcf_red));
                    } else {
                        CircleView.setText("已完成");
                        CircleView.Stop();
                        CircleView.setTextColor(getResources().getColor(R.color.slide_light_green));
                    }
                    // Clicks re-enabled here, ending the lock set when the run started.
                    CircleView.setClickable(true);
                    break;
                }
            }

        }
    }


    //Ping检测方法
    private class PingThread extends Thread {
        /**
         * Runs the ping off the UI thread, since waiting on the process blocks; results return
         * through the handler.
         */
        public PingThread() {
        }

        @Override
        public void run() {
            super.run();

            try {
                // Sends three echo requests with an overall deadline of 100 seconds.
                Process process = Runtime.getRuntime()
                        .exec("ping -c 3 -w 100 " + IP);
                InputStream ins = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuffer sb = new StringBuffer();
                String line;
                // The output is read to the end so the child process can finish writing; its text
                // is collected but never inspected.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // Only exit status zero counts as reachable.
                if (process.waitFor() == 0) {
                    handler.sendEmptyMessage(MyHandler.PingSuccess);
                } else {
                    handler.sendEmptyMessage(MyHandler.PingFail);
                }
            } catch (IOException | InterruptedException e) {
                // A failure to start or read the process, or an interrupt while waiting, counts as
                // a network failure.
                handler.sendEmptyMessage(MyHandler.PingFail);
            }
        }
    }

}
