/*
 * Shows a pending order that several drivers compete for. The screen draws each candidate driver
 * as a map marker, runs a countdown before the slide control can grab the order, and sends this
 * driver's grab request when the slide is released. Order broadcasts arrive in DeleteReceiver, and
 * both those broadcasts and the HTTP callbacks are forwarded to MyHandler, which switches the
 * screen to a detail list once another driver wins. After the passenger's location is picked, a
 * route-distance search from every driver to that point fills the distance labels. It also tells
 * this driver how far behind the nearest driver they are. DriverLocations, DriverLicenses, Lines,
 * mDistanceText and latLonPoints are filled index by index in the order of roblist, so a removal
 * must take the same index from each of them.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrderViewDetailAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.POISearchBean;
import com.Dalrevex.Driver.Bean.PartakeGiveUpBean;
import com.Dalrevex.Driver.Bean.PrepareRobBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.AMap.MapScaleView;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.SlideRightViewDragHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * It implements the slide's release listener and the route-distance callback. onClick, Finish,
 * onFailure and onResponse are overrides of methods it inherits.
 */
public class OrderPrepareRob extends BaseActivity implements SlideRightViewDragHelper.OnReleasedListener, DistanceSearch.OnDistanceSearchListener {
    public DriverAPP app;
    public DeleteReceiver deleteReceiver;
    public PrepareRobBean prepareRobBean;
    /**
     * Created while the activity's fields are initialised, so the handler is bound to the main
     * looper and every message it receives is handled on the main thread.
     */
    public MyHandler handler = new MyHandler();
    public Gson gson = new Gson();
    public SystemConfigBean Config;
    public DriverStateBean DriverState;
    public AppCompatTextView orderHistory_SelectLoc;
    private RecyclerView PerpareRob_List;
    public MapView PerpareRob_Map;
    public LinearLayout ll_content;
    public SlideRightViewDragHelper PerpareRob_Slideview;
    public RelativeLayout PerpareRob_disable;
    public RelativeLayout slideToBackground;
    public RelativeLayout slide;
    public ImageView slide_iv;
    public TextView slide_tv;
    public CardView PerpareRob_bottom_cv;

    public AnimationDrawable animationDrawable;
    ProgressBar preparerob_progress;
    AppCompatImageView preparerob_speaker;
    public AndroidMediaPlayer player;
    public OrderBean Info;
    LocalSetting PartakeOrder;
    private CountDownTimer timer;
    /**
     * Overwritten in onCreate with the configured wait time in seconds; the countdown shows this
     * value and then lowers it by one on each tick.
     */
    public int TimeCount = 4;
    /**
     * Becomes true only when the countdown finishes; onReleased ignores the slide until then.
     */
    public boolean CanRob = false;
    OrderViewDetailAdapter orderViewDetailAdapter;
    /****************地图数据********************/
    public AMap aMap;
    /**
     * Markers are added only after their images finish loading, so this list can be in a different
     * order from roblist. Each marker carries its driver id as its object, and lookups match on
     * that id.
     */
    public List<Marker> MarkerList = new ArrayList<>();
    /**
     * The driver who took the order, set when another driver's win is handled. Calling,
     * complaining and RobDistance all refer to this entry.
     */
    public PrepareRobBean.UnionSysOrderRob Rob;
    /**
     * This driver's own entry in roblist, matched on the license id. It is the body of the grab
     * request and collects the passenger place and the distance gap.
     */
    public PrepareRobBean.UnionSysOrderRob RobBean;
    private MapScaleView blc;
    public TextView time;
    public Animation TextAnimation;
    private long Time;
    private UiSettings mUiSettings;
    /*****************判断时间************************/
    private long StartTime = 0;
    /*****************计算距离************************/
    private List<Text> mDistanceText = new ArrayList<>();
    /**
     * Driver positions and ids are stored at the same index, so a distance result for origin i can
     * be matched to a driver id by position.
     */
    private List<LatLng> DriverLocations = new ArrayList<>();
    private List<String> DriverLicenses = new ArrayList<>();
    private List<Polyline> Lines = new ArrayList<>();
    /**
     * Origins of the distance query, one per driver. It stays null until a passenger location has
     * been picked.
     */
    List<LatLonPoint> latLonPoints;
    /**
     * Results of the last successful distance search, in the same order as the origins.
     */
    List<DistanceItem> DistanceItems;
    private DistanceSearch distanceSearch;
    /**
     * One query object is reused for every search; each search overwrites its origins and
     * destination.
     */
    private DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
    /**
     * Double.MAX_VALUE means "not known yet". Each successful search first resets these three and
     * then fills them from its results.
     */
    double ShortDistance = Double.MAX_VALUE;
    double SelfDistance = Double.MAX_VALUE;
    double RobDistance = Double.MAX_VALUE;
    /**
     * Empty until a location is picked. The complaint check compares it with the winner's
     * district.
     */
    String PassengerDistrict = "";
    /**
     * Set when a grab request is sent and cleared when that request fails, so one slide sends at
     * most one request.
     */
    public boolean isReleased = false;
    private LatLng PassengerLocation;
    private Marker PassengerMarker;
    private ImageView Working_NStyle;
    /**
     * Read from local settings; 0 shows Working_NStyle and skips the location layer entirely.
     */
    private int MapType = 0;
    public String PassengerLoc = "";
    /**
     * Both stay 0 until the passenger location is picked; they are sent with a complaint.
     */
    public double PassengerLatitude = 0, PassengerLongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparerob);
        PerpareRob_Map = findViewById(R.id.PerpareRob_Map);
        // The MapView needs the saved state before getMap is called; onResume, onPause, onDestroy
        // and onSaveInstanceState below pass on the rest of its lifecycle.
        PerpareRob_Map.onCreate(savedInstanceState);// 此方法必须重写
        if (this.aMap == null) {
            aMap = PerpareRob_Map.getMap();
        }
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        //禁止地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        //禁止地图倾斜
        mUiSettings.setTiltGesturesEnabled(false);
        /********************状态栏设置*****************/
        Window w = getWindow();
        // Keeps the screen awake while the driver waits for the countdown.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The layout is drawn under the transparent status bar. In day mode the flags are set
        // again with LIGHT_STATUS_BAR, which replaces them so status icons turn dark.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);
        w.setNavigationBarColor(this.getColor(R.color.black));
        // 日间模式修改状态栏字体颜色，夜间模式使用夜间地图
        if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }
        PerpareRob_List = findViewById(R.id.PerpareRob_List);
        blc = (MapScaleView) findViewById(R.id.blc);
        this.time = findViewById(R.id.time);
        TextAnimation = AnimationUtils.loadAnimation(this, R.anim.text_ani);
        ll_content = findViewById(R.id.ll_content);
        slide_tv = findViewById(R.id.slide_tv);
        PerpareRob_Slideview = findViewById(R.id.PerpareRob_Slideview);
        PerpareRob_Slideview.setOnReleasedListener(this);
        slideToBackground = findViewById(R.id.slideToBackground);
        slide = findViewById(R.id.slide);
        PerpareRob_Slideview.init();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        PerpareRob_List.setLayoutManager(mLayoutManager);
        PerpareRob_List.setHasFixedSize(true);
        PerpareRob_disable = findViewById(R.id.PerpareRob_disable);
        app = DriverAPP.getInstance();
        // Both extras are required: Info.time is read a few lines below, and roblist is iterated
        // to build the markers.
        prepareRobBean = (PrepareRobBean) getIntent().getSerializableExtra("bean");
        Info = (OrderBean) getIntent().getSerializableExtra("info");
        ((LinearLayout) findViewById(R.id.preparerob_play)).setOnClickListener(this);
        preparerob_speaker = findViewById(R.id.preparerob_speaker);
        preparerob_progress = findViewById(R.id.preparerob_progress);
        Time = Info.time;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        DriverState = app.GetDriverState();
        Config = app.GetSystemConfig();
        // Configured in seconds. The countdown multiplies it by 1000, and onReleased uses the same
        // value as its minimum elapsed time.
        TimeCount = Config.waittime;
        orderHistory_SelectLoc = findViewById(R.id.OrderHistory_SelectLoc);
        orderHistory_SelectLoc.setOnClickListener(this);
        PerpareRob_bottom_cv = findViewById(R.id.PerpareRob_bottom_cv);
        //marker点
        for (PrepareRobBean.UnionSysOrderRob robItem : prepareRobBean.roblist) {
            try {
                // For each candidate, a marker view is inflated and two Glide loads run in
                // sequence: first the background, then the avatar at 100 by 100. Only after the
                // second load is the view turned into a marker, so markers appear asynchronously.
                View view = getLayoutInflater().inflate(R.layout.item_marker_view, null);
                ImageView Marker_img = view.findViewById(R.id.marker_img);
                ImageView marker_imgbg = view.findViewById(R.id.marker_imgbg);
                TextView textView = view.findViewById(R.id.Marker_Txt);
                // Finds this driver's own entry by comparing with the license id from the driver
                // state.
                if (robItem.id.equals(DriverState.licenseid)) {
                    RobBean = robItem;
                }
                Glide.with(this)
                        .load(R.mipmap.marker_bg)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                marker_imgbg.setImageDrawable(resource);
                                Glide.with(OrderPrepareRob.this)
                                        .load(robItem.id.equals(DriverState.licenseid) ? R.mipmap.marker_self_2 : R.mipmap.marker_head)
                                        .override(100, 100)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource2, @Nullable Transition<? super Drawable> transition) {
                                                Marker_img.setImageDrawable(resource2);
                                                Marker_img.setAlpha(1f);
                                                if (robItem.id.equals(DriverState.licenseid)) {
                                                    textView.setText("我");
                                                } else {
                                                    // Other drivers are labelled with their vehicle
                                                    // number minus its first two characters.
                                                    textView.setText(robItem.vehicleno.substring(2));
                                                }
                                                //显示图标
                                                Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)));
                                                marker.setPosition(new LatLng(robItem.lat, robItem.lng));
                                                // A negative z-index draws driver markers beneath
                                                // markers with a larger z-index.
                                                marker.setZIndex(-1F);
                                                // The driver id stored here is how the win handler
                                                // and the give-up branch find this marker again.
                                                marker.setObject(robItem.id);
                                                MarkerList.add(marker);
                                            }
                                        });

                            }
                        });

            } catch (Exception e) {

            }
        }
        //封装边界
        for (PrepareRobBean.UnionSysOrderRob rob : prepareRobBean.roblist) {
            // This second pass over roblist grows the camera bounds and fills the two parallel
            // lists that the distance search relies on.
            LatLng ld = new LatLng(rob.lat, rob.lng);
            bounds.include(ld);
            DriverLocations.add(ld);
            DriverLicenses.add(rob.id);
        }
        //地图
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The scale bar is redrawn on every camera movement so it matches the current
                // zoom.
                blc.refreshScaleView(aMap);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
        // Both actions concern this order. The receiver is not exported, so only broadcasts from
        // inside this app reach it, and it is unregistered in onDestroy.
        deleteReceiver = new DeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.union.DeleteOrder");
        filter.addAction("com.union.PartakeGiveUp");
        ContextCompat.registerReceiver(this, deleteReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs for TimeCount seconds and ticks every second. Each tick shows the current count and
        // then lowers it, so with a wait time of 4 the label shows 4, then 3, and so on. On finish
        // the overlay that blocks the slide is hidden and CanRob is set.
        timer = new CountDownTimer(TimeCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText(TimeCount + "");
                OrderPrepareRob.this.TimeCount -= 1;
                time.startAnimation(TextAnimation);
            }

            @Override
            public void onFinish() {
                PerpareRob_disable.setVisibility(View.GONE);
                CanRob = true;
            }
        }.start();
        // Taken right after the countdown starts. onReleased measures the elapsed time against it,
        // and the grab log sends it as the start time.
        StartTime = System.currentTimeMillis();
        Working_NStyle = findViewById(R.id.Working_NStyle);
        MapType = this.app.GetLocalSetting().GetInt("MapType");
        // With MapType 0 only the Working_NStyle view is shown and no location layer is set up.
        if (MapType == 0) {
            Working_NStyle.setVisibility(View.VISIBLE);
        } else {
            //定位样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location dot and accuracy circle are hidden with transparent colours, a zero
            // stroke and showMyLocation(false). The layer is enabled only so that its change
            // callback fires about once a second.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            myLocationStyle.interval(1001);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.strokeWidth(0f);
            myLocationStyle.showMyLocation(false);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // 定位回调监听
                    LocationBean GPSLocation = app.GetLocation();
                    if (GPSLocation != null) {
                        // 移动中
                        if (GPSLocation.getSpeed() > 1) {
                            aMap.animateCamera(CameraUpdateFactory.changeBearing(GPSLocation.getBearing()));
                        }
                    }
                }
            });

        }
        // Fits every driver on screen with 150 padding on the left and right and 500 on the top
        // and bottom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), 150, 150, 500, 500));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so the order shown stays the one from the first launch.
        super.onNewIntent(intent);
    }

    /**
     * All UI changes happen here on the main thread. what 0 means another driver took the order,
     * with the winner's license id in obj. what 200 means a successful HTTP reply, and what 500
     * a failed request.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //删单
                    PerpareRob_bottom_cv.setVisibility(View.GONE);
                    int pos;
                    //找到列表
                    for (pos = 0; pos < prepareRobBean.roblist.size(); pos++) {
                        Rob = prepareRobBean.roblist.get(pos);
                        if (Rob.id.equals((String) msg.obj)) {
                            break;
                        }
                    }
                    // Redraws only the winner's marker with the taken-order background and centres
                    // the camera on it; the loop stops at the first matching marker.
                    for (Marker marker : MarkerList) {
                        if (((String) marker.getObject()).equals(Rob.id)) {
                            try {
                                View view = getLayoutInflater().inflate(R.layout.item_marker_view, null);
                                ImageView Marker_img = view.findViewById(R.id.marker_img);
                                ImageView marker_imgbg = view.findViewById(R.id.marker_imgbg);
                                TextView textView = view.findViewById(R.id.Marker_Txt);
                                Glide.with(OrderPrepareRob.this)
                                        .load(R.mipmap.marker_rob_bg)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                marker_imgbg.setImageDrawable(resource);
                                                Glide.with(OrderPrepareRob.this)
                                                        .load(R.mipmap.marker_head)
                                                        .override(100, 100)
                                                        .into(new SimpleTarget<Drawable>() {
                                                            @Override
                                                            public void onResourceReady(@NonNull Drawable resource2, @Nullable Transition<? super Drawable> transition) {
                                                                Marker_img.setImageDrawable(resource2);
                                                                Marker_img.setAlpha(1f);
                                                                textView.setText(Rob.vehicleno.substring(2));
                                                                marker.setIcon(BitmapDescriptorFactory.fromView(view));
                                                                aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                                            }
                                                        });

                                            }
                                        });

                            } catch (Exception e) {

                            }
                            break;
                        }
                    }
                    //swap 置顶
                    if (pos < prepareRobBean.roblist.size())
                        Collections.swap(prepareRobBean.roblist, 0, pos);
                    // The adapter gets the order time, the jifen setting, the reordered list and
                    // the winner's id. Its callbacks let this driver call or report the winner.
                    orderViewDetailAdapter = new OrderViewDetailAdapter(OrderPrepareRob.this, Time, true, app.GetSystemConfig().jifen, prepareRobBean.roblist, (String) msg.obj, new OrderViewDetailAdapter.OnItemClickListener() {
                        @Override
                        public void OnCallClick(int position) {
                            // A HideVehicleNo value of 2 disables calling. DialType 1 opens the
                            // dialer with the number filled in; any other value goes through
                            // makeCall, which can place the call directly.
                            if (app.GetSystemConfig().HideVehicleNo != 2) {
                                int DialType = app.GetLocalSetting().GetInt("DialType");
                                if (DialType == 1) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + Rob.phone));
                                    startActivity(intent);
                                } else {
                                    makeCall();
                                }
                            }
                        }

                        @Override
                        public void OnComplainClick(int position) {
                            // With OrderSuitMode 2 the distance checks are skipped and the
                            // confirmation dialog opens at once.
                            if (Config.OrderSuitMode != 2) {
                                // SelfDistance still at MAX_VALUE means no distance search has
                                // succeeded yet, usually because no passenger location was picked.
                                if (SelfDistance == Double.MAX_VALUE) {
                                    app.TTSPlay("请先输入乘客位置");
                                    ShowToast("请先输入乘客位置！");
                                    return;
                                }
                                // onDistanceSearched fills RobDistance only when Rob is already
                                // set. If the search finished before the win arrived, the winner's
                                // distance is looked up here by position in DistanceItems.
                                if (RobDistance == Double.MAX_VALUE) {
                                    int idx = 0;
                                    for (DistanceItem item : DistanceItems) {
                                        if (DriverLicenses.get(idx).equals(Rob.id)) {
                                            RobDistance = item.getDistance();
                                            break;
                                        }
                                        idx++;
                                    }
                                }
                                if (RobDistance == Double.MAX_VALUE) {
                                    return;
                                }
                                // A report is refused when the winner is not farther than the
                                // nearest driver and is in the passenger's district. For example,
                                // a winner at 800 and a shortest distance of 800 is refused, while
                                // 1200 against 800 is allowed. A different district always allows
                                // it.
                                if (!((RobDistance - ShortDistance) > 0) && PassengerDistrict.equals(Rob.district)) {
                                    app.TTSPlay("接单司机最近，不能举报");
                                    ShowToast("接单司机最近，不能举报！");
                                    return;
                                }
                            }
                            Show2BtnDialogWithTitle("举报违规司机", "你确定要举报接单司机吗？", "取消", "提交", new OnButtonClickListener() {
                                @Override
                                public void onOKClick() {
                                    // Sends the winner's details with the passenger place; the
                                    // reply comes back as "order/complaindriver".
                                    HttpFactory.ComplainDriver(Rob.serial, Rob.vehicleno, Rob.id, Rob.phone, Rob.drivername, PassengerDistrict, PassengerLoc, PassengerLatitude, PassengerLongitude, OrderPrepareRob.this);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        }
                    });
                    PerpareRob_List.setAdapter(orderViewDetailAdapter);
                    // Once the list is visible, Finish and the back key close the screen without
                    // asking.
                    ll_content.setVisibility(View.VISIBLE);
                    break;
                case 200:
                    // The request tag, stored as "method", decides which reply this is.
                    Bundle data = msg.getData();
                    String methods = data.getString("method");
                    String value = data.getString("content");
                    if ("order/preparerob".equals(methods)) {
                        hideLoading();
                        // A failed grab only shows the server's message. The log below is sent
                        // either way, with the start time, the release time and the order serial.
                        UnionResultBean bean = gson.fromJson(value, UnionResultBean.class);
                        if (!bean.result) {
                            ShowToast(bean.msg);
                        }
                        /*********************日志****************************/
                        JsonObject retDatas = new JsonObject();
                        retDatas.addProperty("start", StartTime);
                        retDatas.addProperty("slide", System.currentTimeMillis());
                        retDatas.addProperty("serial", prepareRobBean.serial);
                        HttpFactory.AddDriverLog("PrepareRob", retDatas, OrderPrepareRob.this);
                    } else if ("order/complaindriver".equals(methods)) {
                        UnionResultBean bean = gson.fromJson(value, UnionResultBean.class);
                        ShowToast(bean.msg);
                    } else if ("order/partakegiveup".equals(methods)) {
                        // Any successful reply to the give-up request closes the screen without
                        // reading its body.
                        finish();
                    }
                    break;
                // A failed grab request frees the slide, so the driver can grab again.
                case 500:
                    if ("order/preparerob".equals(msg.getData().getString("method"))) {
                        hideLoading();
                        ShowToast("网络连接失败！");
                        isReleased = false;
                        PerpareRob_Slideview.init();
                    }
                    break;
            }
        }
    }

    @Override
    public void onReleased() {
        // A grab needs three things: the countdown has finished, this driver is in roblist, and no
        // request is in flight.
        if (CanRob && RobBean != null && isReleased == false) {
            // Checked on top of CanRob. With a wait time of 4, a release at 3.5 s does nothing and
            // one at 4.2 s sends the request.
            if ((System.currentTimeMillis() - StartTime) > Config.waittime * 1000L) {
                isReleased = true;
                showLoading();
                // Sends this driver's own entry as JSON, including the passenger place and
                // distance gap if a location has been picked.
                HttpFactory.PrepareRob(gson.toJson(RobBean), this);
            }
        }
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Message message = new Message();
        message.what = 500;
        Bundle bundle = new Bundle();
        // The tag that HttpFactory put on the request is the path string the handler switches on;
        // the exception itself is not passed on.
        bundle.putString("method", (String) call.request().tag());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Runs on the HTTP thread, so the reply is handed to the handler for the main thread. Replies
     * that are not successful change nothing on screen.
     */
    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // The body is read here on the HTTP thread; string() reads it fully and closes it.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Closes the unread body so the connection is released.
            response.close();
        }
    }

    /**
     * Handles the two order broadcasts; both carry their JSON in the "Delete" extra.
     */
    public class DeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.union.DeleteOrder".equals(action)) {
                DeleteOrderBean bean = gson.fromJson(intent.getStringExtra("Delete"), DeleteOrderBean.class);
                // Only broadcasts for this order's serial count. If another license id won, the
                // win is posted to the handler; if this driver won, the screen closes.
                if (bean.serial.equals(prepareRobBean.serial)) {
                    if (!bean.licenseid.equals(DriverState.licenseid)) {
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = bean.licenseid;
                        handler.sendMessage(message);
                    } else {
                        finish();
                    }
                }
            } else if ("com.union.PartakeGiveUp".equals(action)) {
                // Another driver has withdrawn. Their entry is removed from roblist and from each
                // parallel list at the same index, followed by their line, label and marker, and
                // the distances are computed again.
                PartakeGiveUpBean bean = gson.fromJson(intent.getStringExtra("Delete"), PartakeGiveUpBean.class);
                if (bean.serial.equals(prepareRobBean.serial)) {
                    //找到列表
                    PrepareRobBean.UnionSysOrderRob data = null;
                    for (PrepareRobBean.UnionSysOrderRob rob : prepareRobBean.roblist) {
                        if (rob.id.equals(bean.licenseid)) {
                            data = rob;
                            break;
                        }
                    }
                    if (data != null) {
                        int index = prepareRobBean.roblist.indexOf(data);
                        prepareRobBean.roblist.remove(data);
                        DriverLocations.remove(index);
                        DriverLicenses.remove(index);
                        //删除文字
                        if (mDistanceText.size() > 0) {
                            mDistanceText.get(index).remove();
                            mDistanceText.remove(index);
                        }
                        //删除线
                        if (Lines.size() > 0) {
                            Lines.get(index).remove();
                            Lines.remove(index);
                        }
                        //删除mark
                        Marker mk = null;
                        for (Marker marker : MarkerList) {
                            if (((String) marker.getObject()).equals(bean.licenseid)) {
                                mk = marker;
                                break;
                            }
                        }
                        if (mk != null) {
                            MarkerList.remove(mk);
                            mk.remove();
                        }
                        // Running the search again with the remaining origins recomputes the
                        // nearest distance and this driver's gap without the driver who left.
                        if (PassengerLocation != null) {
                            if (latLonPoints != null) {
                                latLonPoints.remove(index);
                                try {
                                    // A failure creating the search is only printed.
                                    distanceSearch = new DistanceSearch(OrderPrepareRob.this);
                                } catch (AMapException e) {
                                    e.printStackTrace();
                                }
                                distanceSearch.setDistanceSearchListener(OrderPrepareRob.this);
                                distanceQuery.setOrigins(latLonPoints);
                                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause to the map view, as its lifecycle requires.
        PerpareRob_Map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deleteReceiver);
        // Stops the countdown so its ticks do not touch views after the activity is gone.
        timer.cancel();
        MarkerList.clear();
        TextAnimation.cancel();
        // Releases the map view's resources last.
        PerpareRob_Map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PerpareRob_Map.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the same bundle that onCreate passes back.
        PerpareRob_Map.onSaveInstanceState(outState);
    }

    @Override
    public void Finish(final View view) {
        // When the winner's list is shown the order is already over, so the screen closes
        // directly. Otherwise giving up must be confirmed and sent, and the screen closes only
        // when the server replies.
        if (ll_content.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            Show2BtnDialogWithTitle("放弃参与", "确定放弃参与该订单？", "取消", "放弃", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    HttpFactory.PartakeGiveUp(prepareRobBean.serial, OrderPrepareRob.this);
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is routed through Finish while the order is still open and consumed by returning
        // true. Once the list is visible, back behaves normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)  //表示按返回键 时的操作
        {
            if (ll_content.getVisibility() == View.VISIBLE) {
                return super.dispatchKeyEvent(event);
            } else {
                Finish(null);
            }
            return true; //已处理
        }
        return super.dispatchKeyEvent(event);
    }

    public void makeCall() {
        // Places the call directly when CALL_PHONE is granted. Otherwise the permission is
        // requested: granted leads to the call, denied shows a toast and falls back to the dialer,
        // which needs no permission. Every branch uses the winner's phone.
        if (ContextCompat.checkSelfPermission(OrderPrepareRob.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            XXPermissions.with(OrderPrepareRob.this)
                    // 申请单个权限
                    .permission(Permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + Rob.phone));
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Toast.makeText(OrderPrepareRob.this, "电话权限未允许，请手动设置电话权限为允许！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + Rob.phone));
                            startActivity(intent);
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + Rob.phone));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens location search with the current label as the starting query. Request code 35188
        // is matched in onActivityResult.
        if (id == R.id.OrderHistory_SelectLoc) {
            Intent intent = new Intent(this, LocationSearch.class);
            // While the label still shows the placeholder prompt, this passes an empty name.
            intent.putExtra("name", orderHistory_SelectLoc.getText().toString().replace("请按乘客语音输入位置", ""));
            startActivityForResult(intent, 35188);
        } else if (id == R.id.preparerob_play) {
            Play();
        }
    }

    /**
     * Plays the order's voice message. Any earlier player and animation are stopped first; on the
     * first call there is no player yet, and the exception from that is swallowed.
     */
    private void Play() {
        try {
            try {
                player.reset();
                player.release();
                if (animationDrawable != null) {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            } catch (Exception e) {
            }
            // The spinner is shown in place of the speaker icon until the player is prepared.
            preparerob_progress.setVisibility(View.VISIBLE);
            preparerob_speaker.setVisibility(View.GONE);
            player = new AndroidMediaPlayer();
            // An empty base64 field selects the remote file built from Info.vpath; otherwise
            // base64 itself is given as the data source.
            if (StringUtils.isEmpty(Info.base64)) {
                String url = "http://voice.example/" + Info.vpath;
                player.setDataSource(url);
            } else {
                player.setDataSource(Info.base64);
            }
            // When the player is ready, the spinner is swapped for the animated speaker and
            // playback starts.
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    preparerob_progress.setVisibility(View.GONE);
                    preparerob_speaker.setVisibility(View.VISIBLE);
                    Drawable drawable = ContextCompat.getDrawable(OrderPrepareRob.this, R.drawable.speakerani);
                    preparerob_speaker.setImageDrawable(drawable);
                    animationDrawable = (AnimationDrawable) preparerob_speaker.getDrawable();
                    animationDrawable.start();
                    iMediaPlayer.start();
                }
            });
            // If the remote source failed, the error animation is shown and playback stops. If the
            // base64 source failed, base64 is cleared and Play runs again, so the retry uses the
            // remote file; a second failure then reaches the first branch.
            player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    if (iMediaPlayer.getDataSource().equals("http://voice.example/" + Info.vpath)) {
                        preparerob_progress.setVisibility(View.GONE);
                        preparerob_speaker.setVisibility(View.VISIBLE);
                        Drawable drawable = ContextCompat.getDrawable(OrderPrepareRob.this, R.drawable.errorani);
                        preparerob_speaker.setImageDrawable(drawable);
                        animationDrawable = (AnimationDrawable) preparerob_speaker.getDrawable();
                        animationDrawable.start();
                        return false;
                    }
                    iMediaPlayer.reset();
                    iMediaPlayer.release();
                    Info.base64 = null;
                    Play();
                    return false;
                }
            });
            player.prepareAsync();
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    try {
                        // After playback ends the player is released and the speaker animation is
                        // reset to its first frame.
                        mp.reset();
                        mp.release();
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the search screen was left without a pick, and then nothing changes.
        if (requestCode == 35188 && data != null) {
            try {
                POISearchBean.PoiItem poi = (POISearchBean.PoiItem) data.getSerializableExtra("info");
                String name = poi.Name;
                double lng = poi.getLongitude(), lat = poi.getLatitude();
                String district = poi.getADName();
                // Copies the place into this driver's entry so the next grab request carries it.
                if (RobBean != null) {
                    RobBean.poid = district;
                    RobBean.poiname = name;
                    RobBean.poilat = lat;
                    RobBean.poilng = lng;
                }
                this.PassengerDistrict = district;
                this.PassengerLoc = name;
                this.PassengerLongitude = lng;
                this.PassengerLatitude = lat;
                orderHistory_SelectLoc.setText(name);
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                PassengerLocation = new LatLng(lat, lng);
                bounds.include(PassengerLocation);
                // Previous passenger marker, lines and labels are removed first, so picking again
                // does not stack drawings.
                if (PassengerMarker != null) {
                    PassengerMarker.remove();
                }
                for (Polyline line : Lines) {
                    line.remove();
                }
                Lines.clear();
                for (Text span : mDistanceText) {
                    span.remove();
                }
                mDistanceText.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(PassengerLocation).icon(BitmapDescriptorFactory.fromResource(R.mipmap.picon)).anchor(0.5f, 0.5f).draggable(true);
                PassengerMarker = aMap.addMarker(markerOptions);
                latLonPoints = new ArrayList<>();
                // For each driver, in DriverLocations order, this adds a query origin, a straight
                // line to the passenger and a placeholder label at the midpoint. The indices of
                // latLonPoints, Lines and mDistanceText therefore line up with DriverLocations.
                for (LatLng driverLocation : DriverLocations) {
                    latLonPoints.add(new LatLonPoint(driverLocation.latitude, driverLocation.longitude));
                    Polyline mPolyline = aMap.addPolyline((new PolylineOptions()).add(driverLocation, PassengerLocation).color(Color.parseColor("#80d8ff")));
                    Lines.add(mPolyline);
                    Text disText = aMap.addText((new TextOptions()).position(getMidLatLng(driverLocation, PassengerLocation)).text(" cal distance ... ").fontSize(50).fontColor(getColor(R.color.black)).backgroundColor(Color.parseColor("#80d8ff")));
                    mDistanceText.add(disText);
                    bounds.include(driverLocation);
                }
                // Fits the passenger and every driver on screen with 20 padding on the left and
                // right and 300 on the top and bottom.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), 20, 20, 300, 300));
                distanceSearch = new DistanceSearch(this);
                distanceSearch.setDistanceSearchListener(this);
                distanceQuery.setOrigins(latLonPoints);
                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                // Route distances come back asynchronously in onDistanceSearched. A failure
                // creating the search is caught by the block below.
                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain average of the coordinates: (30, 120) and (32, 122) give (31, 121). The distance label
     * is placed here.
     */
    private LatLng getMidLatLng(LatLng ld1, LatLng ld2) {
        LatLng center = new LatLng((ld1.latitude + ld2.latitude) / 2.0, (ld1.longitude + ld2.longitude) / 2.0);
        return center;
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // Only a success code is handled; any other code leaves the labels showing the
        // placeholder.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            try {
                List<DistanceItem> Results = distanceResult.getDistanceResults();
                if (Results == null) {
                    return;
                }
                // Cleared before the loop so values from an earlier search with other drivers
                // cannot remain.
                ShortDistance = Double.MAX_VALUE;
                SelfDistance = Double.MAX_VALUE;
                RobDistance = Double.MAX_VALUE;
                DistanceItems = Results;
                int count = 1;
                // Result i is matched to origin i: count - 1 indexes the labels and
                // DriverLicenses.
                for (DistanceItem item : Results) {
                    // Replaces the placeholder with the raw distance followed by "m".
                    mDistanceText.get(count - 1).setText(item.getDistance() + " m ");
                    if (item.getDistance() < ShortDistance) {
                        ShortDistance = item.getDistance();
                    }
                    if (DriverLicenses.get(count - 1).equals(DriverState.licenseid)) {
                        SelfDistance = item.getDistance();
                    }
                    if (Rob != null) {
                        if (DriverLicenses.get(count - 1).equals(Rob.id)) {
                            RobDistance = item.getDistance();
                        }
                    }
                    // Copies the distance into the matching roblist entry's dis field, for the
                    // detail list.
                    for (PrepareRobBean.UnionSysOrderRob rob : prepareRobBean.roblist) {
                        if (DriverLicenses.get(count - 1).equals(rob.id)) {
                            rob.dis = item.getDistance();
                            break;
                        }
                    }
                    count++;
                }
                // The adapter exists only after a win was handled, which is also when Rob is set.
                if (Rob != null) {
                    orderViewDetailAdapter.SetShortDistance(ShortDistance);
                    orderViewDetailAdapter.notifyDataSetChanged();
                }
                // When this driver is behind the nearest one, the slide turns slide1, shows the
                // gap and stores it in poil. For example, 1200 against a shortest of 800 gives a
                // gap of 400. Otherwise the slide shows that this driver is nearest and poil is 0.
                if (SelfDistance - ShortDistance > 0) {
                    slide.setBackgroundResource(R.drawable.slide1);
                    slide_tv.setText("相差" + (SelfDistance - ShortDistance) + "米");
                    if (RobBean != null) {
                        RobBean.poil = SelfDistance - ShortDistance;
                    }
                } else {
                    slide.setBackgroundResource(R.drawable.slide2);
                    slide_tv.setText("离我最近");
                    if (RobBean != null) {
                        RobBean.poil = 0;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
