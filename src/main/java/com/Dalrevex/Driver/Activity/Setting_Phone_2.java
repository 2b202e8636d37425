/*
 * Second step of changing a driver's phone number. It formats the typed number as groups of 3, 4
 * and 4 digits, enables the confirm button only when all 11 digits are in, then asks the server
 * whether the number can be used. OkHttp callbacks run off the main thread, so they only post
 * messages to MyHandler, which makes the UI changes. When the server answers with type 0 or 1, a
 * dialog loads a captcha page in a WebView. The page calls back through testJsInterface, whose
 * request stores the result in yzm and posts message 100; a true result hands the number and code
 * to Setting_Phone_3.
 */
package com.Dalrevex.Driver.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.YZMBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.EditText.SizeUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class Setting_Phone_2 extends BaseActivity {

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and its messages run where views may be touched.
     */
    public MyHandler handler = new MyHandler();
    public AppCompatEditText phone2_phone;
    public TextView phone2_ok;
    public Gson g = new Gson();
    /**
     * Digits only, set on each confirm tap; also read by the captcha request and passed on to the
     * next screen.
     */
    public String PhoneNumber;
    public DriverAPP app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_2);
        Window window = getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));
        app = DriverAPP.getInstance();
        phone2_phone = findViewById(R.id.phone2_phone);
        phone2_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text with spaces only after the 3rd and 7th digits. For example,
                // "13812345678" gains a space when the builder reaches 4 chars ("138 1") and again
                // at 9 chars ("138 1234 5"), giving "138 1234 5678". Spaces in other places are
                // dropped, which also tidies pasted input.
                if (s == null || s.length() == 0) return;
                // Format the number as "xxx xxxx xxxx"
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if (sb.length() == 4 || sb.length() == 9) {
                            char c = sb.charAt(sb.length() - 1);
                            if (c != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // setText re-enters this listener; the equality check ends the loop once the text
                // is already in shape. The cursor is moved to the end because setText resets it.
                if (!sb.toString().equals(s.toString())) {
                    phone2_phone.setText(sb.toString());
                    phone2_phone.setSelection(sb.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // 13 chars means 11 digits plus the two inserted spaces, the only length that
                // enables the button.
                if (str.length() == 13) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    phone2_ok.setEnabled(true);
                    phone2_ok.setBackground(ContextCompat.getDrawable(Setting_Phone_2.this, R.drawable.loginbtn));
                    return;
                }
                // A length of 11 returns without touching the button, so its current state is
                // kept.
                if (str.length() == 11) return;
                phone2_ok.setEnabled(false);
                phone2_ok.setBackground(ContextCompat.getDrawable(Setting_Phone_2.this, R.drawable.loginbtn_c));
            }
        });
        phone2_ok = findViewById(R.id.phone2_ok);
        phone2_ok.setOnClickListener(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone2_ok:
                // Disabled at once so that repeated taps cannot start a second request. The
                // failure, rejection and dialog-dismiss paths re-enable it.
                phone2_ok.setEnabled(false);
                PhoneNumber = phone2_phone.getText().toString().replace(" ", "");
                // A device id is generated once as a random UUID and saved under "DeviceInfo", so
                // later requests from this install send the same value.
                LocalSetting DI = new LocalSetting(this, "LoginDevice");
                String devide = DI.GetString("DeviceInfo");
                if (devide.isEmpty()) {
                    devide = UUID.randomUUID().toString();
                    DI.PutString("DeviceInfo", devide);
                }
                HttpFactory.GetDriverRegState(PhoneNumber, devide, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads and closes the body, and the unsuccessful branch
                        // closes the response itself. The parsed bean goes to the handler as
                        // message 1 so the UI work happens on the main thread.
                        if (response.isSuccessful()) {
                            String josnStr = response.body().string();
                            DriverStateBean d = g.fromJson(josnStr, DriverStateBean.class);
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = d;
                            handler.sendMessage(msg);
                        } else {
                            response.close();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                break;
        }
    }

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 covers network errors and non-success HTTP codes from both requests.
                case 0:
                    if (dlg != null && dlg.isShowing()) dlg.dismiss();
                    phone2_ok.setEnabled(true);
                    ShowToast("网络异常，请检查您的网络状况");
                    break;
                case 1:
                    DriverStateBean d = (DriverStateBean) msg.obj;
                    // Types 0 and 1 lead to the captcha; any other type is reported as a number
                    // already in use.
                    if (d.type == 0 || d.type == 1) {
                        /*
                         * 显示更换手机号的验证页面
                         */
                        DisplayMetrics dm = new DisplayMetrics();
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        // Kept in the dlg field so that messages 0 and 100 can dismiss it later.
                        dlg = new AlertDialog.Builder(Setting_Phone_2.this, R.style.transparentFrameWindowStyle).create();
                        dlg.show();
                        Window dlgwindow = dlg.getWindow();
                        // Width is the screen width less 40dp, and height is a fixed 240dp. The
                        // content view is set after show() so that the dialog's own layout, built
                        // when it is first shown, does not replace it.
                        dlgwindow.setLayout(width - SizeUtils.dp2px(40), SizeUtils.dp2px(240));
                        dlgwindow.setContentView(R.layout.dialog_yanzheng);
                        WebView webView = (WebView) dlgwindow.findViewById(R.id.Web_View);
                        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);
                        WebSettings webSettings = webView.getSettings();

                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        webSettings.setJavaScriptEnabled(true);

                        // The page reaches getCaptchaVerifyParam under the JavaScript name
                        // "testInterface", which needs JavaScript enabled as above.
                        webView.addJavascriptInterface(new testJsInterface(), "testInterface");

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                handler.cancel();
                            }
                        });
                        webView.loadUrl("https://captcha.example/yanzhengv2.html");
                        // Dismissal by any path, including messages 0 and 100, re-enables the
                        // confirm button.
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                phone2_ok.setEnabled(true);
                            }
                        });
                    } else {
                        ShowToast("该手机号已被使用！");
                        phone2_ok.setEnabled(true);
                    }
                    break;
                // Follows the captcha request; yzm was assigned before this message was sent, so
                // it is set when read here. Only a true result moves on, passing the code as "yzm"
                // and the digits as "Phone".
                case 100:
                    dlg.dismiss();
                    if (yzm.result) {
                        Intent i = new Intent(Setting_Phone_2.this, Setting_Phone_3.class);
                        i.putExtra("yzm", yzm.yzm);
                        i.putExtra("Phone",PhoneNumber);
                        startActivityForResult(i, 1);
                    }
                    break;
            }
        }
    }

    /**
     * Written on the captcha request's callback thread and read by the handler on message 100.
     */
    public YZMBean yzm;
    private AlertDialog dlg;
    public class testJsInterface{
        @JavascriptInterface
        public void getCaptchaVerifyParam(String content){
            HttpFactory.GetConfirmCodeByNCV2(PhoneNumber, content, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideLoading();
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        String josnStr= response.body().string();
                        Gson g = new Gson();
                        yzm = g.fromJson(josnStr,YZMBean.class);
                        handler.sendEmptyMessage(100);
                    } else {
                        response.close();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

}
