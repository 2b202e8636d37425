/*
 * Builds the driver session through a chain of requests. The state reply stores the token and
 * state in DriverAPP and asks for the system config. The config reply then starts both the
 * unfinished-order request and the pool-list request. Going to work takes two more requests, the
 * start-work check and the start itself. A successful start runs MainService in the foreground and
 * opens WorkingActivity. Child screens report back through result codes, and an in-app broadcast
 * forces a logout. Every reply reaches MyHandler on the main thread and is matched by its request
 * tag.
 */
package com.Dalrevex.Driver.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.CarPoolListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.CarPoolListBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.StartWorkBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.BuildConfig;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Service.MainService;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录后的主界面：取司机状态与系统配置建立会话，出车（检测、出车、启动服务、进入听单界面），
 * 恢复未完成订单，以及各功能入口。
 */
public class MainActivity extends BaseActivity {
    /**
     * Bound to the main looper at construction; the OkHttp callbacks post to it.
     */
    public MyHandler handler = new MyHandler();
    public DriverAPP APP;
    public LocalSetting Local;
    public String PhoneNumber;
    public TextView Main_Name, Main_VehicleNo;
    public RecyclerView Main_PoolList;
    public CarPoolListAdapter PoolAdapter;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        APP = DriverAPP.getInstance();
        Local = new LocalSetting(this, "LoginState");
        PhoneNumber = getIntent().getStringExtra("PhoneNumber");
        Main_Name = findViewById(R.id.Main_Name);
        Main_VehicleNo = findViewById(R.id.Main_VehicleNo);
        Main_PoolList = findViewById(R.id.Main_PoolList);
        Main_PoolList.setLayoutManager(new LinearLayoutManager(this));
        // These entries all share onClick, and these ids are the only ones it handles.
        int[] entries = {R.id.Main_Work, R.id.Main_PersonCenter, R.id.Main_Integral, R.id.Main_OrderHistory, R.id.Main_OrderCensus,
                R.id.Main_MessageCenter, R.id.Main_SettingMap, R.id.Main_VehicleCenter};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        // Registered as not exported, so only broadcasts from inside the app reach it. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, exitReceiver, new IntentFilter("com.union.ExitAccount"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The loading view stays until the order reply, a false state or a network failure.
        showLoading("正在获取司机信息");
        GetDriverState();
    }

    private void GetDriverState() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Location goes as 0, 0; the version name and code come from BuildConfig.
        HttpFactory.GetDriverState(this, PhoneNumber, 0, 0, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, androidId, this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.Main_Work) {
            // This is the state stored by the GetDriverState reply. It stays null until that reply
            // succeeds, so going to work is refused before then.
            DriverStateBean state = APP.GetDriverState();
            if (state == null) {
                ShowToast("网络连接失败，请稍后再试！");
                return;
            }
            showLoading("正在出车");
            // The check reply sends StartWork only when its result is true, so one loading view
            // covers both requests.
            HttpFactory.CheckStartWork(state.phone, state.licenseid, state.vehicleno, this);
        } else if (id == R.id.Main_PersonCenter) {
            // The request codes here are not read back: onActivityResult switches on resultCode
            // alone, so a child screen picks the action by the code it returns.
            startActivityForResult(new Intent(this, PersonCenter.class), 3);
        } else if (id == R.id.Main_Integral) {
            startActivityForResult(new Intent(this, Integral.class), 10002);
        } else if (id == R.id.Main_OrderHistory) {
            startActivity(new Intent(this, OrderHistory.class));
        } else if (id == R.id.Main_OrderCensus) {
            startActivity(new Intent(this, OrderCensus.class));
        } else if (id == R.id.Main_MessageCenter) {
            startActivity(new Intent(this, MessageCenter.class));
        } else if (id == R.id.Main_SettingMap) {
            startActivity(new Intent(this, Setting_Map.class));
        } else if (id == R.id.Main_VehicleCenter) {
            startActivityForResult(new Intent(this, VehicleCenter.class), 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 with "Close" = true means logout. The service is stopped, and Login opens
        // in a new, cleared task so that no screen behind it stays.
        if (resultCode == 2 && data != null && data.getBooleanExtra("Close", false)) {
            //退出登录
            stopService(new Intent(this, MainService.class));
            startActivity(new Intent(this, Login.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else if (resultCode == 10002) {
            //收车或积分返回后刷新司机状态
            GetDriverState();
        } else if (resultCode == 278) {
            HttpFactory.GetCarPoolList(this);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure carries no tag, so the handler cannot tell which step failed. It only hides
        // the loading view and shows a general toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
            // A non-2xx reply is closed without reading and handled like a failure.
            handler.sendEmptyMessage(0);
        }
    }

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //同账号在其他设备登录
            Local.PutBoolean("isLogin", false);
            stopService(new Intent(MainActivity.this, MainService.class));
            ShowToast("您的账号已在其他设备登录");
            sendBroadcast(new Intent("com.union.Exit").setPackage(getPackageName()));
            startActivity(new Intent(MainActivity.this, Login.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideLoading();
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                String method = msg.getData().getString("method");
                String content = msg.getData().getString("content");
                if ("driver/GetDriverState".equals(method)) {
                    DriverStateBean state = gson.fromJson(content, DriverStateBean.class);
                    // A false state ends the chain here, so no token is set and no config is
                    // requested.
                    if (!state.result) {
                        hideLoading();
                        ShowToast(state.msg);
                        return;
                    }
                    // The token and the state are stored before the config request, because
                    // onClick and later requests read them from DriverAPP.
                    APP.setToken(state.token);
                    APP.SetDriverStateBean(state);
                    Main_Name.setText(state.dn);
                    Main_VehicleNo.setText(state.vehicleno);
                    HttpFactory.GetSystemConfig(state.phone, state.orgid, state.region, MainActivity.this);
                } else if ("driver/GetSystemConfig".equals(method)) {
                    // Both the parsed bean and the raw JSON text are kept.
                    APP.SetSystemConfig(gson.fromJson(content, SystemConfigBean.class), content);
                    // Two requests go out together. Only the order reply hides the loading view,
                    // and the pool reply does not touch it.
                    HttpFactory.GetUnFinishOrder(APP.GetDriverState().phone, MainActivity.this);
                    HttpFactory.GetCarPoolList(MainActivity.this);
                } else if ("order/getorder".equals(method)) {
                    hideLoading();
                    OrderBean order = gson.fromJson(content, OrderBean.class);
                    //恢复未完成订单，出车后由听单界面打开
                    APP.setOrderBean(order.result ? order : null);
                } else if ("d/getcarpoollist".equals(method)) {
                    CarPoolListBean pool = gson.fromJson(content, CarPoolListBean.class);
                    if (pool.result) {
                        APP.SetCarPoolList(pool);
                        String queue = APP.GetQueueState().getString("n");
                        // A null poollist becomes an empty list for the adapter. A tap on a pool
                        // opens DriverPool with request code 278.
                        PoolAdapter = new CarPoolListAdapter(MainActivity.this, pool.poollist == null ? new ArrayList<>() : pool.poollist, queue, data -> {
                            Intent intent = new Intent(MainActivity.this, DriverPool.class);
                            intent.putExtra("pool", data);
                            startActivityForResult(intent, 278);
                        });
                        Main_PoolList.setAdapter(PoolAdapter);
                    }
                } else if ("d/checkstartwork".equals(method)) {
                    StartWorkBean bean = gson.fromJson(content, StartWorkBean.class);
                    if (bean.result) {
                        HttpFactory.StartWork(0, MainActivity.this);
                    } else {
                        hideLoading();
                        ShowToast(bean.msg);
                    }
                } else if ("d/startwork".equals(method)) {
                    hideLoading();
                    StartWorkBean bean = gson.fromJson(content, StartWorkBean.class);
                    if (bean.result) {
                        // The service starts before WorkingActivity opens, which gets the phone
                        // and the serial from the start reply. State is refreshed only if it
                        // returns result code 10002.
                        startForegroundService(new Intent(MainActivity.this, MainService.class));
                        Intent intent = new Intent(MainActivity.this, WorkingActivity.class);
                        intent.putExtra("Phone", APP.GetDriverState().phone);
                        intent.putExtra("serial", bean.serial);
                        startActivityForResult(intent, 10002);
                    } else {
                        ShowToast(bean.msg);
                    }
                }
            }
        }
    }
}
