/*
 * Withdrawal screen: shows the balance passed in as cents and takes a yuan amount with at most two
 * decimals. The key listener, input filter and text watcher work together to keep that amount well
 * formed. Submit validates it against a 0.50 minimum and the balance, stores it in CheckedPrice,
 * and sends a check request. The check reply opens a confirmation dialog naming the payout
 * channel, and confirming sends the withdrawal request. The activity is the HTTP callback for both
 * requests and forwards results to MyHandler, which dispatches on the request tag.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

public class WithDrawal extends BaseActivity {

    public TextView WithDrawal_Balance;
    public AppCompatEditText WithDrawal_Price;
    public TextView WithDrawal_Submit;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, and
     * replies are handled there.
     */
    MyHandler handler = new MyHandler();

    /**
     * Balance in cents; compared directly with the entered amount after it is converted to cents.
     */
    long Balance;

    /**
     * Amount that passed validation, rounded to two places; set before the check request and read
     * when its reply arrives.
     */
    BigDecimal CheckedPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        fullScreen(this);

        // A missing extra gives 0, so every amount of at least 0.50 is rejected as over the
        // balance.
        Balance = getIntent().getIntExtra("balance", 0);

        WithDrawal_Balance = findViewById(R.id.WithDrawal_Balance);
        // Cents to yuan, e.g. 12345 becomes 123.45 and is shown as "123.45元".
        double num = Balance / (double) 100;
        DecimalFormat df = new DecimalFormat("0.00");
        WithDrawal_Balance.setText(df.format(num) + "元");

        WithDrawal_Submit = findViewById(R.id.WithDrawal_Submit);
        WithDrawal_Submit.setOnClickListener(this);

        WithDrawal_Price = findViewById(R.id.WithDrawal_Price);
        WithDrawal_Price.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Only digits and the dot can be typed.
        WithDrawal_Price.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // inputFilter is a field initializer, so it already exists when onCreate runs.
        WithDrawal_Price.setFilters(new InputFilter[]{inputFilter});
        WithDrawal_Price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    return;
                }else {
                     // A lone "." becomes "0."; setText fires the watcher again with "0.", which
                     // passes through unchanged.
                     if (charSequence.length() ==1  && charSequence.toString().equals(".") ){
                        WithDrawal_Price.setText("0.");
                        return;
                    }
                }

                int a = counter(charSequence.toString(), '.');

                // A second dot cuts the text back to the first dot, e.g. "12.3." becomes "12.".
                if (a > 1) {
                    //第一个小数点位置
                    int tempposition = charSequence.toString().indexOf('.');
                    CharSequence subSequence = charSequence.subSequence(0, tempposition + 1);
                    WithDrawal_Price.setText(subSequence);
                }
                // setText moves the cursor, so it is put back at the end.
                WithDrawal_Price.setSelection(WithDrawal_Price.getText().toString().length());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    //小数点后只能输入两位数
    private InputFilter inputFilter = new InputFilter() {
        // spanned is the text before the edit. If it already has at least one decimal digit and
        // the text is inserted after the dot, the inserted text is cut short. For example, with
        // "1.23" typing "4" at the end gives a = 1, which
        // returns "" and rejects the digit. With "1.2" or "1." the input is accepted.
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {

            // Deletions arrive as empty source and are accepted; returning null keeps the input as
            // is.
            if (TextUtils.isEmpty(charSequence)) {

                return null;

            }

            // split drops a trailing empty part, so "1." gives one element and is never cut.
            String[] texts = spanned.toString().split("\\.");

            if (texts.length > 1 && i2 > spanned.toString().indexOf('.')) {

                int a = texts[1].length() - 1;

                if (a > 0) {

                    return charSequence.subSequence(i, i1 - a);

                }

            }

            return null;

        }
    };

    @Override
    public void onClick(View view) {

        // Rapid repeat taps are ignored.
        if (ClickUtils.isDoubleClick())
            return;

        switch (view.getId()) {
            case R.id.WithDrawal_Submit:

                // The keyboard is hidden before any toast or request.
                WithDrawal_Price.clearFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(WithDrawal_Price.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (WithDrawal_Price.getText()==null){
                    ShowToast("请输入提现余额！");
                    return;
                }

                String Price = WithDrawal_Price.getText().toString();

                if (Price.length() > 0) {
                    BigDecimal price = new BigDecimal(Price);
                    // HALF_UP to two places, e.g. "0.5" becomes 0.50.
                    price = price.setScale(2, BigDecimal.ROUND_HALF_UP);
                    // 转换为分，避免浮点误差
                    long RealPrice = price.movePointRight(2).longValue();
                    // E.g. "12.3" gives 12.30 and 1230 cents; anything under 50 cents is refused.
                    if (RealPrice < 50) {
                        ShowToast("最小提现金额为0.50元！");
                    } else if (RealPrice > Balance) {
                        ShowToast("输入金额超出可提现余额！");
                    } else {
                        CheckedPrice = price;
                        // The check request takes cents, while the later withdrawal request sends
                        // the yuan string.
                        HttpFactory.CheckWithDrawal(RealPrice, this);
                    }

                } else {
                    ShowToast("请输入提现余额！");
                }
                break;
        }

    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 0 comes from a network failure or a non-success HTTP status.
            if (message.what == 0) {
                hideLoading();
                ShowToast("网络连接失败！");
            } else if (message.what == 200) {
                Bundle bundle = message.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // method is the request tag placed in the bundle by onResponse.
                if ("d/checkwithdrawal".equals(method)) {
                    UnionResultBean bean = OrderActivity.gson.fromJson(content, UnionResultBean.class);
                    if (bean.result) {
                        // The amount that was checked is used when the reply arrives.
                        BigDecimal price = CheckedPrice;

                        // If bean.msg is neither "wechat" nor "ali", the dialog shows an empty
                        // message.
                        String msg = "";

                        if ("wechat".equals(bean.msg)) {
                            msg = "将提现" + price.toString() + "元至微信零钱，并扣除1%的手续费，是否继续？";
                        } else if ("ali".equals(bean.msg)) {
                            msg = "将提现" + price.toString() + "元至支付宝账户，并扣除1%的手续费，是否继续？";
                        }
                        Show2BtnDialog(msg, "取消", "确定", new OnButtonClickListener() {
                            @Override
                            public void onOKClick() {
                                // The loading indicator is hidden by the withdrawal reply or by a
                                // failure message.
                                showLoading("正在提现...");
                                // Sends the yuan amount as a string, e.g. "12.30".
                                HttpFactory.WithDrawal(price.toString(), WithDrawal.this);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    } else {
                        ShowToast(bean.msg);
                    }

                } else if ("d/withdrawal".equals(method)) {
                    hideLoading();
                    UnionResultBean bean = OrderActivity.gson.fromJson(content, UnionResultBean.class);
                    if (bean.result) {
                        ShowToast("提现成功！");
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        // Result code 0 with "success" set to true tells the caller the withdrawal
                        // went through.
                        WithDrawal.this.setResult(0, intent);
                        finish();
                    } else {
                        ShowToast(bean.msg);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read to a string here and only the text reaches the handler, together with
        // the tag.
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // Unsuccessful responses are closed without reading their body.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Counts occurrences of c, e.g. "1.2." with '.' gives 2.
     */
    public int counter(String str, char c) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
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
