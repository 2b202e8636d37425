/*
 * Shows one order of a blacklisted passenger, passed in as a serialized OrderHistoryItem. The
 * screen shows a shortened serial, time, date, masked phone, trip state and event list, and lets
 * the driver play the order's audio or remove the passenger from the blacklist. Both server calls
 * go through HttpFactory with this activity as the callback. onResponse packs the request tag and
 * body into a message for MyHandler, which updates the views on the main thread. A successful
 * removal returns the list position under result code 18450 and closes the screen. The single
 * player field is rebuilt on each play tap and released on completion and in onDestroy.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.EventListAdapter;
import com.Dalrevex.Driver.Bean.OrderHistoryDetailBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LogUtil.LogUtil;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OrderBlackInfo extends BaseActivity {

    /**
     * Created together with the activity, so it is bound to the main thread's looper and carries
     * network answers to the UI.
     */
    MyHandler handler = new MyHandler();

    /**
     * Order from the "Bean" extra; its serial, phone, period and audiopath feed every view and
     * request.
     */
    OrderHistoryResultBean.OrderHistoryItem Info;

    public LinearLayout orderhistory_play;
    public TextView orderhistory_date;
    public TextView orderhistory_serial;
    public TextView orderhistory_time;
    public TextView orderhistory_phone;
    public TextView orderhistory_state;
    /**
     * Row index from the "position" extra (0 if absent), only sent back in the removal result.
     */
    private int Position;
    public ProgressBar orderhistory_progress;
    public ImageView orderhistory_speaker;
    public TextView orderhistory_black_remove;
    public RecyclerView event_list;

    public Gson g = new Gson();
    /**
     * Current recording player. It is null until the first play tap and is replaced on every tap.
     */
    public AndroidMediaPlayer player;
    /**
     * Speaker animation from the last prepare or error. It is reset to frame 0 and stopped when
     * playback ends or is replaced.
     */
    public AnimationDrawable animationDrawable;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_black_info);

        // Keeps the screen on and lays content under a transparent status bar, with a black
        // navigation bar.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        int option=View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // 设置浅色状态栏时的界面显示
        if ((getResources().getConfiguration().uiMode& Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_NO){
            decorView.setSystemUiVisibility(option|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Intent intent=getIntent();
        // The caller must supply the "Bean" extra, because the views below read Info fields
        // directly.
        Info= (OrderHistoryResultBean.OrderHistoryItem) intent.getSerializableExtra("Bean");
        Position=intent.getIntExtra("position",0);

        orderhistory_play = findViewById(R.id.orderhistory_play);
        orderhistory_play.setOnClickListener(this);
        orderhistory_serial = findViewById(R.id.orderhistory_serial);
        // Shows the last 6 characters of the serial, so serial needs at least 6 characters for
        // substring to succeed.
        orderhistory_serial.setText(Info.serial.substring(Info.serial.length() - 6));
        orderhistory_time = findViewById(R.id.orderhistory_time);
        // period is parsed as epoch milliseconds; a non-numeric value throws
        // NumberFormatException.
        orderhistory_time.setText(getTimeToString(Long.valueOf(Info.period)));
        orderhistory_date = findViewById(R.id.orderhistory_date);
        orderhistory_date.setText(getDateToString(Long.valueOf(Info.period)));
        orderhistory_phone = findViewById(R.id.orderhistory_phone);
        // Only the last 4 characters of the phone are shown, so phone needs at least 4 characters.
        orderhistory_phone.setText(Info.phone.substring(Info.phone.length() - 4));
        orderhistory_state = findViewById(R.id.orderhistory_state);
        orderhistory_progress = findViewById(R.id.orderhistory_progress);
        orderhistory_speaker = findViewById(R.id.orderhistory_speaker);
        orderhistory_black_remove = findViewById(R.id.orderhistory_black_remove);
        orderhistory_black_remove.setOnClickListener(this);
        event_list = findViewById(R.id.event_list);
        event_list.setLayoutManager(new LinearLayoutManager(this));


        // The answer is handled by the d/getorderdetailinfo branch of MyHandler, which fills the
        // state label and the event list.
        HttpFactory.GetOrderDetailInfo(Info.serial,this);
    }


    /**
     * 获得指定日期的时间
     *
     * @param millis
     * @return
     */
    public static String getTimeToString(Long millis) {
        // Formats as HH:mm:ss in the device time zone; null gives an empty string. For example, 0
        // in UTC+8 gives 08:00:00.
        if (millis != null) {
            String s = "HH:mm:ss";
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat(s, Locale.CHINA);
            return format.format(date);
        } else {
            return "";
        }
    }

    /**
     * 获得指定日期的日期
     *
     * @param millis
     * @return
     */
    public static String getDateToString(Long millis) {
        // Formats as yyyy-MM-dd in the device time zone; null gives an empty string. For example,
        // 0 in UTC+8 gives 1970-01-01.
        if (millis != null) {
            String s = "yyyy-MM-dd";
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat(s, Locale.CHINA);
            return format.format(date);
        } else {
            return "";
        }
    }


    @Override
    public int getStatusBarHeight(){
        // Looks up the platform dimen status_bar_height and returns 0 when the identifier is not
        // found.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.orderhistory_play:
                try {
                    try {
                        // Tears down the previous playback. On the first tap player is null, so
                        // the exception is swallowed by this inner try and playback setup
                        // continues.
                        player.reset();
                        player.release();
                        if (animationDrawable!=null){
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                    } catch (Exception e) {
                    }
                    // The progress spinner replaces the speaker icon until prepare finishes or an
                    // error occurs.
                    orderhistory_progress.setVisibility(View.VISIBLE);
                    orderhistory_speaker.setVisibility(View.GONE);
                    // The stream address is a fixed host followed by the order's audiopath.
                    String url="http://audio.recordings.example/"+Info.audiopath;
                    player = new AndroidMediaPlayer();
                    player.setDataSource(url);
                    player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            // Swaps the spinner for the animated speaker and starts playback only
                            // once the stream is ready.
                            orderhistory_progress.setVisibility(View.GONE);
                            orderhistory_speaker.setVisibility(View.VISIBLE);
                            orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderBlackInfo.this, R.drawable.speakerani));
                            animationDrawable=(AnimationDrawable) orderhistory_speaker.getDrawable();
                            animationDrawable.start();
                            iMediaPlayer.start();
                        }
                    });

                    player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            // Shows the error animation in place of the spinner; the player is
                            // left for the next tap or onDestroy to release.
                            orderhistory_progress.setVisibility(View.GONE);
                            orderhistory_speaker.setVisibility(View.VISIBLE);
                            orderhistory_speaker.setImageDrawable(ContextCompat.getDrawable(OrderBlackInfo.this, R.drawable.errorani));
                            animationDrawable=(AnimationDrawable) orderhistory_speaker.getDrawable();
                            animationDrawable.start();
                            return false;
                        }
                    });

                    // Prepares asynchronously. Playback only starts in onPrepared, so the
                    // completion listener set just after this call is in place before playback can
                    // end.
                    player.prepareAsync();
                    player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            try {
                                // Frees the player and resets the speaker to its first frame.
                                // player still refers to the released object until the next tap.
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
                    // setDataSource can throw IOException; if it does, the spinner stays visible.
                    e.printStackTrace();
                }
                break;
            case R.id.orderhistory_black_remove:
                // Asks for confirmation first; only OK sends the removal request, whose answer
                // arrives through onResponse.
                Show2BtnDialog("是否将此乘客从您的黑名单中移除？", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onOKClick() {
                        HttpFactory.RemoveDriverBlack(Info.serial, Info.phone, OrderBlackInfo.this);
                    }
                });
                break;

        }
    }


    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only successful HTTP responses reach the handler. The body is read here, before handing
        // off to the main thread, and unsuccessful responses are closed unread.
        if (response.isSuccessful()) {
            Message m = new Message();
            m.what = 200;
            Bundle bundle = new Bundle();
            // The request tag names the endpoint, which lets MyHandler tell detail answers from
            // removal answers.
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            m.setData(bundle);
            handler.sendMessage(m);
        } else {
            response.close();
        }

    }



    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Any parse or view error in either branch is swallowed, leaving the screen
                    // unchanged.
                    try {
                        Bundle b = msg.getData();
                        String method = b.getString("method");
                        String content = b.getString("content");
                        if ("d/getorderdetailinfo".equals(method)) {
                            LogUtil.e("method", content);
                            OrderHistoryDetailBean OrderDetail = OrderActivity.gson.fromJson(content, OrderHistoryDetailBean.class);
                            if (OrderDetail.result) {
                                // Trip state comes from the last event's code: below 6 means in
                                // progress, otherwise ended. An empty event list throws and is
                                // swallowed by the catch below.
                                if (OrderDetail.event.get(OrderDetail.event.size() - 1).event < 6) {
                                    orderhistory_state.setText("状态：行程中");
                                } else {
                                    orderhistory_state.setText("状态：已结束");
                                }
                                EventListAdapter a = new EventListAdapter(OrderBlackInfo.this, OrderDetail.event);
                                event_list.setAdapter(a);

                            }
                        } else if ("d/removedriverblack".equals(method)) {
                            // UnionResultBean carries result and msg; msg is shown when the server
                            // refuses the removal.
                            UnionResultBean result=g.fromJson(content,UnionResultBean.class);
                            if (result.result){
                                ShowToast("移除黑名单成功！");
                                Intent i=new Intent();
                                i.putExtra("Remove",true);
                                i.putExtra("position",Position);
                                // Hands back Remove set to true and the original position under
                                // result code 18450 before closing.
                                setResult(18450,i);
                                finish();
                            }else{
                                ShowToast(result.msg);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current player through MediaPlayerUtil after the base teardown.
        MediaPlayerUtil.ReleasePlayer(player);
    }

    @Override
    public void Finish(View v){
        finish();
    }

}
