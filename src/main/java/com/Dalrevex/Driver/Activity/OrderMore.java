/*
 * Shows an extra-actions screen for one order, which arrives as the serializable "Bean" extra and
 * is kept in Info for every later step. From here the driver can call the passenger, open the
 * cancel screen, hand the order over as a return order, or ask for more nearby cars with a bounded
 * count. A passenger-cancel broadcast reaches the receiver, goes through MyHandler as message 0,
 * and becomes a dialog if its serial matches this order. Leaving with result code 1 and "Close" =
 * true tells the calling screen to close as well, and onActivityResult passes that signal on from
 * child screens.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OrderMore extends OrderActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; its serial is matched against cancel broadcasts, and its phone and
     * virtualphone feed the label and the calls.
     */
    public OrderBean Info;
    public DriverAPP app;
    /**
     * Read once in onCreate: MoreOrderEnable decides whether the resend card is shown, and
     * MoreOrderMaxCount caps ResendOrderCount.
     */
    public SystemConfigBean Config;

    public TextView OrderMore_Phone;
    public ImageView OrderMore_Call;
    public TextView OrderMore_Alarm;
    public TextView OrderMore_Wait;
    public TextView OrderMore_Cancel;
    public TextView OrderMore_Return_Order;

    public CardView OrderMore_Resend_Order_CardView;

    public Button OrderMore_ReSend_Subtract;
    public Button OrderMore_ReSend_Plus;
    public TextView OrderMore_ReSend_Count;
    public TextView OrderMore_Resend_Order_Btn;

    /**
     * The receiver only posts a message here, so the JSON parsing and the dialog happen in
     * handleMessage.
     */
    public MyHandler handler = new MyHandler();

    /**
     * Kept between 1 and Config.MoreOrderMaxCount by the plus and minus buttons, and sent as the
     * order count when a resend is confirmed.
     */
    public int ResendOrderCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_more);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = DriverAPP.getInstance();

        Info = (OrderBean) getIntent().getSerializableExtra("Bean");

        OrderMore_Phone = findViewById(R.id.OrderMore_Phone2);
        // Only the last four characters are shown; "13812345678" displays as "5678".
        OrderMore_Phone.setText(Info.phone.substring(Info.phone.length() - 4));

        OrderMore_Call = findViewById(R.id.OrderMore_Call);
        OrderMore_Call.setOnClickListener(this);

        OrderMore_Cancel = findViewById(R.id.OrderMore_Cancel);
        OrderMore_Cancel.setOnClickListener(this);

        OrderMore_Return_Order = findViewById(R.id.OrderMore_Return_Order);
        OrderMore_Return_Order.setOnClickListener(this);

        // When the queue state's "queue" flag is true, the return button is relabelled as joining
        // an out-of-city order; its click action does not change.
        if (APP.GetQueueState().getBooleanValue("queue")) {
            OrderMore_Return_Order.setText("加入出城单");
        }

        // Only a returned order (isreturn == 1) gets the normal text colour and an explicit
        // enable; otherwise the button keeps its layout state.
        if (Info.isreturn == 1) {
            OrderMore_Return_Order.setTextColor(getColor(R.color.txt_color));
            OrderMore_Return_Order.setEnabled(true);
        }

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.Dalrevex.PassengerCancelOrder");
        // Not exported, so only broadcasts from inside this app reach the receiver; it must stay
        // paired with the unregister call in onDestroy.
        ContextCompat.registerReceiver(this, discoveryReceiver, intentfilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        OrderMore_Resend_Order_CardView = findViewById(R.id.OrderMore_Resend_Order_CardView);

        OrderMore_ReSend_Subtract = findViewById(R.id.OrderMore_ReSend_Subtract);
        OrderMore_ReSend_Subtract.setOnClickListener(this);

        OrderMore_ReSend_Plus = findViewById(R.id.OrderMore_ReSend_Plus);
        OrderMore_ReSend_Plus.setOnClickListener(this);

        OrderMore_ReSend_Count = findViewById(R.id.OrderMore_ReSend_Count);

        OrderMore_Resend_Order_Btn = findViewById(R.id.OrderMore_Resend_Order_Btn);
        OrderMore_Resend_Order_Btn.setOnClickListener(this);

        Config = APP.GetSystemConfig();
        // Any value other than 1 hides the whole resend card, so its buttons cannot be reached.
        if (Config.MoreOrderEnable == 1) {
            OrderMore_Resend_Order_CardView.setVisibility(View.VISIBLE);
        } else {
            OrderMore_Resend_Order_CardView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(discoveryReceiver);
    }

    // Shows the passenger-cancel notice for the order on this screen
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 0 is the only code used, and the receiver sets it with the broadcast's "info" JSON
            // string as obj.
            if (msg.what == 0) {
                PassengerCancelOrderBean Cancel = gson.fromJson((String) msg.obj, PassengerCancelOrderBean.class);
                // A serial that does not match is ignored. A matching ordinary order (isreturn 0)
                // clears the app's current order only when the dialog is confirmed. A matching
                // return order (the else branch) is removed right away.
                if (Info.isreturn == 0 && Info.serial.equals(Cancel.serial)) {
                    String Title;
                    // Type 1 gets the plain cancellation text; every other type gets the timeout /
                    // no-show text. Both include the last four phone digits.
                    if (Cancel.type == 1) {
                        Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客取消了行程，本次取消对您无影响。";
                    } else {
                        Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客已超时取消了当前的行程，此次取消属于乘客无故爽约，对您无任何影响。";
                    }
                    APP.TTSPlay("乘客已取消订单。");
                    Show1BtnDialog(Title, "我知道了", new BaseActivity.OnButtonClickListener() {
                        @Override
                        public void onOKClick() {
                            // Resets the app's shown-order state and the driver serial, then
                            // returns "Close" so the caller closes too.
                            app.SetShowOrder(true);
                            app.setOrderBean(null);
                            app.GetDriverState().serial = "";
                            if (Info.isreturn == 1) {
                                Info.event = 9;
                                app.RemoveOrder(Info);
                            }
                            Intent data = new Intent();
                            data.putExtra("Close", true);
                            setResult(1, data);
                            finish();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else if (Info.isreturn == 1 && Info.serial.equals(Cancel.serial)) {
                    // The return order is marked with event 9 and removed before the dialog
                    // appears, so dismissing it only needs to finish this screen, with no result
                    // set.
                    Info.event = 9;
                    APP.RemoveOrder(Info);
                    String Title;
                    if (Cancel.type == 1) {
                        Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客取消了行程，本次取消对您无影响。";
                    } else {
                        Title = "非常抱歉，尾号" + Info.phone.substring(Info.phone.length() - 4) + "的乘客已超时取消了当前的行程，此次取消属于乘客无故爽约，对您无任何影响。";
                    }
                    APP.TTSPlay("乘客已取消订单。");
                    Show1BtnDialog(Title, "我知道了", new BaseActivity.OnButtonClickListener() {
                        @Override
                        public void onOKClick() {
                            finish();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
            }
        }
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check keeps any other intent from posting a
            // message.
            if ("com.Dalrevex.PassengerCancelOrder".equals(intent.getAction())) {
                Message message = new Message();
                message.what = 0;
                message.obj = intent.getStringExtra("info");
                handler.sendMessage(message);
            }
        }
    };

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.OrderMore_Return_Order) {
            // Clears the app's current order and adds this one to its return orders, then returns
            // "Close" so the caller closes as well.
            app.SetShowOrder(true);
            app.setOrderBean(null);
            app.AddReturnOrder(Info);

            Intent data = new Intent();
            data.putExtra("Close", true);
            setResult(1, data);
            finish();
        } else if (id == R.id.OrderMore_Cancel) {
            Intent intent = new Intent(this, OrderCancel.class);
            intent.putExtra("Bean", Info);
            // Request code 1; when the cancel screen comes back, onActivityResult closes this
            // screen too if it returned "Close".
            startActivityForResult(intent, 1);
        } else if (id == R.id.OrderMore_Call) {
            // DialType 1 only opens the dialer prefilled with the virtual number and needs no
            // permission; any other value goes through makeCall, which places the call.
            if (app.GetLocalSetting().GetInt("DialType") == 1) {
                Intent data = new Intent();
                data.setAction(Intent.ACTION_DIAL);
                data.setData(Uri.parse("tel:" + Info.virtualphone));
                startActivity(data);
            } else {
                makeCall();
            }
        } else if (id == R.id.OrderMore_ReSend_Plus) {
            // Plus is re-enabled after each step, so it is disabled only by a press at the cap.
            // With a max of 3: 1→2→3, then the next press leaves 3 and disables Plus.
            if (ResendOrderCount < Config.MoreOrderMaxCount) {
                ResendOrderCount++;
                OrderMore_ReSend_Count.setText(ResendOrderCount + "");
                OrderMore_ReSend_Subtract.setEnabled(true);
                OrderMore_ReSend_Plus.setEnabled(true);
            } else {
                OrderMore_ReSend_Plus.setEnabled(false);
            }
        } else if (id == R.id.OrderMore_ReSend_Subtract) {
            // The count never drops below 1, and any Subtract press re-enables Plus.
            if (ResendOrderCount > 1) {
                ResendOrderCount--;
                OrderMore_ReSend_Count.setText(ResendOrderCount + "");
            }
            OrderMore_ReSend_Plus.setEnabled(true);
        } else if (id == R.id.OrderMore_Resend_Order_Btn) {
            // The request goes out only after OK, with the current count shown in the message,
            // e.g. 3 orders.
            Show2BtnDialogWithTitle("确定要呼叫附近的空车吗？", "将生成" + ResendOrderCount + "个订单", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    HttpFactory.DriverResendMoreOrder(Info.serial, ResendOrderCount, new Callback() {
                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            if (response.isSuccessful()) {
                                System.out.println(response.body());
                            }
                            // Closed whether or not the status was successful, which releases the
                            // response.
                            response.close();
                        }

                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            System.out.println(e.getMessage());
                        }
                    });
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    /**
     * Calls at once if CALL_PHONE is already granted; otherwise requests it. A grant places the
     * call, and a denial shows a toast and falls back to the dialer, so the number can still be
     * dialled by hand.
     */
    public void makeCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent data = new Intent();
            data.setAction(Intent.ACTION_CALL);
            data.setData(Uri.parse("tel:" + Info.virtualphone));
            startActivity(data);
        } else {
            XXPermissions.with(this)
                    .permission(Manifest.permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            Intent data = new Intent();
                            data.setAction(Intent.ACTION_CALL);
                            data.setData(Uri.parse("tel:" + Info.virtualphone));
                            startActivity(data);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Toast.makeText(OrderMore.this, "电话权限未允许，请手动设置电话权限为允许！", Toast.LENGTH_SHORT).show();
                            Intent data = new Intent();
                            data.setAction(Intent.ACTION_DIAL);
                            data.setData(Uri.parse("tel:" + Info.virtualphone));
                            startActivity(data);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when a child finishes without a result; the exception is caught and
        // printed, and this screen stays open.
        try {
            if (data.getBooleanExtra("Close", false)) {
                Intent dataNew = new Intent();
                dataNew.putExtra("Close", true);
                setResult(1, dataNew);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
