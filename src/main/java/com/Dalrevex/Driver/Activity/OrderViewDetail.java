/*
 * Shows who bid on one order. It fetches the order's bid list by serial, lists the bidders and
 * draws them on an AMap map, then lets the driver mark the passenger's position and measures each
 * active bidder's distance to it. The HTTP reply arrives in onResponse, is handed through
 * MyHandler to the main thread and routed by request tag. A place picked in LocationSearch comes
 * back through onActivityResult, which starts a DistanceSearch whose answer lands in
 * onDistanceSearched. The complaint check in the stricter modes reads values set along this path:
 * the taker (Rob), the driver's own entry (SelfRob) and the distances.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.Dalrevex.Driver.Bean.POISearchBean;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * BaseActivity supplies the click and HTTP callbacks overridden below; this class also receives
 * AMap distance results.
 */
public class OrderViewDetail extends BaseActivity implements DistanceSearch.OnDistanceSearchListener {

    public MapView OrderViewDetail_Map; //地图
    public AMap aMap;
    private UiSettings mUiSettings;
    private RecyclerView OrderViewDetail_List; // 抢单列表
    OrderViewDetailAdapter orderViewDetailAdapter;
    /**
     * Latest distance results, in the same order as DriverLicenses. The complaint check scans them
     * for the taker's distance when RobDistance was not set.
     */
    List<DistanceItem> DistanceItems;
    public TextView OrderHistory_SelectLoc;
    private Marker PassengerMarker;
    /**
     * Text labels drawn midway along each line. Index i labels the i-th entry of DriverLicenses,
     * and onDistanceSearched fills it in.
     */
    private List<Text> mDistanceText = new ArrayList<>();
    //计算乘客与司机的距离
    private List<LatLng> DriverLocations = new ArrayList<>();
    /**
     * License id of the entry at the same index in DriverLocations; distance results are matched
     * back to drivers through it.
     */
    private List<String> DriverLicenses = new ArrayList<>();
    /**
     * Lines from each active bidder to the passenger, kept so the next passenger pick can remove
     * them.
     */
    private List<Polyline> Lines = new ArrayList<>();
    /**
     * One query object is reused for every search; setOrigins replaces the previous origin list.
     */
    private DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
    /**
     * Float.MAX_VALUE marks "not measured yet". The three distances are reset to it before each
     * new result is read, and the complaint check compares against it.
     */
    double ShortDistance = Float.MAX_VALUE;
    double SelfDistance = Float.MAX_VALUE;
    double RobDistance = Float.MAX_VALUE;

    /**
     * Parsed reply to order/getorderrobinfov2. Its roblist is reordered here, and
     * onDistanceSearched writes the dis field of each entry.
     */
    PrepareRobBean prepareRobBean;
    DriverStateBean StateBean;
    /**
     * Rob is the roblist entry whose id equals the order's licenseid, and SelfRob is the signed-in
     * driver's entry. Either stays null when no entry matches.
     */
    PrepareRobBean.UnionSysOrderRob Rob;
    PrepareRobBean.UnionSysOrderRob SelfRob;

    /**
     * Null until a place is picked in LocationSearch; the complaint check stops while it is null.
     */
    private LatLng PassengerLocation;
    public OrderRobInfoBean bean;
    public Gson gson = new Gson();
    /**
     * Created with the activity on the main thread, so its messages are handled there and may
     * touch views.
     */
    public MyHandler handler = new MyHandler();
    public DriverAPP app;
    public String Serial;
    public Long Time;
    /**
     * District, place name and coordinates of the picked place. They are sent with a complaint,
     * and the district is compared with the taker's.
     */
    public String PassengerDistrict = "", PassengerLoc = "";
    public double PassengerLatitude = 0,PassengerLongitude = 0;
    /**
     * Read from the intent extra cancomplain, false when missing; it is only passed to the
     * adapter.
     */
    boolean CanComplain = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderview_detail);
        OrderViewDetail_Map = findViewById(R.id.OrderViewDetail_Map);
        // The map view gets the saved state before the map is used, and the lifecycle overrides
        // below keep forwarding to it.
        OrderViewDetail_Map.onCreate(savedInstanceState);

        if(aMap == null){
            aMap = OrderViewDetail_Map.getMap();
        }

        mUiSettings = aMap.getUiSettings();
        //关闭缩放按钮和旋转手势
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

        //全屏处理
        Window window = getWindow();
        // Keeps the screen on while this view is open and lays content under transparent system
        // bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // In day mode the flags are set again with LIGHT_STATUS_BAR added, because this call
        // replaces the whole flag set rather than adding to it. In night mode the map switches to
        // its night style instead.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        else
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);

        OrderViewDetail_List = findViewById(R.id.OrderViewDetail_List);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        OrderViewDetail_List.setLayoutManager(linearLayoutManager);
        OrderViewDetail_List.setHasFixedSize(true);
        app = DriverAPP.getInstance();
        // The driver's own state; its licenseid identifies SelfRob and this driver's distance.
        StateBean = app.GetDriverState();

        // serial names the order to load. time and cancomplain default to 0 and false when missing
        // and are passed on to the adapter.
        Serial = getIntent().getStringExtra("serial");
        Time = getIntent().getLongExtra("time",0);
        CanComplain = getIntent().getBooleanExtra("cancomplain",false);
        OrderHistory_SelectLoc = findViewById(R.id.OrderHistory_SelectLoc);
        OrderHistory_SelectLoc.setOnClickListener(this);
        // Starts the bid-list request; the reply reaches onResponse with this activity as the
        // callback.
        HttpFactory.GetOrderRobInfo(Serial,this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.OrderHistory_SelectLoc){
            Intent intent =new Intent(this,LocationSearch.class);
            // Drops the prompt text so the search screen opens empty or with the last picked name.
            // Request code 35188 is matched in onActivityResult.
            intent.putExtra("name",OrderHistory_SelectLoc.getText().toString().replace("请按乘客语音输入位置",""));
            startActivityForResult(intent,35188);
        }
    }

    /**
     * Handles each successful HTTP reply on the main thread; the method key names the request and
     * selects how content is parsed.
     */
    public class MyHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 200){
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if("order/getorderrobinfov2".equals(method)){
                    prepareRobBean = gson.fromJson(content,PrepareRobBean.class);
                    // Scans the whole list, so when several entries match, the last one wins.
                    for(int i = 0;i<prepareRobBean.roblist.size();i++){
                        if(prepareRobBean.roblist.get(i).id.equals(prepareRobBean.licenseid)){
                            Rob = prepareRobBean.roblist.get(i);
                        }
                        if(prepareRobBean.roblist.get(i).id.equals(StateBean.licenseid)){
                            SelfRob = prepareRobBean.roblist.get(i);
                        }
                    }
                    // Rob is the entry whose id equals licenseid, i.e. the driver who took the
                    // order. Swapping it to index 0 lists that driver first. With no taker in
                    // roblist the order is left as it is.
                    if(Rob != null)
                        Collections.swap(prepareRobBean.roblist, 0, prepareRobBean.roblist.indexOf(Rob));//把找到的位置移至第一个
                    // The adapter gets the reordered list and reports call and complaint taps back
                    // here.
                    orderViewDetailAdapter = new OrderViewDetailAdapter(OrderViewDetail.this,Time,CanComplain,app.GetSystemConfig().jifen,prepareRobBean.roblist,prepareRobBean.licenseid, new OrderViewDetailAdapter.OnItemClickListener() {
                        @Override
                        public void OnCallClick(int position) {
                            // When HideVehicleNo is 2 a call tap does nothing. Otherwise it dials
                            // Rob, the taker, whatever position was tapped. DialType 1 opens the
                            // dialer; any other value places the call through makeCall.
                            if(app.GetSystemConfig().HideVehicleNo != 2) {
                                if (app.GetLocalSetting().GetInt("DialType") == 1) {
                                    Intent intent = new Intent();
                                    //跳转到 拨号界面，同时传递电话号码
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
                            // Mode 0 checks whether the taker broke the nearest-driver rule. Mode
                            // 1 only needs the passenger position, mode 2 goes straight to the
                            // dialog, and any other mode does nothing.
                            if(app.GetSystemConfig().OrderSuitMode == 0) {
                                // With a single bidder, every mode 0 check is skipped and the
                                // dialog opens.
                                if(prepareRobBean.roblist.size() == 1){//只有一个人接单
                                    //跳过判断
                                }
                                //判断是否参与
                                else if(SelfRob == null){
                                    ShowToast("未参与订单，无权举报！",17,0,0);
                                    return;
                                }
                                //判断是否已放弃接单
                                else if(SelfRob.giveup == 1) {
                                    ShowToast("已放弃参与订单，无权举报！", 17, 0, 0);
                                    return;
                                }else {
                                    if (PassengerLocation == null) {//判断是否编辑了乘客地址
                                        ShowToast("请先搜索乘客位置！", 17, 0, 0);
                                        return;
                                    } else if (SelfDistance == Float.MAX_VALUE) {//自己是否抢单
                                        ShowToast("未参与或已放弃接单，无权举报！", 17, 0, 0);
                                        return;
                                    } else {
                                        // When the search result did not set RobDistance, this
                                        // scans DistanceItems by position instead. If the taker
                                        // still has no distance, for example after giving up, the
                                        // tap ends silently.
                                        if (RobDistance == Float.MAX_VALUE) {
                                            int loc = 0;
                                            for (DistanceItem distanceItem : DistanceItems) {
                                                if (DriverLicenses.get(loc).equals(Rob.id)) {
                                                    RobDistance = distanceItem.getDistance();
                                                    break;
                                                }
                                                loc++;
                                            }
                                        }
                                        if (RobDistance == Float.MAX_VALUE) {
                                            return;
                                        }
                                        // Example: the shortest distance is 800 m and the taker's
                                        // is 800 m in the same district, so the complaint is
                                        // blocked. A taker at 1200 m, or in a different district,
                                        // lets the complaint go ahead.
                                        if (!((RobDistance - ShortDistance) > 0) && PassengerDistrict.equals(Rob.district)) {//接单司机距离不大于最短距离且城区相同，视为未违规
                                            ShowToast("接单司机未违规，不能举报！", 17, 0, 0);
                                            return;
                                        }
                                    }
                                }
                            }
                            else if(app.GetSystemConfig().OrderSuitMode == 1) {
                                if (PassengerLocation == null) {//判断是否编辑了乘客地址
                                    ShowToast("请先搜索乘客位置！", 17, 0, 0);
                                    return;
                                }
                            }
                            else if(app.GetSystemConfig().OrderSuitMode == 2) {
                                //直接举报
                            } else {
                                return;
                            }

                            // The dialog names the taker's plate. Submitting sends the taker's
                            // details and the picked passenger place, and the reply comes back as
                            // order/complaindriver.
                            Show2BtnDialogWithTitle("举报违规司机","我要举报" + Rob.vehicleno + "违规接单", "取消", "提交", new OnButtonClickListener() {
                                @Override
                                public void onOKClick() {
                                    HttpFactory.ComplainDriver(Rob.serial, Rob.vehicleno,Rob.id, Rob.phone,Rob.drivername,PassengerDistrict,PassengerLoc,PassengerLatitude,PassengerLongitude,OrderViewDetail.this);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        }
                    });
                    OrderViewDetail_List.setAdapter(orderViewDetailAdapter);
                    // Collects every bidder, including those who gave up, so the first camera move
                    // frames them all.
                    LatLngBounds.Builder bounds = LatLngBounds.builder();
                    //创建司机标记图标，准备画在地图上
                    for( PrepareRobBean.UnionSysOrderRob unionSysOrderRob : prepareRobBean.roblist ){
                        try {
                            // Each bidder gets its own inflated view, because the view is turned
                            // into a bitmap icon only after both images have loaded into it.
                            @SuppressLint("InflateParams") View iconImg = getLayoutInflater().inflate(R.layout.item_marker_view, null);
                            ImageView Marker_img = iconImg.findViewById(R.id.marker_img);
                            ImageView marker_imgbg = iconImg.findViewById(R.id.marker_imgbg);
                            TextView Marker_Txt = iconImg.findViewById(R.id.Marker_Txt);
                            // The taker gets a different background. The head image loads only
                            // after the background, so the marker is built once with both in
                            // place.
                            Glide.with(OrderViewDetail.this).load(unionSysOrderRob.id.equals(prepareRobBean.licenseid)?R.mipmap.marker_rob_bg:R.mipmap.marker_bg).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable1, @Nullable Transition<? super Drawable> transition) {
                                    marker_imgbg.setImageDrawable(drawable1);
                                    Glide.with(OrderViewDetail.this).load(R.mipmap.marker_head).override(100,100).into(new SimpleTarget<Drawable>(){
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            Marker_img.setImageDrawable(resource);
                                            // Bidders who gave up are drawn half transparent.
                                            if(unionSysOrderRob.giveup == 1)
                                                Marker_img.setAlpha(0.5f);
                                            else
                                                Marker_img.setAlpha(1.0f);
                                            // The marker label drops the first two characters of
                                            // the plate.
                                            Marker_Txt.setText(unionSysOrderRob.vehicleno.substring(2));
                                            Marker mark = aMap.addMarker(new MarkerOptions()
                                                    .icon(BitmapDescriptorFactory.fromView(iconImg)));
                                            mark.setPosition(new LatLng(unionSysOrderRob.lat, unionSysOrderRob.lng));
                                            // Keeps driver markers under any marker with a higher
                                            // z-index.
                                            mark.setZIndex(-1);
                                        }
                                    });
                                }
                            });
                        }catch ( Exception e ){

                        }
                    }
                    //遍历
                    for(PrepareRobBean.UnionSysOrderRob robBean : prepareRobBean.roblist ){
                        LatLng latLng = new LatLng(robBean.lat,robBean.lng);
                        bounds.include(latLng);
                        // Only active bidders are measured, so DriverLocations and DriverLicenses
                        // stay parallel and can be shorter than roblist.
                        if(robBean.giveup != 1) {
                            DriverLocations.add(latLng);
                            DriverLicenses.add(robBean.id);
                        }
                    }
                    // Padding in pixels: 300 left and right, 400 top and 800 bottom.
                    aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), 300, 300, 400, 800));
                }else if("order/complaindriver".equals(method)){
                    UnionResultBean byVehicleNoBean = gson.fromJson(content,UnionResultBean.class);
                    ShowToast(byVehicleNoBean.msg,17,0,0);
                    // The screen closes only when the server accepts the complaint; otherwise the
                    // message is shown and the driver can try again.
                    if(byVehicleNoBean.result){
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Runs on an OkHttp thread. The body is read here and passed on as a string, and the
        // request tag becomes the method key that MyHandler routes on. A failed status is closed
        // and dropped, so no message is sent.
        if(response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content",response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
        }
    }
    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int errorCode) {
        if(errorCode == AMapException.CODE_AMAP_SUCCESS) {
            try {
                List<DistanceItem> distanceResults = distanceResult.getDistanceResults();
                if (distanceResults != null) {
                    // Reset so that a new passenger position does not keep values from the last
                    // search.
                    ShortDistance = Float.MAX_VALUE;
                    SelfDistance = Float.MAX_VALUE;
                    RobDistance = Float.MAX_VALUE;
                    DistanceItems = distanceResults;
                    // loc counts from 1, so loc - 1 is the index of the current item.
                    int loc = 1;
                    for(DistanceItem distanceItem : distanceResults){
                        mDistanceText.get(loc - 1).setText(distanceItem.getDistance() + " m ");

                        //计算最短距离
                        if(distanceItem.getDistance() < ShortDistance){
                            ShortDistance = distanceItem.getDistance();
                        }

                        //记录本人车牌距离
                        if(DriverLicenses.get(loc - 1).equals(StateBean.licenseid)){
                            SelfDistance = distanceItem.getDistance();
                        }

                        //记录接单司机距离
                        if(Rob != null && DriverLicenses.get(loc - 1).equals(Rob.id)) {
                            RobDistance = distanceItem.getDistance();
                        }

                        // Stores each distance on its bidder so the adapter can show it; bidders
                        // who gave up keep their earlier dis.
                        if(prepareRobBean != null && prepareRobBean.roblist != null){
                            for(PrepareRobBean.UnionSysOrderRob rob : prepareRobBean.roblist){
                                if(DriverLicenses.get(loc - 1).equals(rob.id)){
                                    rob.dis = distanceItem.getDistance();
                                    break;
                                }
                            }
                        }
                        loc ++;
                    }

                    //设置最短距离
                    if(orderViewDetailAdapter != null){
                        // Redraws the list against the new shortest distance.
                        orderViewDetailAdapter.SetShortDistance(ShortDistance);
                        orderViewDetailAdapter.notifyDataSetChanged();
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the LocationSearch request; a null intent changes nothing.
        if (requestCode == 35188 && data != null) {
            try {
                POISearchBean.PoiItem poiItem = (POISearchBean.PoiItem) data.getSerializableExtra("info");
                String locationName = poiItem.Name;
                double locationLon = poiItem.getLongitude();
                double locationLat = poiItem.getLatitude();
                // Keeps the picked district, name and coordinates for the complaint request.
                PassengerDistrict = poiItem.getADName();
                PassengerLoc = locationName;
                PassengerLongitude = locationLon;
                PassengerLatitude = locationLat;
                OrderHistory_SelectLoc.setText(locationName);
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                PassengerLocation = new LatLng(locationLat,locationLon);
                bounds.include(PassengerLocation);

                // Removes the marker, lines and labels of the previous pick so that repeated picks
                // do not stack overlays.
                if(PassengerMarker != null){
                    PassengerMarker.remove();
                }
                for(Polyline polyline : Lines ){
                    polyline.remove();
                }
                Lines.clear();
                for(Text text : mDistanceText ){
                    text.remove();
                }
                mDistanceText.clear();

                // The marker is anchored at its centre and draggable, but PassengerLocation is set
                // only here, from the picked place.
                PassengerMarker = aMap.addMarker(new MarkerOptions()
                        .position(PassengerLocation)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.picon)).anchor(0.5f, 0.5f).draggable(true));
                List<LatLonPoint> OrderRobLocation = new ArrayList<>();
                // For each active bidder, adds one origin, one line to the passenger and a
                // placeholder label at the line's midpoint. All three keep the same order, so
                // onDistanceSearched can fill the labels by index.
                for(LatLng latLng : DriverLocations ){
                    OrderRobLocation.add(new LatLonPoint(latLng.latitude,latLng.longitude));
                    Lines.add(aMap.addPolyline(new PolylineOptions().add(latLng, PassengerLocation).color(Color.parseColor("#80d8ff"))));
                    mDistanceText.add(aMap.addText(new TextOptions()
                            .position(getMidLatLng(latLng,PassengerLocation))
                            .text( " cal distance ... ")
                            .fontSize(50)
                            .fontColor(getColor(R.color.black))
                            .backgroundColor(Color.parseColor("#80d8ff"))));
                    bounds.include(latLng);
                }
                // Frames the passenger and the active bidders with 20 px padding at the sides and
                // 300 px at the top and bottom.
                aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), 20, 20, 300, 300));

                // Builds a new search with this activity as listener; the answer arrives in
                // onDistanceSearched.
                distanceSearch = new DistanceSearch(this);
                distanceSearch.setDistanceSearchListener(this);
                distanceQuery.setOrigins(OrderRobLocation);
                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private DistanceSearch distanceSearch;
    /**
     * Plain average of the two coordinates; for example, (30, 120) and (32, 122) give (31, 121).
     */
    private LatLng getMidLatLng(LatLng latLng1, LatLng latLng2){
        return new LatLng((latLng1.latitude+latLng2.latitude)/2,(latLng1.longitude+latLng2.longitude)/2);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards each lifecycle step to the map view, which needs them to manage its own
        // resources.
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
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the bundle that onCreate passes back to it.
        OrderViewDetail_Map.onSaveInstanceState(outState);
    }

    /**
     * Calls Rob's number directly when CALL_PHONE is granted and asks for the permission
     * otherwise. On grant it places the call. On denial it shows a notice and opens the dialer
     * with the number, which needs no permission.
     */
    public void makeCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {  //先判断有没有权限
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + Rob.phone);
            intent.setData(data);
            startActivity(intent);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + Rob.phone);
                            intent.setData(data);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Toast.makeText(OrderViewDetail.this,"电话权限未允许，请手动设置电话权限为允许！",Toast.LENGTH_SHORT).show();
                            //拨打电话
                            Intent intent = new Intent();
                            //跳转到 拨号界面，同时传递电话号码
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + Rob.phone));
                            startActivity(intent);
                        }
                    });

        }
    }
}
