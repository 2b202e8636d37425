/*
 * Emergency alarm screen that keeps reporting the device's address and offers alarm by SMS or
 * phone call. onCreate creates an AMap location client with a continuous, address-returning option
 * and registers the activity as its listener. Each usable fix writes the address into bj_loc, and
 * the SMS button later reads that same text to build the message body, so the label is the shared
 * state between location and alarm. The phone button only opens the dialer, and onDestroy stops
 * and destroys the client.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 司机APP-紧急报警界面（Alarm）
 * 核心功能：
 * 1. 初始化高德定位客户端，获取实时地理位置；
 * 2. 展示报警页面UI，支持短信报警、电话报警操作；
 * 3. 生命周期管理：页面销毁时停止定位。
 *
 */
public class Alarm extends OrderActivity implements View.OnClickListener, AMapLocationListener {

    // 全局应用上下文
    public DriverAPP app;
    // 主线程Handler
    public Alarm.MyHandler handler = new Alarm.MyHandler();
    /**
     * 高德定位客户端：
     * 负责定位的启动/停止与参数配置。
     */
    private AMapLocationClient mlocationClient;

    /**
     * bj_loc shows the latest address and also feeds the SMS text.
     */
    private TextView bj_loc,baojing_sms,baojing_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置页面布局
        setContentView(R.layout.activity_alarm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = DriverAPP.getInstance();
        // A client that fails to construct stays null, so the screen works without location and
        // onDestroy skips the cleanup.
        if (null == mlocationClient) {
            try {
                mlocationClient = new AMapLocationClient(this);// 在主线程初始化定位客户端
                mlocationClient.setLocationListener(this); // 设置定位回调监听（绑定onLocationChanged接口）
                mlocationClient.setLocationOption(getDefaultOption());// 设置定位配置（定位模式、间隔等）
                mlocationClient.startLocation();// 启动定位
            } catch (Exception e) {
                // 捕获定位客户端初始化异常，避免崩溃
                e.printStackTrace();
            }
        }
        bj_loc = findViewById(R.id.bj_loc);
        baojing_sms = findViewById(R.id.baojing_sms);
        baojing_sms.setOnClickListener(this);
        baojing_phone = findViewById(R.id.baojing_phone);
        baojing_phone.setOnClickListener(this);
    }

    /**高德地图定位回调核心实现*/
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (null != amapLocation) {
            // Only fixes with both coordinates above zero update the label; a zero, negative or
            // failed fix leaves the previous text in place.
            if (amapLocation.getLatitude() > 0 && amapLocation.getLongitude() > 0) {
                // 非空判断：避免空地址导致UI异常
                if (!amapLocation.getAddress().isEmpty()) {
                    // Until the first usable fix arrives, the SMS body contains whatever text the
                    // layout gave bj_loc.
                    bj_loc.setText( amapLocation.getAddress());
                }else {
                    bj_loc.setText( "正在获取定位地址...");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mlocationClient != null) {
            // Updates are stopped before the client is destroyed, and both happen before
            // super.onDestroy.
            mlocationClient.stopLocation(); // 停止定位（释放GPS资源，避免耗电）
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    /**点击事件总处理方法*/
    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.baojing_sms) { // 短信报警按钮

                Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:12110"));// 短信报警号
                // The body quotes the label's current text, so the message holds the last address
                // shown, or the placeholder text if no address was resolved.
                intent2.putExtra("sms_body", "我在" + bj_loc.getText().toString()+"，现在遇到危险！请补充您的具体情况");// 短信默认内容
                startActivity(intent2);
        } else if (id == R.id.baojing_phone) {// 电话报警按钮
                // ACTION_DIAL needs no call permission because the user still has to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL);// 拨号意图（仅显示拨号界面，需用户点击拨号）
                intent.setData(Uri.parse("tel:110"));// 报警电话
                startActivity(intent);
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }

    /**
     * Asks for continuous fixes about every 10000 ms with reverse-geocoded addresses, which
     * onLocationChanged needs. The protocol setter is static, so it sets a process-wide default
     * rather than a field of this option object.
     */
    private AMapLocationClientOption getDefaultOption() {
        // 创建定位配置对象
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
        mOption.setGpsFirst(false);
        //可选，设置定位间隔。默认为2秒
        mOption.setInterval(10000);
        //可选，设置是否返回逆地理地址信息。默认是true
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位。默认是false
        mOption.setOnceLocation(false);
        //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mOption.setOnceLocationLatest(false);
        //设置定位协议为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return mOption;
    }

}
