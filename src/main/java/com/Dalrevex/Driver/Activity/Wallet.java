/*
 * Shows the driver's wallet balance and links to recharge, withdrawal, the bill list and the res
 * package list. onCreate requests the balance through HttpFactory with this activity as the OkHttp
 * callback. onResponse and onFailure run on a network thread, so they only post messages to the
 * handler, which parses the JSON on the main thread and fills the view. The loaded DriverBalance
 * also gates the recharge and withdrawal buttons, and a success flag returned from either screen
 * triggers a fresh balance request.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.AliPayBean;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.WXPayBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

public class Wallet extends BaseActivity {
    TextView Wallet_Balance, Wallet_Recharge, Wallet_WithDrawal, Wallet_List;
    LinearLayout Wallet_Content, Wallet_ResPackage;
    DriverBalanceBean DriverBalance;

    DriverAPP APP;
    DriverStateBean StateBean;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Wallet.MyHandler handler = new Wallet.MyHandler();

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 means any failed request, 1 is the delayed padding step posted in onCreate,
            // and 200 carries a successful response body tagged with its request name.
            if (msg.what == 0) {
                hideLoading();
                ShowToast("网络连接失败！");
            } else if (msg.what == 1) {
                Wallet_Content = findViewById(R.id.Wallet_Content);
                // Adds the status bar height to the existing top padding so the content starts
                // below the status bar.
                int statusBarHeight = getStatusBarHeight();
                Wallet_Content.setPadding(
                        Wallet_Content.getPaddingLeft(),
                        Wallet_Content.getPaddingTop() + statusBarHeight,
                        Wallet_Content.getPaddingRight(),
                        Wallet_Content.getPaddingBottom()
                );
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // The request tag copied in onResponse routes the body; only the balance request
                // is handled here.
                if ("d/getdriverbalance".equals(method)) {
                    DriverBalance = OrderActivity.gson.fromJson(content, DriverBalanceBean.class);
                    if (DriverBalance.result) {
                        BigDecimal balance1 = new BigDecimal(DriverBalance.balance);
                        BigDecimal balance2 = new BigDecimal(100);
                        BigDecimal balance3 = new BigDecimal(DriverBalance.gift);
                        // balance and gift are each divided by 100 and rounded half-up to two
                        // places before adding, e.g. balance 12345 and gift 50 give 123.45 + 0.50
                        // = 123.95.
                        String balanceStr = balance1.divide(balance2, 2, BigDecimal.ROUND_HALF_UP).add(balance3.divide(balance2, 2, BigDecimal.ROUND_HALF_UP)).toString();
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(balanceStr);
                        // The sum has scale 2, so the string always contains a point; the point
                        // and the decimals are drawn at 60% size, e.g. ".95" in "123.95".
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.6f), balanceStr.indexOf("."), balanceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Wallet_Balance.setText(spannableStringBuilder);
                        // The res package entry is shown only when the flag is 1; nothing here
                        // hides it again.
                        if (DriverBalance.isresopen == 1) {
                            Wallet_ResPackage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ShowToast("网络连接失败！");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        fullScreen(this);
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        Wallet_Balance = findViewById(R.id.Wallet_Balance);
        Wallet_Recharge = findViewById(R.id.Wallet_Recharge);
        Wallet_Recharge.setOnClickListener(this);
        Wallet_WithDrawal = findViewById(R.id.Wallet_WithDrawal);
        Wallet_WithDrawal.setOnClickListener(this);
        Wallet_List = findViewById(R.id.Wallet_List);
        Wallet_List.setOnClickListener(this);
        Wallet_ResPackage = findViewById(R.id.Wallet_ResPackage);
        Wallet_ResPackage.setOnClickListener(this);
        // The padding change runs 50 ms later through message 1, after onCreate has returned.
        handler.sendEmptyMessageDelayed(1, 50);
        // Needs a non-null driver state; VehicleCenter opens this screen only when its own state
        // is non-null.
        HttpFactory.GetDriverBalance(StateBean.licenseid, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The tag is stored so handleMessage can tell which request this body answers.
            bundle.putString("method", (String) call.request().tag());
            // body().string() reads the whole body here on the network thread, so the main thread
            // only receives a finished string.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // An unsuccessful response is closed without reading its body, and the failure path
            // shows the same toast as a network error.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == R.id.Wallet_Recharge) {
                if (DriverBalance != null) {
                    // wxpay and alipay are JSON strings inside the balance bean, parsed again on
                    // each tap; recharge opens only if at least one channel is enabled.
                    WXPayBean wxPayBean = OrderActivity.gson.fromJson(DriverBalance.wxpay, WXPayBean.class);
                    AliPayBean alipay = OrderActivity.gson.fromJson(DriverBalance.alipay, AliPayBean.class);
                    if (!wxPayBean.enable && !alipay.enable) {
                        ShowToast("当前平台未配置收款渠道");
                        return;
                    }
                    Intent intent = new Intent(this, Recharge.class);
                    intent.putExtra("balance", DriverBalance);
                    // Request code 0 is shared with withdrawal; onActivityResult reloads the
                    // balance when either screen returns success=true.
                    startActivityForResult(intent, 0);
                } else {
                    ShowToast("当前用户不需要充值！");
                }
            } else if (id == R.id.Wallet_List) {
                startActivity(new Intent(this, PayList.class));
            } else if (id == R.id.Wallet_WithDrawal) {
                if (DriverBalance != null) {
                    Intent intent = new Intent(this, WithDrawal.class);
                    // Only the raw balance field is passed, without the gift amount that the
                    // displayed total includes.
                    intent.putExtra("balance", DriverBalance.balance);
                    startActivityForResult(intent, 0);
                }
            } else if (id == R.id.Wallet_ResPackage) {
                startActivity(new Intent(this, ResPackageList.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            try {
                // data is null when the child finishes without a result intent; the exception is
                // caught and the shown balance is left as it is.
                boolean success = data.getBooleanExtra("success", false);
                if (success) {
                    HttpFactory.GetDriverBalance(StateBean.licenseid, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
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
    }
}
