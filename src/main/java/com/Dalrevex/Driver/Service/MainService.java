/*
 * Runs as a sticky foreground service that keeps three things going for the logged-in driver: a
 * t-io push connection, AMap location updates every two seconds, and a one-minute timer that
 * broadcasts a day change. Push connect, reconnect and stop are all queued on one single-thread
 * executor so they never overlap, and each successful connection sends a bind packet. Each fix is
 * stored in DriverAPP, fed to the pricing engine when metering is on, buffered for upload at most
 * every ten seconds, and reverse-geocoded when it lacks an adcode. Two receivers record heartbeats
 * and save pushed notices into a per-driver database.
 */
package com.Dalrevex.Driver.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.MessagePushBean;
import com.Dalrevex.Driver.Bean.RegeoCodeBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.Receiver.UPushMessageReceiver;
import com.Dalrevex.Driver.Utils.DataBase.DatabaseHelper;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.Meter.PricingEngine;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.Notification.UnionNotification;
import com.Dalrevex.Driver.Utils.UPush.UnionClientAioHandler;
import com.Dalrevex.Driver.Utils.UPush.UnionPacket;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.tio.client.ClientChannelContext;
import org.tio.client.ClientTioConfig;
import org.tio.client.DefaultClientAioListener;
import org.tio.client.ReconnConf;
import org.tio.client.TioClient;
import org.tio.core.ChannelContext;
import org.tio.core.Node;
import org.tio.core.Tio;
import org.tio.utils.thread.pool.SynThreadPoolExecutor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 前台服务：推送通道（t-io，UnionClientAioHandler），定位（写入 DriverAPP 和计价器），
 * 通知消息入库，跨天广播。
 */
public class MainService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static MainService instance;
    private DriverAPP APP;
    private TioClient tioClient;
    private ClientChannelContext channelContext;
    private UnionClientAioHandler aioHandler;
    private final UPushMessageReceiver pushReceiver = new UPushMessageReceiver();
    private AMapLocationClient locationClient;
    /**
     * Points gathered since the last upload; each successful fix appends one, and the buffer is
     * emptied once an upload has been issued.
     */
    private final JsonArray locations = new JsonArray();
    /**
     * Starts at 0, so the first fix that arrives while a driver state exists triggers an upload at
     * once.
     */
    private long lastUpload;
    /**
     * Last seen yyyyMMdd string, which MyHandler compares each minute to detect the date rolling
     * over.
     */
    private String today;
    /**
     * Cached reverse-geocode result and the point it was fetched for; written in the HTTP callback
     * and read in OnLocation, hence volatile. regeoPoint is written before regeo, so a reader that
     * sees a non-null regeo also sees its point.
     */
    private volatile RegeoCodeBean regeo;
    private volatile LatLng regeoPoint;
    /**
     * Single thread that runs every StartUPush and StopUPush, so a reconnect's stop-then-start and
     * the final stop in onDestroy run in submission order and never interleave.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MyHandler handler = new MyHandler();

    public static MainService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        APP = DriverAPP.getInstance();
        // Notification id 1 stays for the whole life of the service; stopForeground(true) in
        // onDestroy removes it.
        startForeground(1, UnionNotification.buildNotification(this, "听单服务运行中", 1, true));
        // Both receivers are registered as not exported, so broadcasts from other apps are not
        // delivered to them; both are unregistered in onDestroy.
        ContextCompat.registerReceiver(this, pushReceiver, new IntentFilter("com.union.RECEIVE_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.union.HeartBeatReceive");
        filter.addAction("com.Dalrevex.Notify");
        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Seeds today before the first minute check, so the day-change broadcast fires only on a
        // real change and not on the first tick.
        today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // The first day-change check runs one minute after creation, and MyHandler re-arms it
        // after each run.
        handler.sendEmptyMessageDelayed(1, 60000);
        StartLocation();
        ConnectUPush();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which does not matter because it is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops the pending minute check, so MyHandler does not keep rescheduling itself after the
        // service is gone.
        handler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // StopUPush is queued behind any pending start or reconnect; shutdown lets queued tasks
        // finish but takes no new ones.
        executor.execute(this::StopUPush);
        executor.shutdown();
        unregisterReceiver(pushReceiver);
        unregisterReceiver(serviceReceiver);
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    /**
     * 重连推送通道
     */
    public void ReConnectUPush() {
        // Stop and start run as one task on the shared executor, so no other push task can run
        // between them.
        executor.execute(() -> {
            StopUPush();
            StartUPush();
        });
    }

    private void ConnectUPush() {
        executor.execute(this::StartUPush);
    }

    private void StartUPush() {
        SystemConfigBean config = APP.GetSystemConfig();
        // With no logged-in driver or no push host, nothing connects, and nothing is retried until
        // ReConnectUPush is called.
        if (APP.GetDriverState() == null || config.pushhost == null || config.pushhost.isEmpty()) {
            return;
        }
        try {
            aioHandler = new UnionClientAioHandler(getApplicationContext());
            //每个连接自带线程池：TioClient.stop 会关闭所用线程池，共用 t-io 默认池则重连后无法再连接
            //连接停止后仍在途的读写失败会再提交关闭任务，线程池已关闭时丢弃它（否则未捕获异常使应用崩溃）
            ClientTioConfig tioConfig = new ClientTioConfig(aioHandler, new DefaultClientAioListener() {
                @Override
                public void onAfterConnected(ChannelContext context, boolean isConnected, boolean isReconnect) {
                    // Binds on every successful connect, including automatic reconnects
                    // (isReconnect is not checked), so each new channel gets its own bind packet.
                    if (isConnected) {
                        Bind(context);
                    }
                }
            }, new ReconnConf(5000L), new SynThreadPoolExecutor(2, 2, 60, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), "UPush", new ThreadPoolExecutor.DiscardPolicy()),
                    new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy()));
            // The heartbeat timeout is the configured pushheart in seconds with a floor of 10:
            // pushheart 3 gives 10000 ms, and 30 gives 30000 ms.
            tioConfig.setHeartbeatTimeout(Math.max(config.pushheart, 10) * 1000L);
            tioClient = new TioClient(tioConfig);
            // connect returns the channel context that StopUPush later removes; the
            // ReconnConf(5000L) passed above sets a five-second reconnect interval.
            channelContext = tioClient.connect(new Node(config.pushhost, config.pushport));
        } catch (Exception e) {
            // Failures are only logged here and not retried by this method.
            XLog.tag("MainService").e("推送连接失败", e);
        }
    }

    private void StopUPush() {
        if (tioClient != null) {
            if (channelContext != null) {
                // Closes the channel with reason ReConnect before stopping the client and
                // destroying the handler. The fields are then nulled, so a second StopUPush does
                // nothing until StartUPush runs again.
                Tio.remove(channelContext, "ReConnect");
            }
            tioClient.stop();
            aioHandler.destroy();
            tioClient = null;
            channelContext = null;
        }
    }

    /**
     * 绑定推送会话：token 为司机手机号，group 为组织 ID（OrderTest 的推送自检比对这两项）。
     */
    private void Bind(ChannelContext context) {
        DriverStateBean state = APP.GetDriverState();
        // The location may still be null right after start; lng and lat are then sent as 0.
        LocationBean loc = APP.GetLocation();
        JsonObject bind = new JsonObject();
        bind.addProperty("method", "bind");
        bind.addProperty("token", state.phone);
        bind.addProperty("group", state.orgid + "");
        bind.addProperty("user", state.licenseid);
        bind.addProperty("id", new LocalSetting(this, "LoginDevice").GetString("DeviceInfo"));
        bind.addProperty("lng", loc == null ? 0 : loc.getLongitude());
        bind.addProperty("lat", loc == null ? 0 : loc.getLatitude());
        UnionPacket packet = new UnionPacket();
        packet.setBody(bind.toString().getBytes(StandardCharsets.UTF_8));
        Tio.send(context, packet);
        // Stamps the heartbeat time at bind, so heartbeat age is measured from this connection.
        APP.setHeartBeatTime(System.currentTimeMillis());
    }

    private void StartLocation() {
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests a fix every 2000 ms and asks AMap to fill in address fields; when the
            // adcode comes back empty, OnLocation falls back to ReGeo.
            option.setInterval(2000);
            option.setNeedAddress(true);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this::OnLocation);
            locationClient.startLocation();
        } catch (Exception e) {
            XLog.tag("MainService").e("定位启动失败", e);
        }
    }

    private void OnLocation(AMapLocation location) {
        // Failed or null fixes are dropped entirely: nothing is stored, metered, buffered or
        // uploaded for them.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        String pcd = location.getProvince() + " " + location.getCity() + " " + location.getDistrict();
        LocationBean bean = new LocationBean(location.getLatitude(), location.getLongitude(), location.getTime(),
                location.getAccuracy(), location.getSpeed(), location.getBearing(), location.getAdCode(),
                location.getDistrict(), pcd, location.getPoiName(), location.getAoiName());
        // ReGeo fills the address either at once from the cache or later from the HTTP callback.
        // The later path writes into this same bean after it has already been stored in DriverAPP.
        if (bean.Adcode == null || bean.Adcode.isEmpty()) {
            ReGeo(bean);
        }
        APP.SetLocation(bean);
        APP.setNowLocation(bean.District);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS-enabled state is refreshed on every fix, whichever provider produced it, while
        // the NMEA time below is stamped only for GPS-provider fixes.
        APP.SetGPSEnable(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            APP.SetNMEAPeriod(System.currentTimeMillis());
        }
        DriverStateBean state = APP.GetDriverState();
        // Metering runs only with a driver state present and EnableMeter equal to 1. The engine
        // snapshot is then saved on every fix, under the driver's phone followed by LoginState.
        if (state != null && APP.GetSystemConfig().EnableMeter == 1) {
            PricingEngine engine = APP.getPricingEngine();
            engine.onLocationUpdate(location);
            new LocalSetting(this, state.phone + "LoginState").PutString("MeterSnapshot", JSONObject.toJSONString(engine.getSnapshot()));
        }
        JsonObject point = new JsonObject();
        point.addProperty("lng", location.getLongitude());
        point.addProperty("lat", location.getLatitude());
        point.addProperty("time", location.getTime());
        point.addProperty("speed", location.getSpeed());
        point.addProperty("bearing", location.getBearing());
        point.addProperty("accuracy", location.getAccuracy());
        locations.add(point);
        // With fixes every 2000 ms and a strict 10000 ms gap, an upload carries about six points.
        // Points keep collecting while no driver state exists and go out with the first upload
        // after one appears. The response is only closed, and failures are ignored, so a batch is
        // not resent.
        if (state != null && System.currentTimeMillis() - lastUpload > 10000) {
            lastUpload = System.currentTimeMillis();
            HttpFactory.UpdateLocation(locations, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
            // The buffer is cleared straight after the upload call is issued.
            locations.asList().clear();
        }
    }

    /**
     * 定位结果未带行政区时，用后台逆地理编码（geocode/regeo，同 RegWelcome）补上；离上次查询点 500 米内沿用上次结果。
     */
    private void ReGeo(LocationBean bean) {
        // Reads the volatile field once, so the distance check and the reuse work on the same
        // cached result.
        RegeoCodeBean last = regeo;
        // Within 500 m of the last looked-up point the cached result is reused with no request: a
        // fix 300 m away reuses it, and one 800 m away triggers a new lookup.
        if (last != null && AMapUtils.calculateLineDistance(regeoPoint, new LatLng(bean.Latitude, bean.Longitude)) < 500) {
            bean.Adcode = last.id;
            bean.District = last.name;
            bean.Pcd = last.ext_path;
            return;
        }
        HttpFactory.ReGeoCode(bean.Longitude, bean.Latitude, 0, 0, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    RegeoCodeBean code = new Gson().fromJson(response.body().string(), RegeoCodeBean.class);
                    // Only a response with an id replaces the cache; failures and empty results
                    // leave the bean's address fields as AMap gave them.
                    if (code != null && code.id != null) {
                        regeoPoint = new LatLng(bean.Latitude, bean.Longitude);
                        regeo = code;
                        bean.Adcode = code.id;
                        bean.District = code.name;
                        bean.Pcd = code.ext_path;
                        // Also updates DriverAPP's district name, because OnLocation already set
                        // it from the AMap district before this response arrived.
                        APP.setNowLocation(code.name);
                    }
                }
                response.close();
            }
        });
    }

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.union.HeartBeatReceive".equals(intent.getAction())) {
                APP.setHeartBeatTime(System.currentTimeMillis());
            } else if ("com.Dalrevex.Notify".equals(intent.getAction()) && APP.GetDriverState() != null) {
                MessagePushBean bean = (MessagePushBean) intent.getSerializableExtra("bean");
                ContentValues values = new ContentValues();
                values.put("uuid", bean.uuid);
                values.put("title", bean.title);
                values.put("content", bean.msg);
                values.put("url", bean.url);
                values.put("period", bean.period);
                values.put("channel", bean.channel);
                values.put("btntext", bean.btntext);
                values.put("uploaded", bean.uploaded);
                // Each driver's notices go to a database keyed by licenseid, which is opened and
                // closed for every single notice.
                SQLiteDatabase database = new DatabaseHelper(context, APP.GetDriverState().licenseid).getWritableDatabase();
                database.insert("Notify", null, values);
                database.close();
            }
        }
    };

    public class MyHandler extends Handler {
        /**
         * Bound to the main looper, so the minute check and its update of today run on the main
         * thread.
         */
        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //跨天检测
                String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
                // Broadcasts only when the formatted day differs from the stored one; setPackage
                // limits delivery to this app.
                if (!day.equals(today)) {
                    today = day;
                    Intent intent = new Intent("com.Dalrevex.DayChanged");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // Re-arms itself for another minute whether or not the day changed; only
                // removeCallbacksAndMessages in onDestroy ends the loop.
                sendEmptyMessageDelayed(1, 60000);
            }
        }
    }
}
