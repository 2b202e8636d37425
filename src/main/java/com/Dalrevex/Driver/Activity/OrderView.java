/*
 * Shows incoming ride orders as full-screen vertical pages, announces each with an alert sound, a
 * passenger recording or text-to-speech, and lets the driver join the dispatch for one order at a
 * time. Orders come from the launch intent, onNewIntent and the local AddOrder broadcast;
 * CheckOrder drops duplicate serials and inserts new ones into datas, the list it shares with
 * BaseAdapter. A one-second scheduled task posts messages to MyHandler on the main thread, which
 * ages orders, drives each page's join button and countdown, lights the up/down arrows and can
 * auto-advance pages, with threadStop gating most of that work. A join tap sends
 * HttpFactory.RobOrder with this activity as callback; responses become handler messages 200/500,
 * and broadcasts or a delayed result poll (104) end in success (101) or failure (102).
 */
package com.Dalrevex.Driver.Activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.Dalrevex.Driver.Adapter.BaseAdapter;
import com.Dalrevex.Driver.Adapter.PayTypeAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.BeginRobBean;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.OrderInfoBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.PayTypeBean;
import com.Dalrevex.Driver.Bean.PrepareRobBean;
import com.Dalrevex.Driver.Bean.RobResultBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.Order.OrderFallbackManager;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.Dalrevex.Driver.Utils.UI.DraggableImageView;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OrderView extends OrderActivity implements BaseAdapter.OnItemClickListener,View.OnClickListener {

    /**
     * Vertical pager holding one page per entry of datas; its selected index is mirrored in
     * ViewPagerInt.
     */
    public ViewPager2 vp;

    /**
     * Full-screen overlay shown while a join request is in flight; its touch listener swallows
     * every touch and dispatchKeyEvent ignores Back while it is visible.
     */
    public RelativeLayout Mask;

    /**
     * Reused for several one-shot sounds (opening alert, page-fling, failure tone); each
     * completion listener releases the player it was given.
     */
    public MediaPlayer mediaplayer;

    public DeleteReceiver deletereceiver;
    /**
     * Created in the constructor, so it exists before onCreate and is bound to the main thread's
     * looper; all timer and network results are funnelled through it.
     */
    public MyHandler handler;

    public BaseAdapter baseAdapter;

    public TextView SuitButton;
    public ProgressBar Progress;
    public Animation TextAnimation;

    /**
     * While true, each timer tick posts message 100 (countdowns, arrows, auto-jump); setting it
     * false pauses that work during scrolling, dialogs, pending joins and other screens.
     */
    public Boolean threadStop = true;


    /**
     * Index into datas of the page currently shown; only updated in onPageSelected and
     * initViewPager.
     */
    public int ViewPagerInt = 0;
    /**
     * Last ViewPager2 scroll state; 0 means idle, and auto-jump only fires while it is 0.
     */
    public int PageScrollState = 0;

    public ImageView Speaker;

    public AnimationDrawable animationDrawable;

    public List<OrderInfoBean> datas;

    /**
     * Order the driver is currently joining; reset to an empty OrderBean after a failure so
     * broadcast serial comparisons against it stop matching.
     */
    public OrderBean RobBean = new OrderBean();
    public ImageView upsignal;
    public ImageView downsignal;

    public AnimationDrawable UpSignal;
    public AnimationDrawable DownSignal;

    /**
     * Nearest order above (UpNewOrder) and below (DownNewOrder) the current page that is neither
     * taken nor timed out, or -1 when none; recomputed on every tick.
     */
    int UpNewOrder = -1;
    int DownNewOrder = -1;

    public DriverStateBean StateBean;


    /**
     * Duration in milliseconds of the last prepared recording; stays 0 until onPrepared, so mode-2
     * timing waits until a recording has loaded.
     */
    public double PlayerLength;

    /**
     * Makes message 101 act only once, even if both the broadcast and the result poll report
     * success.
     */
    public boolean RobSuccess = false;

    public String AddOrderType;


    /**
     * Timing rules copied from the system config in onCreate: mode 1 enables or jumps after a
     * fixed number of milliseconds, mode 2 after a fixed number plus PlayerLength.
     */
    public int RobOrderMode;
    public double RobOrderPLimit;
    public double RobOrderLimit;
    public int JumpOrderMode;
    public int JumpOrderPLimit;
    public int JumpOrderLimit;

    public ImageView orderview_close;

    /**
     * Creating the handler here guarantees the timer and receiver never see a null handler.
     */
    public OrderView() {
        handler = new MyHandler();
    }

    /**
     * Block reasons offered in the long-press sheet; the index the driver picks is looked up in
     * this list when message 105 is handled.
     */
    List<PayTypeBean> PayTypeList = new ArrayList<>();

    public LocationBean RobLocation;

    /**
     * Page entry whose join request is pending; message 101, 102 and 200 update its views and
     * bean.
     */
    private OrderInfoBean RobInfo;//抢单的订单信息

    /**
     * Milliseconds the current page has been settled; every scroll-state change resets it to 0, so
     * unlock countdowns and auto-jump restart per page.
     */
    public double OrderTimeCount = 0;//订单累计计数，每秒加1000毫秒

    public SystemConfigBean config;

    public BottomSheetDialog dialog;

    PayTypeAdapter adapter;
    public DriverAPP app;


    /**
     * Set once by onMouseEvent; after that, onRobBtnClick returns immediately for the rest of this
     * activity's life.
     */
    public boolean MouseEvent = false;
    public void Close(View v) {
        XLog.tag("OrderView").d("点击关闭按钮");
        finish();
    }

    public MediaPlayer ClickPlayer;

    /**
     * Prefix joined with an order's vpath to fetch its recording; the error listeners in Play
     * switch it between the primary and the backup host.
     */
    public String AudioURL = "http://voice.example/";
    public AndroidMediaPlayer player;

    /**
     * Runs the one-second tick; shut down in onDestroy.
     */
    ScheduledExecutorService OrderTimer = Executors.newScheduledThreadPool(5);

    AMapLocationClient mLocationClient;
    LatLng loc;

    /**
     * Nearby POI query set up in onCreate with five results per page, sorted by distance.
     */
    private PoiSearch.Query pquery;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lights the screen and dismisses the keyguard before the layout is drawn, so an order can
        // appear over a locked phone.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        wakeUpAndUnlock();
        Window window = this.getWindow();
        // Keeps the screen on while orders are displayed; wakeUpAndUnlock only turns it on
        // momentarily.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        // Removes translucent bars and lays content out under transparent status and navigation
        // bars for an edge-to-edge page.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        DraggableImageView fab = findViewById(R.id.fab);
        // Floating draggable button that opens the Alarm screen.
        fab.setOnClickListener(view -> {
            startActivity(new Intent(this,Alarm.class));
        });


        // Preloaded so the click sound plays without delay when a join button is tapped.
        ClickPlayer = MediaPlayer.create(OrderView.this, R.raw.click);
        //透明遮罩，显示时拦截所有触碰事件
        Mask = findViewById(R.id.Mask);
        TextAnimation = AnimationUtils.loadAnimation(OrderView.this, R.anim.text_ani);
        // Returning true consumes every touch, so no page behind the overlay can be tapped while a
        // join is pending.
        Mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 消费所有触碰事件
                return true;
            }
        });

        orderview_close = findViewById(R.id.orderview_close);

        upsignal = findViewById(R.id.upsignal);
        upsignal.setOnClickListener(this);
        downsignal = findViewById(R.id.downsignal);
        downsignal.setOnClickListener(this);
        // Both arrow images must have AnimationDrawable drawables in the layout, or these casts
        // throw.
        UpSignal = (AnimationDrawable) upsignal.getDrawable();
        DownSignal = (AnimationDrawable) downsignal.getDrawable();


        app = DriverAPP.getInstance();
        config = app.GetSystemConfig();

        // Read once; later config changes do not affect an already open order screen.
        RobOrderMode = config.robmode;
        RobOrderPLimit = config.robplimit;
        RobOrderLimit = config.roblimit;

        JumpOrderPLimit = config.jumpplimit;
        JumpOrderMode = config.jumpmode;
        JumpOrderLimit = config.jumplimit;

        Intent i = getIntent();
        AddOrderType = i.getStringExtra("Type");
        OrderBean bean=null;
        datas = new ArrayList<>();
        // Single-order launches parse one JSON OrderBean; list launches carry a serializable list
        // and the last element becomes bean, whose type chooses the opening alert.
        if ("AddOrder".equals(AddOrderType) || "AssignOrder".equals(AddOrderType)) {
            String jsonString = i.getStringExtra("OrderBean");
            bean = JSONObject.parseObject(jsonString, OrderBean.class);
            OrderInfoBean OIBean = new OrderInfoBean();
            OIBean.bean = bean;
            datas.add(OIBean);
            // 记录订单已展示
            OrderFallbackManager.onOrderViewShown(bean.serial);
            XLog.tag("OrderView").d("弹出订单:" + OIBean.bean.serial);
        } else if ("AddOrderList".equals(AddOrderType)) {
            // Each order in the batch gets its own page entry and is reported as shown; the
            // serials are joined only for the log line.
            List<OrderBean> list = (List<OrderBean>) i.getSerializableExtra("OrderList");
            bean = list.get(list.size() - 1);
            List<OrderInfoBean> InfoBean = new ArrayList<>();
            List<String> SerialList=new ArrayList<>();
            for (OrderBean Bean : list) {
                OrderInfoBean OIBean = new OrderInfoBean();
                OIBean.bean = Bean;
                InfoBean.add(OIBean);
                SerialList.add(Bean.serial);
                // 记录订单已展示
                OrderFallbackManager.onOrderViewShown(Bean.serial);
            }
            datas.addAll(InfoBean);
            XLog.tag("OrderView").d("弹出订单:"+ String.join(",", SerialList));
        }

        // Must follow filling datas, because initViewPager sizes the pager and picks the last page
        // from datas.size().
        initViewPager();   //在界面上展示ViewPager

        // Needed by CheckOrder's priority test and by DeleteOrder's phone comparison.
        StateBean = app.GetDriverState();


        String AlertFileName = bean.ordertype;

        // Digit and Tel orders get one alert sound, every other order type the other.
        if (AlertFileName.equals("Digit") || AlertFileName.equals("Tel")) {

            mediaplayer = MediaPlayer.create(OrderView.this, R.raw.auto);
        } else {
            mediaplayer = MediaPlayer.create(OrderView.this, R.raw.localert);
        }
        // For a single AddOrder launch the first order's announcement starts only after the alert
        // finishes, so the two sounds never overlap; other launch types wait for the first idle
        // page instead.
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if ("AddOrder".equals(AddOrderType)) {
                    Play(datas.get(0));
                }
                mediaPlayer.release();
            }
        });
        mediaplayer.start();
        deletereceiver = new DeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.union.DeleteOrder");
        filter.addAction("com.union.PrepareRob");

        filter.addAction("com.Dalrevex.PassengerCancelOrder");
        filter.addAction("com.union.BeginRob");
        filter.addAction("com.union.AddOrder");
        filter.addAction("com.union.ThreadStop");
        filter.addAction("com.union.ThreadResume");
        filter.addAction("com.union.Finish");
        // Registered as not exported, so only broadcasts from inside this app reach
        // DeleteReceiver; it is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, deletereceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Ticks every second with no initial delay: message 100 only while threadStop is true,
        // message 103 on every tick regardless.
        OrderTimer.scheduleWithFixedDelay(() -> {
            if (threadStop) {
                handler.sendEmptyMessage(100);
            }
            handler.sendEmptyMessage(103);
        }, 0, 1, TimeUnit.SECONDS);


        // Query text and city are empty; the second argument is a category list passed through
        // unchanged.
        pquery =new PoiSearch.Query("","010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000|220000|990000","");
        pquery.setPageSize(5);  // 设置每页返回的POI数量
        pquery.setPageNum(0);  // 设置页码，0 表示第一页
        pquery.setDistanceSort(true);  // 设置按距离排序

        // Values 1 to 4 are the codes sent to DriverDisablePassenger; the names are the labels
        // shown in the two-column grid.
        PayTypeBean DisableMsg = new PayTypeBean();
        DisableMsg.Name = "恶意辱骂";
        DisableMsg.Value = "1";
        PayTypeList.add(DisableMsg);

        DisableMsg = new PayTypeBean();
        DisableMsg.Name = "找车找人";
        DisableMsg.Value = "2";
        PayTypeList.add(DisableMsg);

        DisableMsg = new PayTypeBean();
        DisableMsg.Name = "广告推销";
        DisableMsg.Value = "3";
        PayTypeList.add(DisableMsg);

        DisableMsg = new PayTypeBean();
        DisableMsg.Name = "骚扰电话";
        DisableMsg.Value = "4";
        PayTypeList.add(DisableMsg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity gets another launch intent, its orders go through CheckOrder
        // instead of rebuilding the pager, so pages already on screen keep their state.
        AddOrderType = intent.getStringExtra("Type");
        if ("AddOrder".equals(AddOrderType) || "AssignOrder".equals(AddOrderType)) {
            String jsonString = intent.getStringExtra("OrderBean");
            OrderBean bean = JSONObject.parseObject(jsonString, OrderBean.class);
            // 记录订单已展示
            OrderFallbackManager.onOrderViewShown(bean.serial);
            CheckOrder(bean);
        } else if ("AddOrderList".equals(AddOrderType)) {
            List<OrderBean> list = (List<OrderBean>) intent.getSerializableExtra("OrderList");
            // Each order is reported as shown even when CheckOrder drops it as a duplicate.
            for (OrderBean bean : list) {
                CheckOrder(bean);
                // 记录订单已展示
                OrderFallbackManager.onOrderViewShown(bean.serial);
            }
        }
    }

    /**
     * Adds one order to the open pager unless an entry with the same serial already exists;
     * priority orders are placed right after the current page, others at the end.
     */
    private void CheckOrder(OrderBean bean) {

        if (datas != null) {
            for (OrderInfoBean info : datas) {
                if (info.bean.serial.equals(bean.serial)) {
                    return;//订单号已存在，不弹出
                }
            }
        }
        // Woken only for genuinely new orders, after the duplicate check.
        wakeUpAndUnlock();

        OrderInfoBean OIBean = new OrderInfoBean();
        OIBean.bean = bean;

        // 检查是否是优先单（第一优先）
        boolean isFirstPriority = StateBean != null && StateBean.licenseid != null && StateBean.licenseid.equals(bean.best);

        // 检查当前显示的订单是否是优先单
        boolean isCurrentFirstPriority = false;
        // Bounds-checked because ViewPagerInt can be -1 when datas started empty.
        if (ViewPagerInt >= 0 && ViewPagerInt < datas.size()) {
            OrderInfoBean currentOrder = datas.get(ViewPagerInt);
            isCurrentFirstPriority = StateBean != null && StateBean.licenseid != null && StateBean.licenseid.equals(currentOrder.bean.best);
        }

        int insertPosition;
        // Example: viewing page 2 of 5 entries, a priority order goes to index 3 and a normal
        // order to index 5; both positions are after the current page, so ViewPagerInt still
        // points at the same order.
        if (isFirstPriority) {
            // 优先单：插入到当前显示位置的后面
            insertPosition = ViewPagerInt + 1;
        } else {
            // 非优先单：插到队尾
            insertPosition = datas.size();
        }

        // 检查边界
        if (insertPosition < 0) {
            insertPosition = 0;
        }
        if (insertPosition > datas.size()) {
            insertPosition = datas.size();
        }

        // 添加到数据集
        datas.add(insertPosition, OIBean);
        XLog.tag("OrderView").d("插入订单: " + bean.serial + " 位置=" + insertPosition + " 新来的是best=" + isFirstPriority + " 当前是best=" + isCurrentFirstPriority);

        // 通知ViewPager数据已改变（增量更新，不影响其他页面）
        baseAdapter.notifyItemInserted(insertPosition);

        // 如果是优先单且当前不是优先单，跳转到该位置
        if (isFirstPriority && !isCurrentFirstPriority) {
            int targetPosition = insertPosition;
            // 延迟300毫秒后跳转
            handler.postDelayed(() -> {
                try {
                    // 再次检查ViewPager是否有效
                    if (vp != null && targetPosition < datas.size()) {
                        vp.setCurrentItem(targetPosition, true);
                        XLog.tag("OrderView").d("优先单插队，立即跳到: " + targetPosition);
                    }
                } catch (Exception e) {
                    XLog.tag("OrderView").e("自动跳转失败: " + e.getMessage());
                }
            }, 300);
        }
    }


    private void initViewPager() {

        // The adapter shares the datas list and receives this activity as click and binding
        // listener, so SetControl is called whenever a page is bound.
        baseAdapter = new BaseAdapter(this,datas,this,config);
        vp = findViewById(R.id.orderview_vp);
        vp.setAdapter(baseAdapter);
        vp.setUserInputEnabled(true);
        vp.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // An index one past the end is clamped by ViewPager2 to the last page, e.g. 3 orders show
        // page 2, and ViewPagerInt is set to match.
        vp.setCurrentItem(datas.size(),true);   //直接跳到订单列表的最后
        ViewPagerInt = datas.size() - 1;
        // Offscreen limit equals the initial order count so those pages are kept bound around the
        // current one.
        vp.setOffscreenPageLimit(datas.size()); //这里的参数：当前页左右边有几个页面进行预加载
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //监听滚动
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) { //页面选择
                super.onPageSelected(position);
                // Fires only on a real page change: plays the fling sound, cuts off any speech and
                // records the new index.
                if (ViewPagerInt != position) {
                    mediaplayer = MediaPlayer.create(OrderView.this, R.raw.fling);
                    mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                    mediaplayer.start();
                    APP.TTSStop();
                    ViewPagerInt = position;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {   //页面滚动状态
                super.onPageScrollStateChanged(state);

                // Every state change, including the start of a drag, resets the page timer to 0.
                PageScrollState = state;
                OrderTimeCount = 0;//将时间计数修正为0

                // State 0 is idle: the page has settled.
                if (state == 0)//空闲状态
                {
                    OrderInfoBean Info = datas.get(ViewPagerInt);
                    XLog.tag("OrderView").d("翻页： " + Info.bean.serial);

                    // Resuming ticks and showing the close button only once the page is at rest;
                    // while dragging or settling both are suspended.
                    threadStop = true;
                    orderview_close.setVisibility(View.VISIBLE);

                    try {
                        // player is null until the first recording starts, and an exception then
                        // is caught here, leaving the old page silent.
                        if (player.isPlaying()) {
                            player.reset();
                            player.release();
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Progress refers to the previous page's spinner; it stays null until a
                        // recording has been played.
                        Progress.setVisibility(View.GONE);
                        APP.TTSStop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Announces the settled page only if it is still open and no phone call is in
                    // progress.
                    if (!Info.isTimeOut && !Info.isRobed && !app.phoneIsInUse()) {
                        Play(Info);
                     }
                } else {
                    if (orderview_close.getVisibility() != View.GONE) {
                        orderview_close.setVisibility(View.GONE);
                    }
                    threadStop = false;
                }
            }
        });
    }

    /**
     * Announces one order: Digit and Tel orders play the passenger recording with spinner and
     * speaker animation; other orders play a recording followed by optional speech, or speech
     * alone, depending on config.EnableLocOrderAudio and whether vpath is empty.
     */
    public void Play(OrderInfoBean Info) {
        try {
            // Nothing is played while the phone is in use; an IOException from setDataSource is
            // only printed.
            if (!app.phoneIsInUse()) {
                String AlertFileName = Info.bean.ordertype;
                if (AlertFileName.equals("Digit") || AlertFileName.equals("Tel")) {
                    // Stops and releases the previous recording player and resets its animation;
                    // errors from a missing or already released player are ignored.
                    try {
                        player.reset();
                        player.release();
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                    } catch (Exception e) {
                    }
                    // View references come from SetControl, so they are null if the page has not
                    // been bound yet; each use is null-checked.
                    Speaker = Info.Speaker;
                    Progress = Info.Progress;
                    if (Progress != null) {
                        Progress.setVisibility(View.VISIBLE);
                    }
                    if (Speaker != null) {
                        Speaker.setVisibility(View.GONE);
                    }
                    PlayerLength = 0;
                    player = new AndroidMediaPlayer();
                    // An inline base64 source is used when present, otherwise AudioURL plus vpath.
                    if (StringUtils.isEmpty(Info.bean.base64)) {
                        String PlayerURL = AudioURL + Info.bean.vpath;
                        player.setDataSource(PlayerURL);
                    } else {
                        player.setDataSource(Info.bean.base64);
                    }
                    // On prepare: spinner hidden, speaker animation started, playback begun,
                    // volume logged, and the duration stored in PlayerLength for mode-2 unlock and
                    // auto-jump timing.
                    player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @SuppressLint("UseCompatLoadingForDrawables")
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            if (Progress != null) {
                                Progress.setVisibility(View.GONE);
                            }
                            if (Speaker != null) {
                                Speaker.setVisibility(View.VISIBLE);
                                Speaker.setImageDrawable(ContextCompat.getDrawable(OrderView.this, R.drawable.speakerani));
                                animationDrawable = (AnimationDrawable) Speaker.getDrawable();
                                animationDrawable.start();
                            }
                            iMediaPlayer.start();
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            XLog.tag("OrderView").d("播放乘客录音:" + Info.bean.serial + ",音量为：" + currentVolume);
                            PlayerLength = iMediaPlayer.getDuration();
                        }
                    });
                    // Fallback chain by source: primary URL fails -> prefix switched to the backup
                    // host and Play retried; backup fails -> error icon, prefix reset, retry
                    // toast; any other source (the base64 data) fails -> base64 cleared and Play
                    // retried from the primary URL.
                    player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @SuppressLint("UseCompatLoadingForDrawables")
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            String SourcePath = iMediaPlayer.getDataSource();
                            if (SourcePath.equals("http://voice.example/" + Info.bean.vpath)) {
                                iMediaPlayer.reset();
                                iMediaPlayer.release();
                                Info.bean.base64 = null;
                                AudioURL = "https://backup-storage.example/";
                                Play(Info);
                            } else if (SourcePath.equals("https://backup-storage.example/" + Info.bean.vpath)) {
                                if (Progress != null) {
                                    Progress.setVisibility(View.GONE);
                                }
                                if (Speaker != null) {
                                    Speaker.setVisibility(View.VISIBLE);
                                    Speaker.setImageDrawable(ContextCompat.getDrawable(OrderView.this, R.drawable.errorani));
                                    animationDrawable = (AnimationDrawable) Speaker.getDrawable();
                                    animationDrawable.start();
                                }
                                AudioURL = "http://voice.example/";
                                ShowToast("下载失败，请点击重试！");
                            } else {
                                iMediaPlayer.reset();
                                iMediaPlayer.release();
                                Info.bean.base64 = null;
                                Play(Info);
                            }
                            // Returning false lets the player's normal error handling continue,
                            // including its completion callback.
                            return false;
                        }
                    });
                    // Listeners are set before or right after prepareAsync; preparation completes
                    // later on its own.
                    player.prepareAsync();
                    player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            try {
                                mp.reset();
                                mp.release();
                                // animationDrawable may be null when no speaker view was bound;
                                // the catch absorbs that.
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Location orders play a recording only when the config enables it and the
                    // order has a vpath; otherwise they go straight to speech.
                    if (config.EnableLocOrderAudio > 0 && !Info.bean.vpath.isEmpty()) {
                        try {
                            player.reset();
                            player.release();
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                        } catch (Exception e) {
                        }
                        // Same release-and-recreate and source choice as the voice branch, but
                        // without spinner or speaker animation.
                        PlayerLength = 0;
                        player = new AndroidMediaPlayer();
                        if (StringUtils.isEmpty(Info.bean.base64)) {
                            String PlayerURL = AudioURL + Info.bean.vpath;
                            player.setDataSource(PlayerURL);
                        } else {
                            player.setDataSource(Info.bean.base64);
                        }
                        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @SuppressLint("UseCompatLoadingForDrawables")
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                iMediaPlayer.start();
                                PlayerLength = iMediaPlayer.getDuration();
                            }
                        });
                        // Same three-way fallback as above, except the final failure only resets
                        // the prefix and shows a toast.
                        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                            @SuppressLint("UseCompatLoadingForDrawables")
                            @Override
                            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                String SourcePath = iMediaPlayer.getDataSource();
                                if (SourcePath.equals("http://voice.example/" + Info.bean.vpath)) {
                                    iMediaPlayer.reset();
                                    iMediaPlayer.release();
                                    Info.bean.base64 = null;
                                    AudioURL = "https://backup-storage.example/";
                                    Play(Info);
                                } else if (SourcePath.equals("https://backup-storage.example/" + Info.bean.vpath)) {
                                    AudioURL = "http://voice.example/";
                                    ShowToast("下载失败，请点击重试！");
                                } else {
                                    iMediaPlayer.reset();
                                    iMediaPlayer.release();
                                    Info.bean.base64 = null;
                                    Play(Info);
                                }
                                return false;
                            }
                        });
                        player.prepareAsync();
                        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer iMediaPlayer) {
                                try {
                                    iMediaPlayer.reset();
                                    iMediaPlayer.release();
                                    // Only the value 1 adds the spoken summary after the
                                    // recording; other positive values play the recording alone.
                                    if (config.EnableLocOrderAudio == 1) {
                                        // A non-empty template has {type}, {distance}, {sloc} and
                                        // {remark} replaced with the order's label, distance,
                                        // start and remark.
                                        if (!config.LocOrderTTSText.isEmpty()) {
                                            APP.TTSPlay(config.LocOrderTTSText.replace("{type}", "实时位置订单").replace("{distance}", Info.bean.longs).replace("{sloc}", Info.bean.from).replace("{remark}", Info.bean.remark));
                                        } else {
                                            // A destination of "无" (none) means only the pick-up
                                            // point is spoken; a remark, when present, replaces
                                            // the default order label.
                                            if (Info.bean.to.equals("无")) {
                                                if (StringUtils.isEmpty(Info.bean.remark)) {
                                                    APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                                } else {
                                                    APP.TTSPlay(Info.bean.remark + "订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                                }
                                            } else {
                                                APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "到" + Info.bean.to);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        if (!config.LocOrderTTSText.isEmpty()) {
                            // A null field makes replace throw, and then only the generic order
                            // label is spoken.
                            try {
                                APP.TTSPlay(config.LocOrderTTSText.replace("{type}", "实时位置订单").replace("{distance}", Info.bean.longs).replace("{sloc}", Info.bean.from).replace("{remark}", Info.bean.remark));
                            } catch (Exception e) {
                                APP.TTSPlay("实时位置订单");
                            }
                        } else {
                            if (Info.bean.to.equals("无")) {
                                if (StringUtils.isEmpty(Info.bean.remark)) {
                                    APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                } else {
                                    APP.TTSPlay(Info.bean.remark + "订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "上车");
                                }
                            } else {
                                APP.TTSPlay("实时位置订单：距您" + Info.bean.longs + "，乘客从" + Info.bean.from + "到" + Info.bean.to);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakerClick(View view, int i) {
        // Tapping a page's speaker replays that order's announcement.
        Play(datas.get(i));
    }

    @Override
    public void onRobBtnLongClick(View view, int i) {
        // Long-pressing the join button opens details only for an order already taken; ticks pause
        // and order display is switched off until onActivityResult with request code 1 restores
        // both.
        OrderInfoBean Info = datas.get(i);
        if(Info.isRobed){
            threadStop = false;
            app.SetShowOrder(false);
            // Tel orders open the detail screen with complaints allowed; app and WeChat orders
            // open the location detail screen; other types do nothing.
            if(Info.bean.ordertype.equals("Tel")){
                Intent intent = new Intent(this, OrderViewDetail.class);
                intent.putExtra("time", Info.bean.time);
                intent.putExtra("serial", Info.bean.serial);
                intent.putExtra("cancomplain", true);
                startActivityForResult(intent, 1);
            }else if(Info.bean.ordertype.equals("Android")||Info.bean.ordertype.equals("IOS")||Info.bean.ordertype.equals("WeChat")){
                Intent intent = new Intent(this, OrderViewDetail_Loc.class);
                intent.putExtra("time", Info.bean.time);
                intent.putExtra("serial", Info.bean.serial);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onRobBtnClick(View view, int i) {

        // Once onMouseEvent has fired, join taps are ignored entirely.
        if (MouseEvent) {
            return;
        }
        ClickPlayer.start();
        // If the last NMEA fix is more than 3 s old, network location is started so a fresh
        // position may be available.
        if(System.currentTimeMillis()-app.GetNMEAPeriod()>3000){
            app.StartNetWorkLocation();
        }
        OrderInfoBean Info = datas.get(i);
        XLog.tag("OrderView").d("点击接单:" + Info.bean.serial);
        // Blocks other join attempts app-wide; every early return below sets it back to true.
        app.SetCanRobOrder(false);
        // A page that cannot be joined shows why, checked in this order: already joining, taken,
        // cancelled, allocation closed, timed out; an order not yet unlocked matches none of these
        // and shows an empty message.
        if (!Info.StartRob || Info.isRobing || Info.isRobed || Info.isCanceled || Info.isPrepared || Info.isTimeOut) {
            String ShowMsg = "";
            if (Info.isRobing) {
                ShowMsg = "已点击参与，请勿重复点击";
            } else if (Info.isRobed) {
                ShowMsg = "长按查看详情";
            } else if (Info.isCanceled) {
                ShowMsg = "乘客已取消订单";
            } else if (Info.isPrepared) {
                ShowMsg = "点晚啦，参与已截止";
            } else if (Info.isTimeOut) {
                ShowMsg = "订单已关闭";
            }
            ShowToast(ShowMsg, Gravity.CENTER, 0, 0);
            XLog.tag("OrderView").d(ShowMsg + " " + Info.bean.serial);
            app.SetCanRobOrder(true);
            return;
        }
        RobLocation = app.GetLocation();
        // Location must exist, have a six-character adcode and be under 3 minutes (180000 ms) old.
        if (RobLocation == null || RobLocation.getAdcode().length() != 6 || System.currentTimeMillis() - RobLocation.getTime() >= 3 * 60 * 1000) {
            ShowToast("无法获取当前位置，请重试！", Gravity.CENTER, 0, 0);
            app.SetCanRobOrder(true);
            return;
        }
        // From here the join is committed: the page shows a joining state, ticks pause and the
        // mask blocks further input until 101 or 102.
        Info.isRobing = true;
        RobBean = Info.bean;
        threadStop = false;
        Info.rob.setText("正在参与");
        XLog.tag("OrderView").d("正在参与:" + Info.bean.serial);
        Info.time.setVisibility(View.GONE);
        Info.rob1.setVisibility(View.GONE);
        RobInfo = Info;
        Mask.setVisibility(View.VISIBLE);
        //点击抢单按钮后立刻更新页面
        baseAdapter.SetData(datas);
        baseAdapter.notifyDataSetChanged();
        // Seconds in the order's time span minus one, e.g. timeout - time = 11000 gives 10; the
        // server gets this divided by config.jifen, the same value the page shows as its delay.
        int TimeOut = (int) ((RobBean.timeout - RobBean.time - 1000) / 1000);

        // Sent with this activity as the callback, so the result arrives in onResponse or
        // onFailure on a network thread.
        HttpFactory.RobOrder(RobBean.serial, RobLocation.getLongitude(), RobLocation.getLatitude(), TimeOut / config.jifen, 0, RobBean.sum, RobLocation.getPOI(), RobLocation.getAOI(), RobLocation.getDistrict(), RobLocation.getAdcode(), 0, this);

    }

    @Override
    public void onMouseEvent(View view, int i) {
        // Set by the adapter's touch reporting; nothing in this class clears it.
        MouseEvent = true;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network threads never touch views; failures become message 500 carrying the request tag
        // so the handler can tell which call failed.
        Message message = new Message();
        message.what = 500;
        Bundle data = new Bundle();
        data.putString("method", (String) call.request().tag());
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle data = new Bundle();
            data.putString("method", (String) call.request().tag());
            // The body is read to a string on the network thread, then handed to the main thread
            // as message 200 with the request tag as method.
            data.putString("content", response.body().string());
            message.setData(data);
            handler.sendMessage(message);
        } else {
            // Unsuccessful HTTP statuses are closed and treated the same as a network failure.
            response.close();
            Message message = new Message();
            message.what = 500;
            Bundle data = new Bundle();
            data.putString("method", (String) call.request().tag());
            message.setData(data);
            handler.sendMessage(message);
        }

    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed while the mask is visible, so a pending join cannot be abandoned by
        // leaving the screen.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && Mask.getVisibility()==View.VISIBLE){
            return true;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            XLog.tag("OrderView").d("点击返回键");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes back from the detail and prepare screens; order display, joining
        // and ticks resume and the mask is removed.
        if (requestCode == 1) {
            try {
                app.SetShowOrder(true);
                app.SetCanRobOrder(true);
                threadStop = true;
                Mask.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onLongClick(View view, int position) {
        // Opens the block-passenger sheet; taken or already blocked orders, a config.csp value of
        // 0, and order types other than Digit and Tel all return early.
        OrderInfoBean Info =datas.get(position);
        if(Info.isRobed||Info.isSuited){
            return;
        }
        if(config.csp==0){
            return;
        }
        String type = Info.bean.ordertype;
        if(type.equals("Digit")||type.equals("Tel")){
        }else{
           return;
        }
        // Ticks pause while the sheet is open; cancelling the sheet, the confirm dialog or a
        // finished request resumes them.
        threadStop = false;
        adapter = new PayTypeAdapter(this, PayTypeList, new PayTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The confirm button stays disabled until a reason is chosen.
                adapter.SetSelect(index);
                SuitButton.setEnabled(true);
            }
        });

        View v = View.inflate(this, R.layout.bottomsheet_suit, null);
        RecyclerView PayTypelist = v.findViewById(R.id.list);
        PayTypelist.setHasFixedSize(true);
        PayTypelist.setLayoutManager(new GridLayoutManager(this, 2));
        PayTypelist.setAdapter(adapter);

        SuitButton = v.findViewById(R.id.ok);
        SuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed only if the activity still exists; the choice then goes
                // to the handler as message 105 with the order and selected index.
                if(!isDestroyed()) {
                    dialog.dismiss();
                }
                Message message = handler.obtainMessage();
                message.what = 105;
                message.obj = Info;
                message.arg1 = adapter.Select;
                handler.sendMessage(message);
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                threadStop=true;
            }
        });
        dialog.setContentView(v);
        ((View) v.getParent()).setBackgroundColor(0);
        dialog.show();
    }


    @Override
    public void SetControl(BaseAdapter.BaseViewHolder holder, int position) {
        // Called by the adapter when a page is bound; stores that page's views in its
        // OrderInfoBean so the handler and receiver can update a page directly through datas.
        OrderInfoBean info = datas.get(position);
        info.Speaker = holder.pageritem_speaker;
        info.Rob = holder.pageritem_rob;
        info.rob = holder.rob;
        info.rob1 = holder.rob1;
        info.time = holder.time;
        info.order_rob_info = holder.order_rob_info;
        info.order_rob =holder.order_rob;
        info.busnumber = holder.busnumber;
        info.loc = holder.loc;
        info.nearby = holder.nearby;
        info.JuLi_tv = holder.JuLi_tv;
        info.JuLi_Title = holder.JuLi_Title;
        info.StartLoc_tv = holder.StartLoc_tv;
        info.EndLoc_tv = holder.EndLoc_tv;
        info.Progress = holder.pageritem_progress;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Arrow taps jump to the nearest open order found by the last tick, doing nothing when
        // none was found.
        if (id == R.id.downsignal) {
            if (DownNewOrder != -1) {
                vp.setCurrentItem(DownNewOrder);
            }
        } else if (id == R.id.upsignal) {
            if (UpNewOrder != -1) {
                vp.setCurrentItem(UpNewOrder);
            }
        }
    }

    /**
     * Handles in-app broadcasts about orders; most branches search datas from the end for the
     * matching serial, update that page and return after the first match.
     */
    public class DeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String Action = intent.getAction();

            // Allocation closing: for another order the page is greyed as allocating; for the
            // order being joined the result poll is cancelled, ticks pause and the prepare screen
            // opens once while orders are being shown.
            if ("com.union.PrepareRob".equals(Action)) {
                String Delete = intent.getStringExtra("Delete");
                PrepareRobBean bean = gson.fromJson(Delete, PrepareRobBean.class);
                if (!bean.serial.equals(RobBean.serial)) {
                    for (int i = datas.size() - 1; i >= 0; i--) {
                        OrderInfoBean info = datas.get(i);
                        if (info.bean.serial.equals(bean.serial)) {
                            try {
                                info.isPrepared = true;
                                info.order_rob.setVisibility(View.VISIBLE);
                                info.order_rob_info.setVisibility(View.GONE);
                                info.rob.setText("订单分配中");
                                info.rob1.setVisibility(View.GONE);
                                info.time.setVisibility(View.GONE);
                                info.rob.setVisibility(View.VISIBLE);
                                info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                                baseAdapter.SetData(datas);
                                baseAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            return;
                        }
                    }
                } else {
                    handler.removeMessages(104);
                    threadStop = false;
                    if (app.GetShowOrder()) {
                        app.SetShowOrder(false);
                        Intent intent1 = new Intent(OrderView.this, OrderPrepareRob.class);
                        intent1.putExtra("bean", bean);
                        intent1.putExtra("info", RobBean);
                        startActivityForResult(intent1, 1);
                    }
                }
            }else if("com.union.BeginRob".equals(Action)){
                // Marks the order's timed join window as started and stores its length in RobTime;
                // tick 100 then counts it down.
                String beginRob = intent.getStringExtra("Begin");
                BeginRobBean bean = gson.fromJson(beginRob, BeginRobBean.class);
                for (int i = datas.size() - 1; i >= 0; i--) {
                    OrderInfoBean info = datas.get(i);
                    if (info.bean.serial.equals(bean.serial)) {
                        try {
                            info.BeginRob = true;
                            info.RobTime = bean.time;
                            info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                            baseAdapter.SetData(datas);
                            baseAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
            }else if ("com.union.DeleteOrder".equals(Action)) {
                // An order has been assigned to a driver; the extra fields feed the page's taken
                // view and, on success, the joined order.
                String Delete = intent.getStringExtra("Delete");
                DeleteOrderBean bean = gson.fromJson(Delete, DeleteOrderBean.class);
                String serial = bean.serial;
                String busnumber = bean.bn;
                String loc = bean.district + "";
                String phone = bean.phone;
                String poi = bean.poi + "";
                String aoi = bean.aoi + "";
                String virtualphone = bean.virtualphone;
                String subsid = bean.subsid;
                String poolkey = bean.poolkey;
                XLog.tag("OrderView").d("DeleteOrder:" + serial + " " + RobBean.serial + " " + serial.equals(RobBean.serial));

                // For the order being joined: the poll is cancelled and joining re-enabled; if the
                // assigned phone matches this driver the dispatch details are copied and 101
                // fires, otherwise 102 fires and the page is still marked as taken below.
                if (serial.equals(RobBean.serial)) {
                    handler.removeMessages(104);
                    app.SetCanRobOrder(true);
                    XLog.tag("OrderView").d("DeleteOrder:" + bean.phone + " " + StateBean.phone + " " + bean.phone.equals(StateBean.phone));
                    if (bean.phone.equals(StateBean.phone)) {
                        RobBean.virtualphone = virtualphone;
                        RobBean.subsid = subsid;
                        RobBean.poolkey = poolkey;
                        RobInfo.bean = RobBean;
                        handler.sendEmptyMessage(101);
                        return;
                    } else {
                        handler.sendEmptyMessage(102);
                    }
                }
                for (int i = datas.size() - 1; i >= 0; i--) {
                    OrderInfoBean info = datas.get(i);
                    if (info.bean.serial.equals(serial)) {
                        try {
                            info.deleteOrderBean = bean;
                            info.isRobed = true;
                            info.order_rob_info.setVisibility(View.VISIBLE);
                            info.order_rob.setVisibility(View.GONE);
                            StringBuilder sb = new StringBuilder(busnumber);
                            // Inserts a middle dot after the first two characters of the plate,
                            // e.g. "AB1234" -> "AB·1234"; a shorter plate throws and the remaining
                            // view updates are skipped.
                            sb.insert(2, "·");
                            info.busnumber.setText(sb.toString());
                            info.loc.setText(loc);
                            info.Rob.setBackgroundResource(R.drawable.roborder_disable);

                            baseAdapter.SetData(datas);
                            baseAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                        }
                        return;
                    }
                }
            } else if ("com.Dalrevex.PassengerCancelOrder".equals(Action)) {
                // Marks the passenger's cancellation on the matching page and disables its button.
                String Info = intent.getStringExtra("info");
                PassengerCancelOrderBean bean = gson.fromJson(Info, PassengerCancelOrderBean.class);
                for (int i = datas.size() - 1; i >= 0; i--) {
                    OrderInfoBean info = datas.get(i);
                    if (info.bean.serial.equals(bean.serial)) {
                        try {
                            info.isCanceled = true;
                            info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                            info.rob.setText("乘客已取消");
                            info.time.setVisibility(View.GONE);
                            baseAdapter.SetData(datas);
                            baseAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        return;
                    }
                }

            } else if ("com.union.AddOrder".equals(Action)) {
                String OrderString = intent.getStringExtra("OrderBean");
                OrderBean orderBean = JSONObject.parseObject(OrderString, OrderBean.class);
                // Pushed orders use the same de-duplication and insertion rules as onNewIntent.
                CheckOrder(orderBean);
            } else if ("com.union.ThreadStop".equals(Action)) {
                // Pauses ticks and silences speech and other sounds; ThreadResume only restarts
                // ticks.
                threadStop = false;
                APP.TTSStop();
                MediaPlayerUtil.StopPLay();
            } else if ("com.union.ThreadResume".equals(Action)) {
                threadStop = true;
            } else if ("com.union.Finish".equals(Action)) {
                finish();
            }

        }
    }


    /**
     * Runs on the main thread; message codes: 100 tick, 101 join won, 102 join lost, 103 age
     * orders, 104 poll result, 105 confirm block, 106 block result, 200 HTTP success, 500 HTTP
     * failure.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {//1秒循环一次
                // Counts how long the current page has been settled, in milliseconds.
                OrderTimeCount += 1000;
                UpNewOrder = -1;
                DownNewOrder = -1;
                //检查后面是否有新订单
                for(int a = ViewPagerInt + 1; a < datas.size(); a++){
                    OrderInfoBean info = datas.get(a);
                    int TimeOut = (int) ((info.bean.timeout - info.bean.time - 1000) / 1000);
                    if (TimeOut >= config.oc) {
                        if (!info.isTimeOut) {
                            info.isTimeOut = true;
                        }
                    }
                    if (!info.isRobed && !info.isTimeOut) {
                        DownNewOrder = a;
                        break;
                    }
                }
                //检查前面的订单
                for (int a = ViewPagerInt - 1; a >= 0; a--) {
                    OrderInfoBean info = datas.get(a);
                    int TimeOut = (int) ((info.bean.timeout - info.bean.time - 1000) / 1000);
                    if (TimeOut >= config.oc) {
                        if (!info.isTimeOut) {
                            info.isTimeOut = true;
                        }
                    }
                    if (!info.isRobed && !info.isTimeOut) {
                        UpNewOrder = a;
                        break;
                    }
                }
                // Arrow animations run only while an open order exists in that direction; stopping
                // resets to frame 0 so the arrow looks idle.
                if(UpNewOrder != -1){
                    if(!UpSignal.isRunning()){
                        UpSignal.start();
                    }
                }else if(UpSignal.isRunning()){
                    UpSignal.selectDrawable(0);
                    UpSignal.stop();
                }
                if(DownNewOrder != -1){
                    if(!DownSignal.isRunning()){
                        DownSignal.start();
                    }
                }else if(DownSignal.isRunning()){
                    DownSignal.selectDrawable(0);
                    DownSignal.stop();
                }
                OrderInfoBean info = datas.get(ViewPagerInt);
                // The current page is only styled once its views have been bound through
                // SetControl.
                if(info.Rob!=null) {
                    int TimeOut = (int) ((info.bean.timeout - info.bean.time - 1000) / 1000);
                    // Checks in order: closed by time, cancelled, taken, allocation closed, then
                    // unlocked or still locked.
                    if (TimeOut < config.oc) {
                        if (!info.isCanceled) {
                            if (!info.isRobed) {
                                if (!info.isPrepared) {
                                    if (info.StartRob) {

                                        if (info.BeginRob) {
                                            // A quotient of 0 shows the button as ready; any other
                                            // value shows it as delayed.
                                            if (TimeOut / config.jifen == 0) {
                                                info.rob.setText("参与接单");
                                                info.Rob.setBackgroundResource(R.drawable.roborder_bg);
                                            } else {
                                                info.rob.setText("延时参与");
                                                info.Rob.setBackgroundResource(R.drawable.roborder_wait);
                                            }
                                            info.rob1.setText("");
                                            if (info.BeginRob) {
                                                // RobedTime grows 1000 per tick, so the label counts
                                                // down, e.g. RobTime 10000 shows 9, 8, ... on
                                                // successive ticks.
                                                info.RobedTime += 1000;
                                            }
                                            info.time.setText(((info.RobTime - info.RobedTime) / 1000) + "");
                                            info.time.startAnimation(TextAnimation);
                                            if (info.time.getVisibility() != View.VISIBLE) {
                                                info.time.setVisibility(View.VISIBLE);
                                            }
                                            if (info.rob1.getVisibility() != View.GONE) {
                                                info.rob1.setVisibility(View.GONE);
                                            }
                                        } else {

                                            // Delay shown before the window opens, e.g. TimeOut 7
                                            // with config.jifen 3 gives 2; 0 shows a plain join
                                            // button.
                                            int TimeSec = TimeOut / config.jifen;
                                            if (TimeSec == 0) {
                                                info.Rob.setBackgroundResource(R.drawable.roborder_bg);
                                                info.rob.setText("参与接单");
                                                info.time.setText(" ");
                                                if (info.time.getVisibility() != View.GONE) {
                                                    info.time.setVisibility(View.GONE);
                                                }
                                            } else {
                                                info.Rob.setBackgroundResource(R.drawable.roborder_wait);
                                                info.rob.setText("延时");
                                                info.time.setText(TimeSec + "");
                                                info.rob1.setText("参与");
                                                if (info.time.getVisibility() != View.VISIBLE) {
                                                    info.time.setVisibility(View.VISIBLE);
                                                }
                                                if (info.rob1.getVisibility() != View.VISIBLE) {
                                                    info.rob1.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    } else {
                                        // Only Tel orders are held back; every other type unlocks
                                        // on the first tick.
                                        if (info.bean.ordertype.equals("Tel")) {
                                            if (RobOrderMode == 1) {
                                                if (OrderTimeCount > RobOrderLimit) {
                                                    info.StartRob = true;
                                                    info.Rob.setBackgroundResource(R.drawable.roborder_bg);
                                                    info.rob.setText("参与接单");
                                                    info.rob1.setVisibility(View.GONE);
                                                    info.time.setVisibility(View.GONE);
                                                } else {
                                                    // Whole seconds left, rounded up by the +1, e.g.
                                                    // limit 5000 and count 2000 give 4.
                                                    double TimeCom = (RobOrderLimit - OrderTimeCount) / 1000 + 1;
                                                    info.time.setText((int) TimeCom + "");
                                                    info.time.startAnimation(TextAnimation);
                                                    info.TimeCount = (int) TimeCom;
                                                }
                                            } else if (RobOrderMode == 2) {
                                                // Mode 2 waits until the recording's length is
                                                // known, then unlocks after RobOrderPLimit plus that
                                                // length, e.g. 2000 + 6500 - 3000 = 5500 ms gives 6.
                                                if (PlayerLength != 0) {
                                                    if (OrderTimeCount > (RobOrderPLimit + PlayerLength)) {
                                                        info.StartRob = true;
                                                        info.Rob.setBackgroundResource(R.drawable.roborder_bg);
                                                        info.rob.setText("参与接单");
                                                        info.rob1.setVisibility(View.GONE);
                                                        info.time.setVisibility(View.GONE);
                                                    } else {
                                                        double TimeCom = (RobOrderPLimit + PlayerLength - OrderTimeCount) / 1000 + 1;
                                                        info.time.setText((int) TimeCom + "");
                                                        info.time.startAnimation(TextAnimation);
                                                        info.TimeCount = (int) TimeCom;
                                                    }
                                                }
                                            }
                                        } else {
                                            info.StartRob = true;
                                            info.Rob.setBackgroundResource(R.drawable.roborder_bg);
                                            info.rob.setText("参与接单");
                                            info.rob1.setVisibility(View.GONE);
                                            info.time.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // Repeats the allocation-closed styling on every tick,
                                    // restoring it after a rebind.
                                    info.order_rob.setVisibility(View.VISIBLE);
                                    info.order_rob_info.setVisibility(View.GONE);
                                    info.rob.setText("订单分配中");
                                    info.rob1.setVisibility(View.GONE);
                                    info.time.setVisibility(View.GONE);
                                    info.rob.setVisibility(View.VISIBLE);
                                    info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                                }
                            } else {
                                info.Rob.setBackgroundResource(R.drawable.roborder_robed);
                            }
                        } else {
                            info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                            info.rob.setText("乘客已取消");
                            info.rob1.setVisibility(View.GONE);
                            info.time.setVisibility(View.GONE);
                        }
                    } else {
                        // Reaching config.oc closes the page permanently through isTimeOut.
                        if (!info.isTimeOut) {
                            info.isTimeOut = true;
                        }
                        info.Rob.setBackgroundResource(R.drawable.roborder_disable);
                        info.rob.setText("订单已关闭");
                        info.rob1.setVisibility(View.GONE);
                        info.time.setVisibility(View.GONE);
                    }
                }
                if (JumpOrderMode == 1) { //固定时间后跳转
                    // Mode 1 moves to the next open order below once the page has been settled
                    // JumpOrderLimit + 2000 ms and the pager is idle.
                    if (OrderTimeCount >= JumpOrderLimit + 2000) {
                        if (DownNewOrder != -1 && PageScrollState == 0) {
                            vp.setCurrentItem(DownNewOrder, true);
                        }
                    }
                } else if (JumpOrderMode == 2) {
                    // Mode 2 waits for the recording length and jumps after JumpOrderPLimit plus
                    // that length.
                    if (PlayerLength > 0) {
                        if (OrderTimeCount >= JumpOrderPLimit + PlayerLength) {
                            if (DownNewOrder != -1 && PageScrollState == 0) {
                                vp.setCurrentItem(DownNewOrder, true);
                            }
                        }
                    }
                }
            } else if (msg.what == 101) {
                XLog.tag("OrderView").d("接单成功:" + RobInfo.bean.serial + " " + RobSuccess);
                // RobSuccess makes this run once; counts are bumped per driver phone, the detail
                // screen opens and this screen finishes.
                if (!RobSuccess) {
                    RobSuccess = true;
                    app.SetShowOrder(false);
                    // Daily and total accepted-order counters are stored per phone in local
                    // settings.
                    LocalSetting CountSet = new LocalSetting(OrderView.this, StateBean.phone + "LoginState");
                    int DayRobed = CountSet.GetInt("DayRobed");
                    CountSet.PutInt("DayRobed", DayRobed + 1);
                    int OrderSum = CountSet.GetInt("OrderSum");
                    CountSet.PutInt("OrderSum", OrderSum + 1);
                    Intent intent = new Intent(OrderView.this, OrderDetail.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("mode", 0);
                    intent.putExtra("rob", 1);
                    // In the driver's region the order is marked as a return trip and its end is
                    // chosen by return type: area list for 0 and 1, end list for 2, the queue's
                    // end when queued for 3, else the township.
                    if (app.isDriverRegion()) {
                        RobInfo.bean.isreturn = 1;
                        if (app.getReturntype() == 0) {
                            RobInfo.bean.end = app.GetSystemConfig().arealist;
                        } else if (app.getReturntype() == 1) {
                            RobInfo.bean.end = app.GetSystemConfig().arealist;
                        } else if (app.getReturntype() == 2) {
                            RobInfo.bean.end = app.GetSystemConfig().endlist;
                        } else if (app.getReturntype() == 3) {
                            if (app.GetQueueState().getBooleanValue("queue")) {
                                RobInfo.bean.end = app.GetQueueState().getString("end");
                            } else {
                                RobInfo.bean.end = app.GetSystemConfig().township;
                            }
                        }
                        app.AddReturnOrder(RobInfo.bean);
                    }
                    intent.putExtra("Bean", RobInfo.bean);
                    startActivity(intent);
                    XLog.tag("OrderView").d("弹出接单成功页面:" + RobInfo.bean.serial);
                    HttpFactory.LogCat("RobOrder", "RobSuccess", "StartOrderDetail", OrderView.this);
                    finish();
                }
            } else if (msg.what == 102) {
                // Failure reverts the joining state: mask removed, ticks resumed, page marked as
                // failed, a tone played and joining re-enabled.
                Mask.setVisibility(View.GONE);
                threadStop = true;
                RobInfo.Rob.setBackgroundResource(R.drawable.roborder_disable);
                RobInfo.rob.setText("参与失败");
                RobInfo.time.setVisibility(View.GONE);
                mediaplayer = MediaPlayer.create(OrderView.this, R.raw.request);
                mediaplayer.setLooping(false);
                mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        } catch (Exception e) {

                        }
                    }
                });
                mediaplayer.start();
                app.SetCanRobOrder(true);
            } else if (msg.what == 103) {
                // Grows the time span of every untaken order by 1000 per tick until it reaches at
                // least 181000 ms, so the derived TimeOut rises by one each second up to about
                // 180.
                for (OrderInfoBean info : datas) {
                    if (!info.isRobed) {
                        if (info.bean.timeout - info.bean.time < 180 * 1000 + 1000) {
                            info.bean.timeout = info.bean.timeout + 1000;
                        }
                    }
                }
            } else if (msg.what == 104) {
                // Delayed poll scheduled after a successful join request; cancelled by PrepareRob
                // and DeleteOrder for the same order.
                HttpFactory.GetRobResult(RobBean.serial, OrderView.this);
            } else if (msg.what == 105) {
                OrderInfoBean SuitInfo = (OrderInfoBean) msg.obj;
                int Select = msg.arg1;
                PayTypeBean SelectTypeBean = PayTypeList.get(Select);
                // Confirmation dialog; on confirm the block request is sent with the chosen reason
                // code, and its callback reports back as message 106 from the network thread.
                Show2BtnDialogWithTitle("屏蔽该乘客", "请务必如实提交封号原因", "取消", "屏蔽", new BaseActivity.OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        HttpFactory.DriverDisablePassenger(SuitInfo.bean.serial, SuitInfo.bean.phone, SelectTypeBean.Value,
                                new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                        Message message = handler.obtainMessage();
                                        message.what = 106;
                                        message.obj = "网络连接失败，请检查网络连接！";
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                        Message message = handler.obtainMessage();
                                        message.what = 106;
                                        if (response.isSuccessful()) {
                                            message.obj = "操作成功！";
                                            // Marks the order blocked so onLongClick refuses it
                                            // afterwards.
                                            SuitInfo.isSuited = true;
                                        } else {
                                            message.obj = "操作失败！";
                                        }
                                        response.close();
                                        handler.sendMessage(message);
                                    }
                                });
                    }

                    @Override
                    public void onCancelClick() {
                        threadStop = true;
                    }
                });
            } else if (msg.what == 106) {
                ShowToast((String) msg.obj);
                threadStop = true;
            } else if (msg.what == 200) {
                try {
                    Bundle data = msg.getData();
                    String method = data.getString("method");
                    String content = data.getString("content");
                    // Join accepted: the page shows a waiting message, a sound plays, the order is
                    // saved to the recent joined list and the result poll is scheduled after
                    // config.robresult milliseconds.
                    if ("order/robv2".equals(method)) {
                        UnionResultBean resultBean = gson.fromJson(content, UnionResultBean.class);
                        XLog.tag("OrderView").d("参与结果:" + content);
                        if (resultBean.result) {
                            RobInfo.isSelfRobed = true;
                            RobInfo.rob.setText("参与成功，正等待其他司机参与");
                            RobInfo.rob.setSelected(true);
                            MediaPlayer partakePlayer = MediaPlayer.create(OrderView.this,R.raw.partake);
                            partakePlayer.setOnCompletionListener(MediaPlayer::release);
                            partakePlayer.start();
                            String ordertype = RobInfo.bean.ordertype;
                            // For app, WeChat and location orders the shown distance is recomputed
                            // from the join position to the order's coordinates.
                            if(ordertype.equals("WeChat")||ordertype.contains("Android")||ordertype.contains("IOS")||ordertype.contains("Loc")){
                                double distance = AMapUtils.calculateLineDistance(new LatLng(RobLocation.getLatitude(), RobLocation.getLongitude()), new LatLng(RobInfo.bean.lat, RobInfo.bean.lng));
                                // Over 1000 m is shown in kilometres to two places rounding half
                                // up, e.g. 2345.6 m -> "2.35公里"; otherwise truncated metres, e.g.
                                // 850.9 -> "850米".
                                if (distance > 1000) {
                                    BigDecimal b1 = new BigDecimal(Double.toString(distance));
                                    BigDecimal b2 = new BigDecimal(Double.toString(1000));
                                    RobInfo.bean.longs = b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).toString() + "公里";
                                } else {
                                    RobInfo.bean.longs = (long) distance + "米";
                                }
                            }
                            baseAdapter.notifyDataSetChanged();
                            AddParTakeOrder(RobInfo.bean.serial);
                            handler.sendEmptyMessageDelayed(104,config.robresult);
                            XLog.tag("OrderView").d(config.robresult + "毫秒后启动104跳转");
                        } else {
                            // A rejected join fails the page, clears the joining flag and shows
                            // the server's message.
                            handler.sendEmptyMessage(102);
                            RobInfo.isRobing = false;
                            ShowToast(resultBean.msg);
                            RobBean = new OrderBean();
                        }
                    } else if ("order/getrobresult".equals(method)) {
                        XLog.tag("OrderView").d("getrobresult:" + content);
                        RobResultBean resultBean = gson.fromJson(content, RobResultBean.class);
                        if (resultBean.result) {
                            Intent intent = new Intent();
                            // A positive poll result is rebroadcast as com.union plus the returned
                            // method with the body in the Delete extra, so DeleteReceiver
                            // processes it like a pushed event.
                            intent.setAction("com.union." + resultBean.method);
                            intent.setPackage(getPackageName());
                            intent.putExtra("Delete", content);
                            sendBroadcast(intent);
                        } else {
                            handler.sendEmptyMessage(102);
                            RobInfo.isRobing = false;
                            ShowToast(resultBean.msg);
                            RobBean = new OrderBean();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 500) {
                try {
                    Bundle data = msg.getData();
                    String method = data.getString("method");
                    // Only join and poll failures affect the page; failures of other tagged calls
                    // are ignored.
                    if ("order/robv2".equals(method) || "order/getrobresult".equals(method)) {
                        handler.sendEmptyMessage(102);
                        ShowToast("网络无法连接，接单失败！");
                        RobBean = new OrderBean();
                    }
                } catch (Exception e) {
                    // A failure while reading the message still reverts the joining state.
                    handler.sendEmptyMessage(102);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer first, then drops queued ticks, delayed jumps and polls so nothing runs
        // against a destroyed screen.
        super.onDestroy();
        //关闭定时循环任务
        OrderTimer.shutdown();
        // Re-enables joining in case the screen closes while a join was pending.
        app.SetCanRobOrder(true);
        //移除handler对象里的所有消息
        handler.removeCallbacksAndMessages(null);

        try {
            if(mediaplayer != null){
                mediaplayer.stop();
                mediaplayer.release();
                mediaplayer = null;
            }
        } catch (Exception e) {

        }
        try {
            // player may be null or already released; the catch absorbs that.
            player.release();
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        } catch (Exception e) {
        }

        APP.TTSStop();

        // Unregistered here because the receiver is registered in onCreate for the whole lifetime.
        if (deletereceiver != null)
            unregisterReceiver(deletereceiver);

        if(ClickPlayer!=null){
            ClickPlayer.release();
            ClickPlayer=null;
        }
    }

    private PowerManager.WakeLock mWakeLock;

    /**
     * Turns the screen on when it is off, by briefly acquiring a bright wake lock that causes a
     * wakeup and releasing it at once; FLAG_KEEP_SCREEN_ON keeps it lit afterwards. Then asks the
     * keyguard to disable itself.
     */
    public void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (!pm.isInteractive()) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake:bright");
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();//点亮屏幕
                mWakeLock.release();
            }
        }

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mKeyguardLock = km.newKeyguardLock("wake:unlock");
        mKeyguardLock.disableKeyguard();//请求解锁

    }

    /**
     * Keeps this driver's recently joined serials as one comma-separated setting, newest first and
     * at most 10: with 10 stored the oldest is dropped before the new one is added, and an empty
     * setting starts a new list.
     */
    private void AddParTakeOrder(String Serial){
        LocalSetting ListSet = new LocalSetting(this, StateBean.phone + "PartakeOrder");
        String Sring = ListSet.GetString("OrderList");
        List<String> orderList;
        if(Sring.length()>0){
            orderList = new ArrayList<>(Arrays.asList(Sring.split(",")));
            if(orderList.size()>=10){
                orderList= orderList.subList(0, orderList.size()-1);
            }
        }else{
            orderList = new ArrayList<>();
        }
        orderList.add(0,Serial);
        String listString = String.join(",", orderList);
        ListSet.PutString("OrderList", listString);
    }

}
