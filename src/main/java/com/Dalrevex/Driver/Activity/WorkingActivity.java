/*
 * Runs the driver's on-duty screen. It shows an AMap map that follows the driver's own position,
 * nearby out-of-region taxis and an optional heat map, along with panels for online time, daily
 * orders, balance and the return-order queue. Nearly all timed and network-driven work passes
 * through the MyHandler message codes on the main thread. Several codes reschedule themselves
 * (service watchdog, heartbeat check, return-list refresh, taxi polling, online-time tick), and
 * OkHttp callbacks hand their results back as codes 200 and 201. A broadcast receiver registered
 * in onCreate switches between the in-region and out-of-region panels, removes cancelled return
 * orders and closes the screen on a ban or service stop. onDestroy unregisters the receiver and
 * drops every pending message.
 */
package com.Dalrevex.Driver.Activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverReturnListBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.HeatMapBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.MarkerBean;
import com.Dalrevex.Driver.Bean.MissedOrderBean;
import com.Dalrevex.Driver.Bean.NearByDriverListBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Service.MainService;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.Notification.UnionNotification;
import com.Dalrevex.Driver.Utils.Order.OrderFallbackManager;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.Dalrevex.Driver.Utils.Screen.ScreenUtils;
import com.Dalrevex.Driver.Utils.SpinKit.SpinKitView;
import com.Dalrevex.Driver.Utils.UI.DraggableImageView;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Relies on OrderActivity for APP (shared application state), Local, the OnLine counter, toasts,
 * loading dialogs and Show1BtnDialog. It also acts as the OkHttp callback for requests started
 * with this, receiving their responses in onResponse.
 */
public class WorkingActivity extends OrderActivity {
    private RelativeLayout return_test;
    public LinearLayout layout_hours;
    public LinearLayout layout_order;
    /**
     * System configuration loaded once in onCreate. It supplies the return-order limits and
     * periods, the minimum balance, and the switches for out-of-region taxis, the heat map and
     * queue info.
     */
    public SystemConfigBean Config_2;
    private CardView Working_FaceToFace;
    public RelativeLayout return_list;
    /**
     * Last nearby-driver response parsed in message 200; each poll replaces it.
     */
    public NearByDriverListBean ListBean;


    public AMap aMap;
    private UiSettings mUiSettings;
    private LatLng ClickLatLng;
    /**
     * Latest own position from the map's location listener. It stays null until the first fix, and
     * messages 8 and 10 check for that before using it.
     */
    public LatLng loc;
    private PopupWindow mPopupWindow;

    /**
     * Built during construction on the main thread with the no-argument constructor, so it binds
     * to the main looper. Every message, including those posted from OkHttp threads, therefore
     * runs where views may be touched.
     */
    public MyHandler handler = new MyHandler();
    /**
     * Top padding computed in message 0 as the background's padding minus the status bar height,
     * and reapplied to Main_Content by message 1.
     */
    public int PaddingTop = 0;
    public Gson gson = new Gson();
    public String PhoneNumber;
    public LinearLayout Working_in;
    public LinearLayout Working_out;
    public TextView Working_Return_Order_Count;
    public RelativeLayout Working_Return_Order;
    public TextView Working_Return_Order_Title;
    public TextView Working_queue_size;
    public TextView Working_queue_index;
    /**
     * Start of the driver's queue period in epoch milliseconds, copied in message 7 from the
     * driver's own entry in the return list. Until such an entry is found it keeps the
     * construction time, so the remaining-minutes figure starts at the whole configured period.
     */
    Long Period = System.currentTimeMillis();
    /**
     * Reference time for the first return order's countdown, taken in message 7 from the same
     * queue entry as Period.
     */
    Long FirstPeriod = System.currentTimeMillis();
    /**
     * One-based queue position shown before the slash in Working_queue_index; message 7 recomputes
     * it.
     */
    private int Index = 1;
    private ImageView Working_NStyle;
    /**
     * 是否第一次定位
     */
    private boolean FirstLoc = false;
    //标点列表
    public List<MarkerBean> MarkerList = new ArrayList<>();
    //判断是否正在移动
    public boolean isMapMoving = false;
    //是否退出页面
    private boolean MustExit = false;
    public TextView Main_DayOrder, Main_Balance;
    /**
     * Intended state text and spinner visibility, kept apart from the views because message 13
     * overwrites the visible label on a network error and restores these values once heartbeats
     * resume.
     */
    private String WorkState = "听单中";
    private int WorkSpinVisible = View.VISIBLE;
    private MyLocationStyle myLocationStyle;
    public TextView Working_OnLineTime;
    public TextView Working_State;
    public DriverStateBean StateBean;
    /**
     * Display mode read from the MapType local setting. With 0, the own marker turns to the
     * bearing and slides between fixes while the camera only pans. With 1, the marker stays
     * unrotated and the camera turns to the bearing while moving.
     */
    private int MapType = 0;
    public RelativeLayout Main_Content;
    public MapView Working_Map;
    public RelativeLayout Main_BG;
    public CardView Main_CardView;
    public SpinKitView Working_Spin;
    public String serial;
    /**
     * True between the camera-change and camera-change-finish callbacks.
     */
    private boolean isaming = false;
    /**
     * Own-position marker drawn by this class in place of the location layer's icon. Its z-index
     * of 1 keeps it above the nearby-taxi markers at -1.
     */
    private Marker LocationMarker = null;
    /**
     * Created on the second fix in mode 0, reused for every later fix, and stopped in onDestroy.
     */
    private MovingPointOverlay smoothMarker = null;
    //热力图图层
    private TileOverlay Tile = null;
    /**
     * Builds the screen, configures the map and location tracking, starts the handler loops,
     * decides between reopening a pending order and showing the return panel, and registers the
     * broadcast receiver. Order matters here: the map must exist before its settings and listeners
     * are applied, and StateBean and Config_2 must be loaded before onResume and the handler read
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working);
        Window window = getWindow();
        // Keeps the screen on while on duty and lays the content out behind the transparent system
        // bars. Message 0 later pads the content so it clears the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(this.getColor(R.color.black));
        DraggableImageView fab = findViewById(R.id.fab);
        // The draggable button opens the Alarm screen.
        fab.setOnClickListener(v -> {
            startActivity(new Intent(this, Alarm.class));
        });
        Main_BG = (RelativeLayout) findViewById(R.id.Main_BG);
        Working_Map = (MapView) findViewById(R.id.Working_Map);
        Main_CardView = (CardView) findViewById(R.id.Main_CardView);
        //spin
        Working_Spin = (SpinKitView) findViewById(R.id.Working_Spin);
        Working_Spin.setOnClickListener(this);
        Working_OnLineTime = (TextView) findViewById(R.id.Working_OnLineTime);
        Working_State = (TextView) findViewById(R.id.Working_State);
        return_list = (RelativeLayout) findViewById(R.id.return_list);
        return_test= (RelativeLayout)findViewById(R.id.return_test);
        layout_hours=(LinearLayout)findViewById(R.id.layout_hours);
        layout_order=(LinearLayout)findViewById(R.id.layout_order);
        return_test.setOnClickListener(this);
        layout_hours.setOnClickListener(this);
        layout_order.setOnClickListener(this);
        return_list.setOnClickListener(this);
        // MapView needs its lifecycle forwarded. This call pairs with the onResume, onPause,
        // onSaveInstanceState and onDestroy forwards further down.
        Working_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = Working_Map.getMap();
        }
        //Map_Mode
        int UiMode_Mode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (UiMode_Mode == Configuration.UI_MODE_NIGHT_NO) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }
        // Zoom buttons, rotate and tilt gestures are disabled. In mode 1 only the code turns the
        // camera.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        //DriverState
        StateBean = APP.GetDriverState();
        Config_2 = APP.GetSystemConfig();
        Working_out = (LinearLayout) findViewById(R.id.Working_out);
        Working_in = (LinearLayout) findViewById(R.id.Working_in);
        Working_Return_Order_Count = (TextView) findViewById(R.id.Working_Return_Order_Count);
        Working_Return_Order_Title = (TextView) findViewById(R.id.Working_Return_Order_Title);
        Working_Return_Order = (RelativeLayout) findViewById(R.id.Working_Return_Order);
        Working_Return_Order.setOnClickListener(this);
        Working_queue_size = (TextView) findViewById(R.id.Working_queue_size);
        Working_queue_index = (TextView) findViewById(R.id.Working_queue_index);
        PhoneNumber = getIntent().getStringExtra("Phone");
        // Clears the local settings store whose name is the phone number followed by RegInfo.
        new LocalSetting(this, PhoneNumber + "RegInfo").Clear();
        Main_DayOrder = findViewById(R.id.Main_DayOrder);
        // The daily order count is persisted under DayRobed. onResume and the DayChanged broadcast
        // refresh it again.
        Main_DayOrder.setText("" + Local.GetInt("DayRobed"));
        Main_Balance = findViewById(R.id.Main_Balance);
        Working_NStyle = (ImageView) findViewById(R.id.Working_NStyle);
        MapType = APP.GetLocalSetting().GetInt("MapType");
        //DefaultMapType
        myLocationStyle = new MyLocationStyle();
        if (MapType == 0) {
            Working_NStyle.setImageResource(R.mipmap.nstyle);
        }

        // The location layer keeps delivering fixes to onMyLocationChange, but its accuracy circle
        // is fully transparent with zero stroke and its icon is hidden. Only LocationMarker,
        // created on the first fix, is visible.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
        myLocationStyle.myLocationType(4);
        myLocationStyle.interval(1001);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setTrafficEnabled(true);
        // Any touch cancels a pending recentre (message 10) and marks the map as moved, so
        // location updates stop panning the camera. Lifting the finger schedules message 10 after
        // 5000 ms, which clears the flag. Example: a drag released at t=0 lets the camera follow
        // again from t=5 s, unless another touch restarts the wait.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                handler.removeMessages(10);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessageDelayed(10, 5000);
                } else {
                    isMapMoving = true;
                }
            }
        });
        // Only records whether the camera is in motion; the flag is set on every change and
        // cleared when the change finishes.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                isaming = true;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                isaming = false;
            }
        });
        // Called for each fix from the location layer. It creates the own marker on the first fix
        // and animates it on later ones, then moves the camera according to MapType and
        // isMapMoving.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                loc = new LatLng(location.getLatitude(), location.getLongitude());//获取位置信息
                // The shared location bean supplies bearing and speed. It can be null, so every
                // use is guarded.
                LocationBean bean = APP.GetLocation();
                // First fix: the marker is centred on the position so rotation turns it in place.
                // Its rotation is set only here, to the bearing in mode 0 and to 0 otherwise.
                if (LocationMarker == null) {
                    //定位点
                    LocationMarker = aMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)));
                    LocationMarker.setAnchor(0.5f, 0.5f);
                    LocationMarker.setPosition(loc);
                    LocationMarker.setZIndex(1);
                    if (MapType == 0) {
                        if (bean != null) {
                            LocationMarker.setRotateAngle(bean.getBearing());
                        }
                    } else {
                        LocationMarker.setRotateAngle(0);
                    }
                } else {
                    //判断模式
                    if (MapType == 0) {
                        //PlaneMode
                        if (smoothMarker == null) {
                            // Mode 0 slides the marker from its current position to the new fix
                            // along a two-point path through the reused MovingPointOverlay.
                            smoothMarker = new MovingPointOverlay(aMap, LocationMarker);
                        }
                        List<LatLng> list = new ArrayList<>();
                        list.add(smoothMarker.getPosition());
                        list.add(loc);
                        smoothMarker.setPoints(list);
                        smoothMarker.setTotalDuration(1);
                        smoothMarker.startSmoothMove();
                    } else {
                        // Other modes move the marker with a 1000 ms translate animation to the
                        // new fix.
                        TranslateAnimation animation = new TranslateAnimation(loc);
                        animation.setDuration(1000);
                        LocationMarker.setAnimation(animation);
                        LocationMarker.startAnimation();
                    }
                }
                //判断模式
                if (MapType == 1) {
                    if (bean != null) {
                        if (bean.getSpeed() > 1) {
                            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(loc, aMap.getCameraPosition().zoom, 0, bean.getBearing())), 1000, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                } else {
                    // In the other modes the camera only pans to the fix, and not while the user
                    // is moving the map.
                    if (!isMapMoving) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLng(loc));

                    }
                }
                // The first fix jumps straight to zoom 16 with moveCamera. This comes after the
                // pan request above, so the initial view ends on the driver at that zoom.
                if (!FirstLoc) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));// 默认第一次定位时，缩放到16级
                    FirstLoc = true;
                }
            }
        });
        // Starts the handler loops. Message 0 fixes the padding after 50 ms, 11 begins the service
        // watchdog after 10 s, and 13 begins the heartbeat check after 5 s. Message 9, the
        // online-time tick, is sent at the end of onCreate.
        handler.sendEmptyMessageDelayed(0, 50);
        handler.sendEmptyMessageDelayed(11, 10000);
        handler.sendEmptyMessageDelayed(13, 5000);
        //ServiceID
        serial = getIntent().getStringExtra("serial");
        // Marks the driver as taking orders in the shared state. The stop button, the ban and stop
        // broadcasts and the low-balance path set it back to false.
        APP.SetStartOrder(true);
        // An out-of-region driver gets the return panel, list refresh and taxi polling straight
        // away.
        if (APP.isDriverRegion()) {
            SetRegionInfo();
        }
        // With no return orders, a pending order held in APP is reopened in OrderDetail with mode
        // 1 and an alert sound; without one, order display is enabled. With return orders, an
        // in-region driver gets the return panel here (out-of-region drivers already got it
        // above), and an out-of-region driver has order display enabled.
        if (APP.GetReturnOrderListCount() == 0) {
            if (APP.getOrderBean() != null) {
                Intent intent = new Intent(this,OrderDetail.class);
                intent.putExtra("mode",1);
                intent.putExtra("Bean",APP.getOrderBean());
                startActivity(intent);
                MediaPlayerUtil.PlayAudio(this, R.raw.alert);
            } else {
                APP.SetShowOrder(true);
            }
        } else {
            //显示回程单界面
            if (!APP.isDriverRegion()) {
                SetRegionInfo();
            } else {
                APP.SetShowOrder(true);
            }
        }
        // Only on a fresh start. A recreation from saved state skips this, so the start-work
        // notification and sound are not repeated.
        if (savedInstanceState == null) {
            UnionNotification.buildNotification(WorkingActivity.this, "您已出车，正在为您接收订单", 1, true);
            MediaPlayerUtil.PlayAudio(this, R.raw.sound_startwork);
        }

        // Actions handled by discoveryReceiver: reject reason, leaving and returning to region,
        // passenger cancel, driver ban, service stop and day change.
        IntentFilter filter = new IntentFilter();//创建广播
        //拒单结果广播
        filter.addAction("com.union.ExitOrder");
        //外地司机回程广播
        filter.addAction("com.union.DriveroutRegion");
        //回程结束广播
        filter.addAction("com.union.DriverbackRegion");
        //乘客取消推送广播
        filter.addAction("com.Dalrevex.PassengerCancelOrder");
        //司机禁用广播
        filter.addAction("com.Dalrevex.BanDriver");
        filter.addAction("com.Dalrevex.StopService");
        //更新日接单
        filter.addAction("com.Dalrevex.DayChanged");
        // Not exported, so only broadcasts from within the app reach the receiver. It stays
        // registered until onDestroy.
        registerReceiver(discoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Starts the online-time tick, which repeats every 60 s through message 9.
        handler.sendEmptyMessage(9);
    }

    /**
     * Receives responses for requests started with this as callback, such as the balance and
     * heat-map requests. It runs on an OkHttp thread, so the body is read here and passed with the
     * request tag to message 201, which dispatches on that tag on the main thread. Unsuccessful
     * responses are closed and dropped.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 201;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // body().string() reads the whole body and closes it, so the body can be consumed only
            // once.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
        }
    }

    //设置时间样式
    private void SetOnLineTime() {
        // Total seconds are the stored OnLineTime plus the inherited OnLine counter. The text from
        // GetOnLineTime is shown with everything from its first '.' to the end at 60% size.
        int TotalSecond = Local.GetInt("OnLineTime") + OnLine;
        String TxtString = GetOnLineTime(TotalSecond);
        SpannableStringBuilder builder = new SpannableStringBuilder(TxtString);
        //Span the String
        RelativeSizeSpan SpanB = new RelativeSizeSpan(0.6f);
        int start = TxtString.indexOf(".");
        int End = TxtString.length();
        builder.setSpan(SpanB, start, End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Working_OnLineTime.setText(builder);
    }

    /**
     * 广播监听者
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The reason extra of a rejected order is shown as a toast.
            if (action.equals("com.union.ExitOrder")) {
                //显示拒单文本
                String ServiceID = intent.getStringExtra("reason");
                ShowToast(ServiceID);
            } else if (action.equals("com.union.DriveroutRegion")) {
                //外地车状态进入回程单界面
                if (intent.getStringExtra("list").length() > 0) {
                    DriverReturnListBean ReturnList = gson.fromJson(intent.getStringExtra("list"), DriverReturnListBean.class);
                    if (ReturnList.list != null) {
                        if (ReturnList.list.size() > 0) {
                            APP.setDriverReturnList(ReturnList.list);
                        }
                    }
                }
                APP.setDriverRegion(true);
                Working_out.setVisibility(View.VISIBLE);
                Working_in.setVisibility(View.GONE);
                Working_Return_Order_Count.setText(APP.GetReturnOrderListCount() + "");
                SetRegionInfo();
            } else if (action.equals("com.union.DriverbackRegion")) {
                //重置回程单状态
                if (APP.GetReturnOrderListCount() == 0) {
                    Working_out.setVisibility(View.GONE);
                    Working_in.setVisibility(View.VISIBLE);
                    handler.removeMessages(6);
                }
                handler.removeMessages(8);
                //reset queue info
                Working_queue_size.setText("0");
                Working_queue_index.setText("0");
                Working_Return_Order_Count.setText(APP.GetReturnOrderListCount() + "");
                APP.setDriverRegion(false);
                APP.setReturntype(0);
            } else if ("com.Dalrevex.PassengerCancelOrder".equals(action)) {
                // Matches return orders by serial against the cancelled one. Only the first match
                // is marked with event 9 and removed from the list. The dialog names the passenger
                // by the last four characters of the stored phone, so a phone ending in 1234 shows
                // 1234. Type 1 and the other types differ only in the wording.
                PassengerCancelOrderBean bean = gson.fromJson(intent.getStringExtra("info"), PassengerCancelOrderBean.class);
                List<OrderBean> list = APP.GetReturnOrderList().stream().filter(x -> x.serial.equals(bean.serial)).collect(Collectors.toList());
                if (list.size() != 0) {
                    OrderBean orderBean = list.get(0);
                    orderBean.event = 9;
                    //从回程单列表移除
                    APP.RemoveOrder(orderBean);
                    String Txt = "";
                    if (bean.type == 1) {
                        Txt = "非常抱歉，尾号" + orderBean.phone.substring(orderBean.phone.length() - 4) + "的乘客取消了行程，本次取消对您无影响。";
                    } else {
                        Txt = "非常抱歉，尾号" + orderBean.phone.substring(orderBean.phone.length() - 4) + "的乘客已超时取消了当前的行程，此次取消属于乘客无故爽约，对您无任何影响。";
                    }
                    APP.TTSPlay("乘客已取消订单。");
                    Show1BtnDialog(Txt, "我知道了", new BaseActivity.OnButtonClickListener() {
                        @Override
                        public void onOKClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
            } else if ("com.Dalrevex.BanDriver".equals(action) || "com.Dalrevex.StopService".equals(action)) {
                //禁用司机
                APP.SetStartOrder(false);
                APP.SetShowOrder(false);
                if (APP.getOrderBean() == null) {
                    finish();
                } else {
                    MustExit = true;
                }
            } else if ("com.Dalrevex.DayChanged".equals(action)) {
                // Refreshes the daily order count and the online-time text when the day rolls
                // over.
                Main_DayOrder.setText(Local.GetInt("DayRobed") + "");
                SetOnLineTime();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Teardown order: receiver first so no broadcast touches views, then the marker slide, the
        // map, and finally every queued message.
        super.onDestroy();
        unregisterReceiver(discoveryReceiver);
        if (smoothMarker != null) {
            smoothMarker.stopMove();
            smoothMarker = null;
        }
        Working_Map.onDestroy();
        // Removes every pending message, including the self-rescheduling codes 6, 8, 9, 11, 12 and
        // 13, so none runs after the views and map are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        // Runs on each return to this screen. It closes the screen if a ban arrived during an
        // order, refreshes the day count and balance, restarts the return-list refresh through
        // message 6, and picks the state label.
        super.onResume();
        if (MustExit) {
            APP.SetStartOrder(false);
            APP.SetShowOrder(false);
            finish();
        }
        //Set Day Info
        Main_DayOrder.setText(Local.GetInt("DayRobed") + "");
        //GetBalance、Gift
        HttpFactory.GetDriverBalance(StateBean.licenseid, this);
        handler.sendEmptyMessage(6);
        Working_Map.onResume();
        // When accepted return orders reach returnrobcount, message 4 hides the spinner with the
        // full label. For example, a limit of 2 with 2 accepted reaches it. Otherwise, with an
        // empty return list, message 5 clears the panel and taxi markers for an in-region driver,
        // while message 14 only restores the listening label out of region.
        if (APP.GetReturnOrderCount() >= Config_2.returnrobcount) {
            handler.sendEmptyMessageDelayed(4, 1000);
        } else if (APP.GetReturnOrderListCount() == 0) {
            if (!APP.isDriverRegion()) {
                //InitPage
                handler.sendEmptyMessageDelayed(5, 1000);
            } else {
                handler.sendEmptyMessageDelayed(14, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the MapView pauses together with the activity.
        Working_Map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the bundle that onCreate later receives.
        Working_Map.onSaveInstanceState(outState);
    }

    /**
     * Single dispatcher for UI work keyed by msg.what. Codes 6, 8, 9, 11, 12 and 13 reschedule
     * themselves, so callers remove a pending code before sending it again wherever a second
     * parallel loop must be avoided.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Example: with a background top padding of 100 px and a 60 px status bar,
                // PaddingTop becomes 40. The content first gets 60 px so it clears the bar, then
                // message 1 sets it to 40 once the navigation-bar listener fires.
                Main_BG = (RelativeLayout) findViewById(R.id.Main_BG);
                Main_Content = (RelativeLayout) findViewById(R.id.Main_Content);
                PaddingTop = Main_BG.getPaddingTop() - getStatusBarHeight();
                Main_BG.setPadding(Main_BG.getPaddingLeft(), PaddingTop, Main_BG.getPaddingRight(), Main_BG.getPaddingBottom());
                Main_Content.setPadding(Main_Content.getPaddingLeft(), getStatusBarHeight(), Main_Content.getPaddingRight(), Main_Content.getPaddingBottom());
                ScreenUtils.isNavigationBarChanged(WorkingActivity.this, new ScreenUtils.OnNavigationStateListener() {
                    @Override
                    public void onNavigationState(Boolean isShowing, int NavigationBarHeight) {
                        handler.sendEmptyMessage(1);
                    }

                });
            } else if (msg.what == 1) {
                // Sent by the navigation-bar listener; it reapplies PaddingTop to the content's
                // top padding.
                Main_Content.setPadding(Main_Content.getPaddingLeft(), PaddingTop, Main_Content.getPaddingRight(), Main_Content.getPaddingBottom());
            } else if (msg.what == 2) {
                // Lets OkHttp threads show a toast by posting the text as msg.obj.
                ShowToast((String) msg.obj);
            } else if (msg.what == 3) {
                Log.e("PushCheck", (String) msg.obj);
            } else if (msg.what == 4) {
                //返程单已经接满
                Working_Spin.setVisibility(View.INVISIBLE);
                WorkSpinVisible = View.INVISIBLE;
                Working_State.setText("返程单已接满");
                WorkState = "返程单已接满";
            } else if (msg.what == 5) {
                //回程单为空，恢复听单状态
                Working_out.setVisibility(View.GONE);
                Working_in.setVisibility(View.VISIBLE);
                Working_Spin.setVisibility(View.VISIBLE);
                WorkSpinVisible = View.VISIBLE;
                Working_State.setText("听单中");
                WorkState = "听单中";
                for (MarkerBean markerBean : MarkerList) {
                    markerBean.marker.remove();
                }
                MarkerList.clear();
            } else if (msg.what == 6) {
                //司机在外地回程单状态，去请求回程单列表
                if (APP.isDriverRegion()) {
                    HttpFactory.GetReturnList(APP.getNowLocation(), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String Result = response.body().string();
                                DriverReturnListBean result = gson.fromJson(Result, DriverReturnListBean.class);
                                if (result.result) {
                                    APP.setDriverReturnList(result.list);
                                    handler.sendEmptyMessage(7);
                                }
                            } else {
                                response.close();
                            }
                        }
                    });
                    // Removing first keeps a single 60 s loop even though message 6 is also sent
                    // from onResume and SetRegionInfo.
                    handler.removeMessages(6);
                    // 每分钟刷新一次
                    handler.sendEmptyMessageDelayed(6, 60000);
                } else {
                    Working_Return_Order_Count.setText(APP.GetReturnOrderListCount() + "");
                }
            } else if (msg.what == 7) {
                List<DriverReturnListBean.DriverReturn> List = APP.getDriverReturnList();
                // Index ends at the driver's one-based position when its license ID is found, and
                // Period and FirstPeriod are taken from that entry. If it is not found, Index ends
                // equal to the list size and the earlier times stay. Example: the own entry third
                // of five gives 3 and size 5; an empty list gives 0.
                Index = 0;
                if (List != null) {
                    for (int i = 0; i < List.size(); i++) {
                        Index = i + 1;
                        if (List.get(i).id.equals(StateBean.licenseid)) {
                            Period = List.get(i).period;
                            FirstPeriod = List.get(i).firstperiod;
                            break;
                        }
                    }
                    Working_queue_size.setText(List.size() + "");
                } else {
                    // A null list shows position 1 and size 1.
                    Index = 1;
                    Working_queue_size.setText(Index + "");
                }
                //判断时间
                long robperiod = 0;
                long maxperiod = 0;
                // Inside the configured window from returntime1s to returntime1e the first pair of
                // periods applies; outside it, the default pair applies.
                if (DriverAPP.isTimeInRange(Config_2.returntime1s, 0, Config_2.returntime1e, 0)) {
                    maxperiod = Config_2.returnmaxperiod1;
                    robperiod = Config_2.returnrobperiod1;
                } else {
                    maxperiod = Config_2.returnmaxperiod;
                    robperiod = Config_2.returnrobperiod;
                }
                // Remaining minutes of the queue period, truncated and floored at 0. Example:
                // Period ten minutes ago with maxperiod 1,800,000 gives (1,800,000 - 600,000) /
                // 1000 / 60 = 20; 19.9 minutes would show 19.
                long TotalMin = (Period + maxperiod - System.currentTimeMillis()) / 1000 / 60;
                if (TotalMin <= 0) {
                    TotalMin = 0;
                }
                Working_queue_index.setText(Index + "/" + TotalMin);
                // With no return orders, the count is shown alone and the first-order countdown is
                // stored as 1. Otherwise the countdown from FirstPeriod plus robperiod is floored
                // at 0 and shown after the count; for example, 2 orders with 7 minutes left
                // display 2/7.
                if (APP.GetReturnOrderListCount() == 0) {
                    Working_Return_Order_Count.setText(APP.GetReturnOrderListCount() + "");
                    APP.SetReturnFirstOrderOff(1);
                } else {
                    //计算首单剩余分钟
                    long TotalFirst = (FirstPeriod + robperiod - System.currentTimeMillis()) / 1000 / 60;
                    if (TotalFirst < 0) {
                        TotalFirst = 0;
                    }
                    APP.SetReturnFirstOrderOff(TotalFirst);
                    Working_Return_Order_Count.setText(APP.GetReturnOrderListCount() + "/" + TotalFirst);
                }
                //加载结束
                Working_out.setVisibility(View.VISIBLE);
                Working_in.setVisibility(View.GONE);

            } else if (msg.what == 8) {
                // Waits for a first own fix, checking every second before anything else.
                if (loc == null) {
                    handler.sendEmptyMessageDelayed(8, 1000);
                    return;
                }
                //是否是外地车
                if (APP.isDriverRegion()) {
                    // Polls only while out of region and with EnableOutRegionTaxis set to 1.
                    // Otherwise the loop ends until SetRegionInfo sends message 8 again. The raw
                    // response text goes to message 200.
                    if (Config_2.EnableOutRegionTaxis == 1) {
                        HttpFactory.getOutRegionTaxis(APP.GetLocation().getAdcode(), new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    Message message = handler.obtainMessage();
                                    message.what = 200;
                                    message.obj = response.body().string();
                                    handler.sendMessage(message);
                                } else {
                                    response.close();
                                }
                            }
                        });
                        // Polls every 10 s. The 10000 ms marker animation in message 200 matches
                        // this period.
                        handler.sendEmptyMessageDelayed(8, 10000);
                    }
                }
            } else if (msg.what == 9) {
                SetOnLineTime();
                // Redraws the online time every 60 s.
                handler.sendEmptyMessageDelayed(9, 60000);
            } else if (msg.what == 10) {
                // Fires 5 s after the finger lifts. It recentres only out of region with a known
                // position, and always lets location updates move the camera again.
                if (APP.isDriverRegion() && loc != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(loc));
                }
                isMapMoving = false;
            } else if (msg.what == 11) {
                // Watchdog every 2 s: restarts MainService as a foreground service when no running
                // service has its class name.
                if (!isServiceRunning("com.Dalrevex.Driver.Service.MainService")) {
                    startForegroundService(new Intent(WorkingActivity.this, MainService.class));
                }
                handler.sendEmptyMessageDelayed(11, 2000);
            } else if (msg.what == 12) {
                // Keeps the loading dialog until a location younger than 600000 ms (10 minutes) is
                // known, checking every second. Example: a fix 3 minutes old hides it at once; one
                // 12 minutes old keeps it waiting.
                if (APP.GetLocation() != null) {
                    if (System.currentTimeMillis() - APP.GetLocation().getTime() < 600000) {
                        hideLoading();
                    } else {
                        handler.sendEmptyMessageDelayed(12, 1000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(12, 1000);
                }
            } else if (msg.what == 13) {
                //判断上次连接时间,一分钟未刷新状态显示网络连接异常
                long bettween = System.currentTimeMillis() - APP.getHeartBeatTime();
                if (bettween > 60000) {
                    Working_Spin.setVisibility(View.INVISIBLE);
                    Working_State.setText("网络异常");
                } else if (bettween > 30000) {
                    //重连推送通道
                    MainService.getInstance().ReConnectUPush();
                } else {
                    Working_Spin.setVisibility(WorkSpinVisible);
                    Working_State.setText(WorkState);
                }
                handler.sendEmptyMessageDelayed(13, 10000);
            } else if (msg.what == 14) {
                // Restores the listening state for an out-of-region driver whose return list is
                // empty.
                Working_Spin.setVisibility(View.VISIBLE);
                WorkSpinVisible = View.VISIBLE;
                Working_State.setText("听单中");
                WorkState = "听单中";
            } else if (msg.what == 200) {
                try {
                    // Reconciles the taxi markers with the latest list in two passes. First,
                    // markers whose driver phone is missing from the list are removed. Then each
                    // listed driver's marker is moved and restyled, or created when none exists.
                    // Any parse or view error abandons the rest of the update silently.
                    ListBean = gson.fromJson((String) msg.obj, NearByDriverListBean.class);
                    if (ListBean.list != null) {
                        //移除司机列表
                        List<MarkerBean> removal = new ArrayList<>();
                        //遍历找到不存在的给它移除
                        for (MarkerBean markerBean : MarkerList) {
                            boolean isfounded = false;
                            for (NearByDriverListBean.NearByDriverBean driverBean : ListBean.list) {
                                if (driverBean.phone.equals(markerBean.bean.phone)) {
                                    //找到
                                    isfounded = true;
                                    break;
                                }
                            }
                            if (isfounded == false) {//没找到添加到移除
                                markerBean.marker.remove();
                                removal.add(markerBean);
                            }
                        }
                        MarkerList.removeAll(removal);
                        //遍历列表，找到了更改，找不到新增
                        for (NearByDriverListBean.NearByDriverBean driverBean : ListBean.list) {
                            MarkerBean FindMarker = null;
                            List<MarkerBean> Deleter = new ArrayList<>();
                            //彻底清除重复的
                            for (MarkerBean markerBean : MarkerList) {
                                if (driverBean.phone.equals((String) markerBean.marker.getObject())) {
                                    if (FindMarker == null) {
                                        FindMarker = markerBean;
                                    } else {
                                        //移除
                                        markerBean.marker.remove();
                                        Deleter.add(markerBean);
                                    }
                                }
                            }
                            //统一移除
                            MarkerList.removeAll(Deleter);
                            //级别判断，已存在
                            if (FindMarker != null) {
                                //移动到新位置
                                String[] LocalLocation = driverBean.loc.split(",");
                                LatLng Driver_loc = new LatLng(Double.parseDouble(LocalLocation[0]), Double.parseDouble(LocalLocation[1]));
                                LatLng NowLoc = FindMarker.marker.getPosition();
                                if (NowLoc.latitude != Driver_loc.latitude || NowLoc.longitude != Driver_loc.longitude) {
                                    TranslateAnimation animation = new TranslateAnimation(Driver_loc);
                                    animation.setDuration(10000);
                                    FindMarker.marker.setAnimation(animation);
                                    FindMarker.marker.startAnimation();
                                }
                                // The icon is rebuilt only when workstate or robstate differ,
                                // compared with equals. When neither changes, the stored bean
                                // keeps the older data, including its lastperiod.
                                boolean needReMake = false;
                                if (!FindMarker.bean.workstate.equals(driverBean.workstate))
                                    needReMake = true;
                                if (!FindMarker.bean.robstate.equals(driverBean.robstate))
                                    needReMake = true;
                                //Replace Head State
                                if (needReMake) {
                                    try {
                                        LayoutInflater inflater = getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.item_marker_view, null);
                                        ImageView Marker_img = (ImageView) layout.findViewById(R.id.marker_img);
                                        ImageView marker_imgbg = (ImageView) layout.findViewById(R.id.marker_imgbg);
                                        TextView Marker_Txt = (TextView) layout.findViewById(R.id.Marker_Txt);
                                        MarkerBean foundMarker = FindMarker;
                                        // Two chained image loads fill item_marker_view: the
                                        // background chosen by robstate (0 plain, otherwise the
                                        // rob variant), then the head image at 100x100. Only after
                                        // both finish is the view rendered into the marker icon
                                        // and the new bean stored.
                                        Glide.with(WorkingActivity.this).load(driverBean.robstate == 0 ? R.mipmap.marker_bg : R.mipmap.marker_rob_bg
                                        ).into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                                marker_imgbg.setImageDrawable(drawable);
                                                Glide.with(WorkingActivity.this).load(R.mipmap.marker_head).override(100, 100).into(new SimpleTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                                        Marker_img.setImageDrawable(drawable);
                                                        // Alpha rule: workstate 0 dims to 0.5, and so does a
                                                        // lastperiod more than 300000 ms (5 minutes) old.
                                                        // Example: last report 6 minutes ago gives 0.5, and
                                                        // 2 minutes ago gives 1.
                                                        if (driverBean.workstate == 0) {
                                                            Marker_img.setAlpha(0.5f);
                                                        } else {
                                                            //300秒超时
                                                            if (System.currentTimeMillis() - driverBean.lastperiod > 300000) {
                                                                Marker_img.setAlpha(0.5f);
                                                            } else {
                                                                Marker_img.setAlpha(1f);
                                                            }
                                                        }
                                                        // The label shows the vehicle number without its
                                                        // first two characters.
                                                        Marker_Txt.setText(driverBean.vehicleno.substring(2));
                                                        foundMarker.marker.setIcon(BitmapDescriptorFactory.fromView(layout));
                                                        foundMarker.bean = driverBean;
                                                    }
                                                });
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                //不存在
                                try {
                                    // A new driver's marker is added only inside the second image
                                    // callback, so it appears after both loads and joins
                                    // MarkerList at that point.
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.item_marker_view, null);
                                    ImageView Marker_img = (ImageView) layout.findViewById(R.id.marker_img);
                                    ImageView marker_imgbg = (ImageView) layout.findViewById(R.id.marker_imgbg);
                                    TextView Marker_Txt = (TextView) layout.findViewById(R.id.Marker_Txt);
                                    Glide.with(WorkingActivity.this).load(driverBean.robstate == 0 ? R.mipmap.marker_bg : R.mipmap.marker_rob_bg)
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                                    marker_imgbg.setImageDrawable(drawable);
                                                    Glide.with(WorkingActivity.this).load(R.mipmap.marker_head).override(100, 100).into(new SimpleTarget<Drawable>() {
                                                        @Override
                                                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                                            Marker_img.setImageDrawable(drawable);
                                                            //判断工作状态
                                                            if (driverBean.workstate == 0) {
                                                                Marker_img.setAlpha(0.5f);
                                                            } else {
                                                                if (System.currentTimeMillis() - driverBean.lastperiod > 300000) {
                                                                    Marker_img.setAlpha(0.5f);
                                                                } else {
                                                                    Marker_img.setAlpha(1f);
                                                                }

                                                            }
                                                            Marker_img.setImageDrawable(drawable);
                                                            Marker_Txt.setText(driverBean.vehicleno.substring(2));
                                                            MarkerBean markerBean = new MarkerBean();
                                                            Marker marker = aMap.addMarker(new MarkerOptions()
                                                                    .icon(BitmapDescriptorFactory.fromView(layout))
                                                            );
                                                            //setObject 添加司机手机号
                                                            marker.setObject(driverBean.phone);
                                                            String[] LocalLocation = driverBean.loc.split(",");
                                                            LatLng loc = new LatLng(Double.parseDouble(LocalLocation[0]), Double.parseDouble(LocalLocation[1]));
                                                            marker.setPosition(loc);
                                                            // A z-index of -1 keeps taxi markers below the own
                                                            // marker at 1.
                                                            marker.setZIndex(-1);
                                                            markerBean.marker = marker;
                                                            markerBean.bean = driverBean;
                                                            MarkerList.add(markerBean);
                                                        }
                                                    });
                                                }
                                            });
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                }

            } else if (msg.what == 201) {
                // Dispatches responses routed through onResponse by their request tag. Tags other
                // than the balance and heat-map paths are ignored.
                Bundle data = msg.getData();
                String method = data.getString("method");
                String content = data.getString("content");
                if ("d/getdriverbalance".equals(method)) {
                    DriverBalanceBean balanceBean = gson.fromJson(content, DriverBalanceBean.class);
                    if (balanceBean.result) {
                        // Server amounts are divided by 100 to two decimals, rounding half up.
                        // Example: balance 12345 and gift 500 give 123.45 + 5.00 = 128.45, which
                        // is compared with MinBalance.
                        BigDecimal BalanceNumber = new BigDecimal(balanceBean.balance);
                        BigDecimal Price = new BigDecimal(100);
                        BigDecimal TotalGift = new BigDecimal(balanceBean.gift);
                        BalanceNumber = BalanceNumber.divide(Price, 2, BigDecimal.ROUND_HALF_UP);
                        TotalGift = TotalGift.divide(Price, 2, BigDecimal.ROUND_HALF_UP);
                        if (BalanceNumber.add(TotalGift).doubleValue() < Config_2.MinBalance) {
                            // Below the minimum, a driver with payuser 1 is stopped: order flags
                            // are cleared, a stop-work request is sent, and the screen closes.
                            // Other drivers just see the low total.
                            if (StateBean.payuser == 1) {
                                //余额不足，直接收车并退出
                                ShowToast("当前余额不足，已强制收车");
                                APP.SetStartOrder(false);
                                APP.SetShowOrder(false);
                                //收车
                                HttpFactory.StopWork(APP.GetDriverState().licenseid, WorkingActivity.this);
                                MediaPlayerUtil.PlayAudio(WorkingActivity.this, R.raw.sound_stopwork);
                                finish();//退出
                                return;
                            } else {
                                // Both parts have scale 2, so the sum's text always has a decimal
                                // point. In 128.45, the span from index 3 to 6 shrinks ".45" to
                                // 60%.
                                String Txt = BalanceNumber.add(TotalGift).toString();
                                SpannableStringBuilder builder = new SpannableStringBuilder(Txt);
                                //Span the String
                                RelativeSizeSpan SpanB = new RelativeSizeSpan(0.6f);
                                int start = Txt.indexOf(".");
                                int End = Txt.length();
                                builder.setSpan(SpanB, start, End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Main_Balance.setText(builder);
                            }
                        } else {
                            String Txt = BalanceNumber.add(TotalGift).toString();
                            SpannableStringBuilder builder = new SpannableStringBuilder(Txt);
                            //Span the String
                            RelativeSizeSpan SpanB = new RelativeSizeSpan(0.6f);
                            int start = Txt.indexOf(".");
                            int End = Txt.length();
                            builder.setSpan(SpanB, start, End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Main_Balance.setText(builder);
                        }
                    } else {
                        ShowToast("网络连接失败！");
                    }
                }else if("d/getheatmapdata".equals(method)){
                    // Each item's l field is "latitude,longitude". The points feed a heat-map tile
                    // provider added as an overlay.
                    HeatMapBean mapBean=gson.fromJson(content,HeatMapBean.class);
                    if(mapBean.result){
                        // 构建热力图 HeatmapTileProvider
                        List<LatLng> latLngs=new ArrayList<>();
                        for(HeatMapBean.HeatMapItem item:mapBean.data){
                            String []Location=item.l.split(",");
                            latLngs.add(new LatLng(Double.parseDouble(Location[0]),Double.parseDouble(Location[1])));
                        }

                        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
// 设置热力图绘制的数据
                        builder.data(latLngs);
// 构造热力图对象
                        HeatmapTileProvider heatmapTileProvider = builder.build();
// 初始化 TileOverlayOptions
                        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                        tileOverlayOptions.tileProvider(heatmapTileProvider);
// 向地图上添加 TileOverlayOptions 类对象
                        Tile= aMap.addTileOverlay(tileOverlayOptions);
                    }
                }
            }
        }
    }

    //初始化回程单信息
    public void SetRegionInfo() {
        if (APP.getReturntype() == 2) {
            int Color = getResources().getColor(R.color.limegreen);
            Working_Return_Order_Count.setTextColor(Color);
            Working_queue_size.setTextColor(Color);
            Working_queue_index.setTextColor(Color);
            Working_Return_Order_Title.setText("出城单");
        } else {
            int Color = getResources().getColor(R.color.red);
            Working_Return_Order_Count.setTextColor(Color);
            Working_queue_size.setTextColor(Color);
            Working_queue_index.setTextColor(Color);
            Working_Return_Order_Title.setText("回程单");
        }
        //加载结束
        Working_out.setVisibility(View.VISIBLE);
        Working_in.setVisibility(View.GONE);
        //刷新一次
        handler.removeMessages(6);
        handler.sendEmptyMessage(6);
        handler.removeMessages(8);
        if (Config_2.EnableOutRegionTaxis == 1) {
            handler.sendEmptyMessage(8);
        }
    }

    @Override
    public boolean isServiceRunning(String ServiceName) {
        // Scans the running services for an exact class-name match and returns false when none
        // matches.
        ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }

    //获取状态栏高度
    @Override
    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimension and returns 0 when the resource is
        // absent.
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int Statusheight = 0;
        if (resourceId > 0) {
            Statusheight = resources.getDimensionPixelSize(resourceId);
        }
        return Statusheight;
    }

    @Override
    public void onClick(View view) {
        //防止多次点击
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.Working_Stop) {
            // Going off duty: clears the order flags, cancels order notifications, posts a resting
            // notification, sends the stop-work request, plays a sound, and returns result 10002
            // to the caller before closing.
            APP.SetStartOrder(false);
            APP.SetShowOrder(false);
            //关闭通知栏标题
            OrderFallbackManager.CancelAllNOtification(this);
            //关闭通知，连接通知
            UnionNotification.buildNotification(WorkingActivity.this, "您已休息，点击出车按钮开始听单", 1, true);
            //收车
            HttpFactory.StopWork(APP.GetDriverState().licenseid, this);
            MediaPlayerUtil.PlayAudio(this, R.raw.sound_stopwork);
            setResult(10002, new Intent());
            XLog.tag("WorkingActivity").d("休息");
            finish();
        } else if (id == R.id.Working_backtoloc) {
            //移动到定位点
            Location location = aMap.getMyLocation();
            if (location != null) {
                LatLng NowLoc = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(NowLoc, 15, 0, 0)));
                if (APP.GetGPSEnable()) {
                    showLoading("正在初始化订单服务");
                    //关闭推送服务
                    Intent intent = new Intent(getApplicationContext(), MainService.class);
                    stopService(intent);
                    startForegroundService(intent);
                    //开启推送
                    if (APP.GetDriverState() == null) {
                        ShowToast("网络连接失败，请稍后再试！");
                    } else {
                        hideLoading();
                        showLoading("正等待定位...");
                        handler.sendEmptyMessage(12);
                    }
                } else {
                    ShowToast("定位开关未打开，无法出车！");
                }
            }
        } else if (id == R.id.Working_GetOrder) {
            // Runs only when the order switch is on. Missed orders open in OrderView from the
            // OkHttp thread with NEW_TASK; an empty list posts message 2 so the toast appears on
            // the main thread.
            if (APP.GetOrderSwitch()) {
                HttpFactory.GetMissedOrder(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            MissedOrderBean missedOrderBean = gson.fromJson(result, MissedOrderBean.class);

                            if (missedOrderBean.order.size() > 0) {
                                //显示错过订单列表
                                Intent intent = new Intent();
                                intent.setClass(WorkingActivity.this, OrderView.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("Type", "AddOrderList");
                                intent.putExtra("OrderList", (Serializable) missedOrderBean.order);
                                startActivity(intent);
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = "当前没有未接订单！";
                                handler.sendMessage(message);
                            }
                        } else {
                            response.close();
                        }
                    }
                });
            } else {
                ShowToast("当前状态不能听单！");
            }
        } else if (id == R.id.Working_Spin) {
        } else if (id == R.id.Working_Return_Order) {
            //判断有无订单，跳转列表
            if (APP.GetReturnOrderListCount() > 0) {
                startActivity(new Intent(WorkingActivity.this, OrderReturnList.class));
            } else {
                ShowToast("当前暂无待出发订单！");
            }
        } else if (id == R.id.return_list) {

            // Opens the out-of-region return screen only while out of region.
            if(APP.isDriverRegion()) {
                startActivity(new Intent(this, DriverReturn.class));
            }else {
                ShowToast("当前非出城状态！");
            }
        } else if (id == R.id.layout_hours) {
            // Queue info opens only when returnon is 1.
            if(Config_2.returnon==1) {
                startActivity(new Intent(this, DriverQueueInfo.class));
            }
        } else if (id == R.id.layout_order) {
            // Toggles the heat map when enabled: with no overlay it requests data, which message
            // 201 draws; with one it removes the overlay.
            if (Config_2.EnableHeatMap == 1) {
                if (Tile == null) {
                    HttpFactory.GetHeatmapData(this);
                } else {
                    Tile.remove();
                    Tile = null;
                }
            }
        }else if(id == R.id.Working_FaceToFace){
            // Fetches the invite data, then builds the dialog on the UI thread. The msg field is
            // an image loaded with no memory or disk cache, so each opening fetches it fresh.
            HttpFactory.GetInviteQRCode(StateBean.licenseid, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    String result=response.body().string();
                    runOnUiThread(()->{
                        JSONObject json=JSONObject.parseObject(result);
                        //显示当面付界面
                        Dialog dialog=new Dialog(WorkingActivity.this);
                        dialog.setContentView(R.layout.dialog_facetoface);
                        ImageView iv_qr_code=(ImageView)dialog.findViewById(R.id.iv_qr_code);
                        ImageView iv_referral_qr=(ImageView)dialog.findViewById(R.id.iv_referral_qr);
                        LinearLayout layout_main_qr=(LinearLayout)dialog.findViewById(R.id.layout_main_qr);
                        CardView dialog_CV=(CardView)dialog.findViewById(R.id.dialog);
                        dialog_CV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        Glide.with(WorkingActivity.this).load(json.getString("msg")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                iv_referral_qr.setImageDrawable(drawable);
                            }
                        });
                        // The payment QR section appears only when EnableFTF is true and a 150x150
                        // code built from the d field was generated.
                        if(json.getBooleanValue("EnableFTF")) {
                            Bitmap b = generateQRCode("https://www.app.example/ftf?key=" + json.getString("d"), 150, 150);
                            if (b != null) {
                                iv_qr_code.setImageBitmap(b);
                                layout_main_qr.setVisibility(View.VISIBLE);
                            }
                        }
                        // A transparent window background with wrap-content size shows only the
                        // card; tapping the card or outside it dismisses the dialog.
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setAttributes(lp);
                        }
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                    });
                }
            });
        }
    }

    //拦截返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back-key event, so back never leaves this screen; the stop button is the
        // way out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //获取虚拟按键栏高度
    public int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // Looks up the platform navigation_bar_height dimension.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }
    /**
     * Renders content as a black-on-white QR bitmap of exactly width by height pixels, using UTF-8
     * and a one-module margin. It returns null on any encoding or bitmap failure, and the caller
     * checks for that.
     */
    public static Bitmap generateQRCode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1); // 边距

            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // Row-major fill. For width 150, module (x 10, y 2) lands at index 2 * 150 + 10 = 310;
            // set modules are opaque black, all others opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
