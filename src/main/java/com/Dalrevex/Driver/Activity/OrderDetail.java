/*
 * Drives one order through pickup, boarding and arrival on a single screen, then hands it to the
 * payment or finish screens. Each step press uploads the next event with the current location and
 * disables the button. The reply comes back on an OkHttp thread and is forwarded through the
 * handler to the main thread. Only then does OnEventDone advance Info.event, update the app's
 * current order and start or settle the meter, before ShowState redraws the screen.
 * Passenger-cancel broadcasts and meter updates reach the same handler, so every change to the
 * views happens on the main thread.
 */
package com.Dalrevex.Driver.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.Meter.PricingEngine;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The trip of one order. Mode 0 follows a won order ("rob" = 1) and makes it the app's current
 * order; mode 1 reopens a held or returned order. Both carry the OrderBean under "Bean". The main
 * button posts the next order event (1 at pickup, 2 passenger aboard, 3 at destination); the
 * meter starts at 2 and settles at 3 when the system config enables it. After the destination the
 * driver collects the fare in OrderPay (meter off) or goes straight to OrderFinish (meter on);
 * OrderMore and OrderCancel are reached from here too. Any of them returning "Close" = true
 * closes this screen.
 */
public class OrderDetail extends OrderActivity implements View.OnClickListener {
    /**
     * The order on screen. Its event field picks the branch in ShowState, ShowMeter and onClick;
     * OnEventDone and the cancel dialog change it in place.
     */
    public OrderBean Info;
    /**
     * Read once in onCreate, so a config change while the screen is open is not seen; EnableMeter
     * also decides whether onDestroy removes the meter listener.
     */
    public SystemConfigBean Config;
    /**
     * Only onCreate reads it; any value other than 0 skips taking over the current order.
     */
    public int Mode;

    public TextView OrderDetail_Phone, OrderDetail_From, OrderDetail_To, OrderDetail_Remark;
    public TextView OrderDetail_State, OrderDetail_Meter;
    public TextView OrderDetail_Next, OrderDetail_More, OrderDetail_Cancel;

    /**
     * The event being uploaded; Info.event takes it once the server accepts it.
     */
    public int NextEvent;

    /**
     * Created with the activity on the main thread, so it runs there. Message codes: 200 and 500
     * for network results, 0 for a passenger cancel broadcast, 1 for a meter refresh.
     */
    public MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Mode = getIntent().getIntExtra("mode", 0);
        Info = (OrderBean) getIntent().getSerializableExtra("Bean");
        Config = APP.GetSystemConfig();

        if (Mode == 0) {
            // A won order becomes the app's current order until it is finished or cancelled.
            APP.setOrderBean(Info);
            // The driver state's serial is set to this order so other code can see which trip is
            // running; it is skipped if no state is loaded.
            DriverStateBean stateBean = APP.GetDriverState();
            if (stateBean != null) {
                stateBean.serial = Info.serial;
            }
            if (getIntent().getIntExtra("rob", 0) == 1) {
                APP.TTSPlay("接单成功，请尽快前往乘客上车点。");
            }
            XLog.tag("OrderDetail").d("开始订单：" + Info.serial);
        }

        OrderDetail_Phone = findViewById(R.id.OrderDetail_Phone);
        // Only the last four digits are shown, e.g. a phone ending 1234 gives "尾号1234".
        OrderDetail_Phone.setText("尾号" + Info.phone.substring(Info.phone.length() - 4));
        OrderDetail_From = findViewById(R.id.OrderDetail_From);
        OrderDetail_From.setText(Info.from == null ? "" : Info.from);
        OrderDetail_To = findViewById(R.id.OrderDetail_To);
        OrderDetail_To.setText(Info.to == null || Info.to.isEmpty() ? "未填写目的地" : Info.to);
        OrderDetail_Remark = findViewById(R.id.OrderDetail_Remark);
        if (Info.remark != null && Info.remark.length() > 0) {
            OrderDetail_Remark.setText("备注：" + Info.remark);
            OrderDetail_Remark.setVisibility(View.VISIBLE);
        } else {
            OrderDetail_Remark.setVisibility(View.GONE);
        }
        OrderDetail_State = findViewById(R.id.OrderDetail_State);
        OrderDetail_Meter = findViewById(R.id.OrderDetail_Meter);

        OrderDetail_Next = findViewById(R.id.OrderDetail_Next);
        OrderDetail_Next.setOnClickListener(this);
        OrderDetail_More = findViewById(R.id.OrderDetail_More);
        OrderDetail_More.setOnClickListener(this);
        OrderDetail_Cancel = findViewById(R.id.OrderDetail_Cancel);
        OrderDetail_Cancel.setOnClickListener(this);

        // The listener is set only when the meter is enabled, the same condition onDestroy uses to
        // remove it.
        if (Config.EnableMeter == 1) {
            APP.getPricingEngine().setMeterListener(new PricingEngine.MeterListener() {
                @Override
                public void onMeterUpdated() {
                    // Fixes arrive on the location thread; the label is refreshed on the UI one.
                    handler.sendEmptyMessage(1);
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Dalrevex.PassengerCancelOrder");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, discoveryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must follow the findViewById calls, because ShowState and ShowMeter write to those
        // views.
        ShowState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the meter label on return from OrderMore or another screen, giving the
        // engine's figures as they are now.
        ShowMeter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Dropping pending messages keeps a late network
        // reply or meter tick from touching this finished screen.
        unregisterReceiver(discoveryReceiver);
        handler.removeCallbacksAndMessages(null);
        if (Config.EnableMeter == 1) {
            APP.getPricingEngine().removeMeterListener();
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    /**
     * Shows the step the order is at and what the main button does next.
     */
    public void ShowState() {
        // OrderMode 1 takes priority over the event, so the button always reads as completion in
        // that mode.
        if (Config.OrderMode == 1) {
            // In this mode the order is completed in one step, as in OrderReturnList.
            OrderDetail_State.setText("服务中");
            OrderDetail_Next.setText("完成订单");
        } else if (Info.event <= 0) {
            OrderDetail_State.setText("前往上车点");
            OrderDetail_Next.setText("到达上车点");
        } else if (Info.event == 1) {
            OrderDetail_State.setText("已到达上车点，等待乘客");
            OrderDetail_Next.setText("乘客已上车");
        } else if (Info.event == 2) {
            OrderDetail_State.setText("行程中");
            OrderDetail_Next.setText("到达目的地");
        } else {
            OrderDetail_State.setText("已到达目的地");
            OrderDetail_Next.setText("收款");
        }
        // Cancelling (no-show or republish) is offered until the passenger is aboard.
        OrderDetail_Cancel.setVisibility(Info.event < 2 ? View.VISIBLE : View.GONE);
        ShowMeter();
    }

    /**
     * Meter fee, distance and waiting time, shown while the meter is on for this trip.
     */
    public void ShowMeter() {
        // The meter only runs from boarding (event 2) on, so it stays hidden before that or when
        // metering is off.
        if (Config.EnableMeter != 1 || Info.event < 2) {
            OrderDetail_Meter.setVisibility(View.GONE);
            return;
        }
        PricingEngine engine = APP.getPricingEngine();
        // An empty engine has no trip to show; this also covers a screen reopened after the meter
        // was reset.
        if (engine.getState() == PricingEngine.STATE_EMPTY) {
            OrderDetail_Meter.setVisibility(View.GONE);
            return;
        }
        PricingEngine.TripResult result = engine.calcTotalFee();
        // Two decimals with HALF_UP rounding, e.g. a fee of 12.345 shows as "12.35".
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        OrderDetail_Meter.setText("计价 " + df.format(result.totalFee) + " 元    里程 " + df.format(engine.getTotalKm())
                + " 公里    等待 " + engine.getTotalWaitSec() / 60 + " 分钟");
        OrderDetail_Meter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Ignores a second tap in quick succession, which could otherwise send the same event
        // twice.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.OrderDetail_Next) {
            // Past the destination, or in one-step mode, the button only opens payment and sends
            // no event.
            if (Config.OrderMode == 1 || Info.event >= 3) {
                GoPay();
                return;
            }
            // The event upload carries the current location, so nothing is sent without a fix.
            if (APP.GetLocation() == null) {
                ShowToast("当前暂无定位，无法更新订单状态！");
                return;
            }
            // The next step is one past the current one, e.g. event 1 (at pickup) sends 2
            // (passenger aboard).
            NextEvent = Info.event + 1;
            // A return order with a set end area may only be marked arrived inside that area,
            // unless the config lifts the limit. The match passes when either name contains the
            // other, e.g. end "A" passes at "A1".
            if (NextEvent == 3 && Info.isreturn > 0 && Info.end != null && Info.end.length() > 0
                    && Config.IgnoreReturnOrderAreaLimit == 0
                    && !APP.getNowLocation().contains(Info.end) && !Info.end.contains(APP.getNowLocation())) {
                ShowToast("当前区域为：" + APP.getNowLocation() + "，订单支持的区域为：" + Info.end + "仅可在该订单支持的目的地提交！");
                return;
            }
            // Stays disabled until the handler receives a 200 or 500 for this upload, so only one
            // event is in flight.
            OrderDetail_Next.setEnabled(false);
            showLoading();
            // This activity is the callback, so the reply lands in onResponse or onFailure.
            HttpFactory.UploadOrderEvent(APP.GetLocation(), Info.serial, NextEvent, 0, Info.virtualphone, Info.subsid, Info.poolkey, this);
        } else if (id == R.id.OrderDetail_More) {
            Intent intent = new Intent(this, OrderMore.class);
            intent.putExtra("Bean", Info);
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(intent, 1);
        } else if (id == R.id.OrderDetail_Cancel) {
            Intent intent = new Intent(this, OrderCancel.class);
            intent.putExtra("Bean", Info);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * With the meter on, OrderFinish shows the metered fare; otherwise OrderPay takes the fare and
     * opens OrderFinish itself.
     */
    public void GoPay() {
        Intent intent;
        // OrderPay is used only with the meter off outside one-step mode; every other case goes to
        // OrderFinish.
        if (Config.OrderMode != 1 && Config.EnableMeter == 0) {
            intent = new Intent(this, OrderPay.class);
        } else {
            intent = new Intent(this, OrderFinish.class);
        }
        intent.putExtra("Bean", Info);
        startActivityForResult(intent, 1);
    }

    /**
     * Runs once the server has accepted NextEvent.
     */
    public void OnEventDone() {
        // Info.event only moves forward after the server has accepted the event, so a failed
        // upload leaves the screen at its old step.
        Info.event = NextEvent;
        // A held order reopened in mode 1 is a copy; the app's current order takes the new step.
        if (APP.hasOrderBean() && Info.serial.equals(APP.getOrderBean().serial)) {
            APP.setOrderBean(Info);
        }
        // A return order is saved again so the stored copy carries the new step.
        if (Info.isreturn == 1) {
            APP.AddReturnOrder(Info);
        }
        if (NextEvent == 1) {
            MediaPlayerUtil.PlayAudio(this, R.raw.sound_shangchedian);
        } else if (NextEvent == 2) {
            MediaPlayerUtil.StopPLay();
            DriverStateBean stateBean = APP.GetDriverState();
            if (stateBean != null && stateBean.tts != null) {
                // The driver-state template is filled with the passenger's last four digits.
                APP.TTSPlay(String.format(stateBean.tts, Info.phone.substring(Info.phone.length() - 4)));
            }
            if (Config.EnableMeter == 1) {
                // The meter starts only after the server confirms boarding.
                PricingEngine engine = APP.getPricingEngine();
                // A new trip starts from an empty meter, whatever an earlier trip left behind.
                if (engine.getState() != PricingEngine.STATE_EMPTY) {
                    engine.resetToEmpty();
                }
                engine.startTakePassenger();
            }
        } else if (NextEvent == 3) {
            APP.TTSStop();
            MediaPlayerUtil.PlayAudio(this, R.raw.sound_mudidi);
            if (Config.EnableMeter == 1) {
                PricingEngine engine = APP.getPricingEngine();
                // Settling at arrival fixes the fare before OrderFinish reads it.
                engine.settle();
                // Kept so a restart still shows the settled fare; OrderFinish clears it.
                new LocalSetting(this, APP.GetDriverState().phone + "LoginState").PutString("MeterSnapshot", JSONObject.toJSONString(engine.getSnapshot()));
            }
        }
        XLog.tag("OrderDetail").d("订单事件：" + Info.serial + " " + NextEvent);
        ShowState();
        // GoPay runs after ShowState so the screen already reads as arrived when the driver comes
        // back from payment.
        if (NextEvent == 3) {
            GoPay();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Runs on the OkHttp thread; the body is read here and only the text is passed to the
        // handler. The request tag tells the handler which call answered.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        if (response.isSuccessful()) {
            message.what = 200;
            bundle.putString("content", response.body().string());
        } else {
            message.what = 500;
            // A failed status still closes the response, since its body is never read.
            response.close();
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure follows the same 500 path as an error status, so the button is
        // re-enabled and a retry toast is shown.
        Message message = new Message();
        message.what = 500;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OrderMore, OrderCancel, OrderPay and OrderFinish all answer "Close" = true once the
        // order is over here (finished, cancelled or moved to the return list).
        if (requestCode == 1 && data != null && data.getBooleanExtra("Close", false)) {
            Intent close = new Intent();
            close.putExtra("Close", true);
            setResult(1, close);
            finish();
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // Only the event-upload reply is acted on; a 500 is handled for any request.
                if ("order/uploadorderevent".equals(method)) {
                    hideLoading();
                    OrderDetail_Next.setEnabled(true);
                    UnionResultBean resultBean = gson.fromJson(content, UnionResultBean.class);
                    // A rejected event leaves Info unchanged and shows the server's message; the
                    // driver can press again.
                    if (resultBean.result) {
                        OnEventDone();
                    } else {
                        ShowToast(resultBean.msg);
                    }
                }
            } else if (msg.what == 500) {
                hideLoading();
                OrderDetail_Next.setEnabled(true);
                ShowToast("网络连接失败，请重试！");
            } else if (msg.what == 0) {
                // Cancels for other orders, or a payload that does not parse, are ignored.
                PassengerCancelOrderBean Cancel = gson.fromJson((String) msg.obj, PassengerCancelOrderBean.class);
                if (Cancel == null || !Info.serial.equals(Cancel.serial)) {
                    return;
                }
                String Title;
                // Type 1 gets the plain cancel text; any other type, including none, gets the
                // no-show text.
                if (Cancel.type != null && Cancel.type == 1) {
                    Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客取消了行程，本次取消对您无影响。";
                } else {
                    Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客已超时取消了当前的行程，此次取消属于乘客无故爽约，对您无任何影响。";
                }
                APP.TTSPlay("乘客已取消订单。");
                Show1BtnDialog(Title, "我知道了", new BaseActivity.OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        // Confirming releases the current order and the driver-state serial so a
                        // new order can be taken.
                        APP.SetShowOrder(true);
                        APP.setOrderBean(null);
                        if (APP.GetDriverState() != null) {
                            APP.GetDriverState().serial = "";
                        }
                        // A return order is marked with event 9 and taken off the stored list.
                        if (Info.isreturn == 1) {
                            Info.event = 9;
                            APP.RemoveOrder(Info);
                        }
                        // A running or settled meter is reset and its saved snapshot cleared, so a
                        // later trip or a restart does not show this fare.
                        if (Config.EnableMeter == 1 && APP.getPricingEngine().getState() != PricingEngine.STATE_EMPTY) {
                            APP.getPricingEngine().resetToEmpty();
                            new LocalSetting(OrderDetail.this, APP.GetDriverState().phone + "LoginState").PutString("MeterSnapshot", "");
                        }
                        // Closes with "Close" = true, as the other order screens do, so the screen
                        // that opened this one closes too.
                        Intent data = new Intent();
                        data.putExtra("Close", true);
                        setResult(1, data);
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            } else if (msg.what == 1) {
                // Meter ticks posted from the listener redraw the label here on the main thread.
                ShowMeter();
            }
        }
    }

    /**
     * Only forwards the JSON text in "info"; parsing and the serial check happen in the handler,
     * with the other messages.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.Dalrevex.PassengerCancelOrder".equals(intent.getAction())) {
                Message message = new Message();
                message.what = 0;
                message.obj = intent.getStringExtra("info");
                handler.sendMessage(message);
            }
        }
    };
}
