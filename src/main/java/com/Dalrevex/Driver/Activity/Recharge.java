/*
 * Lets a driver top up their balance. It shows the current balance from the intent's
 * DriverBalanceBean, lets the driver pick a preset or typed amount and a payment channel, then
 * requests a payment order through HttpFactory. Amounts are held in fen in Price and Gift and
 * shown in yuan. Every HTTP reply arrives in onResponse or onFailure and is posted to MyHandler,
 * which dispatches on the request tag. App-payment replies go to JPay, QR replies open a scan
 * sheet and start the polling timer, and a confirmed payment finishes the activity with a success
 * extra.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.RechargeChannelAdapter;
import com.Dalrevex.Driver.Adapter.RechargePriceAdapter;
import com.Dalrevex.Driver.Adapter.SelectRechargeChannelAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.AliPayBean;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.QRPayBean;
import com.Dalrevex.Driver.Bean.ResultBean;
import com.Dalrevex.Driver.Bean.WXPayBean;
import com.Dalrevex.Driver.Bean.WeChatPayPrepayBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.Dalrevex.Driver.Utils.Pay.JPay;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Recharge extends BaseActivity {


    DriverAPP APP;
    DriverStateBean StateBean;
    TextView Recharge_Balance;
    TextView Recharge_SubMit;
    RecyclerView Recharge_Price_List;
    RechargePriceAdapter adapter;
    RecyclerView Recharge_Channel_List;
    RechargeChannelAdapter ChannelAdapter;
    /**
     * Built with no explicit looper, so it is bound to the thread that constructs the activity.
     * handleMessage therefore touches views there, while onResponse and onFailure only post
     * messages to it from whichever thread calls them.
     */
    MyHandler handler = new MyHandler();
    DriverBalanceBean DriverBalance;
    /**
     * Chosen amount in fen (yuan × 100). It starts at 1000, i.e. 10 yuan, the smallest amount
     * Submit accepts for typed input.
     */
    int Price = 1000;
    /**
     * Bonus in fen, computed as Price × chargeoff / 100 with integer truncation and recomputed
     * whenever Price changes.
     */
    int Gift = 0;
    /**
     * Holds whichever bottom sheet was shown last, the pay-method sheet or the QR sheet. The
     * cancel buttons, the timer's onFinish and onDestroy all dismiss through it.
     */
    public BottomSheetDialog dialog;
    TextView Recharge_Off_tv;
    AppCompatEditText Recharge_OtherPrice_TV;

    WXPayBean wxPayBean;
    AliPayBean aliPayBean;
    /**
     * Set from the last QR-pay reply; the polling timer reads out_trade_no from it on each tick.
     */
    public QRPayBean qrPayBean;

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        fullScreen(this);

        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();

        Recharge_Balance = findViewById(R.id.Recharge_Balance);
        // The caller must pass a DriverBalanceBean under "balance". Its balance, gift, chargeoff
        // and the wxpay/alipay JSON strings drive everything below.
        DriverBalance = (DriverBalanceBean) getIntent().getSerializableExtra("balance");

        BigDecimal balance = new BigDecimal(DriverBalance.balance);
        BigDecimal p = new BigDecimal(100);
        BigDecimal gift = new BigDecimal(DriverBalance.gift);

        // Both stored amounts are in fen. Dividing by 100 to scale 2 with rounding mode 4
        // (half-up) gives yuan, e.g. balance 12345 and gift 500 display as 123.45 + 5.00 = 128.45.
        BigDecimal balance_yuan = balance.divide(p, 2, 4);

        BigDecimal gift_yuan = gift.divide(p, 2, 4);
        String balance_all = balance_yuan.add(gift_yuan).toString();


        Recharge_Balance.setText("当前余额：￥" + balance_all);

        Recharge_SubMit = findViewById(R.id.Recharge_SubMit);
        Recharge_SubMit.setOnClickListener(this);

        Recharge_Price_List = findViewById(R.id.Recharge_Price_List);
        Recharge_Price_List.setHasFixedSize(true);
        Recharge_Price_List.setLayoutManager(new GridLayoutManager(this, 3));

        Recharge_OtherPrice_TV = findViewById(R.id.Recharge_OtherPrice_TV);

        Recharge_Off_tv = findViewById(R.id.Recharge_Off_tv);

        // Focusing the custom field clears its text and the preset selection. Submit stays
        // disabled until the text watcher sees a typed value of at least 10 yuan.
        Recharge_OtherPrice_TV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Recharge_OtherPrice_TV.setText("");
                    adapter.SetSelect(-1);
                    adapter.notifyDataSetChanged();
                    Recharge_SubMit.setEnabled(false);
                }
            }
        });

        Recharge_OtherPrice_TV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String p = Recharge_OtherPrice_TV.getText().toString();
                if (p.length() > 0) {
                    // Typed text is whole yuan. For example, 50 gives Price 5000 and, with
                    // chargeoff 10, Gift 500, shown as 充值 50 赠送 5 到账 55. The bonus line is blanked
                    // when the bonus is under 1 yuan, e.g. chargeoff 1 on 50 yuan gives Gift 50,
                    // and 50 / 100 = 0.
                    Price = Integer.parseInt(p) * 100;
                    Gift = Price * DriverBalance.chargeoff / 100;
                    if (Gift / 100 > 0) {
                        Recharge_Off_tv.setText("充值 " + Price / 100 + " 赠送 " + Gift / 100 + " 到账 " + (Price / 100 + Gift / 100));
                    } else Recharge_Off_tv.setText("");
                    // Typed amounts below 10 yuan keep Submit disabled, whereas a preset pick
                    // always enables it.
                    Recharge_SubMit.setEnabled(Price >= 1000);
                } else {
                    // Empty text zeroes both amounts, shows the minimum-amount tip and disables
                    // Submit.
                    Price = 0;
                    Gift = 0;
                    Recharge_Off_tv.setText("温馨提示：充值金额不得少于10元");
                    Recharge_SubMit.setEnabled(false);
                }
            }
        });

        List<Integer> PriceList = GetPriceList();
        adapter = new RechargePriceAdapter(this, PriceList, new RechargePriceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing the text fires afterTextChanged with empty input, which zeroes Price
                // and disables Submit. The lines below must run after it so they can set the
                // preset price and re-enable Submit.
                Recharge_OtherPrice_TV.clearFocus();
                Recharge_OtherPrice_TV.setText("");
                adapter.SetSelect(position);
                adapter.notifyDataSetChanged();

                // Preset values are in yuan, e.g. position 2 (50) gives Price 5000.
                Price = PriceList.get(position) * 100;
                Gift = Price * DriverBalance.chargeoff / 100;
                if (Gift / 100 > 0) {
                    Recharge_Off_tv.setText("充值 " + Price / 100 + " 赠送 " + Gift / 100 + " 到账 " + (Price / 100 + Gift / 100));
                } else Recharge_Off_tv.setText("");
                Recharge_SubMit.setEnabled(true);

            }
        });
        // Shows the bonus line for the starting 10-yuan Price before the driver selects anything.
        Gift = Price * DriverBalance.chargeoff / 100;
        if (Gift / 100 > 0) {
            Recharge_Off_tv.setText("充值 " + Price / 100 + " 赠送 " + Gift / 100 + " 到账 " + (Price / 100 + Gift / 100));
        } else Recharge_Off_tv.setText("");
        Recharge_Price_List.setAdapter(adapter);

        List<Integer> ChannelList = new ArrayList<>();

        // Both channel configs arrive as JSON strings inside the balance bean. Channel id 0 is
        // WeChat and 1 is Alipay, listed in that order when enabled.
        wxPayBean = OrderActivity.gson.fromJson(DriverBalance.wxpay, WXPayBean.class);
        aliPayBean = OrderActivity.gson.fromJson(DriverBalance.alipay, AliPayBean.class);
        if (wxPayBean.enable) ChannelList.add(0);
        if (aliPayBean.enable) ChannelList.add(1);

        Recharge_Channel_List = findViewById(R.id.Recharge_Channel_List);
        Recharge_Channel_List.setHasFixedSize(true);
        Recharge_Channel_List.setLayoutManager(new LinearLayoutManager(this));

        ChannelAdapter = new RechargeChannelAdapter(this, ChannelList, new RechargeChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ChannelAdapter.SetSelect(position);
                ChannelAdapter.notifyDataSetChanged();
            }
        });

        Recharge_Channel_List.setAdapter(ChannelAdapter);
    }

    /**
     * Preset amounts in whole yuan, shown in a three-column grid; the click handler converts the
     * picked value to fen.
     */
    private List<Integer> GetPriceList() {
        List<Integer> PriceList = new ArrayList<>();
        PriceList.add(10);
        PriceList.add(20);
        PriceList.add(50);
        PriceList.add(100);
        PriceList.add(200);
        PriceList.add(500);
        return PriceList;
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps so a second sheet or order request isn't started.
        if (ClickUtils.isDoubleClick()) return;
        switch (view.getId()) {
            case R.id.Recharge_SubMit:
                // Selected channel value. 0 offers sub-types 0 (WeChat app) and 2 (WeChat QR), 1
                // offers 1 (Alipay app) and 3 (Alipay QR), and any other value leaves the sheet's
                // list empty.
                int Channel = ChannelAdapter.GetSelect();
                View bottomView = View.inflate(this, R.layout.bottomsheet_selectpay, null);
                RecyclerView recyclerView = bottomView.findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                List<Integer> SubChannelList = new ArrayList<>();
                if (Channel == 0) {
                    SubChannelList.add(0);
                    SubChannelList.add(2);
                } else if (Channel == 1) {
                    SubChannelList.add(1);
                    SubChannelList.add(3);
                }
                SelectRechargeChannelAdapter adapter = new SelectRechargeChannelAdapter(this, SubChannelList, new SelectRechargeChannelAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int type) {
                        // The pay-method sheet is closed before any branch runs, so dialog can
                        // later be reassigned to the QR sheet.
                        dialog.dismiss();
                        if (type == 0) {
                            // The WeChat app route registers the configured appid and needs an
                            // installed, recent enough client before an order is requested.
                            // Otherwise it only shows a toast and sends no request.
                            mIWXAPI = WXAPIFactory.createWXAPI(Recharge.this, null);
                            mIWXAPI.registerApp(wxPayBean.appid);
                            // minimum WeChat API level that supports payment
                            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.getWXAppSupportAPI() >= 570425345) {
                                showLoading("正在发起支付");
                                HttpFactory.CreateWXOrder(Price, Recharge.this);
                            } else {
                                ShowToast("未安装微信或微信版本过低，无法进行充值！");
                            }
                        } else if (type == 2) {
                            // The QR and Alipay routes do no local client check. Each shows the
                            // loading indicator, which MyHandler hides when a reply or failure
                            // arrives.
                            showLoading("正在发起支付");
                            HttpFactory.CreateWXQRPay(Price, Recharge.this);
                        } else if (type == 1) {
                            showLoading("正在发起支付");
                            HttpFactory.CreateAliPayOrder(Price, Recharge.this);
                        } else if (type == 3) {
                            showLoading("正在发起支付");
                            HttpFactory.CreateAliPayQRPay(Price, Recharge.this);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                TextView bottomcancel = bottomView.findViewById(R.id.cancel);
                bottomcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog = new BottomSheetDialog(this);
                dialog.setContentView(bottomView);
                // The sheet content's parent container gets a transparent background (color 0) so
                // the layout's own background shows.
                View parent = (View) bottomView.getParent();
                parent.setBackgroundColor(0);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures are posted as message 0, which hides the loading indicator and shows a
        // connection-error toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx reply is closed and reported exactly like a network failure.
        if (!response.isSuccessful()) {
            response.close();
            handler.sendEmptyMessage(0);
        } else {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The request's tag carries the endpoint path, which MyHandler uses to tell replies
            // apart. The body is read here because it can be read only once, and handleMessage
            // receives only the string.
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideLoading();
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String c = bundle.getString("content");
                hideLoading();
                // App-payment order: the reply's prepay fields are handed to JPay to open the
                // WeChat client, and only onPaySuccess ends the activity.
                if ("d/createwxorder".equals(method)) {
                    WeChatPayPrepayBean wxbean = OrderActivity.gson.fromJson(c, WeChatPayPrepayBean.class);
                    JPay.getIntance(Recharge.this).toWxPay(wxbean.appid, wxbean.partnerid, wxbean.prepayid, wxbean.noncestr, wxbean.timestamp, wxbean.sign, new JPay.WxPayListener() {
                        @Override
                        public void onPaySuccess() {
                            Toast.makeText(Recharge.this, "支付成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("success", true);
                            // Returns result code 0 with success=true to the launching activity.
                            setResult(0, intent);
                            finish();
                        }

                        @Override
                        public void onPayError(int error_code, String message) {
                            Toast.makeText(Recharge.this, "支付失败>" + error_code + " " + message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPayCancel() {
                            Toast.makeText(Recharge.this, "取消了支付", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if ("d/createalipayorder".equals(method)) {
                    // For Alipay, the raw reply body is passed to JPay as the order string.
                    JPay.getIntance(Recharge.this).toAliPay(Recharge.this, c, new JPay.AliPayListener() {
                        @Override
                        public void onPaySuccess() {
                            Toast.makeText(Recharge.this, "支付成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("success", true);
                            setResult(0, intent);
                            finish();
                        }

                        @Override
                        public void onPayError(int error_code, String message) {
                            Toast.makeText(Recharge.this, "支付失败>" + error_code + " " + message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPayCancel() {
                            Toast.makeText(Recharge.this, "取消了支付", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if ("d/createwxqrpay".equals(method) || "d/createalipayqrpay".equals(method)) {
                    hideLoading();
                    // A successful QR reply carries a Base64 image and an out_trade_no. The image
                    // is decoded to a bitmap and shown in a sheet that back and outside taps can't
                    // dismiss, so the driver leaves it only through its cancel button, a confirmed
                    // payment, or the timer running out.
                    qrPayBean = OrderActivity.gson.fromJson(c, QRPayBean.class);
                    if (qrPayBean.result) {
                        byte[] decode = Base64.decode(qrPayBean.img, Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        View bottomView = View.inflate(Recharge.this, R.layout.bottomsheet_qr, null);
                        TextView title = bottomView.findViewById(R.id.title);
                        if ("d/createwxqrpay".equals(method))
                            title.setText("请使用微信扫码支付");
                        else title.setText("请使用支付宝扫码支付");
                        ImageView bottomsheet_img = bottomView.findViewById(R.id.bottomsheet_image);
                        bottomsheet_img.setImageBitmap(image);
                        TextView bottomcancel = bottomView.findViewById(R.id.cancel);
                        bottomcancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                if (timer != null) timer.cancel();
                            }
                        });
                        dialog = new BottomSheetDialog(Recharge.this);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentView(bottomView);
                        View parent = (View) bottomView.getParent();
                        parent.setBackgroundColor(0);
                        dialog.show();
                        // Starts polling the payment result with the out_trade_no just stored in
                        // qrPayBean.
                        timer.start();
                    } else ShowToast("发起支付失败！");
                } else if ("d/getqrpayresult".equals(method)) {
                    // Polling reply: a false result is ignored and the timer keeps polling, while
                    // true stops the timer and returns success to the caller.
                    ResultBean result = OrderActivity.gson.fromJson(c, ResultBean.class);
                    if (result.result) {
                        Toast.makeText(Recharge.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        setResult(0, intent);
                        timer.cancel();
                        finish();
                    }
                }
            }
        }
    }


    /**
     * Polls for up to 120 seconds, about every 3 seconds (the first tick fires at start), for
     * roughly 40 queries. If none reports success, onFinish shows a failure toast and closes the
     * QR sheet.
     */
    private CountDownTimer timer = new CountDownTimer(120 * 1000, 3000) {

        public void onTick(long millisUntilFinished) {
            HttpFactory.GetQRPayResult(qrPayBean.out_trade_no, Recharge.this);
        }

        public void onFinish() {
            Toast.makeText(Recharge.this, "支付失败", Toast.LENGTH_SHORT).show();
            if (dialog != null) dialog.dismiss();
        }
    };

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops polling so no query is sent, and no reply handled, after the activity is gone; any
        // open sheet is dismissed with it.
        timer.cancel();
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
}
