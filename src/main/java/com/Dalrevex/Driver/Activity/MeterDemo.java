/*
 * Runs a trial taximeter screen. When the driver state enables the meter, the fare rules are read
 * from the system config as JSON, and the start button launches a high-accuracy location client
 * that sends a fix every second to onLocationChanged. After the first successful fix, each later
 * fix adds either a travelled leg or one slow count. The fare then rises by a day or night unit
 * whenever distance or slow counts cross their base and step thresholds, and the running totals
 * are shown on screen. Only onLocationChanged changes the counters and flags, so the totals carry
 * over if start is pressed again. Finish and onDestroy stop the location client.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeterDemo extends OrderActivity implements  View.OnClickListener, AMapLocationListener {

    public MyHandler handler = new MyHandler();

    public TextView Meter_State;
    public Button Meter_Start;

    public TextView Meter_Distance;
    public TextView Meter_WaitTime;
    public TextView Meter_Price;

    public TextView Meter_Temp_Distance;
    public TextView Meter_Temp_NoSpeedCount;

    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;

    /**
     * Metres gathered from fast fixes, with each leg scaled by 1.065 and truncated to a whole
     * number.
     */
    public long Distance;
    /**
     * Number of fixes at or below 12 km/h. With the 1-second interval this roughly counts waiting
     * seconds, as long as fixes arrive on time.
     */
    public long NoSpeedCount;
    /**
     * Running fare: basicprice on the first fix, then day or night, basic-wait and wait prices as
     * thresholds are crossed. It is never reset.
     */
    public long Price;

    /**
     * Previous successful fix. It is null until the first fix arrives, and that null is what marks
     * the start of the trip.
     */
    public AMapLocation Location;
    public JSONObject MeterConfig;

    public DriverAPP app;

    /**
     * Set by the start button. Until then, location callbacks are ignored and the labels are not
     * refreshed.
     */
    public boolean StartCal;

    // 超过里程部分是否达到以后继计费阈值
    public boolean OutDistanceBegin;
    /**
     * Distance beyond basicdistance that has not yet been charged as an adddistance step.
     */
    public long Temp_Distance;
    // 超过等待时间部分是否达到以后继计费阈值
    public boolean OutWaitTimeBegin;
    /**
     * Slow counts beyond basicwaittime that have not yet been charged as a waittime step.
     */
    public long Temp_NoSpeedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_demo);
        Meter_State=findViewById(R.id.Meter_State);
        Meter_Start = findViewById(R.id.Meter_Start);
        Meter_Start.setOnClickListener(this);
        Meter_Distance = findViewById(R.id.Meter_Distance);
        Meter_WaitTime = findViewById(R.id.Meter_WaitTime);
        Meter_Price = findViewById(R.id.Meter_Price);
        Meter_Temp_Distance = findViewById(R.id.Meter_Temp_Distance);
        Meter_Temp_NoSpeedCount = findViewById(R.id.Meter_Temp_NoSpeedCount);

        app=DriverAPP.getInstance();
        // MeterConfig is parsed only when the meter state is 1. In any other state it stays null,
        // and Meter_Start does nothing.
        if (app.GetDriverState().meter==1){
            Meter_State.setText("配置已启动");
            MeterConfig=JSONObject.parseObject(app.GetSystemConfig().MeterConfig);

        }else{
            Meter_State.setText("未配置启用计价器模块！");
        }
    }
    /**
     * Stops location updates before closing; the client itself is destroyed in onDestroy.
     */
    @Override
    public void Finish(View v){
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        finish();
    }


    /**
     * 获取到的新位置的处理
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Failed or null fixes change no totals, but while the meter runs they still refresh the
        // labels below.
        if (StartCal){
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // 首次定位：记录起始位置并计入起步价
                    if (Location==null){
                        Location=aMapLocation;
                        Price=MeterConfig.getLongValue("basicprice");
                    }else{
                        // 获取当前时间
                        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
                        Date date = new Date(System.currentTimeMillis());
                        // Hour of day, 0 to 23, in the device time zone, read back from the
                        // formatted string.
                        int hour = Integer.valueOf(sdfHour.format(date));

                        // 当前计费模式 1 白天模式 2 夜间模式
                        int CurrentMode=0;
                        // 白天时段
                        if (hour>=MeterConfig.getIntValue("end") && hour<MeterConfig.getIntValue("start")) {
                            // Day mode needs end <= hour < start. For example, end 6 and start 22
                            // give day for 6:00 to 21:59 and night otherwise. If end is not below
                            // start, no hour qualifies and every fix uses night pricing.
                            CurrentMode=1;
                        }else {
                            // 夜间时段
                            CurrentMode=2;
                        }
                        // The leg length stays 0 for slow fixes, so the later Temp_Distance
                        // addition adds nothing for them.
                        long ms=0;
                        // 正常运行时速度大于12公里每小时计算里程
                        if (aMapLocation.getSpeed()>3.3333333) {
                            // 调用高德地图工具方法计算两个坐标点之间的距离
                            ms = (long) AMapUtils.calculateLineDistance(new LatLng(Location.getLatitude(), Location.getLongitude()), new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                            // The leg is truncated to whole metres before scaling and truncated
                            // again after. For example, a 99.8 m leg becomes 99 and adds 105.
                            Distance += (long) (ms * 1.065);
                        }else{
                            // 统计速度不大于12公里每小时的次数（次数计时间）
                            NoSpeedCount++;
                        }
                        // The test is strictly above basicdistance. The first crossing charges one
                        // step at once for the partial excess: with basicdistance 3000 and
                        // Distance 3200, Temp_Distance becomes 200 and one day or night price is
                        // added.
                        if (Distance>MeterConfig.getLongValue("basicdistance")){
                            // 是否是第一次进入超过里程阈值状态
                            if (!OutDistanceBegin){
                                // 起始超过的是没有按照计费上调距离计算费用的大于基本价里程的数值
                                Temp_Distance=Distance-MeterConfig.getLongValue("basicdistance");
                                // 加上额外里程的费用
                                if (CurrentMode==1){
                                    Price+=MeterConfig.getLongValue("dayprice");
                                }else{
                                    Price+=MeterConfig.getLongValue("nightprice");
                                }
                                OutDistanceBegin=true;
                            }else{
                                // 已经超过了起步价里程，不是第一次，容器加上这次的里程
                                Temp_Distance+=(long) (ms * 1.065);
                            }
                        }
                        // 已经超过了起步价阈值
                        if (OutDistanceBegin){
                            // 判断是否超过了后续一个价格单位的阈值
                            if (Temp_Distance>=MeterConfig.getLongValue("adddistance")){
                                // 超过了后续上调阈值，上调，容器减去上调阈值连续计算
                                Temp_Distance-=MeterConfig.getLongValue("adddistance");
                                // 加上一个上调阈值的费用
                                if (CurrentMode==1){
                                    // At most one step is charged per fix, so any excess beyond
                                    // one adddistance waits for later fixes. With adddistance
                                    // 1000, a Temp_Distance of 1050 drops to 50 and adds one
                                    // price. The fix that first crosses basicdistance also reaches
                                    // this check, so it can charge two units.
                                    Price+=MeterConfig.getLongValue("dayprice");
                                }else{
                                    Price+=MeterConfig.getLongValue("nightprice");
                                }
                            }
                        }
                        // 车辆等待累计次数达到等待阈值
                        if (NoSpeedCount>=MeterConfig.getLongValue("basicwaittime")){
                            // 首次超过的情况
                            if (!OutWaitTimeBegin){
                                // This is 0 when basicwaittime is positive, because NoSpeedCount
                                // grows by one per slow fix and this branch runs on the first fix
                                // that reaches the threshold. basicwaitprice is charged only here.
                                Temp_NoSpeedCount=NoSpeedCount-MeterConfig.getLongValue("basicwaittime");
                                Price+=MeterConfig.getLongValue("basicwaitprice");
                                OutWaitTimeBegin=true;
                            }else if (aMapLocation.getSpeed()<=3.3333333){
                                // Fast fixes keep NoSpeedCount at or above the threshold without
                                // adding to it, so this speed test stops them from counting as
                                // waiting.
                                Temp_NoSpeedCount++;
                            }
                        }
                        // 已经超过了基本等待阈值
                        if (OutWaitTimeBegin){
                            // Unlike the distance step, this comparison is strict. With waittime
                            // 60, waitprice is charged when Temp_NoSpeedCount reaches 61, which
                            // leaves 1.
                            if (Temp_NoSpeedCount>MeterConfig.getLongValue("waittime")){
                                // 超过了后续等待阈值，续增加金额
                                Temp_NoSpeedCount-=MeterConfig.getLongValue("waittime");
                                Price+=MeterConfig.getLongValue("waitprice");
                            }
                        }
                        // Every successful fix becomes the origin of the next leg, so movement
                        // during slow fixes never enters Distance.
                        Location=aMapLocation;
                    }
                }
            }
            Meter_Distance.setText("Distance："+Distance);
            Meter_WaitTime.setText("NoSpeedCount："+NoSpeedCount);
            Meter_Price.setText("Price："+Price);
            Meter_Temp_Distance.setText("TempDistance:"+Temp_Distance);
            Meter_Temp_NoSpeedCount.setText("TempNoSpeedCount:"+Temp_NoSpeedCount);
        }
    }


    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    }

    /**
     * Stops and frees the client built in onClick, if start was ever pressed.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.Meter_Start:
                    // Without a parsed config, start does nothing and StartCal stays false.
                    if (MeterConfig == null) {
                        break;
                    }
                    StartCal = true;
                    // Pressing start again replaces the client so that only one listener delivers
                    // fixes. Distance, Price, Location and the threshold flags are not reset, so
                    // the fare continues from where it was.
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                        locationClient = null;
                    }
                    // If building the client throws, the exception is only printed and StartCal
                    // stays true with no client, so no fixes arrive.
                    try {
                        // 启动地图定位系统
                        locationClient = new AMapLocationClient(getApplicationContext());
                        locationOption = new AMapLocationClientOption();
                        // 设置定位模式
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        // 设置定位间隔为1S
                        locationOption.setInterval(1000);
                        // 设置无需进行地址描述
                        locationOption.setNeedAddress(false);
                        // 设置定位参数
                        locationClient.setLocationOption(locationOption);
                        // 设置定位监听
                        locationClient.setLocationListener(this);
                        // 启动定位
                        locationClient.startLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
