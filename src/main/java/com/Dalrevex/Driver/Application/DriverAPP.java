/*
 * Holds the process-wide state of a logged-in driver session in the Application object: auth
 * tokens, the latest location fix, the flags that decide whether new orders may be shown, a list
 * of return orders saved per phone number, the system config and a lazily built pricing engine.
 * onCreate sets up XLog logging to console and to daily files, stores the singleton and posts
 * message 0 to MyHandler. That handler then creates the floating window, registers activity
 * lifecycle callbacks and starts text-to-speech. SetDriverStateBean must run before the per-phone
 * stores are used, because those stores are keyed by DriverState.phone. Other helpers hash the
 * installed package file, compare a one-shot network fix with the stored location, and zip and
 * upload the log folder.
 */
package com.Dalrevex.Driver.Application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Bean.CarPoolListBean;
import com.Dalrevex.Driver.Bean.DriverReturnListBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.Utils.FlowActivity.FlowActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.Meter.PricingEngine;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogUtils;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Single Application instance reached through getInstance; the static field is set only in
 * onCreate, so getInstance returns null before that.
 */
public class DriverAPP extends Application {
    private static DriverAPP instance;
    /**
     * Set when handler message 0 runs; GetOnLineTime adds the seconds elapsed since this moment to
     * DayOnLineTime.
     */
    private static long mStartTime;
    /**
     * Written only by setAppOnForeground, which the lifecycle callbacks call when MainActivity
     * resumes (true) or stops (false).
     */
    public static boolean mIsAppOnForegroundB;

    public static boolean mIsAppRunningB;//app开启状态

    public static boolean mLastAppOnForeground;//app当前状态

    private static long mOnLineTime;
    //当前地址
    private String NowLocation = "";
    //服务是否自动打开订单
    private boolean ShowOrder = false;

    /**
     * One of the seven conditions ANDed together in GetOrderSwitch.
     */
    private boolean StartOrder = false;
    //订单超时的toast状态
    private boolean OrderState = true;
    //是否可以正常接单 true为正常 false不正常
    private boolean CanRobOrder = true;
    //服务器标识全局
    private String Token = "";

    private String RToken = "";

    private Long HeartBeatTime = 1L;

    /**
     * Latest accepted fix; SetLocation replaces it only with a strictly newer timestamp, and the
     * StartNetWorkLocation callback uses it as the reference point.
     */
    private LocationBean locationBean;//司机坐标点

    private AMapLocation aMapLocation;

    /**
     * Built with the no-argument Handler constructor while the Application is constructed, so it
     * binds to the main thread's Looper and messages 0 and 2 are handled there.
     */
    private MyHandler handler = new MyHandler();

    private OrderBean orderBean;

    /**
     * Static and replaced wholesale by ClearReturnOrder and SetDriverStateBean, so callers should
     * not keep a reference to an old list object.
     */
    public static List<OrderBean> ReturnOrderList = new ArrayList<>();
    public List<DriverReturnListBean.DriverReturn> DriverReturnList = new ArrayList<>();

    private Gson gson = new Gson();

    //高德网络定位
    AMapLocationClient NetWorkLocationClient = null;

    /**
     * Null until handler message 0 runs; ShowFlowActivity and RemoveFlowActivity use it without a
     * null check.
     */
    public FlowActivity mFollowTouchView;//悬浮窗体
    //司机登录后状态
    private DriverStateBean DriverState;

    private boolean GPSEnable = true;

    //当前在线时长
    public int DayOnLineTime;//客户端在线总时长

    public CarPoolListBean CarPoolList;

    /**
     * SetQueue never leaves this null; ClearReturnOrder reads its "queue" flag to decide whether
     * entries with event 6 or higher are pruned.
     */
    private JSONObject QueueState = new JSONObject();//排队情况

    /**
     * Timestamp of the last accepted fix; it starts at 0, so the first bean with a positive time
     * is accepted.
     */
    private Long LocTime = 0L;

    /**
     * Filled by SetSystemConfig or lazily by GetSystemConfig; getPricingEngine reads the field
     * directly, so one of those must have run first.
     */
    private SystemConfigBean SystemConfig;

    //登录后的local
    private LocalSetting localSetting;
    //存储订单
    private LocalSetting ReturnOrderStore;

    private String ADCode = "";

    //是否是精准定位
    private boolean isFineLocation = false;

    /**
     * When false, GetCanShowOrder requires an empty return list, and setDriverRegion(false) prunes
     * that list.
     */
    private boolean DriverRegion;

    private double Longitude;
    private double Latitude;
    //第一单折扣率
    public long ReturnFirstOrderOff = 1L;
    public TextToSpeech textToSpeech;
    /**
     * Set by the onInit callback, with -1 meaning unusable; its default 0 equals
     * TextToSpeech.SUCCESS, so until onInit reports, TTSPlay treats the engine as ready.
     */
    public int SpeechState;

    //计价器
    private PricingEngine mPricingEngine;

    /**
     * Synchronized so that concurrent first calls share one engine; the engine is built from the
     * MeterConfig JSON through fastjson2, and then a non-empty "MeterSnapshot" string from the
     * per-phone "LoginState" store is parsed and restored into it. A later call returns the cached
     * engine even if the config has changed since.
     */
    public synchronized PricingEngine getPricingEngine() {
        if (mPricingEngine == null) {
            mPricingEngine = new PricingEngine(JSONObject.parseObject(SystemConfig.MeterConfig, PricingEngine.RateConfig.class));
            //恢复计价快照
            String snapshotStr = new LocalSetting(this, DriverState.phone + "LoginState").GetString("MeterSnapshot");
            if (!snapshotStr.isEmpty()) {
                PricingEngine.Snapshot snapshot = JSONObject.parseObject(snapshotStr, PricingEngine.Snapshot.class);
                mPricingEngine.restoreSnapshot(snapshot);
            }
        }
        return mPricingEngine;
    }

    //记录第几次
    private long returntype = 0;
    public long getReturntype() {
        return returntype;
    }
    public void setReturntype(long returntype) {
        this.returntype = returntype;
    }
    /**
     * Starts at the time the Application object is constructed, until SetNMEAPeriod overwrites it.
     */
    private long NMEAPeriod = System.currentTimeMillis();

    public void SetNMEAPeriod(long NMEAPeriod){
        this.NMEAPeriod = NMEAPeriod;
    }

    public long GetNMEAPeriod(){return this.NMEAPeriod;}

    /**
     * Tracks resumed activities; an entry is added on resume and removed on pause and again on
     * stop, so an empty list after a stop means nothing in the app is in front.
     */
    public List<Activity> ActivityList = new ArrayList<>();
    //队列状态信息
    public void SetQueue(JSONObject state) {
        // A null argument becomes an empty object, so GetQueueState and ClearReturnOrder always
        // get a JSONObject.
        if (state != null) {
            this.QueueState = state;
        } else {
            this.QueueState = new JSONObject();
        }
    }
    //获取队列信息
    public JSONObject GetQueueState() {
        return QueueState != null ? QueueState : new JSONObject();
    }

    public void SetCarPoolList(CarPoolListBean list) {
        this.CarPoolList = list;
    }

    public CarPoolListBean GetCarPoolList() {
        return this.CarPoolList;
    }
    //获取坐标点是否为精准定位
    public boolean isFineLocation() {
        return isFineLocation;
    }

    public Long getHeartBeatTime() {
        return HeartBeatTime;
    }

    public void setHeartBeatTime(Long nullTime) {
        HeartBeatTime = nullTime;
    }
    //获取服务器标识认证
    public String getToken() {
        return Token;
    }
    //设置服务器标识认证
    public void setToken(String token) {
        this.Token = token;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public boolean  hasOrderBean(){
        return orderBean != null;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public String getNowLocation() {
        return NowLocation;
    }

    public void setNowLocation(String nowLocation) {
        NowLocation = nowLocation;
    }

    /**
     * Shows the floating view and reports a "BackGround" event stamped with the current time; a
     * failed request is ignored.
     */
    public void ShowFlowActivity(){
        this.mFollowTouchView.show();
        //打开后台的埋点
        JsonObject object = new JsonObject();
        object.addProperty("period", System.currentTimeMillis());
        HttpFactory.AddDriverLog("BackGround", object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the OkHttp response releases its connection, because the body is never
                // read.
                response.close();
            }
        });

    }

    /**
     * Called on every activity resume, so the floating view disappears whenever any screen comes
     * to the front.
     */
    public void RemoveFlowActivity(){
        this.mFollowTouchView.remove();
    }

    public List<DriverReturnListBean.DriverReturn> getDriverReturnList() {
        return DriverReturnList;
    }

    public void setDriverReturnList(List<DriverReturnListBean.DriverReturn> driverReturnList) {
        DriverReturnList = driverReturnList;
    }

    public boolean isDriverRegion() {
        return DriverRegion;
    }

    public void setDriverRegion(boolean driverRegion) {
        DriverRegion = driverRegion;
        // Leaving the region resets the first-order discount to 1 and prunes the list; with the
        // region off, ClearReturnOrder drops every order whose event is 6 or higher.
        if(!driverRegion) {
            this.SetReturnFirstOrderOff(1);
            this.ClearReturnOrder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same folder that GetXLog compresses before uploading.
        String PATH_LOGCAT = this.getFilesDir().getPath() + "/log";
        LogConfiguration config = new LogConfiguration.Builder()
                .build();
        Printer androidPrinter = new AndroidPrinter(true);
        Printer consolePrinter = new ConsolePrinter();
        Printer filePrinter = new FilePrinter.Builder(PATH_LOGCAT)         // 指定日志文件的保存路径
                .fileNameGenerator(new DateFileNameGenerator())      // 设置文件名生成器，默认为日期文件名生成器
                .backupStrategy(new FileSizeBackupStrategy(1024 * 1024 * 20))      // 设置备份策略，默认为单文件 1M 的单文件备份策略
                .cleanStrategy(new FileLastModifiedCleanStrategy(1000 * 60 * 60 * 24 * 7))      // 设置清除策略，默认为不清除
                .flattener(new ClassicFlattener())                   // 设置 log 扁平化器，默认是经典 log 扁平化器
                .build();
        XLog.init(config,androidPrinter,filePrinter);
        XLog.tag("DriverAPP").d("应用启动");
        // Set after XLog is ready; the remaining setup is posted to the handler, so it runs after
        // onCreate returns.
        instance = this;
        handler.sendEmptyMessage(0);    //handler内做单次初始化处理
    }

    /**
     * OFFHOOK (dialing or in a call) and RINGING both count as busy; only IDLE leaves the result
     * false.
     */
    public boolean phoneIsInUse() {
        boolean phoneInUse = false;
        //获取手机状态管理器
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //获取通话状态
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE://空闲
                phoneInUse = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://摘机（拨打或通话）
                phoneInUse = true;
                break;
            case TelephonyManager.CALL_STATE_RINGING://响铃
                phoneInUse = true;
                break;

        }
        return phoneInUse;
    }

    /**
     * 语音合成tts使用,手机通话中时不使用此功能
     *
     * @param text
     */
    public void TTSPlay(String text) {
        if (phoneIsInUse()) {
            return;
        }
        AudioManager audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int VoiceNumber = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        XLog.tag("DriverAPP").d("播放语音合成:" + text + ",音量为：" + VoiceNumber);
        // QUEUE_FLUSH drops anything still queued, so each call interrupts the previous
        // announcement; the progress listener is cleared before speaking.
        if (this.SpeechState == TextToSpeech.SUCCESS) {
            textToSpeech.setOnUtteranceProgressListener(null);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UnionDriver");
        }
    }

    /**
     * 按固定长度切分文本
     */
    public static List<String> getListFromContent(String content, int size) {
        List<String> list = new ArrayList<>();
        int length = content.length();
        if (length < size) {
            list.add(content);
            return list;
        }
        int count = length / size;
        if (length % size != 0) {
            count++;
        }
        int start = 0;
        for (int i = 1; i <= count; i++) {
            String part = i != count ? content.substring(start, size * i) : content.substring(start, length);
            start = size * i;
            list.add(part);
        }
        return list;
    }

    /**
     * 打断语音
     */
    public void TTSStop() {
        // Skips only the -1 state, so it also calls stop before onInit has run.
        if (this.SpeechState != -1) {
            textToSpeech.stop();
        }
    }


    /**
     * Replaces the stored order that has the same serial with the given bean (usually one with an
     * updated event) and never adds a missing one; ClearReturnOrder then prunes and saves either
     * way.
     */
    public void RemoveOrder(OrderBean orderBean) {
        for (int i = 0; i < ReturnOrderList.size(); i++) {
            if (ReturnOrderList.get(i).serial.equals(orderBean.serial)) {
                ReturnOrderList.set(i, orderBean);
                break;
            }
        }
        this.ClearReturnOrder();
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }
    /**
     * Works on a copy and assigns it at the end, so the live list is never seen half-pruned. Event
     * 9 is always removed, and events 6 and up are removed when outside the region or when queued.
     * For example, in region and not queued, events [3,7,9] become [3,7] and are saved; events [7]
     * alone become an empty list and the store is cleared, because no event below 6 remains.
     */
    public void ClearReturnOrder() {
        List<OrderBean> newList;

        try {
            newList = deepCopy(ReturnOrderList);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A failed copy leaves an empty list, so the live list and the store are both cleared
            // below.
            newList = new ArrayList<>();
        }

        // 删除所有 event 为 9 的对象
        newList.removeAll(newList.stream()
                .filter(order -> order.event == 9)
                .collect(Collectors.toList()));

        // 删除所有 event 大于等于 6 的对象
        if (!isDriverRegion() || (isDriverRegion() && GetQueueState().getBooleanValue("queue"))) {

            newList.removeAll(newList.stream()
                    .filter(order -> order.event >= 6)
                    .collect(Collectors.toList()));

        }

        // 如果新的 List 包含 event 小于 6 的对象，则保存，否则清空
        boolean containsStateLessThanSix = false;
        for (OrderBean newOrder : newList) {
            if (newOrder.event < 6) {
                containsStateLessThanSix = true;
                break;
            }
        }

        if (containsStateLessThanSix) {
            String orderListStr = gson.toJson(newList);
            if (ReturnOrderStore != null) {
                ReturnOrderStore.PutString("OrderList", orderListStr);
            }
        } else {
            // Even kept entries with event 6 or higher are dropped when no active order (event
            // below 6) remains.
            newList.clear();

            if (ReturnOrderStore != null) {
                ReturnOrderStore.Clear();
            }
        }
        ReturnOrderList =  newList;
    }

    /**
     * Returns a new filtered list holding only events below 6, while the count methods below
     * include every entry.
     */
    public List<OrderBean> GetReturnOrderList( ) {
        List<OrderBean> newList;
        newList = ReturnOrderList.stream()
                .filter(order -> order.event < 6)
                .collect(Collectors.toList());
        return newList;
    }

    /**
     * Inserts or replaces by serial and saves the whole list, without the event-based pruning that
     * ClearReturnOrder applies.
     */
    public void AddReturnOrder(OrderBean orderBean) {
        boolean orderExists = false;
        for (int i = 0; i < ReturnOrderList.size(); i++) {
            if (ReturnOrderList.get(i).serial.equals(orderBean.serial)) {
                ReturnOrderList.set(i, orderBean);
                orderExists = true;
                break;
            }
        }

        if (!orderExists) {
            ReturnOrderList.add(orderBean);
        }

        String orderListStr = gson.toJson(ReturnOrderList);
        ReturnOrderStore.PutString("OrderList", orderListStr);
    }


    /**
     * Counts all entries, including those with event 6 or higher; GetReturnOrderCount returns the
     * same value.
     */
    public int GetReturnOrderListCount() {
        return ReturnOrderList.size();
    }

    public int GetReturnOrderCount(){
        return ReturnOrderList.size();
    }
    /**
     * 设置第一单的折扣率
     * @param Off
     */
    public void SetReturnFirstOrderOff(long Off) {
        this.ReturnFirstOrderOff = Off;
    }

    /**
     * Formats as hours and minutes and drops the seconds, so 3725 s gives 1 h 2 min, "01:02";
     * hours from 100 up are printed in full, such as "100:05".
     */
    public static String getFriendlyTime(int second) {
        int hour = second / 3600;
        int min = (second % 3600) / 60;
        if (hour < 10) {
            if (min < 10) {
                return "0" + hour + ":0" + min;
            } else {
                return "0" + hour + ":" + min;
            }
        } else {
            if (min < 10) {
                return hour + ":0" + min;
            } else {
                return hour + ":" + min;
            }
        }
    }

    public static String getFriendlyTimeV2(int second) {
        int hour = second / 3600;
        int min = (second % 3600) / 60;
        // Minutes become a fraction of an hour rounded half-up to one decimal, and the fraction is
        // added to the whole hours. For example, 5400 s gives 1 h 30 min, 0.5,
        // "1.5"; 7380 s gives 2 h 3 min, 0.05, which rounds to 0.1, "2.1". The split always yields
        // two parts because scale 1 keeps a decimal point.
        BigDecimal bigdacimal = new BigDecimal(Double.toString(min)).divide(new BigDecimal(Double.toString(60)), 1, BigDecimal.ROUND_HALF_UP);
        String[] disBigDecimal = bigdacimal.add(new BigDecimal(hour)).toString().split("\\.");
        return disBigDecimal[0] + "." + disBigDecimal[1];
    }

    /**
     * Adds the session seconds to DayOnLineTime; the elapsed milliseconds are cast to int and then
     * divided by 1000. For example, 3600 plus 1,800,000 ms gives 5400 s, "1.5".
     */
    public String GetOnLineTime() {
        return getFriendlyTimeV2(this.DayOnLineTime + (int) (System.currentTimeMillis() - mStartTime) / 1000);
    }

    //登录后设置driver对象
    public void SetDriverStateBean(DriverStateBean driverStateBean) {
        // Must run before AddReturnOrder, GetLocalSetting and getPricingEngine, because they use
        // the per-phone stores named here.
        this.DriverState = driverStateBean;
        this.ReturnOrderStore = new LocalSetting(this, this.DriverState.phone + "ReturnOrder");
        String orderListStr = this.ReturnOrderStore.GetString("OrderList");

        // Only a non-empty saved list replaces the static list; otherwise whatever is in memory
        // stays.
        if(orderListStr.length() > 0) {
            ReturnOrderList = gson.fromJson(orderListStr, new TypeToken<List<OrderBean>>() {
            }.getType());
        }
    }

    //获取登录后的driver对象
    public DriverStateBean GetDriverState() {
        return this.DriverState;
    }

    public void SetOnLineTime(int onLineTime) {
        this.DayOnLineTime = onLineTime;
    }

    public void setAppOnForeground(boolean isActive) {
        mIsAppOnForegroundB = isActive;
        // Message 100 reaches the default branch of MyHandler, which does nothing.
        handler.sendEmptyMessage(100);
    }

    public static DriverAPP getInstance() {
        return instance;
    }

    /**
     * 设置当前坐标
     *
     * @param bean
     */
    public String SetLocation(LocationBean bean) {
        // Only strictly newer fixes are accepted: with LocTime 1000, a bean with time 1000 is
        // rejected and isFineLocation becomes false, yet its adcode is still returned.
        if (bean != null && this.LocTime < bean.getTime()) {
            this.locationBean = bean;
            this.Longitude = bean.getLongitude();
            this.Latitude = bean.getLatitude();
            this.LocTime = bean.getTime();
            this.isFineLocation = true;
        } else {
            this.isFineLocation = false;
        }
        return bean.getAdcode();
    }

    public LocationBean GetLocation() {
        return this.locationBean;
    }

    public void SetStartOrder(boolean startOrder) {
        this.StartOrder = startOrder;
    }

    public boolean GetStartOrder() {
        return this.StartOrder;
    }

    /**
     * 设置订单超时toast状态
     *
     * @param orderState
     */
    public void SetOrderState(boolean orderState) {
        this.OrderState = orderState;
    }

    public boolean GetOrderState() {
        return this.OrderState;
    }

    public void SetShowOrder(boolean showOrder) {
        this.ShowOrder = showOrder;
    }


    public boolean GetShowOrder() {
        return this.ShowOrder;
    }

    public void SetCanRobOrder(boolean can) {
        this.CanRobOrder = can;
    }

    /**
     * 获取订单服务状态
     *
     * @return
     */
    public boolean GetOrderSwitch() {
        // Every condition must hold, including a non-empty return list only inside the region, and
        // the assign-order screen not being on top.
        return (this.GetShowOrder() && this.OrderState && this.StartOrder && this.CanRobOrder && this.ReturnFirstOrderOff > 0 && this.GetCanShowOrder() && !this.isActivityTop(".Activity.AssignOrder"));
    }


    /**
     * Returns false only when accessibility is enabled and the colon-separated list of enabled
     * services contains the one listed service name; if the setting is missing, isOpen stays 0 and
     * the result is true.
     */
    public boolean Check() {
        //判断无障碍服务是否开启
        int isOpen = 0;
        try {
            isOpen = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        //获取无障碍服务列表，没有开启就为空
        if (isOpen == 1) {
            String mAccessibilityService = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            TextUtils.SimpleStringSplitter sRecordSplitter = new TextUtils.SimpleStringSplitter(':');
            if (mAccessibilityService != null) {
                sRecordSplitter.setString(mAccessibilityService);
                List<String> lists = new ArrayList<>();
                lists.add("com.bj.pmzddj/com.bj.app.autoclick.ui1service.Ui1AutoClickService");
                while (sRecordSplitter.hasNext()) {
                    String accessibilityService = sRecordSplitter.next();
                    if (lists.contains(accessibilityService)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //判断指定界面是否在最前
    public boolean isActivityTop(String cls) {
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            String name = mActivityManager.getRunningTasks(1).get(0).topActivity.getShortClassName();
            return cls.contains(name);
        }
        return false;
    }

    /**
     * 设置GPS开关
     *
     * @param enable
     */
    public void SetGPSEnable(boolean enable) {
        this.GPSEnable = enable;
    }

    public boolean GetGPSEnable() {
        return this.GPSEnable;
    }

    /**
     * Created on the first call and then cached, so a later login with a different phone keeps the
     * first driver's store.
     */
    public LocalSetting GetLocalSetting() {
        if (this.localSetting == null) {
            this.localSetting = new LocalSetting(this, this.DriverState.phone + "LocalSetting");
        }
        return this.localSetting;
    }

    public void SetSystemConfig(SystemConfigBean bean, String json) {
        this.SystemConfig = bean;
        // The raw JSON is saved under "SC" so that setDefaultConfig can rebuild the bean after a
        // restart.
        new LocalSetting(this, "SystemConfig").PutString("SC", json);
    }

    public SystemConfigBean GetSystemConfig() {
        if (this.SystemConfig == null) {
            this.setDefaultConfig();
        }
        return this.SystemConfig;
    }


    /**
     * 是否可以显示抢单
     */
    public boolean GetCanShowOrder() {
        if (this.DriverRegion) {
            return true;
        } else {
            return ReturnOrderList.size() <= 0;
        }
    }

    /**
     * Falls back first to the JSON saved by SetSystemConfig, and only when none is stored to the
     * fixed defaults below.
     */
    private void setDefaultConfig() {
        if (this.SystemConfig == null) {
            String jsonStr = new LocalSetting(this, "SystemConfig").GetString("SC");
            if (jsonStr.length() > 0) {
                this.SystemConfig = gson.fromJson(jsonStr, SystemConfigBean.class);
            } else {
                this.SystemConfig = new SystemConfigBean();
                this.SystemConfig.robmode = 1;
                this.SystemConfig.robplimit = 1000;
                this.SystemConfig.roblimit = 4000;
                this.SystemConfig.jumpmode = 1;
                this.SystemConfig.jumpplimit = 1000;
                this.SystemConfig.jumplimit = 8000;
                this.SystemConfig.csp = 1;
                this.SystemConfig.jifen = 30;
                this.SystemConfig.cod = 1;
            }
        }
    }


    /**
     * Streams the installed package file from getPackageCodePath through SHA-1 in 1 KiB chunks;
     * BigInteger hex drops leading zeros, so the result can be shorter than 40 characters, and any
     * failure returns "".
     */
    public String GetFinishAble() {
        String apkPath = this.getPackageCodePath();
        MessageDigest digest;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(new File(apkPath));

            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            String rv = new BigInteger(1, digest.digest()).toString(16);
            in.close();
            return rv;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Same stream as GetFinishAble but with MD5, giving up to 32 hex characters with leading zeros
     * dropped, or "" on failure.
     */
    public String getCityCode() {
        String apkPath = this.getPackageCodePath();
        MessageDigest digest;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(new File(apkPath));

            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            String rv = new BigInteger(1, digest.digest()).toString(16);
            in.close();
            return rv;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the stored CRC-32 of the classes.dex entry from the package zip and returns it as a
     * decimal string; an IOException yields "".
     */
    public String  getPackageInfo() {
        String apkPath = this.getPackageCodePath();
        try {
            ZipFile zipFile = null;
            zipFile = new ZipFile(apkPath);
            // 获取classes.dex文件条目 （这里以classes.dex文件为例）
            ZipEntry zipEntry = null;
            zipEntry = zipFile.getEntry("classes.dex");
            long code = zipEntry.getCrc();
            zipFile.close();
            return String.valueOf(code);
        }catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns what available() reports right after opening the package file, or 0 on any
     * exception.
     */
    public int getState(){
        int a = 0;
        try {
            FileInputStream fin = new FileInputStream(new File(this.getPackageCodePath()));
            a=fin.available();//available() 作用就是检测输入流中可用的字节数，返回实数，返回值就是你下一次能读到的最大字节数
            fin.close();      //关闭输入流
            return a;
        }catch (Exception e) {
            return 0;
        }
    }

    /**
     * Invalid hours or minutes make LocalTime.of throw DateTimeException.
     */
    public static boolean isTimeInRange(int startHour, int startMinute, int endHour, int endMinute) {
        LocalTime startTime = LocalTime.of(startHour, startMinute);
        LocalTime endTime = LocalTime.of(endHour, endMinute);
        LocalTime now = LocalDateTime.now().toLocalTime();

        // For 22:00 to 06:00, 23:30 is inside, but 22:00 and 06:00 themselves are not, because
        // isAfter and isBefore are strict; for 08:00 to 18:00, both ends count as inside.
        if (endTime.isBefore(startTime)) {
            // Handle case where end time is before start time, crossing midnight
            return now.isAfter(startTime) || now.isBefore(endTime);
        } else {
            // Handle case where start time is before end time, within the same day
            return !now.isBefore(startTime) && !now.isAfter(endTime);
        }
    }

    /**
     * 单次网络定位并上报与当前坐标的比对
     */
    public void StartNetWorkLocation() {
        try {
            if (NetWorkLocationClient == null) {
                NetWorkLocationClient = new AMapLocationClient(getApplicationContext());
                //设置定位回调监听
                NetWorkLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        NetWorkLocationClient.onDestroy();
                        NetWorkLocationClient = null;
                        if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                            return;
                        }
                        // Straight-line distance between the stored fix and the network fix, sent
                        // together with both coordinate pairs, the accuracy and the location type.
                        double jiaodu = AMapUtils.calculateLineDistance(new LatLng(locationBean.getLatitude(), locationBean.getLongitude()), new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        HttpFactory.AddCrackCheck("Locaiton", locationBean.getLongitude(), locationBean.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getLatitude(), jiaodu, aMapLocation.getAccuracy(), aMapLocation.getLocationType(), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                            }
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }
                        });

                    }
                });
                //初始化定位参数
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Batter_Saving 低功耗
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                //设置定位间隔 单位毫秒
                mLocationOption.setInterval(5000);
                //设置是否返回地址信息（默认返回地址信息）
                mLocationOption.setNeedAddress(false);
                //设置是否允许模拟位置,默认为false，不允许模拟位置
                mLocationOption.setMockEnable(false);
                //开启wifi扫描
                mLocationOption.setWifiScan(true);
                //设置是否开启缓存
                mLocationOption.setLocationCacheEnable(false);
                //设置是否开启定位后自动停止
                mLocationOption.setOnceLocation(true);
                //获取最近的定位结果
                mLocationOption.setOnceLocationLatest(true);
                //始终允许wifi扫描
                AMapLocationClientOption.setOpenAlwaysScanWifi(true);
                //开启自启动定位服务
                mLocationOption.setSelfStartServiceEnable(true);
                // Options apply before startLocation; with once-location enabled, the listener
                // fires for a single result.
                NetWorkLocationClient.setLocationOption(mLocationOption);
                //启动定位
                NetWorkLocationClient.startLocation();
            }
        } catch (Exception e) {
            // Any setup failure, including client construction, is rethrown unchecked to the
            // caller.
            throw new RuntimeException(e);
        }

    }

    /**
     * Loads the whole file into memory before encoding, so the string is about 4/3 of the file
     * size; 3,145,728 bytes become 4,194,304 characters. It returns null when the file is missing
     * or a read fails.
     */
    public static String convertZipToBase64(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            byte[] bytes = out.toByteArray();
            return Base64.getEncoder().encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * An old archive is deleted first so that the compressed file holds only current logs. The
     * upload key is the driver's licenseid after login, otherwise the upper-cased ANDROID_ID.
     * Exceptions are only printed, and a failed request is ignored.
     */
    public void GetXLog( ) {
        try {
            String ZipFilePath =  this.getFilesDir().getPath() + "/log.zip";
            File file = new File(ZipFilePath);
            if(file.exists()) {
                boolean resDel = file.delete();
                Log.d("XLog","旧日志包删除结果："+resDel);
            }
            LogUtils.compress(this.getFilesDir().getPath() + "/log",ZipFilePath); //压缩日志库为zip文件。
            String base64File = convertZipToBase64(ZipFilePath);
            String key = "";

            if(this.GetDriverState()!=null) {
                key = this.GetDriverState().licenseid;
            } else {
                key = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            }

            HttpFactory.XLogUpLoad(key, base64File, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The OkHttp callback runs off the main thread, so the toast is posted
                        // through the handler as message 2.
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = "上传成功";
                        handler.sendMessage(message);
                        File file = new File(ZipFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case 0 does the one-time setup posted from onCreate; case 2 shows msg.obj as a long toast
     * and needs a String there; every other code, including 100, is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mFollowTouchView = new FlowActivity(getApplicationContext());
                    mStartTime = System.currentTimeMillis();
                    mOnLineTime = System.currentTimeMillis();
                    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            RemoveFlowActivity();
                            // Each resume adds the activity again, and the matching pause and stop
                            // remove it, which keeps the list balanced.
                            ActivityList.add(activity);
                            if (activity.getClass() == MainActivity.class) {
                                setAppOnForeground(true);
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            ActivityList.remove(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            ActivityList.remove(activity);
                            // Checked after removal, so the floating view appears only when the
                            // last tracked activity stops.
                            if (ActivityList.size() == 0) {
                                ShowFlowActivity();
                            }
                            if (activity.getClass() == MainActivity.class) {
                                setAppOnForeground(false);
                            }
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });

                    // Initialization is asynchronous; SpeechState keeps its default until onInit
                    // runs.
                    textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            SpeechState = status;
                            if (SpeechState == TextToSpeech.SUCCESS && textToSpeech != null) {
                                //设置发音语言
                                int result = textToSpeech.setLanguage(Locale.US);
                                int result2 = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                                boolean langMissing = result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED;
                                boolean lang2Missing = result2 == TextToSpeech.LANG_MISSING_DATA || result2 == TextToSpeech.LANG_NOT_SUPPORTED;
                                if (langMissing || lang2Missing) {
                                    SpeechState = -1;
                                }
                            } else {
                                SpeechState = -1;
                            }
                        }
                    });

                    break;
                case 2:
                    Toast.makeText(DriverAPP.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }



}
