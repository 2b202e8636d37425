/*
 * Shows incoming ride orders as a list beside a map, announces them by sound and runs the driver's
 * bid for one of them. onCreate builds the list from the launching intent, and onNewIntent merges
 * later orders in at the top. A one-second timer posts ticks to MyHandler, which advance each
 * order's countdown state. A bid tap sends a rob request, and its HTTP callbacks become handler
 * messages 200 or 500 that either end the bid or schedule a result query. DeleteReceiver settles
 * the outcome when a delete names the order, and RobBean, RobInfo and threadStop carry the one
 * pending bid between these paths.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrderListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.OrderInfoBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.RobResultBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.ListView.ItemDividerDecoration;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.Order.OrderFallbackManager;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Row taps, bid taps and call taps arrive from OrderListAdapter through the listener it
 * implements. HTTP replies arrive through onFailure and onResponse, because this instance is
 * passed to HttpFactory as the callback.
 */
public class OrderView_List extends OrderActivity implements View.OnClickListener,OrderListAdapter.OnItemClickListener {
    /**
     * Created while the activity is constructed, so it binds to the main thread's looper. The
     * timer thread and the HTTP callbacks post messages to it instead of touching views
     * themselves.
     */
    public OrderView_List.MyHandler handler = new OrderView_List.MyHandler();
    public AMap aMap;
    public DriverAPP app;
    private MapView OrderDetail_Map;
    private Marker PassengerMarker;
    private UiSettings mUiSettings;
    private int statusBarTop;
    private FrameLayout mapContainer;
    private LinearLayout mask;
    private RelativeLayout drag_handle;
    private DeleteReceiver deletereceiver;
    private float downY;
    private int initialMapHeight;
    private int minHeightPx;
    private int screenHeight;
    private static final int MIN_HEIGHT_DP = 100;
    private RecyclerView recyclerView ;
    public List<OrderInfoBean> datas;
    public OrderListAdapter orderListAdapter;
    public MediaPlayer mediaplayer;
    /**
     * Base for recordings fetched by path. The error listeners in Play switch it to the backup
     * host and back, so the current choice carries over to later orders.
     */
    public String AudioURL = "http://voice-cdn.example/";
    public AndroidMediaPlayer player;
    private LocalSetting localSetting;
    public Animation TextAnimation;
    /**
     * Order of the pending bid, which DeleteReceiver compares with incoming serials. Every reset
     * replaces it with a fresh OrderBean, so DeleteReceiver can still read its serial afterwards.
     */
    public OrderBean RobBean = new OrderBean();
    /**
     * Runs the single fixed-delay tick task started at the end of onCreate and is shut down in
     * onDestroy.
     */
    ScheduledExecutorService OrderTimer = Executors.newScheduledThreadPool(5);
    /**
     * True while no bid is pending. It gates tick 100, so countdown state freezes for the whole
     * list from a bid tap until a failure, refusal or matching delete sets it back.
     */
    public Boolean threadStop = true;
    private String AddOrderType;
    private TextView rob;
    /**
     * Location snapshot taken at bid time. It is sent with the request and later used for the
     * straight-line distance once the bid is accepted.
     */
    public LocationBean RobLocation;
    private SystemConfigBean config;
    private PowerManager.WakeLock mWakeLock;
    private DriverStateBean StateBean;
    /**
     * List entry of the pending bid. Handler branches 101, 200 and 500 change its flags, and
     * DeleteReceiver swaps its bean when this driver wins.
     */
    private OrderInfoBean RobInfo;

    @SuppressLint({"WakelockTimeout", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Configuration mConfiguration = this.getResources().getConfiguration();
        int orientation = mConfiguration.orientation;
        // Orientation is read once here and decides both the layout file and the system UI flags
        // below.
        boolean IsLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // edge-to-edge window setup
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Transparent bars, together with the decor-fits-false call, let the map draw behind the
        // status and navigation bars. statusBarTop later records the top inset.
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Display cutout mode needs API 28, so older releases keep the default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // show when locked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Asks the system to dismiss the lock screen so the driver can act on the order.
        // onNewIntent repeats this because an intent delivered to a running instance does not pass
        // through onCreate.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardLocked()) {
            keyguardManager.requestDismissKeyguard(OrderView_List.this, null);
        }
        if(IsLandscape){
            setContentView(R.layout.activity_order_list_landscape);
        }
        else{
            setContentView(R.layout.activity_order_list_portrait);
        }
        // init app/local config
        app = DriverAPP.getInstance();
        // Config and driver state are read once here and used for the activity's lifetime by the
        // timer ticks, the bid and the audio rules.
        localSetting = app.GetLocalSetting();
        config = app.GetSystemConfig();
        StateBean = app.GetDriverState();

        // map init
        OrderDetail_Map = findViewById(R.id.map_fragment);
        // MapView needs each lifecycle call forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the rest.
        OrderDetail_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = OrderDetail_Map.getMap();
        }
        // Loaded once and reused for every countdown tick of the rob view.
        TextAnimation = AnimationUtils.loadAnimation(this, R.anim.text_ani);

        // Light mode check and system UI flags
        boolean isLightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        // Light mode adds the dark status bar icon flag, and landscape in either mode also hides
        // both bars in sticky immersive mode. In night mode the map switches to its night style as
        // well.
        if (isLightMode) {
            int uiOptions;
            if(IsLandscape){
                uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            else{
                uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            int uiOptions;
            if(IsLandscape){
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
            }
            else{
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }

        // bottom sheet behavior setup for portrait
        if(!IsLandscape){
            // Runs only in portrait: the list sits in a bottom sheet that starts collapsed, with a
            // 220 dp peek over the map.
            LinearLayout bottomsheet = findViewById(R.id.bottom_sheet);
            BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from(bottomsheet);
            behavior.setPeekHeight(dp2px(220));
            behavior.setFitToContents(true);
            behavior.setHalfExpandedRatio(0.5f);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            behavior.setDraggable(true);
        }

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // map gestures
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);

        // find views
        mapContainer = findViewById(R.id.map_container);
        drag_handle = findViewById(R.id.drag_handle);
        recyclerView = findViewById(R.id.recycler_view);
        mask = findViewById(R.id.mask);
        rob = findViewById(R.id.rob);
        minHeightPx = dp2px(MIN_HEIGHT_DP);
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Apply window insets listener to track top inset (status bar).
        final View root = findViewById(android.R.id.content);
        // The listener only records the status bar's top inset and returns the insets unchanged,
        // so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            return insets;
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int dividerColor = Color.parseColor("#999999");
        int dividerHeight = dp2px(1);
        int dividerHorizontalMargin = dp2px(16);
        int dividerVerticalPadding = dp2px(16);
        recyclerView.addItemDecoration(new ItemDividerDecoration(
                dividerColor, dividerHeight, dividerHorizontalMargin, dividerVerticalPadding));
        // Type decides how the extras are read. AddOrder and AssignOrder carry one order as JSON,
        // and AddOrderList carries a serializable list. bean ends up as the order whose type
        // chooses the alert sound.
        AddOrderType = getIntent().getStringExtra("Type");
        OrderBean bean = null;
        datas = new ArrayList<>();
        if("AddOrder".equals(AddOrderType) || "AssignOrder".equals(AddOrderType)){
            bean = JSONObject.parseObject(getIntent().getStringExtra("OrderBean"),OrderBean.class);

            OrderInfoBean info = new OrderInfoBean();
            info.bean = bean;
            datas.add(info);

            // 标记订单已打开/弹出
            OrderFallbackManager.onOrderViewShown(bean.serial);
            XLog.tag("OrderView").d("弹出订单:" + info.bean.serial);

        }
        else if("AddOrderList".equals(AddOrderType)){
            List<OrderBean> orders = (List<OrderBean>) getIntent().getSerializableExtra("OrderList");
            // With a list, the last element chooses the alert sound and the map marker, while
            // every element is added to the list in intent order.
            bean = orders.get(orders.size() - 1);
            List<OrderInfoBean> infos = new ArrayList<>();

            List<String> serials = new ArrayList<>();
            for (OrderBean b : orders) {
                OrderInfoBean i = new OrderInfoBean();
                i.bean = b;
                infos.add(i);
                serials.add(b.serial);
                // 标记订单已打开/弹出
                OrderFallbackManager.onOrderViewShown(b.serial);
            }

            // 单条合并日志
            XLog.tag("OrderView").d("弹出订单:" + String.join(",", serials));

            datas.addAll(infos);
        }
        // The adapter gets the same list instance, so later in-place changes to datas only need
        // notify calls.
        orderListAdapter = new OrderListAdapter(this,datas,config,this);
        recyclerView.setAdapter(orderListAdapter);

        // start playing alert sound: choose based on type
        String playType = bean.ordertype;
        // Digit and Tel orders get one alert sound and no initial marker. Every other type gets
        // another sound, and the map is centred on its pickup point.
        if (playType.equals("Digit") || playType.equals("Tel")) {
            mediaplayer = MediaPlayer.create(OrderView_List.this, R.raw.auto);
        } else {
            mediaplayer = MediaPlayer.create(OrderView_List.this, R.raw.localert);
            // set passenger marker first time
                        SetPassengerMarker(bean.lat, bean.lng);
        }
        // When the alert ends, a launch with a single AddOrder goes on to announce that order.
        // List and AssignOrder launches stay silent until a row is tapped. The alert player
        // releases itself here.
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            if ("AddOrder".equals(AddOrderType)) {
                Play(OrderView_List.this.datas.get(0));
            }
                mp.release();
            }
        });
        mediaplayer.start();

        // register delete receiver
        deletereceiver = new OrderView_List.DeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.union.DeleteOrder");
        filter.addAction("com.union.PrepareRob");
        filter.addAction("com.Dalrevex.PassengerCancelOrder");

        filter.addAction("com.union.BeginRob");
        filter.addAction("com.union.AddOrder");
        filter.addAction("com.union.ThreadStop");
        filter.addAction("com.union.ThreadResume");
        filter.addAction("com.union.Finish");
        // Not exported, so only broadcasts from this app reach the receiver. The result query in
        // MyHandler addresses its broadcast to this package.
        ContextCompat.registerReceiver(this, deletereceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // start order timer: do periodic updates (rob start, timeout handling)
        OrderTimer.scheduleWithFixedDelay(() -> {
            // Runs on the executor thread and only posts messages. Tick 100 is posted only while
            // no bid is pending, and tick 103 every second. Example: right after a bid tap
            // threadStop is false, so only 103 arrives each second until the bid ends.
            if(threadStop){
                handler.sendEmptyMessage(100);
            }
            handler.sendEmptyMessage(103);
        }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    // set marker helper - reuse
    public void SetPassengerMarker(double lat,double lng){
        // Zoom 15 with no tilt or bearing. The camera animates first; then the single passenger
        // marker is created on first use and only moved after that.
        LatLng locationLatLng = new LatLng(lat,lng);
        CameraPosition cameraPosition = new CameraPosition(locationLatLng,15, 0, 0);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        if(PassengerMarker == null){
            PassengerMarker = aMap.addMarker(
                    new MarkerOptions().position(locationLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.picon))
                        .anchor(0.5f, 0.5f) 
                        .draggable(false));
        } else {
                        PassengerMarker.setPosition(locationLatLng);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardLocked()) {
            keyguardManager.requestDismissKeyguard(OrderView_List.this, null);
        }
        // Only AddOrder and AddOrderList are merged here, so a later intent of any other type adds
        // nothing. Each order goes through CheckOrder, which drops serials already listed.
        AddOrderType = intent.getStringExtra("Type");
        if("AddOrder".equals(AddOrderType)){
            OrderBean bean = JSONObject.parseObject(intent.getStringExtra("OrderBean"),OrderBean.class);
            // 标记订单已打开/弹出
            OrderFallbackManager.onOrderViewShown(bean.serial);
            CheckOrder(bean);
        }
        else if("AddOrderList".equals(AddOrderType)){
            List<OrderBean> orders = (List<OrderBean>) intent.getSerializableExtra("OrderList");
            for (OrderBean b : orders) {
                CheckOrder(b);
                // 标记订单已打开/弹出
                OrderFallbackManager.onOrderViewShown(b.serial);
            }
        }
    }

    /**
     * Dedupes by serial. A repeated order is ignored entirely, with no marker move and no
     * announcement. A new one goes to the top and becomes the focus of the map and audio.
     */
    private void CheckOrder(OrderBean bean){
        if(datas != null){
            for (OrderInfoBean data : datas) {
                if (data.bean.serial.equals(bean.serial)) {
                    return;
                }
            }
        }
        OrderInfoBean info = new OrderInfoBean();
        info.bean = bean;
        datas.add(0, info);
        orderListAdapter.notifyItemInserted(0);
        // Posted so the scroll runs after the RecyclerView has processed the pending insert.
        recyclerView.post(() -> recyclerView.scrollToPosition(0));
        SetPassengerMarker(info.bean.lat, info.bean.lng);
        Play(info);
    }

    @Override
    public void onItemClick(View itemView, OrderInfoBean data) {
        // Recentres the map on the tapped order and replays its announcement, which replaces any
        // voice clip still playing.
        SetPassengerMarker(data.bean.lat,data.bean.lng);
        Play(data);
    }

    @Override
    public void onRobBtnClick(View view, OrderInfoBean Info) {
        XLog.tag("OrderView").d("点击接单:" +  Info.bean.serial);
        // Bidding is blocked app-wide first. Every early return below restores it, and onDestroy
        // restores it too.
        app.SetCanRobOrder(false);

        // An order can be bid on only after a tick has set StartRob and while no pending or final
        // flag is set. If StartRob is still false and no other flag is set, the toast text is
        // empty.
        if (!Info.StartRob || Info.isRobing || Info.isRobed || Info.isCanceled || Info.isPrepared || Info.isTimeOut ) {
            String errMsg;
            if(Info.isRobing){
                errMsg = "已点击参与，请勿重复点击";
            }
            else if(Info.isRobed){
                errMsg = "长按查看详情";
            }
            else if(Info.isCanceled){
                errMsg = "乘客已取消订单";
            }
            else if(Info.isPrepared){
                errMsg = "点晚啦，参与已截止";
            }
            else if(Info.isTimeOut){
                errMsg = "订单已关闭";
            }
            else{
                errMsg = "";
            }
            ShowToast(errMsg, Gravity.CENTER,0,0);
            XLog.tag("OrderView").d(errMsg + " " + Info.bean.serial);
            app.SetCanRobOrder(true);
            return;
        }
        RobLocation = app.GetLocation();
        // The fix must exist, carry a six-character adcode and be under 180000 ms old. Example: a
        // fix taken 200000 ms ago fails the age check, so the bid is refused with a toast and
        // bidding is unblocked.
        if(RobLocation == null || RobLocation.getAdcode().length()!=6 || (System.currentTimeMillis() - RobLocation.getTime()) >= (3*60*1000)){ //定位需在三分钟内
            ShowToast("无法获取当前位置，请重试！", Gravity.CENTER,0,0);
            app.SetCanRobOrder(true);
            return;
        }
        // From here the bid is pending: the row is marked, tick 100 stops and the mask covers the
        // screen until a result hides it.
        Info.isRobing = true;
        RobBean =Info.bean;
        threadStop = false;
        mask.setVisibility(View.VISIBLE);
        rob.setVisibility(View.GONE);

        XLog.tag("OrderView").d("正在参与:" + Info.bean.serial);
        RobInfo = Info;

        // The same whole-second gap that tick 100 computes, divided by config.jifen using integer
        // division. Example: timeout minus time of 31000 ms gives 30, and a jifen of 2 gives a
        // robTime of 15.
        int robTime = (int)((RobBean.timeout - RobBean.time - 1000) / 1000) / config.jifen;
        // Passing this routes the reply to onResponse or onFailure, and the handler's order/robv2
        // branches act on it.
        HttpFactory.RobOrder(RobBean.serial,
                RobLocation.getLongitude(),
                RobLocation.getLatitude(),
                robTime,
                0,
                RobBean.sum,
                RobLocation.getPOI(),
                RobLocation.getAOI(),
                RobLocation.getDistrict(),
                RobLocation.getAdcode(),
                0,
                OrderView_List.this
        );
    }

    @Override
    public void onCallBtnClick(View view, OrderInfoBean Info) {
        makeCall(Info.bean.virtualphone);
    }

    public void makeCall(String Phone) {
        // With the permission held, the number is called directly. Otherwise the permission is
        // requested, and a denial falls back to opening the dialer, which needs no permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent upIntent = new Intent();
            upIntent.setAction(Intent.ACTION_CALL);
            upIntent.setData(Uri.parse("tel:" + Phone));
            startActivity(upIntent);
        } else {
            XXPermissions.with(this).permission(Manifest.permission.CALL_PHONE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions, boolean all) {
                    Intent upIntent = new Intent();
                    upIntent.setAction(Intent.ACTION_CALL);
                    upIntent.setData(Uri.parse("tel:" + Phone));
                    startActivity(upIntent);
                }
                @Override
                public void onDenied(@NonNull List<String> permissions, boolean never) {
                    Toast.makeText(OrderView_List.this,"电话权限未允许，请手动设置电话权限为允许！",Toast.LENGTH_SHORT).show();
                    Intent upIntent = new Intent();
                    upIntent.setAction(Intent.ACTION_DIAL);
                    upIntent.setData(Uri.parse("tel:" + Phone));
                    startActivity(upIntent);
                }
            });
        }
    }

    public void Play(OrderInfoBean Info){
        try {
            // Nothing is played while a phone call is active.
            if (app.phoneIsInUse()) {
                // 电话占线时不播放音频
                return;
            }
            // Digit and Tel orders play their recording whatever the config says. Other types play
            // it only when EnableLocOrderAudio is above zero and vpath is non-empty. A value of 1
            // also speaks a summary afterwards, and in every other case the summary is spoken
            // alone.
            String type = Info.bean.ordertype;
            if (type.equals("Digit") || type.equals("Tel")) {
                try {
                    // The previous clip is stopped before a new player replaces it. The field is
                    // null before the first call and may already have been released by its
                    // completion listener, so any exception here is swallowed.
                    player.reset();
                    player.release();
                } catch (Exception e) {
                    // 忽略释放已释放播放器的异常
                }
                player = new AndroidMediaPlayer();
                String url;
                // A non-empty base64 value is used directly as the data source; otherwise the
                // recording is fetched from AudioURL plus vpath.
                if(StringUtils.isEmpty(Info.bean.base64)){
                    url = AudioURL + Info.bean.vpath;
                    player.setDataSource(url);
                }
                else{
                    player.setDataSource(Info.bean.base64);
                }
                player.setOnPreparedListener(mp -> {
                    mp.start();
                    int streamVolume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                    XLog.tag("OrderView").d("播放乘客录音:" + Info.bean.serial + ",音量为：" + streamVolume);
                });
                // Retries by comparing the failed source. On the primary URL it switches AudioURL
                // to the backup and replays. On the backup URL it restores the primary for next
                // time and asks the user to retry. On anything else, such as the base64 source, it
                // clears base64 and replays from AudioURL. Example: base64, primary and backup all
                // failing gives two replays and one toast.
                player.setOnErrorListener((player1, what, extra) -> {
                    String dataSource = player1.getDataSource();
                    if (dataSource.equals("http://voice-cdn.example/" + Info.bean.vpath)) {
                        player1.reset();
                        player1.release();
                        Info.bean.base64 = null;
                        AudioURL = "https://audio-backup.example/";
                        Play(Info);
                    }
                    else if (dataSource.equals("https://audio-backup.example/" + Info.bean.vpath)) {
                        AudioURL = "http://voice-cdn.example/";
                        ShowToast("下载失败，请点击重试！");
                    }
                    else {
                        // Try again with AudioURL after release
                        player1.reset();
                        player1.release();
                        Info.bean.base64 = null;
                        Play(Info);
                    }
                    return false;
                });
                // Preparation is asynchronous and the prepared listener starts playback, so Play
                // returns before any audio is heard.
                player.prepareAsync();
                // Each finished player releases itself, so the next Play's release attempt lands
                // in its catch.
                player.setOnCompletionListener(mp -> {
                    try {
                        mp.reset();
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                if (config.EnableLocOrderAudio > 0 && !Info.bean.vpath.isEmpty()) {
                    try {
                        player.reset();
                        player.release();
                    } catch (Exception e) {
                        // 忽略释放已释放播放器的异常
                    }
                    player = new AndroidMediaPlayer();
                    String url;
                    if(StringUtils.isEmpty(Info.bean.base64)){
                        url = AudioURL + Info.bean.vpath;
                        player.setDataSource(url);
                    }
                    else{
                        player.setDataSource(Info.bean.base64);
                    }
                    player.setOnPreparedListener(mp -> mp.start());
                    // Same fallback sequence as in the recording branch above.
                    player.setOnErrorListener((player1, what, extra) -> {
                        String dataSource = player1.getDataSource();
                        if (dataSource.equals("http://voice-cdn.example/" + Info.bean.vpath)) {
                            player1.reset();
                            player1.release();
                            Info.bean.base64 = null;
                            AudioURL = "https://audio-backup.example/";
                            Play(Info);
                        }
                        else if (dataSource.equals("https://audio-backup.example/" + Info.bean.vpath)) {
                            AudioURL = "http://voice-cdn.example/";
                            ShowToast("下载失败，请点击重试！");
                        }
                        else {
                            // Try again with AudioURL after release
                            player1.reset();
                            player1.release();
                            Info.bean.base64 = null;
                            Play(Info);
                        }
                        return false;
                    });
                    player.prepareAsync();
                    // After the local recording, a value of 1 for EnableLocOrderAudio adds a
                    // spoken summary, while other positive values end with the recording.
                    player.setOnCompletionListener(mp -> {
                        try {
                            mp.reset();
                            mp.release();
                            if(config.EnableLocOrderAudio == 1){
                                // A non-empty LocOrderTTSText is a template. Its {type},
                                // {distance}, {sloc} and {remark} markers are replaced with the
                                // fixed type label, longs, from and remark. Example: the template
                                // {sloc} {distance}, with from Station and longs 1.2公里, speaks
                                // Station 1.2公里.
                                if(!config.LocOrderTTSText.isEmpty()){
                                    APP.TTSPlay(config.LocOrderTTSText.
                                            replace("{type}", "实时位置订单")
                                            .replace("{distance}", Info.bean.longs)
                                            .replace("{sloc}", Info.bean.from)
                                            .replace("{remark}", Info.bean.remark));
                                }
                                else{
                                    // When the destination equals the marker 无, only the pickup is
                                    // spoken, prefixed by the remark if one is set. Otherwise both
                                    // pickup and destination are spoken.
                                    if (Info.bean.to.equals("无"))
                                    {
                                        if(StringUtils.isEmpty(Info.bean.remark)){
                                            APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                        }
                                        else{
                                            APP.TTSPlay(Info.bean.remark + "订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                        }
                                    }
                                    else
                                    {
                                        APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "到" + Info.bean.to);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // String.replace throws if a field is null, and the catch then speaks only the
                    // type label.
                    if (!config.LocOrderTTSText.isEmpty()) {
                        try {
                            APP.TTSPlay(config.LocOrderTTSText.
                                    replace("{type}", "实时位置订单")
                                    .replace("{distance}", Info.bean.longs)
                                    .replace("{sloc}",Info.bean.from)
                                    .replace("{remark}", Info.bean.remark));
                        }
                        catch (Exception e){
                            APP.TTSPlay("实时位置订单");
                        }
                    } else {
                        if (Info.bean.to.equals("无"))
                            {
                                if(StringUtils.isEmpty(Info.bean.remark)){
                                    APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                }
                                else{
                                    APP.TTSPlay(Info.bean.remark + "订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                }
                            }
                            else{
                                APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "到" + Info.bean.to);
                            }
                        }
                }
            }
        } catch (IOException e) {
            // Reached only by data-source errors from setDataSource. Playback failures go to the
            // error listeners instead.
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel. Example: 220 dp at density 2.75 is 605.0, plus 0.5, truncated
     * to 605; 1 dp at 2.75 gives 3.25, truncated to 3.
     */
    private int dp2px(float dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v){
        // Rapid repeat taps are dropped before anything else.
        if (ClickUtils.isDoubleClick()) return;
        v.getId();
    }

    // MapView lifecycle
    @Override
    protected void onResume() {
        super.onResume();
        if (OrderDetail_Map != null) OrderDetail_Map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (OrderDetail_Map != null) OrderDetail_Map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (OrderDetail_Map != null) OrderDetail_Map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map goes first, then the timer, so no further ticks are posted. After that the bid
        // lock is released and queued messages, including a pending result query, are dropped
        // before the audio players and the receiver are released.
        if (OrderDetail_Map != null) {
            OrderDetail_Map.onDestroy();
            OrderDetail_Map = null;
        }

        OrderTimer.shutdown();

        app.SetCanRobOrder(true);
        handler.removeCallbacksAndMessages(null);

        try{
            if(mediaplayer != null){
                mediaplayer.stop();
                mediaplayer.release();
                mediaplayer = null;
            }
        }
        catch(Exception ignored){}
        try{
            // Exceptions are ignored because player may be null or already released.
            player.release();
        }
        catch(Exception ignored){}
        APP.TTSStop();
        if (deletereceiver != null) {
            unregisterReceiver(deletereceiver);
        }
        super.onDestroy();
    }

    @Override
    public void Finish(View view){finish();}

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Runs on the HTTP thread. The request tag, read as the method name, is the only payload
        // and becomes message 500.
        Message message2 = new Message();
        message2.what = 500;
        Bundle bundle = new Bundle();
        bundle.putString("method",(String)call.request().tag());
        message2.setData(bundle);
        handler.sendMessage(message2);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read here, off the main thread, and only its string crosses to the handler
        // along with the tag. A non-2xx reply is closed and reported as 500, like a network
        // failure.
        if(response.isSuccessful()) {
            Message message2 = new Message();
            message2.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message2.setData(bundle);
            handler.sendMessage(message2);
        }
        else {
            response.close();
            Message message2 = new Message();
            message2.what = 500;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            message2.setData(bundle);
            handler.sendMessage(message2);
        }
    }

    /**
     * Runs on the main thread. 100 and 103 are the once-a-second ticks, 101 is a won order, 104
     * queries the rob result, 102 hides the mask after a refused rob, 200 carries an HTTP body,
     * routed by its request tag, and 500 a failed request.
     */
    public class MyHandler extends Handler{

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // For each order, t is timeout minus time, less one second, in whole seconds. At t of
            // config.oc or more the order is marked timed out. Below that, a live order gets
            // StartRob on its first tick, and once BeginRob is set its RobedTime grows by 1000 per
            // tick.
            if(msg.what == 100){
                for (int i = 0; i < datas.size() ; i++) {
                    OrderInfoBean data = datas.get(i);
                    int t  = (int)((data.bean.timeout - data.bean.time - 1000) / 1000);
                    if(t >= config.oc ){
                        if(!data.isTimeOut){
                            data.isTimeOut = true;
                        }
                    }

                    if(t < config.oc){
                        if(!data.isCanceled && !data.isRobed && !data.isPrepared){
                            if(!data.StartRob){
                                // 抢单倒计时开始
                                data.StartRob = true;
                            }
                            else {
                                if(!data.BeginRob){
                                    int rtime = t/config.jifen;
                                }
                                else{
                                    if(data.BeginRob){
                                        data.RobedTime += 1000;
                                    }
                                }
                            }
                        }
                    }
                    else{
                        data.isTimeOut = true;
                    }
                }
            }
            else if(msg.what == 101){
                // 接单成功
                XLog.tag("OrderView").d("接单成功:" + RobInfo.bean.serial + " ");
                rob.setVisibility(View.GONE);
                // Searches from the end and stops at the first matching serial, whether or not the
                // notify throws.
                for (int i = datas.size() - 1; i >= 0; i--) {
                    OrderInfoBean data = datas.get(i);
                    if(data.bean.serial.equals(RobInfo.bean.serial)){
                        try{
                            data.isRobed = true;
                            data.isSelf = true;
                            orderListAdapter.notifyItemChanged(i);
                        }
                        catch (Exception e){
                            break;
                        }
                        break;

                    }
                }
                // The counters live in a settings file keyed by the driver's phone, so each
                // account keeps its own DayRobed and OrderSum.
                LocalSetting loginSetting = new LocalSetting(OrderView_List.this,StateBean.phone + "LoginState");
                loginSetting.PutInt("DayRobed",loginSetting.GetInt("DayRobed") + 1);
                loginSetting.PutInt("OrderSum",loginSetting.GetInt("OrderSum") + 1);
                XLog.tag("OrderView").d("弹出接单成功页面:" + RobInfo.bean.serial);
                // Logs the win and uploads the order event. The uploadorderevent reply later
                // clears the app's current order and the state serial.
                HttpFactory.LogCat("RobOrder","RobSuccess","StartOrderDetail",OrderView_List.this);
                HttpFactory.UploadOrderEvent(app.GetLocation(),RobInfo.bean.serial,6,0,"","","",OrderView_List.this);
            }
            else if(msg.what == 102){
                // 参与失败或订单被他人接走
                mask.setVisibility(View.GONE);
            }
            else if(msg.what == 500){
                // Only failures of the rob request or its result query end the bid. Failures of
                // other requests, such as the event upload, are ignored.
                String method = msg.getData().getString("method");
                if ("order/robv2".equals(method) || "order/getrobresult".equals(method)) {
                    handler.sendEmptyMessage(102);
                    RobInfo.isRobing = false;
                    threadStop = true;
                    RobBean = new OrderBean();
                }
            }
            else if(msg.what == 103){
                // Each tick widens every unrobbed order's timeout by one second until the gap
                // reaches 181000 ms, which raises tick 100's t by one each second. Unlike tick
                // 100, this tick keeps running during a bid. Example: a gap of 31000 ms becomes
                // 61000 after 30 ticks, so t reaches 60 and the order times out when config.oc is
                // 60.
                for (OrderInfoBean data : datas) {
                    if (!data.isRobed) {
                        long timoutspace = data.bean.timeout - data.bean.time;
                        if (timoutspace < 181000) {
                            data.bean.timeout += 1000;
                        }
                    }
                }
            }
            else if(msg.what == 104){
                // 获取参与结果
                HttpFactory.GetRobResult(RobBean.serial,OrderView_List.this);
            }
            // 200 响应处理：参与结果 / 上传订单事件 / 抢单结果
            else if (msg.what == 200) {
                // Dispatches by the request tag that onResponse stored as method.
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");

                if ("order/robv2".equals(method)) {
                    // 参与结果
                    UnionResultBean unionResultBean = gson.fromJson(content, UnionResultBean.class);
                    XLog.tag("OrderView").d("参与结果:" + content);
                    // A refused bid undoes everything the bid tap set up and shows the server's
                    // message.
                    if (!unionResultBean.result) {
                        // 参与失败
                        handler.sendEmptyMessage(102);
                        RobInfo.isRobing = false;
                        threadStop = true;
                        ShowToast(unionResultBean.msg);
                        RobBean = new OrderBean();
                    } else {
                        // 参与成功
                        RobInfo.isSelfRobed = true;
                        // An accepted bid shows a five-second countdown of whole seconds on the
                        // rob view, with a pulse on each tick, and plays a short cue whose player
                        // releases itself.
                        rob.setVisibility(View.VISIBLE);
                        CountDownTimer timer = new CountDownTimer(5*1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                rob.setText(String.valueOf(millisUntilFinished / 1000));
                                rob.startAnimation(TextAnimation);
                            }
                            @Override
                            public void onFinish() {
                                rob.setText("0");
                            }
                        };
                        timer.start();
                        MediaPlayer partakePlayer = MediaPlayer.create(OrderView_List.this, R.raw.partake);
                        partakePlayer.setOnCompletionListener(MediaPlayer::release);
                        partakePlayer.start();

                        String type = RobInfo.bean.ordertype;
                        // For these types, longs is recomputed from the bid-time location.
                        // Example: 1534.6 m becomes 1.53公里 by half-up rounding to two places, and
                        // 850.7 m becomes 850米 by truncation.
                        if (type.equals("WeChat") || type.contains("Android") || type.contains("IOS") || type.contains("Loc")) {
                            // 计算直线距离并换算成公里/米
                            double distance = AMapUtils.calculateLineDistance(new LatLng(RobLocation.getLatitude(), RobLocation.getLongitude()), new LatLng(RobInfo.bean.lat, RobInfo.bean.lng));
                            if (distance > 1000) {
                                BigDecimal xDec = new BigDecimal(Double.toString(distance));
                                BigDecimal yDec = new BigDecimal(Double.toString(1000.0));
                                RobInfo.bean.longs = xDec.divide(yDec, 2, BigDecimal.ROUND_HALF_UP).toString() + "公里";
                            } else {
                                RobInfo.bean.longs = (long)distance + "米";
                            }
                        }
                        // 延时查询参与结果
                        handler.sendEmptyMessageDelayed(104, config.robresult);
                        // The result query, message 104, fires config.robresult ms later. A
                        // matching delete before then removes it in DeleteReceiver.
                        XLog.tag("OrderView").d(config.robresult + "毫秒后启动104跳转");
                    }
                } else if ("order/uploadorderevent".equals(method)) {
                    // Once an event upload succeeds, the app's current order is cleared along with
                    // the driver state's serial.
                    app.setOrderBean(null);
                    app.GetDriverState().serial = "";
                } else if ("order/getrobresult".equals(method)) {
                    XLog.tag("OrderView").d("getrobresult:" + content);
                    RobResultBean robResultBean = gson.fromJson(content, RobResultBean.class);
                    // A positive result becomes a broadcast whose action is com.union. plus the
                    // returned method, carrying the whole reply as the Delete extra. Example: the
                    // method DeleteOrder produces the action that DeleteReceiver parses as a
                    // delete.
                    if (robResultBean.result) {
                        Intent intent = new Intent();
                        intent.setAction("com.union." + robResultBean.method);
                        intent.setPackage(getPackageName());
                        intent.putExtra("Delete", content);
                        sendBroadcast(intent);
                    } else {
                        // A negative result ends the bid the same way a refusal does.
                        handler.sendEmptyMessage(102);
                        RobInfo.isRobing = false;
                        threadStop = true;
                        ShowToast(robResultBean.msg);
                        RobBean = new OrderBean();
                    }
                }
            }
        }
    }

    /**
     * For any delete, the mask and countdown are hidden and the listed order is marked robbed.
     * When the serial is the order being robbed, the pending result query is cancelled. The driver
     * then wins only if the delete's phone equals this driver's phone. A passenger's cancel marks
     * the listed order cancelled, and Finish closes the screen.
     */
    public class DeleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if("com.union.DeleteOrder".equals(intent.getAction())) {
                // The extra is DeleteOrderBean JSON, and MyHandler's result query is one source of
                // it. Concatenating with an empty string turns a null district, poi or aoi into
                // the text null.
                DeleteOrderBean b = gson.fromJson(intent.getStringExtra("Delete"),DeleteOrderBean.class);
                String serial = b.serial;
                String bn = b.bn;
                String district = b.district + "";
                String phone = b.phone;
                String poi = b.poi + "";
                String aoi = b.aoi + "";
                String virtualphone = b.virtualphone;
                String subsid = b.subsid;
                String poolkey = b.poolkey;

                // Any delete hides the mask and the countdown, even a delete for an order that is
                // not being bid on.
                mask.setVisibility(View.GONE);
                rob.setVisibility(View.GONE);
                XLog.tag("OrderView").d("DeleteOrder:" + serial + " " + RobBean.serial + " " + serial.equals(RobBean.serial) );
                // A delete that matches the pending bid ends it: ticks resume, the scheduled
                // result query is dropped and bidding is unblocked.
                if(serial.equals(RobBean.serial)){
                    // Delete message matches the order being robbed
                    threadStop = true;
                    handler.removeMessages(104);
                    app.SetCanRobOrder(true);
                    XLog.tag("OrderView").d("DeleteOrder:" + b.phone + " " + StateBean.phone + " " + b.phone.equals(StateBean.phone));
                    // The driver wins only if the taker's phone matches this driver's. The winning
                    // bean takes the virtual phone, subsid and poolkey from the delete and
                    // replaces the row's bean before message 101.
                    if(b.phone.equals(StateBean.phone)) {
                        // 接单成功：订单由本机司机接到
                        RobBean.virtualphone = virtualphone;
                        RobBean.subsid = subsid;
                        RobBean.poolkey = poolkey;

                        RobInfo.deleteOrderBean = b;
                        RobInfo.bean = RobBean;
                        handler.sendEmptyMessage(101);
                    } else {
                        handler.sendEmptyMessage(102);
                        rob.setVisibility(View.GONE);
                    }
                }
                // Every delete marks the matching listed row as robbed and attaches the delete to
                // it, searching from the end and stopping at the first match.
                for (int i = datas.size() - 1; i >= 0; i--) {
                    OrderInfoBean info = datas.get(i);
                    if(info.bean.serial.equals(serial)){
                        try{
                            info.deleteOrderBean = b;
                            info.isRobed = true;
                            orderListAdapter.notifyItemChanged(i);
                        }
                        catch (Exception e){
                            break;
                        }
                        break;

                    }
                }
            } else if ("com.Dalrevex.PassengerCancelOrder".equals(intent.getAction())) {
                // Marks the row whose serial matches, searching from the end, and leaves the bid
                // state as it is.
                PassengerCancelOrderBean c = gson.fromJson(intent.getStringExtra("info"), PassengerCancelOrderBean.class);
                for (int i = datas.size() - 1; i >= 0; i--) {
                    if (datas.get(i).bean.serial.equals(c.serial)) {
                        datas.get(i).isCanceled = true;
                        orderListAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if ("com.union.Finish".equals(intent.getAction())) {
                // Closing leads to onDestroy, which releases the players, the timer and this
                // receiver.
                finish();
            }
        }
    }
}
