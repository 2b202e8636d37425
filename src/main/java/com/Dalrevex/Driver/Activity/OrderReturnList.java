/*
 * Shows the driver's return-trip orders in a list and lets the driver move each one to its next
 * event step, call the passenger, or open its details. Rows always come from
 * APP.GetReturnOrderList(). Each change (a released slide, a passenger cancel, coming back to this
 * screen) reloads that list into the adapter instead of editing rows in place. Passenger cancels
 * arrive as an in-app broadcast and are queued to MyHandler, which removes the order and shows a
 * dialog. Moving an order forward changes the local copy first, then posts the new event to the
 * server without waiting for the reply.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.ReturnOrderListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.elvishew.xlog.XLog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

public class OrderReturnList extends OrderActivity {

    public List<OrderBean> OrderList;
    public RecyclerView ReturnOrder_List;
    public ReturnOrderListAdapter Adapter;
    public MyHandler handler = new MyHandler();
    public SystemConfigBean ConfigBean;

    /**
     * Runs the passenger-cancel work queued by discoveryReceiver; what 0 is the only message it
     * handles. It parses the broadcast JSON, finds the return order with the same serial, and
     * returns silently if none matches, for example when that order was already removed.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                PassengerCancelOrderBean p = gson.fromJson((String) msg.obj, PassengerCancelOrderBean.class);
                List<OrderBean> list = APP.GetReturnOrderList().stream().filter(item -> item.serial.equals(p.serial)).collect(Collectors.toList());
                if (list.size() == 0) {
                    return;
                }
                OrderBean b = list.get(0);
                // The cancel path sets event 9, which differs from the 6 that onReleased sets when
                // the driver completes an order.
                b.event = 9;
                APP.RemoveOrder(b);
                String Hint;
                // type 1 picks the plain cancel text and any other type picks the timeout text.
                // Both use the last four characters of phone: an 11-character number gives
                // substring(7). phone must therefore hold at least four characters.
                if (p.type == 1) {
                    Hint = "非常抱歉，尾号" + b.phone.substring(b.phone.length() - 4) + "的乘客取消了行程，本次取消对您无影响。";
                } else {
                    Hint = "非常抱歉，尾号" + b.phone.substring(b.phone.length() - 4) + "的乘客已超时取消了当前的行程，此次取消属于乘客无故爽约，对您无任何影响。";
                }
                XLog.tag("OrderReturnList").d("乘客取消订单：" + b.serial);
                APP.TTSPlay("乘客已取消订单。");
                // Both dialog callbacks are empty because the dialog only informs. The list
                // refresh below runs at once without waiting for the driver to tap.
                Show1BtnDialog(Hint, "我知道了", new BaseActivity.OnButtonClickListener() {
                    @Override
                    public void onOKClick() {

                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                // Re-read after RemoveOrder so the cancelled row drops out of the adapter.
                OrderList = APP.GetReturnOrderList();
                Adapter.SetList(OrderList);
                Adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean canDrag = false;

    public int mDownX;
    public int mDownY;
    public int touchSlop;

    /**
     * Registered in onCreate as not exported, so only broadcasts sent inside this app reach it. It
     * does no work in onReceive and only hands the JSON in the info extra to handler.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.Dalrevex.PassengerCancelOrder".equals(action)) {
                Message m = new Message();
                m.what = 0;
                m.obj = intent.getStringExtra("info");
                handler.sendMessage(m);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_return_list);
        XLog.tag("OrderReturnList").d("查看回程单列表");
        ReturnOrder_List = findViewById(R.id.ReturnOrder_List);
        OrderList = APP.GetReturnOrderList();
        ConfigBean = APP.GetSystemConfig();
        // The adapter is given OrderMode once, here. The callbacks receive a row position and
        // index OrderList, so OrderList must be the same list the adapter last got through
        // SetList.
        Adapter = new ReturnOrderListAdapter(this, OrderList, ConfigBean.OrderMode, new ReturnOrderListAdapter.OnItemClickListener() {
            @Override
            public void onMoreClick(int position) {
                Intent intent = new Intent(OrderReturnList.this, OrderMore.class);
                intent.putExtra("Bean", OrderList.get(position));
                // Request code 1 is also used for OrderFinish. The list is reloaded in onResume
                // when either screen returns.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCallClick(int position) {
                OrderBean o = OrderList.get(position);
                // DialType 1 only opens the dialer with the number filled in. Any other value goes
                // through makeCall, which places the call directly when permission allows.
                if (APP.GetLocalSetting().GetInt("DialType") == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + o.virtualphone));
                    startActivity(intent);
                } else {
                    makeCall(o.virtualphone);
                }
            }

            @Override
            public void onReleased(int position) {
                // 定位是否成功，不成功无法提交
                if (DriverAPP.getInstance().GetLocation() != null) {
                    OrderBean o = OrderList.get(position);
                    // 当前触发的事件为下一个事件
                    int NextEvent = o.event + 1;
                    if (ConfigBean.OrderMode == 1) {
                        // 该模式下统一提交事件 6
                        NextEvent = 6;
                    }
                    if (NextEvent == 1) {
                        MediaPlayerUtil.PlayAudio(OrderReturnList.this, R.raw.sound_shangchedian);
                    } else if (NextEvent == 2) {
                        MediaPlayerUtil.StopPLay();
                        APP.TTSPlay(String.format(DriverAPP.getInstance().GetDriverState().tts, o.phone.substring(o.phone.length() - 4)));
                    } else if (NextEvent == 3) {
                        // The area check covers only return orders (isreturn > 0) with a known
                        // end, and only when the config does not ignore the limit. It passes if
                        // either string contains the other, e.g. location XY with end Y. On
                        // failure, two fixed test accounts get a toast and carry on; every other
                        // account gets a toast and the method returns before any state changes.
                        if (o.isreturn > 0 && o.end != null &&
                                ConfigBean.IgnoreReturnOrderAreaLimit == 0 &&
                                !APP.getNowLocation().contains(o.end) &&
                                !o.end.contains(APP.getNowLocation())) {
                            // 只要目的地和当前位置在各自的包含情况中存在一个包含的情况，即可认为允许提交。
                            String phone = APP.GetDriverState().phone;
                            if ("13800000001".equals(phone) || "13800000002".equals(phone)) {
                                // 测试账户直接放行
                                ShowToast("当前区域为：" + APP.getNowLocation() + "，订单支持的区域为：" + o.end + "，测试账户准许跳过限制。");
                            } else {
                                ShowToast("当前区域为：" + APP.getNowLocation() + "，订单支持的区域为：" + o.end + "仅可在该订单支持的目的地提交！");
                                return;
                            }
                        }
                        APP.TTSStop();
                        MediaPlayerUtil.PlayAudio(OrderReturnList.this, R.raw.sound_mudidi);
                    } else if (NextEvent == 6) {
                        // Same area rule as for event 3, applied to the final submit in either
                        // mode.
                        if (o.isreturn > 0 && ConfigBean.IgnoreReturnOrderAreaLimit == 0 &&
                                o.end != null &&
                                !APP.getNowLocation().contains(o.end) &&
                                !o.end.contains(APP.getNowLocation())) {
                            // 只要目的地和当前位置在各自的包含情况中存在一个包含的情况，即可认为允许提交。
                            String phone = APP.GetDriverState().phone;
                            if ("13800000001".equals(phone) || "13800000002".equals(phone)) {
                                // 测试账户直接放行
                                ShowToast("当前区域为：" + APP.getNowLocation() + "，订单支持的区域为：" + o.end + "，测试账户准许跳过限制。");
                            } else {
                                ShowToast("当前区域为：" + APP.getNowLocation() + "，订单支持的区域为：" + o.end + "仅可在该订单支持的目的地提交！");
                                return;
                            }
                        }
                    }
                    // The local order changes before the server call. A failed upload therefore
                    // leaves the new event in place locally and only shows a toast.
                    o.event = NextEvent;
                    // Only an isreturn of exactly 1 passes the order to AddReturnOrder, while the
                    // area checks above accept any positive value.
                    if (o.isreturn == 1) {
                        APP.AddReturnOrder(o);
                    }
                    // 向服务器提交订单节点
                    HttpFactory.UploadOrderEvent(DriverAPP.getInstance().GetLocation(), o.serial, NextEvent, 0, "", "", "", new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(() -> ShowToast("网络连接失败！"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is not read; closing the response releases its connection.
                            response.close();
                        }
                    });
                    // Event 3 hands the order to OrderFinish. Event 6 removes it from the app's
                    // store at once, so the reload below drops the row.
                    if (NextEvent == 3) {
                        Intent intent = new Intent(OrderReturnList.this, OrderFinish.class);
                        intent.putExtra("Bean", o);
                        startActivityForResult(intent, 1);
                    } else if (NextEvent == 6) {
                        o.event = 6;
                        APP.RemoveOrder(o);
                    }
                    // Reloaded after every step so the row shows the order's new event.
                    OrderList = APP.GetReturnOrderList();
                    Adapter.SetList(OrderList);
                    Adapter.notifyDataSetChanged();
                } else {
                    ShowToast("定位失败，请稍后再试！");
                }
            }

            @Override
            public void onChanged(int position) {

            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(OrderReturnList.this, OrderDetail.class);
                intent.putExtra("mode", 1);
                intent.putExtra("Bean", OrderList.get(position));
                startActivity(intent);
                finish();
            }
        });
        ReturnOrder_List.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        ReturnOrder_List.addItemDecoration(divider);
        // On each intercepted touch over a row, this asks slide_holder's parents not to intercept,
        // so the list scroll does not take the row's slide gesture. Returning false keeps
        // RecyclerView's normal handling. Every row layout must contain slide_holder, or the view
        // found here is null.
        ReturnOrder_List.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e != null) {
                    final View view = rv.findChildViewUnder(e.getX(), e.getY());
                    if (view != null) {
                        ViewGroup slide_holder = (ViewGroup) view.findViewById(R.id.slide_holder);
                        // 固定一个请求，让父view不要拦截Touch事件
                        slide_holder.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        ReturnOrder_List.setAdapter(Adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Dalrevex.PassengerCancelOrder");
        // Paired with unregisterReceiver in onDestroy. The receiver posts to this activity's
        // handler, so it must not outlive the activity.
        ContextCompat.registerReceiver(this, discoveryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(discoveryReceiver);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adapter is set in onCreate. The reload picks up changes made while this screen was
        // hidden, such as after returning from OrderFinish or OrderMore.
        if (Adapter != null) {
            OrderList = APP.GetReturnOrderList();
            Adapter.SetList(OrderList);
            Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Places a call directly when CALL_PHONE is granted, otherwise asks for the permission. If it
     * is refused, a toast is shown and the dialer opens instead, so the driver can still call by
     * hand.
     */
    public void makeCall(String Phone) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL); // 直接拨号
            intent.setData(Uri.parse("tel:" + Phone));
            startActivity(intent);
        } else {
            // 申请权限
            XXPermissions.with(this).permission(Manifest.permission.CALL_PHONE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL); // 直接拨号
                    intent.setData(Uri.parse("tel:" + Phone));
                    startActivity(intent);
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    Toast.makeText(OrderReturnList.this, "电话权限未允许，请手动设置电话权限为允许！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + Phone));
                    startActivity(intent);
                }
            });
        }
    }
}
