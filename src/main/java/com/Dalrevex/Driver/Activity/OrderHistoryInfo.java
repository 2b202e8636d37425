/*
 * Shows one past order on an AMap map. The order passed in the launching Intent fills the header
 * fields, and a detail request sent through HttpFactory supplies the event list and the drivers'
 * positions. The OkHttp callback forwards the response body to MyHandler on the main thread.
 * MyHandler sets the status, fills the event list, adds driver markers and records each driver
 * position in DriverLocations. A passenger point, set by a long press on the map or by a place
 * picked in LocationSearch, is joined to each recorded driver position by a line with a label, and
 * a DistanceSearch query then fills those labels with distances. The play control streams the
 * order's voice recording and shows an animated speaker icon.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.EventListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderHistoryDetailBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.Bean.POISearchBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.AMap.MapScaleView;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own click listener, OkHttp callback and distance-search listener, so all three kinds
 * of event land on methods of this activity.
 */
public class OrderHistoryInfo extends BaseActivity implements View.OnClickListener, Callback, DistanceSearch.OnDistanceSearchListener {

    /**
     * Created when the activity is constructed on the main thread, so the messages it receives are
     * handled there and may update views.
     */
    MyHandler handler = new MyHandler();
    private SystemConfigBean SystemConfig;
    public Gson g = new Gson();
    /**
     * Order summary read from the "Bean" extra in onCreate. The header fields and the detail
     * request read it directly, so the launching Intent must carry it.
     */
    OrderHistoryResultBean.OrderHistoryItem Info;
    public MapView OrderHistory_Map = null;// 地图显示控件
    public AMap aMap = null;
    private UiSettings mUiSettings; // AMap自带的UI设置类
    public AnimationDrawable animationDrawable;
    public TextView orderhistory_serial;
    public TextView orderhistory_time;
    public TextView orderhistory_date;
    public TextView orderhistory_phone;
    public TextView orderhistory_state;
    public TextView orderhistory_suit;
    public TextView orderhistory_baobei;
    public TextView orderhistory_jiandao;
    public ProgressBar orderhistory_progress;
    public LinearLayout orderhistory_play;
    public LinearLayout orderhistory_rating;
    public LinearLayout orderhistory_call_company;
    public ImageView orderhistory_speaker;
    public RatingBar orderhistory_rating_bar;
    public RecyclerView event_list;
    /**
     * Driver markers added once their icons have loaded; each marker carries the driver id as its
     * object.
     */
    public List<Marker> MarkerList = new ArrayList<>();
    public AndroidMediaPlayer player;
    public AppCompatTextView OrderHistory_SelectLoc;
    public MapScaleView blc;
    /**
     * Null until the first long press or picked place. The long-press handler only acts while it
     * is still null.
     */
    private LatLng PassengerLocation;
    private Marker PassengerMarker;
    /**
     * Lines, mDistanceText and DriverLocations are kept in the same order, so entry i of each
     * belongs to the same driver; onDistanceSearched and the drag handlers rely on this.
     */
    private List<Text> mDistanceText = new ArrayList<>();
    private List<LatLng> DriverLocations = new ArrayList<>();
    private List<Polyline> Lines = new ArrayList<>();
    /**
     * Created anew for each new passenger point, and the drag handlers reuse the latest one.
     */
    private DistanceSearch distanceSearch; // 测距
    /**
     * Shared across requests, so later requests can change only the destination and keep the
     * origins set earlier.
     */
    private DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();

    /**
     * Formats epoch milliseconds as a year-month-day date in the device's default time zone. A
     * null input gives an empty string instead of an exception.
     */
    public static String getDateToString(Long time) {
        if (time == null)
            return "";
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sf.format(d);
    }

    /**
     * Works like getDateToString but returns the time of day on a 24-hour clock, e.g. 13:05:09.
     */
    public static String getTimeToString(Long time) {
        if (time == null)
            return "";
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return sf.format(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderhistory_info);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        OrderHistory_Map = findViewById(R.id.OrderHistory_Map);
        // The MapView must get onCreate before getMap is called. The lifecycle overrides at the
        // end of the class forward the rest of its lifecycle.
        OrderHistory_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = OrderHistory_Map.getMap();
        }
        // Only zoom buttons, rotation and tilt are switched off here; other gestures keep their
        // defaults.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        // Lets content draw under a transparent status bar while the navigation bar stays black.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // Day mode gets dark status bar icons, night mode gets the night map style
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }

        Intent intent = getIntent();
        SystemConfig = DriverAPP.getInstance().GetSystemConfig();
        Info = (OrderHistoryResultBean.OrderHistoryItem) intent.getSerializableExtra("Bean");
        orderhistory_play = findViewById(R.id.orderhistory_play);
        orderhistory_play.setOnClickListener(this);
        orderhistory_serial = findViewById(R.id.orderhistory_serial);
        // Shows only the last six characters, e.g. serial ABC1234567 shows 234567. A serial
        // shorter than six characters throws here.
        orderhistory_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        orderhistory_time = findViewById(R.id.orderhistory_time);
        // period is read as epoch milliseconds and split into a time field and a date field.
        orderhistory_time.setText(getTimeToString(Long.valueOf(Info.period)));
        orderhistory_date = findViewById(R.id.orderhistory_date);
        orderhistory_date.setText(getDateToString(Long.valueOf(Info.period)));
        orderhistory_phone = findViewById(R.id.orderhistory_phone);
        // Only the last four characters of the phone number are shown.
        orderhistory_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        orderhistory_state = findViewById(R.id.orderhistory_state);
        orderhistory_suit = findViewById(R.id.orderhistory_suit);
        orderhistory_suit.setOnClickListener(this);
        orderhistory_baobei = findViewById(R.id.orderhistory_baobei);
        orderhistory_baobei.setOnClickListener(this);
        orderhistory_jiandao = findViewById(R.id.orderhistory_jiandao);
        orderhistory_jiandao.setOnClickListener(this);
        orderhistory_progress = findViewById(R.id.orderhistory_progress);
        orderhistory_speaker = findViewById(R.id.orderhistory_speaker);
        orderhistory_rating_bar = findViewById(R.id.orderhistory_rating_bar);
        orderhistory_rating = findViewById(R.id.orderhistory_rating);
        orderhistory_call_company = findViewById(R.id.orderhistory_call_company);
        event_list = findViewById(R.id.event_list);
        event_list.setLayoutManager(new LinearLayoutManager(this));
        OrderHistory_SelectLoc = findViewById(R.id.OrderHistory_SelectLoc);
        OrderHistory_SelectLoc.setOnClickListener(this);
        blc = findViewById(R.id.blc);
        // Refreshes the scale bar on every camera move so it stays in step with the zoom.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                blc.refreshScaleView(aMap);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
        // On a long press, sets the passenger point only if none is set yet. It then clears old
        // overlays, adds a marker, draws one line and one label per recorded driver, fits the
        // camera and starts a distance query from every driver to that point.
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (PassengerLocation == null) {
                    LatLngBounds.Builder b = LatLngBounds.builder();
                    PassengerLocation = latLng;
                    b.include(PassengerLocation);
                    // Old overlays are removed first so the rebuilt lists stay aligned with
                    // DriverLocations.
                    if (PassengerMarker != null)
                        PassengerMarker.remove();
                    for (Polyline l : Lines) {
                        l.remove();
                    }
                    Lines.clear();
                    for (Text t : mDistanceText) {
                        t.remove();
                    }
                    mDistanceText.clear();
                    PassengerMarker = aMap.addMarker(new MarkerOptions()
                            .position(PassengerLocation)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.picon))
                            .anchor(0.5f, 0.5f)
                            .draggable(false));
                    // Origins are built in DriverLocations order, so the i-th distance result
                    // matches the i-th label.
                    List<LatLonPoint> latLonPoints = new ArrayList<>();
                    for (LatLng lat : DriverLocations) {
                        latLonPoints.add(new LatLonPoint(lat.latitude, lat.longitude));
                        Lines.add(aMap.addPolyline(new PolylineOptions().add(lat, PassengerLocation)
                                .color(Color.parseColor("#80d8ff"))));
                        mDistanceText.add(aMap.addText((new TextOptions())
                                .position(getMidLatLng(lat, PassengerLocation))
                                .text("cal distance ...")
                                .fontSize(50)
                                .fontColor(getColor(R.color.black))
                                .backgroundColor(Color.parseColor("#80d8ff"))));
                        b.include(lat);
                    }
                    // Fits the passenger and all drivers into view. If no driver positions are
                    // recorded yet, the bounds hold only the passenger point.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(b.build(), 20, 20, 300, 300));
                    try {
                        distanceSearch = new DistanceSearch(OrderHistoryInfo.this);
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                    // Results arrive asynchronously in onDistanceSearched.
                    distanceSearch.setDistanceSearchListener(OrderHistoryInfo.this::onDistanceSearched);

                    distanceQuery.setOrigins(latLonPoints);
                    distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                    distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                    distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
                }
            }
        });
        // While a marker is dragged, moves each line's passenger end and its label's midpoint to
        // the marker position, then repeats the distance query with the new destination. The
        // origins set earlier are reused.
        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                PassengerLocation = marker.getPosition();
                // Point 0 of each line is the driver end, so it is kept and only the passenger end
                // is replaced.
                for (int i = 0; i < Lines.size(); i++) {
                    Polyline l = Lines.get(i);
                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(l.getPoints().get(0));
                    latLngs.add(marker.getPosition());
                    l.setPoints(latLngs);
                    mDistanceText.get(i).setPosition(getMidLatLng(l.getPoints().get(0), marker.getPosition()));
                }
                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
            }

            // Repeats the same update once at the final position, so lines, labels and distances
            // match where the marker came to rest.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                PassengerLocation = marker.getPosition();
                for (int i = 0; i < Lines.size(); i++) {
                    Polyline l = Lines.get(i);
                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(l.getPoints().get(0));
                    latLngs.add(marker.getPosition());
                    l.setPoints(latLngs);
                    mDistanceText.get(i).setPosition(getMidLatLng(l.getPoints().get(0), marker.getPosition()));
                }
                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        });
        // The reply comes back through onResponse and is handled in MyHandler.
        HttpFactory.GetOrderDetailInfo(Info.serial, this);
    }


    /**
     * Handles the play control and the location button. Other views registered with this listener,
     * such as orderhistory_suit, reach no branch and nothing happens.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.orderhistory_play) {
            try {
                // On the first press player is still null. That exception, and any from releasing
                // an earlier player, are swallowed so setup of a new player continues.
                try {
                    player.reset();
                    player.release();
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                } catch (Exception ignored) {

                }
                // The progress bar shows until preparation finishes or fails. The speaker icon
                // then returns with either the playing or the error animation.
                orderhistory_progress.setVisibility(View.VISIBLE);
                orderhistory_speaker.setVisibility(View.GONE);
                // The stored audio path is appended to a fixed base address.
                String filename = "http://voice.example/" + Info.audiopath;
                player = new AndroidMediaPlayer();
                player.setDataSource(filename);
                player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        orderhistory_progress.setVisibility(View.GONE);
                        orderhistory_speaker.setVisibility(View.VISIBLE);
                        orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderHistoryInfo.this, R.drawable.speakerani));
                        animationDrawable = (AnimationDrawable) orderhistory_speaker.getDrawable();
                        animationDrawable.start();
                        mp.start();
                    }
                });
                player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        orderhistory_progress.setVisibility(View.GONE);
                        orderhistory_speaker.setVisibility(View.VISIBLE);
                        orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderHistoryInfo.this, R.drawable.errorani));
                        animationDrawable = (AnimationDrawable) orderhistory_speaker.getDrawable();
                        animationDrawable.start();
                        return false;
                    }
                });
                // All listeners except completion are attached before prepareAsync; the completion
                // listener is only needed once playback has started.
                player.prepareAsync();
                // Releases the player and puts the animation back on its first frame. The field
                // still refers to the player, and onDestroy passes it to MediaPlayerUtil.
                player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        try {
                            player.reset();
                            player.release();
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
        } else if (id == R.id.OrderHistory_SelectLoc) {
            Intent it = new Intent(this, LocationSearch.class);
            // A fixed literal is stripped from the label text, so only a name chosen earlier is
            // sent as the "name" extra.
            it.putExtra("name", OrderHistory_SelectLoc.getText().toString().replace("请按乘客语音输入位置", ""));
            // onActivityResult matches this same request code, 35188.
            startActivityForResult(it, 35188);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that carries data is used, whatever the result code. A missing or wrong-typed
        // "info" extra ends in the catch below.
        if (requestCode == 35188 && data != null) {
            try {
                POISearchBean.PoiItem item = (POISearchBean.PoiItem) data.getSerializableExtra("info");
                String Name = item.Name;
                double Lng = item.getLongitude();
                double Lat = item.getLatitude();
                OrderHistory_SelectLoc.setText(Name);
                LatLngBounds.Builder b = LatLngBounds.builder();
                // Unlike the long press, this replaces an existing passenger point. It rebuilds
                // the marker, lines, labels and distance query in the same way.
                PassengerLocation = new LatLng(Lat, Lng);
                b.include(PassengerLocation);
                if (PassengerMarker != null)
                    PassengerMarker.remove();
                for (Polyline l : Lines) {
                    l.remove();
                }
                Lines.clear();

                for (Text t : mDistanceText) {
                    t.remove();
                }
                mDistanceText.clear();
                PassengerMarker = aMap.addMarker(new MarkerOptions()
                        .position(PassengerLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.picon))
                        .anchor(0.5f, 0.5f)
                        .draggable(false));
                List<LatLonPoint> latLonPoints = new ArrayList<>();
                for (LatLng lat : DriverLocations) {
                    latLonPoints.add(new LatLonPoint(lat.latitude, lat.longitude));
                    Lines.add(aMap.addPolyline(new PolylineOptions().add(lat, PassengerLocation)
                            .color(Color.parseColor("#80d8ff"))));
                    mDistanceText.add(aMap.addText(new TextOptions().position(getMidLatLng(lat, PassengerLocation))
                            .text("cal distance ...")
                            .fontSize(50)
                            .fontColor(getColor(R.color.black))
                            .backgroundColor(Color.parseColor("#80d8ff"))));
                    b.include(lat);
                }
                // Uses side padding of 200 here, where the other camera fits use 20.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(b.build(), 200, 200, 300, 300));
                distanceSearch = new DistanceSearch(OrderHistoryInfo.this);
                distanceSearch.setDistanceSearchListener(OrderHistoryInfo.this);
                distanceQuery.setOrigins(latLonPoints);
                distanceQuery.setDestination(new LatLonPoint(PassengerLocation.latitude, PassengerLocation.longitude));
                distanceQuery.setType(DistanceSearch.TYPE_DISTANCE);
                distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain average of the two coordinates, used to place a label halfway along a line; e.g. (30,
     * 120) and (32, 122) give (31, 121).
     */
    private LatLng getMidLatLng(LatLng a, LatLng b) {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }


    /**
     * Network failures are dropped, so the status and event list stay empty.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    /**
     * Runs on an OkHttp worker thread, so it only packs the request tag and the body text into a
     * message for MyHandler. body().string() reads the whole body and closes it.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle data = new Bundle();
            data.putString("method", (String) call.request().tag());
            data.putString("content", response.body().string());
            message.setData(data);
            handler.sendMessage(message);
        } else {
            // An unsuccessful response is closed to free the connection and is otherwise ignored.
            response.close();
        }
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // Only a success code is treated as a result. Any other code leaves the labels showing the
        // placeholder text.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            try {
                // Items are matched to labels by position, so the i-th item labels the line from
                // the i-th origin. If there are more items than labels, the extra index throws and
                // is caught below.
                List<DistanceItem> distanceItems = distanceResult.getDistanceResults();
                distanceResult.getDistanceQuery();
                if (distanceItems != null) {
                    int index = 1;
                    for (DistanceItem item : distanceItems) {
                        // getDistance() is in meters, and the label shows it with a fixed unit
                        // suffix.
                        mDistanceText.get(index - 1).setText((item.getDistance()) + " 米 ");
                        index++;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread and only acts on messages whose what is 200, as sent by onResponse.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                try {
                    Bundle x = msg.getData();
                    String Method = x.getString("method");
                    String Content = x.getString("content");
                    // Checks the request tag, so only the order-detail reply is parsed here.
                    if ("d/getorderdetailinfo".equals(Method)) {
                        OrderHistoryDetailBean detailBean = OrderActivity.gson.fromJson(Content, OrderHistoryDetailBean.class);
                        if (detailBean.result) {
                            // The last event's code picks the status: below 6 shows one label, 6
                            // or more shows the other. An empty event list throws here, and the
                            // outer catch swallows it.
                            if (detailBean.event.get(detailBean.event.size() - 1).event < 6) {
                                orderhistory_state.setText("状态：行程中");
                            } else {
                                orderhistory_state.setText("状态：已结束");
                            }
                            EventListAdapter eventListAdapter = new EventListAdapter(OrderHistoryInfo.this, detailBean.event);

                            event_list.setAdapter(eventListAdapter);
                            // Each driver marker is built from an inflated view after two Glide
                            // loads finish one after the other: first the background, then the
                            // head icon. The marker is only added inside the inner callback, so
                            // markers appear after the camera has already moved.
                            for (OrderHistoryDetailBean.RobItem item : detailBean.roblist) {
                                try {
                                    View view = getLayoutInflater().inflate(R.layout.item_marker_view, null);
                                    ImageView Marker_img = view.findViewById(R.id.marker_img);
                                    ImageView marker_imgbg = view.findViewById(R.id.marker_imgbg);
                                    TextView textView = view.findViewById(R.id.Marker_Txt);
                                    Glide.with(OrderHistoryInfo.this)
                                            .load(R.mipmap.marker_bg)
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                    marker_imgbg.setImageDrawable(resource);
                                                    // The current driver, matched by license id, gets a
                                                    // different head icon from the others.
                                                    Glide.with(OrderHistoryInfo.this)
                                                            .load((item.id.equals(DriverAPP.getInstance().GetDriverState().licenseid)) ? R.mipmap.marker_self_2 : R.mipmap.marker_head)
                                                            .override(100, 100)
                                                            .into(new SimpleTarget<Drawable>() {
                                                                @Override
                                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                    Marker_img.setImageDrawable(resource);
                                                                    Marker_img.setAlpha(1F);
                                                                    // Drops the first two characters of the vehicle
                                                                    // number.
                                                                    textView.setText(item.vehicleno.substring(2));
                                                                    Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)));
                                                                    marker.setPosition(new LatLng(item.lat, item.lng));
                                                                    // A negative z-index keeps driver markers beneath
                                                                    // markers at the default z-index.
                                                                    marker.setZIndex(-1);
                                                                    marker.setObject(item.id);
                                                                    MarkerList.add(marker);
                                                                }
                                                            });
                                                }
                                            });
                                } catch (Exception ignored) {

                                }
                            }
                            // Driver positions are recorded here without waiting for marker icons,
                            // so lines and distances can use them as soon as this message is
                            // handled.
                            LatLngBounds.Builder b = LatLngBounds.builder();
                            for (OrderHistoryDetailBean.RobItem item : detailBean.roblist) {
                                LatLng lat = new LatLng(item.lat, item.lng);
                                DriverLocations.add(lat);
                                b.include(lat);
                            }
                            handler.sendEmptyMessageDelayed(1, 2000);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(b.build(), 20, 20, 300, 300));
                        }
                    }
                } catch (Exception ignored) {

                }

            }
        }
    }

    /**
     * Returns the system status bar height in pixels, or 0 when the platform dimension is not
     * found.
     */
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Closes the screen; the view argument is not used.
     */
    @Override
    public void Finish(View view) {
        finish();
    }

    /**
     * Releases the voice player, then destroys the map view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.ReleasePlayer(player);
        OrderHistory_Map.onDestroy();
    }

    /**
     * The MapView needs these lifecycle calls forwarded to render, pause and save its state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OrderHistory_Map.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        OrderHistory_Map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        OrderHistory_Map.onSaveInstanceState(outState);
    }
}
