/*
 * Shows one past order on an AMap map. It reads the order item passed in the Intent under "Bean",
 * fills the header from its rank, type, serial and phone, then requests the order's track from the
 * server. The okhttp callbacks run off the main thread, so they only pack the result into a
 * Message for MyHandler. MyHandler draws the route and event markers on the UI thread, and also
 * handles layout padding (messages 0 and 1) and network failure (500). For telephone orders, a
 * play button streams the order's recording through an AndroidMediaPlayer that onClick replaces
 * and onDestroy releases.
 */
package com.Dalrevex.Driver.Activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.MarkerBean;
import com.Dalrevex.Driver.Bean.OrderHistoryDetailBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.Dalrevex.Driver.Utils.Screen.ScreenUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OrderHistoryDetail extends BaseActivity implements View.OnClickListener, Callback {

    public MapView OrderDetail_Map;
    public RelativeLayout OrderDetail_Content;
    public RelativeLayout OrderDetail_BG;
    public DriverAPP app;
    /**
     * Created when the activity is constructed on the main thread, so every message it receives,
     * including those sent from okhttp threads, is handled on the UI thread.
     */
    public OrderHistoryDetail.MyHandler handler = new OrderHistoryDetail.MyHandler();
    public AMap aMap;
    public ImageView orderdetail_finish;
    public ImageView orderdetail_speaker;
    public TextView orderdetail_serial;
    public TextView orderdetail_phone;
    public TextView orderdetail_type;
    public TextView orderdetail_rank;
    public ProgressBar orderdetail_progress;
    public LinearLayout orderdetail_play;
    /**
     * Replaced with a new instance on each play click and released in onDestroy.
     */
    public AndroidMediaPlayer player;
    /**
     * The speaker frame animation currently shown; it is reset to frame 0 and stopped when
     * playback restarts or completes.
     */
    public AnimationDrawable animationDrawable;
    /**
     * Must be present in the Intent; onCreate dereferences it without a check.
     */
    OrderHistoryResultBean.OrderHistoryItem Info;
    public List<MarkerBean> MarkerList = new ArrayList<>();
    public Gson g = new Gson();
    /**
     * Computed once by message 0 and reapplied by message 1 whenever the navigation bar changes.
     */
    public int PaddingTop;
    private UiSettings mUiSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderhistroy_detail);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets content draw under a transparent status bar and behind the navigation bar; the
        // padding work in message 0 compensates for this.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        OrderDetail_Map = findViewById(R.id.OrderDetail_Map);
        // The MapView must get onCreate with the saved state before getMap is called; the
        // lifecycle overrides below forward the remaining events.
        OrderDetail_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = OrderDetail_Map.getMap();
        }
        int nightModeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            //当前非夜间模式，状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //夜间或未知模式，使用夜间地图
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }
        //用AMap类中的getUiSettings()方法获取UiSettings对象
        app = DriverAPP.getInstance();
        app.SetShowOrder(false);
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        handler.sendEmptyMessage(2);
        Info = (OrderHistoryResultBean.OrderHistoryItem) getIntent().getSerializableExtra("Bean");
        orderdetail_type = findViewById(R.id.orderdetail_type);
        orderdetail_play = findViewById(R.id.orderdetail_play);
        orderdetail_play.setOnClickListener(this);
        orderdetail_finish = findViewById(R.id.orderdetail_finish);
        orderdetail_finish.setOnClickListener(this);
        String Rank = "";
        // Ranks 0 to 5 map to tier labels, with 4 and 5 sharing the same label; any other value
        // leaves the label empty.
        if (Info.rank == 0) {
            Rank = "青铜";
        } else if (Info.rank == 1) {
            Rank = "白银";
        } else if (Info.rank == 2) {
            Rank = "黄金";
        } else if (Info.rank == 3) {
            Rank = "钻石";
        } else if (Info.rank == 4) {
            Rank = "至尊";
        } else if (Info.rank == 5) {
            Rank = "至尊";
        }
        orderdetail_rank = findViewById(R.id.orderdetail_rank);
        orderdetail_rank.setText(Rank);
        String Type = "";
        // Type codes 1 to 5 map to names, but only "Tel" changes the layout. Telephone orders keep
        // the play button and look up the speaker and progress views. Every other type hides the
        // play button, so onClick's play branch, which uses those views, can only run for
        // telephone orders.
        if (Info.type == 1) {
            Type = "Tel";
        } else if (Info.type == 2) {
            Type = "IOS";
        } else if (Info.type == 3) {
            Type = "Android";
        } else if (Info.type == 4) {
            Type = "wechat";
        } else if (Info.type == 5) {
            Type = "miniprogram";
        }
        if (Type.equals("Tel")) {
            orderdetail_type.setText("电话订单 No.");
            orderdetail_speaker = findViewById(R.id.orderdetail_speaker);
            orderdetail_progress = findViewById(R.id.orderdetail_progress);
        } else {
            orderdetail_type.setText("实时订单 No.");
            orderdetail_play.setVisibility(View.GONE);
        }
        orderdetail_serial = findViewById(R.id.orderdetail_serial);
        // Shows the last six characters, e.g. serial "ORD00123456" gives "123456". A serial
        // shorter than six characters throws here.
        orderdetail_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        orderdetail_phone = findViewById(R.id.orderdetail_phone);
        // Shows only the last four digits, e.g. "5550001234" gives "1234".
        orderdetail_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        OrderDetail_Content = findViewById(R.id.OrderDetail_Content);
        // The padding adjustment is posted as message 0 with a 50 ms delay instead of running
        // inline here.
        handler.sendEmptyMessageDelayed(0, 50);
        // The loading indicator stays up until MyHandler receives message 200 or 500, both of
        // which call hideLoading.
        showLoading("获取订单信息");
        // This activity is the Callback. MyHandler accepts the reply only when the request tag
        // equals "d/getorderdetailinfo".
        HttpFactory.GetOrderDetailInfo(Info.serial, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created by the last play click before the map is torn down.
        MediaPlayerUtil.ReleasePlayer(player);
        OrderDetail_Map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrderDetail_Map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrderDetail_Map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        OrderDetail_Map.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.orderdetail_finish) {
            this.finish();
        } else if (id == R.id.orderdetail_play) {
            // Tears down any previous playback first. The inner catch swallows the failure when no
            // player exists yet, e.g. on the first click, so a fresh player is always built.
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
                // The spinner replaces the speaker icon until the stream is prepared or fails.
                orderdetail_progress.setVisibility(View.VISIBLE);
                orderdetail_speaker.setVisibility(View.GONE);
                //播放语音
                String audiopath = "http://audio.example/" + Info.audiopath;
                player = new AndroidMediaPlayer();
                player.setDataSource(audiopath);
                // Once prepared, the spinner is swapped for the animated speaker and playback
                // starts.
                player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        orderdetail_progress.setVisibility(View.GONE);
                        orderdetail_speaker.setVisibility(View.VISIBLE);
                        orderdetail_speaker.setImageDrawable(ContextCompat.getDrawable(OrderHistoryDetail.this, R.drawable.speakerani));
                        animationDrawable = (AnimationDrawable) orderdetail_speaker.getDrawable();
                        animationDrawable.start();
                        mp.start();
                    }
                });
                // On failure the spinner is swapped for the error animation.
                player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        orderdetail_progress.setVisibility(View.GONE);
                        orderdetail_speaker.setVisibility(View.VISIBLE);
                        orderdetail_speaker.setImageDrawable(ContextCompat.getDrawable(OrderHistoryDetail.this, R.drawable.errorani));
                        animationDrawable = (AnimationDrawable) orderdetail_speaker.getDrawable();
                        animationDrawable.start();
                        return false;
                    }
                });
                // Preparation runs asynchronously, and the listeners above report its outcome.
                player.prepareAsync();
                // After playback ends, the player is released and the speaker animation is
                // returned to its first frame.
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
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs on an okhttp thread, so failure is reported to the UI only through message 500.
        handler.sendEmptyMessage(500);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        //处理接口返回数据
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The request tag travels as "method" so MyHandler can tell which call replied.
            bundle.putString("method", (String) call.request().tag());
            // The body is read here on the background thread, and only the resulting string is
            // handed to the UI thread.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Closing the unsuccessful response frees its connection before the failure is
            // reported.
            response.close();
            handler.sendEmptyMessage(500);
        }
    }

    @Override
    public int getStatusBarHeight() {
        // Stays 0 if the platform does not define the status_bar_height dimension.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                OrderDetail_BG = findViewById(R.id.OrderDetail_BG);
                OrderDetail_Content = findViewById(R.id.OrderDetail_Content);
                // Moves status bar height from the background to the content. For example, with a
                // background top padding of 200 and a status bar of 60, the background gets 140
                // and the content's top padding grows by 60. Each message 0 applies this shift
                // again.
                PaddingTop = OrderDetail_BG.getPaddingTop() - getStatusBarHeight();
                OrderDetail_BG.setPadding(OrderDetail_BG.getPaddingLeft(), PaddingTop, OrderDetail_BG.getPaddingRight(), OrderDetail_BG.getPaddingBottom());
                OrderDetail_Content.setPadding(OrderDetail_Content.getPaddingLeft(), OrderDetail_Content.getPaddingTop() + getStatusBarHeight(), OrderDetail_Content.getPaddingRight(), OrderDetail_Content.getPaddingBottom());
                // Each navigation bar change sends message 1, which restores the background's top
                // padding to the saved PaddingTop.
                ScreenUtils.isNavigationBarChanged(OrderHistoryDetail.this, new ScreenUtils.OnNavigationStateListener() {
                    @Override
                    public void onNavigationState(Boolean isShow, int height) {
                        handler.sendEmptyMessage(1);
                    }
                });
            } else if (msg.what == 1) {
                OrderDetail_BG.setPadding(OrderDetail_BG.getPaddingLeft(), PaddingTop, OrderDetail_BG.getPaddingRight(), OrderDetail_BG.getPaddingBottom());
            } else if (msg.what == 200) {
                hideLoading();
                try {
                    Bundle data = msg.getData();
                    String method = data.getString("method");
                    String content = data.getString("content");
                    // Replies whose tag differs are ignored, apart from hiding the loading
                    // indicator.
                    if ("d/getorderdetailinfo".equals(method)) {
                        OrderHistoryDetailBean bean = OrderActivity.gson.fromJson(content, OrderHistoryDetailBean.class);
                        if (bean.result) {
                            List<LatLng> points = new ArrayList<>();
                            // Two identical textures are supplied, and every point gets index 0,
                            // so the whole route is drawn with the first texture.
                            List<BitmapDescriptor> texture = new ArrayList<>();
                            texture.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
                            texture.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
                            List<Integer> texturelist = new ArrayList<>();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            // Every track point extends the bounds used for the camera below.
                            for (OrderHistoryDetailBean.TrackItem trackItem : bean.track) {
                                LatLng target = new LatLng(trackItem.lat, trackItem.lng);
                                points.add(target);
                                texturelist.add(0);
                                builder.include(target);
                            }
                            PolylineOptions options = new PolylineOptions();
                            // The line width of 50 is passed directly to the polyline options.
                            options.width(50);
                            options.addAll(points);
                            options.setCustomTextureList(texture);
                            options.setCustomTextureIndex(texturelist);
                            aMap.addPolyline(options);
                            // Each event gets one default marker at its coordinates.
                            for (OrderHistoryDetailBean.EventItem eventItem : bean.event) {
                                LatLng target = new LatLng(eventItem.lat, eventItem.lng);
                                MarkerOptions markerOptions = new MarkerOptions().position(target);
                                aMap.addMarker(markerOptions);
                            }
                            // Fits the camera to all track points with a 15 px margin.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
                        } else {
                            ShowToast("读取订单信息失败！");
                        }
                    }
                } catch (Exception e) {

                }
            } else if (msg.what == 500) {
                hideLoading();
                ShowToast("网络连接失败！");
            }
        }
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    /*
    屏蔽返回键
     */
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
