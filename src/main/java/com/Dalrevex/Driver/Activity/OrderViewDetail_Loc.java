/*
 * Shows the drivers competing for one order on an AMap map and in a list, with each driver's
 * distance to the passenger's start point. onCreate sets up the map and window, reads the order
 * serial and time from the intent and sends the order-info request with this activity as the
 * OkHttp callback. onResponse passes the body to the main-thread handler, which parses it, fills
 * the list and draws the overlays: passenger marker, driver markers, connecting lines and distance
 * labels. StartDistanceQuery draws the same overlays from DriverLocations and asks AMap's
 * DistanceSearch for distances, which onDistanceSearched writes back into the labels, the drivers
 * and the adapter.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrderViewDetailAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderRobInfoBean;
import com.Dalrevex.Driver.Bean.PrepareRobBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.amap.api.services.route.DistanceSearch.DistanceQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Map screen for one order's driver list; it is its own DistanceSearch listener and overrides the
 * OkHttp callback methods, so network replies and distance results both come back here.
 */
public class OrderViewDetail_Loc extends BaseActivity implements DistanceSearch.OnDistanceSearchListener {
    public DriverAPP app;

    /**
     * Handler() with no looper binds to the thread that builds the activity, which is the main
     * thread, so handleMessage can safely touch views and the map.
     */
    public OrderViewDetail_Loc.MyHandler handler = new OrderViewDetail_Loc.MyHandler();

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only what == 200 is handled; onResponse sends no other code.
            switch (msg.what) {
                case 200:
                    Bundle bundle = msg.getData();
                    String method = bundle.getString("method");
                    String content = bundle.getString("content");

                    // The method string is the request tag that onResponse copied, so only the
                    // order-info reply reaches this branch.
                    if ("order/getorderrobinfov2".equals(method))
                    {
                        PrepareRobBean bean = gson.fromJson(content, PrepareRobBean.class);
                        prepareRobBean = bean;
                        // The adapter is rebuilt on every reply, with the intent's Time, the
                        // system jifen setting, the driver list and the licence id of the driver
                        // the order went to.
                        orderViewDetailAdapter = new OrderViewDetailAdapter(OrderViewDetail_Loc.this, Time, false, app.GetSystemConfig().jifen, bean.roblist
                                , bean.licenseid, new OrderViewDetailAdapter.OnItemClickListener() {
                            @Override
                            public void OnCallClick(int Index) {
                                // HideVehicleNo == 2 turns off calling a driver from the list.
                                if (app.GetSystemConfig().HideVehicleNo == 2)
                                    return;

                                // Rob is stored before dialling because makeCall reads Rob.phone,
                                // and the distance loop uses Rob to pick RobDistance.
                                Rob = bean.roblist.get(Index);

                                // DialType 1 only opens the dialer with the number filled in,
                                // which needs no permission; any other value places the call
                                // through makeCall, which needs CALL_PHONE.
                                if (app.GetLocalSetting().GetInt("DialType") == 1) {
                                    //打开拨号界面
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + Rob.phone));
                                    startActivity(intent);
                                } else {
                                    makeCall();
                                }


                            }


                            @Override
                            public void OnComplainClick(int Index) {

                            }
                        });
                        OrderViewDetail_List.setAdapter(orderViewDetailAdapter);

                        // The bounds collect the passenger and every driver, so the camera fit
                        // below shows them all.
                        LatLngBounds.Builder builder = LatLngBounds.builder();

                        PassengerLoc = bean.sloc;
                        PassengerLongitude = bean.slng;
                        PassengerLatitude = bean.slat;
                        PassengerLocation = new LatLng(PassengerLatitude, PassengerLongitude);
                        builder.include(PassengerLocation);
                        // Old overlays are removed before redrawing, so a repeated reply does not
                        // stack passenger markers, lines or labels.
                        if (PassengerMarker != null)
                            PassengerMarker.remove();

                        for (Polyline line : Lines) {
                            line.remove();
                        }

                        Lines.clear();

                        for (Text text : mDistanceText) {
                            text.remove();
                        }

                        mDistanceText.clear();

                        PassengerMarker = aMap.addMarker(new MarkerOptions().position(PassengerLocation).icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.picon)).anchor(0.5f, 0.5f)
                                .draggable(true));


                        List<LatLonPoint> DriverPoints = new ArrayList<>();

                        // The three distances are reset to a very large value that means "none
                        // found yet"; any real distance replaces it.
                        ShortDistance = Long.MAX_VALUE;
                        SelfDistance = Long.MAX_VALUE;
                        RobDistance = Long.MAX_VALUE;

                        // The try/catch sits inside the loop, so a driver that throws (for example
                        // with a null id or coordinate) loses the rest of its drawing and the loop
                        // goes on to the next driver.
                        for (PrepareRobBean.UnionSysOrderRob driver : bean.roblist) {
                            try {
                                // Running minimum: with distances 850, 320 and 1200, ShortDistance
                                // ends at 320.
                                if (driver.distance < ShortDistance) {
                                    ShortDistance = driver.distance;
                                }

                                // SelfDistance is the distance of the entry whose id matches this
                                // device's driver licence; StateBean may be null, and then the
                                // value stays unset.
                                if (StateBean != null && driver.id.equals(StateBean.licenseid))
                                    SelfDistance = driver.distance;

                                if (Rob != null) {
                                    if (driver.id.equals(Rob.id))
                                        RobDistance = driver.distance;
                                }


                                DriverPoints.add(new LatLonPoint(driver.lat.doubleValue(), driver.lng.doubleValue()));

                                LatLng driverLatLng = new LatLng(driver.lat.doubleValue(), driver.lng.doubleValue());
                                // A straight line from driver to passenger, in the same order as
                                // the labels in mDistanceText.
                                Lines.add(aMap.addPolyline(new PolylineOptions().add(driverLatLng, PassengerLocation).color(Color.parseColor("#80d8ff"))));

                                // The label sits halfway along the line and shows the distance
                                // sent by the server, in metres.
                                mDistanceText.add(aMap.addText(new TextOptions().position(getMidLatLng(driverLatLng, PassengerLocation))
                                        .text(driver.distance + "米")
                                        .fontSize(50)
                                        .fontColor(getColor(R.color.black))
                                        .backgroundColor(Color.parseColor("#80d8ff"))));

                                builder.include(driverLatLng);


                                // Each driver inflates its own view, so the asynchronous Glide
                                // callbacks below fill in the right driver's view.
                                View v = getLayoutInflater().inflate(R.layout.item_marker_view, null);
                                ImageView Marker_img = v.findViewById(R.id.marker_img);
                                ImageView marker_imgbg = v.findViewById(R.id.marker_imgbg);
                                TextView textView = v.findViewById(R.id.Marker_Txt);


                                // The driver whose id equals the reply's licenseid gets the
                                // marker_rob_bg background; all others get marker_bg.
                                Glide.with(OrderViewDetail_Loc.this)
                                        .load(driver.id.equals(prepareRobBean.licenseid)?R.mipmap.marker_rob_bg:R.mipmap.marker_bg)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                marker_imgbg.setImageDrawable(resource);
                                                // The head image loads only after the background is
                                                // set, and the marker is created last, because
                                                // fromView takes its bitmap from the view as it is
                                                // at that moment.
                                                Glide.with(OrderViewDetail_Loc.this)
                                                        .load(R.mipmap.marker_head)
                                                        .override(100, 100)
                                                        .into(new SimpleTarget<Drawable>() {
                                                            @Override
                                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                                Marker_img.setImageDrawable(resource);

                                                                // A driver with giveup == 1 is drawn with a
                                                                // half-transparent head.
                                                                if (driver.giveup == 1){
                                                                    Marker_img.setAlpha(0.5f);
                                                                }else{
                                                                    Marker_img.setAlpha(1f);
                                                                }

                                                                // The label shows the vehicle number from its third
                                                                // character on.
                                                                textView.setText(driver.vehicleno.substring(2));
                                                                Marker marker1 = aMap.addMarker(new MarkerOptions()
                                                                        .icon(BitmapDescriptorFactory.fromView(v)));

                                                                marker1.setPosition(new LatLng(driver.lat.doubleValue(), driver.lng.doubleValue()));

                                                                // A negative z-index draws driver markers under
                                                                // overlays with a higher z-index.
                                                                marker1.setZIndex(-1f);


                                                            }
                                                        });
                                            }
                                        });


                                // Padding is left 300, right 300, top 400, bottom 800 pixels. This
                                // runs once per driver, so the view is refitted as each driver
                                // joins the bounds.
                                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 300, 300, 400, 800));


                                // The adapter gets the current shortest distance, then redraws its
                                // rows.
                                if (orderViewDetailAdapter != null) {
                                    orderViewDetailAdapter.SetShortDistance(ShortDistance);
                                    orderViewDetailAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception ignored) {
                            }
                        }
                    }


                    break;
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {

    }

    /**
     * OkHttp calls this off the main thread, so the result goes to the handler and no views are
     * touched here.
     */
    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            // 请求成功，获取响应数据
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The request tag is cast to String, so every request sent with this callback must be
            // tagged with its method path.
            bundle.putString("method", (String) call.request().tag());
            // string() reads the whole body and closes it, so the body can be read only once.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // A failed status is closed to free the connection; the screen is not updated.
            response.close();
        }
    }


    public String Serial;
    public Long Time;
    public OrderRobInfoBean bean;

    public MapView OrderViewDetail_Map;
    private RecyclerView OrderViewDetail_List;
    public AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    /**
     * Taken from the application in onCreate; it can be null, which the reply handler checks.
     */
    DriverStateBean StateBean;
    private DistanceSearch distanceSearch;
    public Gson gson = new Gson();

    /**
     * Distance labels, one per driver and in driver order; onDistanceSearched finds each label by
     * position.
     */
    private List<Text> mDistanceText = new ArrayList<Text>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderview_detail_loc);

        OrderViewDetail_Map = findViewById(R.id.OrderViewDetail_Map);
        // MapView needs each lifecycle call passed on; onResume, onPause, onSaveInstanceState and
        // onDestroy below do the same.
        OrderViewDetail_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = OrderViewDetail_Map.getMap();
        }
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        //关闭手势旋转
        mUiSettings.setRotateGesturesEnabled(false);

        //        获取沉浸式
        Window window = getWindow();
        // Keeps the screen on while this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lays the content under clear system bars and draws the status bar as transparent over
        // the map.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));

        Configuration configuration = getResources().getConfiguration();
        //浅色模式使用深色状态栏文字，深色模式使用夜间地图
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // setSystemUiVisibility replaces every flag, so the three layout flags are set again
            // next to the light-status-bar flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }

        OrderViewDetail_List = findViewById(R.id.OrderViewDetail_List);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置为垂直布局
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        OrderViewDetail_List.setLayoutManager(layoutManager);
        OrderViewDetail_List.setHasFixedSize(true);


        app = DriverAPP.getInstance();


        StateBean = app.GetDriverState();
        Intent intent = getIntent();
        Serial = intent.getStringExtra("serial");
        // Time is 0 when the intent has no "time" extra.
        Time = intent.getLongExtra("time", 0);


        // Sent last, after app, StateBean and the map exist, because the reply handler uses all of
        // them.
        HttpFactory.GetOrderRobInfo(Serial, this);
    }

    /**
     * Very large values stand for "no distance yet"; the reply handler and onDistanceSearched
     * reset and then lower them.
     */
    double ShortDistance = Double.MAX_VALUE;
    double SelfDistance = Double.MAX_VALUE;
    double RobDistance = Double.MAX_VALUE;

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // Any other code leaves the labels unchanged.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            try {
                // Results come back in the order of the origins, so item n matches the nth driver
                // location, licence and label.
                List<DistanceItem> items = distanceResult.getDistanceResults();
                if (items != null) {
                    ShortDistance = Double.MAX_VALUE;
                    SelfDistance = Double.MAX_VALUE;
                    RobDistance = Double.MAX_VALUE;
                    // index counts from 1, so each list lookup uses index - 1.
                    int index = 1;

                    DistanceItems = items;
                    for (DistanceItem item : items) {
//                       获取出起点坐标和目标点坐标之间的距离，单位：米
                        mDistanceText.get(index - 1).setText(item.getDistance() + " m ");

                        if (item.getDistance() < ShortDistance) {
                            ShortDistance = item.getDistance();
                        }

                        // This reads StateBean.licenseid without a null check; if it throws, the
                        // catch below stops the update.
                        if (DriverLicenses.get(index - 1).equals(StateBean.licenseid)) {
                            SelfDistance = item.getDistance();
                        }

                        if (Rob != null) {
                            if (DriverLicenses.get(index - 1).equals(Rob.id)) {
                                RobDistance = item.getDistance();
                            }
                        }

                        // The result is copied into the first driver whose id matches the licence
                        // at this position.
                        if (prepareRobBean != null && prepareRobBean.roblist != null) {
                            for (PrepareRobBean.UnionSysOrderRob driver : prepareRobBean.roblist) {
                                if (DriverLicenses.get(index - 1).equals(driver.id)) {
                                    driver.dis = item.getDistance();
                                    break;
                                }
                            }
                        }

                        index++;
                    }


                    // After the loop, the adapter gets the new shortest distance and redraws.
                    if (orderViewDetailAdapter != null) {
                        orderViewDetailAdapter.SetShortDistance(ShortDistance);
                        orderViewDetailAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    PrepareRobBean prepareRobBean;
    OrderViewDetailAdapter orderViewDetailAdapter;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * DriverLocations and DriverLicenses are parallel lists: entry n of each describes the same
     * driver, and onDistanceSearched relies on that.
     */
    private List<LatLng> DriverLocations = new ArrayList<>();
    private List<String> DriverLicenses = new ArrayList<>();
    /**
     * The latest DistanceSearch results, kept after each successful search.
     */
    List<DistanceItem> DistanceItems;
    /**
     * One query object is reused, so each search replaces the origins and destination of the last
     * one.
     */
    private DistanceQuery distanceQuery = new DistanceQuery();
    private List<Polyline> Lines = new ArrayList<>();
    private Marker PassengerMarker;
    private LatLng PassengerLocation;
    public String PassengerLoc = "";
    public double PassengerLatitude = 0;
    public double PassengerLongitude = 0;

    /**
     * The driver picked last in the list; makeCall and RobDistance use it.
     */
    PrepareRobBean.UnionSysOrderRob Rob;
    PrepareRobBean.UnionSysOrderRob SelfRob;

    /**
     * Needs prepareRobBean to be set, because it is read first. It redraws the passenger marker,
     * one line and one placeholder label per entry in DriverLocations, then starts an asynchronous
     * distance search whose results replace the placeholder text.
     */
    public void StartDistanceQuery() {
        PassengerLoc = prepareRobBean.sloc;
        PassengerLongitude = prepareRobBean.slng;
        PassengerLatitude = prepareRobBean.slat;
        PassengerLocation = new LatLng(PassengerLatitude, PassengerLongitude);

        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(PassengerLocation);

        if (PassengerMarker != null)
            PassengerMarker.remove();

        for (Polyline line : Lines) {
            line.remove();
        }

        Lines.clear();

        for (Text text : mDistanceText) {
            text.remove();
        }

        mDistanceText.clear();

        PassengerMarker = aMap.addMarker(new MarkerOptions().position(PassengerLocation).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.picon)).anchor(0.5f, 0.5f)
                .draggable(true));


        List<LatLonPoint> DriverPoints = new ArrayList<>();

        for (LatLng driverLocation : DriverLocations) {
            DriverPoints.add(new LatLonPoint(driverLocation.latitude, driverLocation.longitude));

            // Lines and labels are added in DriverLocations order, so the results can be matched
            // to them by position.
            Lines.add(aMap.addPolyline(new PolylineOptions().add(driverLocation, PassengerLocation).color(Color.parseColor("#80d8ff"))));

            mDistanceText.add(aMap.addText(new TextOptions().position(getMidLatLng(driverLocation, PassengerLocation))
                    .text(" cal distance ... ")
                    .fontSize(50)
                    .fontColor(getColor(R.color.black))
                    .backgroundColor(Color.parseColor("#80d8ff"))));

            builder.include(driverLocation);
        }

        // Fits the camera once, after every driver is in the bounds, with the same padding as the
        // reply handler.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 300, 300, 400, 800));


        try {
            // A new DistanceSearch is built on every call, with this activity as the listener.
            distanceSearch = new DistanceSearch(this);


            distanceSearch.setDistanceSearchListener(this);
            distanceQuery.setOrigins(DriverPoints);
            distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
            // Asks for straight-line distance from each origin to the passenger.
            distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
            // The search is asynchronous; results arrive in onDistanceSearched.
            distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
        } catch (AMapException e) {
            // AMapException is rethrown unchecked, so a failed setup goes up to the caller.
            throw new RuntimeException(e);
        }

    }

    /**
     * 获取两个LatLng的中间位置
     *
     * @param first 第一个LatLng
     * @param second 第二个LatLng
     * @return 中间位置的LatLng
     */
    private LatLng getMidLatLng(LatLng first, LatLng second) {
        // Simple average of the two coordinates: (30.0, 120.0) and (30.2, 120.4) give (30.1,
        // 120.2).
        double midLat = (first.latitude + second.latitude) / 2;
        double midLng = (first.longitude + second.longitude) / 2;

        return new LatLng(midLat, midLng);
    }


    @Override
    public void Finish(View view) {
        // Closes this screen when the view bound to this handler is tapped.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the map's resources along with the activity.
        OrderViewDetail_Map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrderViewDetail_Map.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        OrderViewDetail_Map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the same bundle that onCreate passes back to the map.
        OrderViewDetail_Map.onSaveInstanceState(outState);
    }

    /**
     * Rob must be set first, because every branch dials Rob.phone. With CALL_PHONE already granted
     * it calls at once; otherwise it asks for the permission. If granted, it calls; if denied, it
     * shows a toast and opens the dialer with the number filled in.
     */
    public void makeCall() {
        // 检查是否已经授予了拨打电话权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + Rob.phone));
            startActivity(intent);
        } else {
            // 没有授予权限，申请权限
            XXPermissions.with(this)
                    // 申请电话权限
                    .permission(Permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Only CALL_PHONE is asked for, so granting it means the direct call
                            // can go ahead.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + Rob.phone));
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Toast.makeText(OrderViewDetail_Loc.this, "电话权限未允许，请手动设置电话权限为允许！", Toast.LENGTH_SHORT).show();
                            // ACTION_DIAL needs no permission, so the user can still place the
                            // call by hand.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + Rob.phone));
                            startActivity(intent);
                        }
                    });
        }
    }


}
