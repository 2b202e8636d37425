/*
 * Shows the details of one past order, received as an OrderHistoryItem in the "Bean" intent extra.
 * onCreate fills the header from that item, sets up the map view, and asks
 * HttpFactory.GetOrderDetailInfo for the event list, passing this activity as the callback.
 * onResponse packs the reply into a what=200 Message for MyHandler, which updates the status text
 * and the RecyclerView. The play button streams the order's audio with a progress/speaker
 * animation. The map's lifecycle calls are forwarded from the activity.
 */
package com.Dalrevex.Driver.Activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.EventListAdapter;
import com.Dalrevex.Driver.Bean.OrderHistoryDetailBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.AMap.MapScaleView;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OrderDetailInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the intent, and read later by onClick for the audio path.
     */
    OrderHistoryResultBean.OrderHistoryItem Info;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the thread that
     * builds the activity; handleMessage therefore runs on that thread.
     */
    MyHandler handler = new MyHandler();
    public Gson g = new Gson();

    public TextView orderhistory_serial, orderhistory_time, orderhistory_date, orderhistory_phone;
    public TextView orderhistory_state;
    public TextView orderhistory_suit, orderhistory_baobei, orderhistory_jiandao;
    public RatingBar orderhistory_rating_bar;
    public LinearLayout orderhistory_rating;
    public ImageView orderhistory_speaker;
    public ProgressBar orderhistory_progress;
    public LinearLayout orderhistory_play;
    public AnimationDrawable animationDrawable;
    public MapView OrderHistory_Map;
    private UiSettings mUiSettings;
    public View OrderHistory_SelectLoc;
    public MapScaleView blc;
    public RecyclerView event_list;

    public LinearLayout orderhistory_call_company;

    public AMap aMap;

    @Override
    public int getStatusBarHeight() {
        // Looks up the platform's status bar height resource by name; if the identifier is not
        // found (0), the method returns 0 instead of failing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderhistory_info);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //地图设置部分
        OrderHistory_Map = findViewById(R.id.OrderHistory_Map);
        // MapView needs its own onCreate with the saved state before getMap is used; the other
        // lifecycle overrides below forward the remaining events in the same way.
        OrderHistory_Map.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = OrderHistory_Map.getMap();
        }
        //实例化UiSettings类对象
        mUiSettings = aMap.getUiSettings();
        //关闭地图缩放图标
        mUiSettings.setZoomControlsEnabled(false);
        //对地图手势的控制
        //关闭画面旋转功能
        mUiSettings.setRotateGesturesEnabled(false);
        //关闭视角切换功能
        mUiSettings.setTiltGesturesEnabled(false);
        //状态栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The status bar is transparent and the layout is drawn under it, so the icon colour must
        // contrast with the content behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // In light mode the light-status-bar flag is added, giving dark icons; in night mode the
        // icons keep their default and the map switches to its night style.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }

        // Every field read below (serial, period, phone, audiopath) comes from this object, so a
        // missing "Bean" extra fails here.
        Info = (OrderHistoryResultBean.OrderHistoryItem) getIntent().getSerializableExtra("Bean");
        orderhistory_play = (LinearLayout) findViewById(R.id.orderhistory_play);
        orderhistory_play.setOnClickListener(this);
        orderhistory_serial = (TextView) findViewById(R.id.orderhistory_serial);
        // Shows only the last six characters of the serial; a 10-character serial shows characters
        // 4 to 9, and a serial shorter than six throws.
        orderhistory_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        orderhistory_time = (TextView) findViewById(R.id.orderhistory_time);
        // period is parsed as epoch milliseconds and shown twice, split into a time part and a
        // date part by the two helpers below.
        orderhistory_time.setText(getTimeToString(Long.valueOf(Info.period)));
        orderhistory_date = (TextView) findViewById(R.id.orderhistory_date);
        orderhistory_date.setText(getDateToString(Long.valueOf(Info.period)));
        orderhistory_phone = (TextView) findViewById(R.id.orderhistory_phone);
        // Only the last four digits of the passenger phone are displayed, so a number
        // "13800001234" shows "1234".
        orderhistory_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        orderhistory_state = (TextView) findViewById(R.id.orderhistory_state);

        orderhistory_suit = (TextView) findViewById(R.id.orderhistory_suit);
        orderhistory_suit.setOnClickListener(this);
        orderhistory_baobei = (TextView) findViewById(R.id.orderhistory_baobei);
        orderhistory_baobei.setOnClickListener(this);
        orderhistory_jiandao = (TextView) findViewById(R.id.orderhistory_jiandao);
        orderhistory_jiandao.setOnClickListener(this);
        orderhistory_progress = (ProgressBar) findViewById(R.id.orderhistory_progress);
        orderhistory_speaker = (ImageView) findViewById(R.id.orderhistory_speaker);
        orderhistory_rating_bar = (RatingBar) findViewById(R.id.orderhistory_rating_bar);
        orderhistory_rating = (LinearLayout) findViewById(R.id.orderhistory_rating);
        orderhistory_call_company = (LinearLayout) findViewById(R.id.orderhistory_call_company);

        event_list = (RecyclerView) findViewById(R.id.event_list);
        event_list.setLayoutManager(new LinearLayoutManager(this));

        OrderHistory_SelectLoc = findViewById(R.id.OrderHistory_SelectLoc);
        OrderHistory_SelectLoc.setVisibility(View.GONE);

        blc = (MapScaleView) findViewById(R.id.blc);
        // The scale bar is redrawn on every camera movement so it keeps up with zoom changes;
        // nothing extra is needed when the movement ends.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                blc.refreshScaleView(aMap);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });


        // The reply comes back through onResponse/onFailure below; its request tag must equal
        // "d/getorderdetailinfo" for MyHandler to act on it.
        HttpFactory.GetOrderDetailInfo(Info.serial, this);
    }

    /**
     * Returns "" for null; otherwise formats in the device's default time zone, so 0 gives
     * "1970-01-01" on a UTC device.
     */
    public static String getDateToString(Long time) {
        String refuelTime = "";
        if (time != null) {
            Date myTime = new Date(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            refuelTime = sf.format(myTime);
        }
        return refuelTime;
    }

    /**
     * Same as getDateToString but keeps only the clock time, so 0 gives "00:00:00" on a UTC
     * device.
     */
    public static String getTimeToString(Long time) {
        String refuelTime = "";
        if (time != null) {
            Date myTime = new Date(time);
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            refuelTime = sf.format(myTime);
        }
        return refuelTime;
    }

    public AndroidMediaPlayer player;

    @Override
    public void onClick(View v) {
        // Each tap discards any earlier player and starts a new stream from the beginning instead
        // of pausing or resuming.
        if (v.getId() == R.id.orderhistory_play) {
            try {
                // On the first tap player is still null, so reset throws and the empty catch skips
                // this cleanup; on later taps it stops the old stream and returns the speaker
                // animation to its first frame.
                try {
                    player.reset();
                    player.release();
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                } catch (Exception e) {

                }
                // The spinner replaces the speaker icon until onPrepared or onError swaps them
                // back.
                orderhistory_progress.setVisibility(View.VISIBLE);
                orderhistory_speaker.setVisibility(View.GONE);
                // The stream address is a fixed base plus the order's audiopath.
                String totalPath = "http://audio.example/" + Info.audiopath;
                player = new AndroidMediaPlayer();
                player.setDataSource(totalPath);
                player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        orderhistory_progress.setVisibility(View.GONE);
                        orderhistory_speaker.setVisibility(View.VISIBLE);
                        // The drawable is set again before each start, so the AnimationDrawable
                        // taken from the view always matches the current state: speaker for
                        // playing, error for failure.
                        orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderDetailInfo.this, R.drawable.speakerani));
                        animationDrawable = (AnimationDrawable) orderhistory_speaker.getDrawable();
                        animationDrawable.start();
                        iMediaPlayer.start();
                    }
                });
                player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                        orderhistory_progress.setVisibility(View.GONE);
                        orderhistory_speaker.setVisibility(View.VISIBLE);
                        orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderDetailInfo.this, R.drawable.errorani));
                        animationDrawable = (AnimationDrawable) orderhistory_speaker.getDrawable();
                        animationDrawable.start();
                        // Returning false reports the error as unhandled to the player.
                        return false;
                    }
                });
                // Preparation runs in the background; playback starts only in onPrepared, not
                // after this call.
                player.prepareAsync();
                player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        // Releases the finished player and rewinds the animation to frame 0; a
                        // later tap will call reset/release again on this object, and the outer
                        // catch in onClick absorbs that.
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

    /**
     * With no handling here, a network failure leaves the status text empty and the event list
     * blank.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is read here as a string and sent to the handler
        // together with the request tag that identifies which call it answers.
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // The body is not read on this path, so the response is closed explicitly to free its
            // connection.
            response.close();
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 200 marks a successful HTTP reply posted by onResponse; any other message is
            // ignored.
            if (msg.what == 200) {
                try {
                    Bundle bundle = msg.getData();
                    String method = bundle.getString("method");
                    String content = bundle.getString("content");
                    if ("d/getorderdetailinfo".equals(method)) {
                        // Parses with the shared OrderActivity.gson; the activity's own g field is
                        // not used here.
                        OrderHistoryDetailBean result = OrderActivity.gson.fromJson(content, OrderHistoryDetailBean.class);
                        if (result.result) {
                            // Status depends only on the last event's code: below 6 shows the
                            // in-trip text, 6 or more shows the ended text. OrderFinish uploads 6
                            // when the driver completes an order. An empty event list throws here
                            // and is swallowed below.
                            if (result.event.get(result.event.size() - 1).event < 6) {
                                orderhistory_state.setText("状态：行程中");
                            } else {
                                orderhistory_state.setText("状态：已结束");
                            }
                            EventListAdapter adapter = new EventListAdapter(OrderDetailInfo.this, result.event);
                            event_list.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is handed to MediaPlayerUtil for release when the screen closes, so audio
        // does not keep playing after the activity is gone.
        MediaPlayerUtil.ReleasePlayer(player);
        OrderHistory_Map.onDestroy();
    }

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
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state in the same bundle that onCreate later passes back to
        // OrderHistory_Map.onCreate.
        OrderHistory_Map.onSaveInstanceState(outState);
    }
}
