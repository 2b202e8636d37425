/*
 * Password login screen for the phone number passed in by the starting intent. The submit button
 * is enabled only when the entry is longer than five characters, and pressing it posts the phone
 * and password through HttpFactory. Network callbacks only parse JSON and post a message to the
 * shared MyHandler, which does the UI work and navigation. The forgot link opens a dialog with a
 * WebView whose page calls back through testJsInterface; the verification result is exchanged for
 * a code that opens SMSLogin. After a successful login a second request records the device, and
 * only when it succeeds is login state stored and the next screen opened.
 */
package com.Dalrevex.Driver.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Bean.DriverLoginBean;
import com.Dalrevex.Driver.Bean.ResultBean;
import com.Dalrevex.Driver.Bean.YZMBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.ByteString;

public class PassWordLogin extends BaseActivity implements View.OnClickListener {

    public TextView PLogin_Forgot,PLogin_SubMit;
    public AppCompatEditText PLogin_ET;
    /**
     * Forgot-password dialog, kept as a field so MyHandler can dismiss it when the verification
     * request finishes or fails.
     */
    private AlertDialog dlg;
    /**
     * Preferences store named LoginState. It receives the login flag, phone, password digest and
     * the id returned by the device request.
     */
    private LocalSetting Local;
    /**
     * Set by the JS bridge's network callback before message 100 is posted, and read by the
     * handler in that case, so case 100 depends on this order.
     */
    private YZMBean yzm;

    /**
     * Both come from the launching intent and are passed on unchanged to the server calls and to
     * SMSLogin; getStringExtra gives null when an extra is absent.
     */
    public String PhoneNumber,LicenseID;
    /**
     * Defaults to 0 when the intent lacks the extra; it is only forwarded to SMSLogin.
     */
    public int LoginType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordlogin);
        Intent intent = getIntent();
        Local = new LocalSetting(this, "LoginState");
        PhoneNumber=intent.getStringExtra("Phone");
        LoginType=intent.getIntExtra("LoginType",0);
        LicenseID=intent.getStringExtra("id");

        PLogin_Forgot=findViewById(R.id.PLogin_Forgot);
        PLogin_Forgot.setOnClickListener(this);
        PLogin_ET=findViewById(R.id.PLogin_ET);
        PLogin_SubMit=findViewById(R.id.PLogin_SubMit);
        PLogin_SubMit.setOnClickListener(this);
        // Starts disabled because the field starts empty; the watcher below is what turns it on.
        PLogin_SubMit.setEnabled(false);
        PLogin_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters is the minimum: at five the button stays disabled with the
                // loginbtn_c background, and a sixth character switches it to loginbtn and enables
                // it.
                if(s.toString().length()>5){
                    PLogin_SubMit.setEnabled(true);
                    PLogin_SubMit.setBackground(ContextCompat.getDrawable(PassWordLogin.this, R.drawable.loginbtn));
                }
                else{
                    PLogin_SubMit.setEnabled(false);
                    PLogin_SubMit.setBackground(ContextCompat.getDrawable(PassWordLogin.this, R.drawable.loginbtn_c));
                }
            }
        });
        showKeyboardDelayed(PLogin_ET);
    }


    /**
     * Focuses the view at once, then asks for the keyboard 200 ms later on a Handler bound to the
     * calling thread's looper. If the view has lost focus by then, nothing is shown. A null view
     * skips the focus step, and the keyboard is still requested.
     */
    protected void showKeyboardDelayed(final View viewToFocus) {
        if (viewToFocus != null) {
            viewToFocus.requestFocus();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (viewToFocus != null && !viewToFocus.isFocused()) {
                    return;
                }
                showKeyboard(true);
            }
        }, 200);
    }

    /**
     * With show true, the keyboard is force-toggled when nothing has focus, and otherwise shown
     * for the focused view. With show false it hides only when something holds focus; flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS.
     */
    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 2);
            }
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; it just closes the activity.
     */
    public void finish(View v){
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.PLogin_Forgot:
                DisplayMetrics metric = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metric);
                // The dialog is the screen width minus 40 dp wide and a fixed 240 dp high. For
                // example, on a 1080 px screen at density 3 that is 1080-120=960 px by 720 px.
                int width = metric.widthPixels;
                dlg = new AlertDialog.Builder(this,R.style.transparentFrameWindowStyle).create();
                // Layout and content are set after show() so that the dialog's own content,
                // installed when it is first shown, does not replace them.
                dlg.show();
                Window window = dlg.getWindow();
                window.setLayout(width-dp2px(40),dp2px(240));
                window.setContentView(R.layout.dialog_yanzheng);
                WebView webview =window.findViewById(R.id.Web_View);
                webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                //滚动条设置不显示
                webview.setVerticalScrollBarEnabled(false);
                webview.setHorizontalScrollBarEnabled(false);
                WebSettings webSettings = webview.getSettings();
                //设置WebView使用宽视窗，即使内容是手机版WebView也能正常显示
                webSettings.setUseWideViewPort(true);
                //设置WebView为概括方式显示
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setDomStorageEnabled(true);
                //设置webview支持http,https混合内容加载
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                //设置webview支持js代码的执行
                webSettings.setJavaScriptEnabled(true);
                // Exposes testJsInterface to the page script under the name testInterface; the
                // page's call to getCaptchaVerifyParam drives the rest of the forgot flow.
                webview.addJavascriptInterface(new testJsInterface(),"testInterface");
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);//网页链接
                        return true;
                    }
                });
                // Handles SSL errors by cancelling the load, so a page with a certificate error is
                // not displayed.
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        handler.cancel();
                    }
                });
                webview.loadUrl("https://www.captcha-host.example/yanzhengv2.html");


                break;
            case R.id.PLogin_SubMit:
                // The loading indicator is hidden by MyHandler in cases 0 and 1.
                showLoading();
                // The callback parses the body into DriverLoginBean and hands it to the handler as
                // message 1. A transport failure or a non-2xx status becomes message 0.
                HttpFactory.DriverPassWordLogin(PhoneNumber ,PLogin_ET.getText().toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String requestData = response.body().string();
                            Gson gson = new Gson();
                            DriverLoginBean bean = gson.fromJson(requestData,DriverLoginBean.class);
                            Message message=new Message();
                            message.what=1;
                            message.obj=bean;
                            handler.sendMessage(message);
                        } else {
                            // Closing releases the connection, since the body is not read on this
                            // path.
                            response.close();
                            handler.sendEmptyMessage(0);
                        }
                    }

                });
                break;
        }
    }
    /**
     * Converts dp to pixels using the current display density and truncates the result, e.g. 15 dp
     * at density 2.625 gives 39.375, returned as 39.
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }
    //JS调用android的方法
    public class testJsInterface{
        /**
         * Called from page script with the verification result, which is sent with the phone
         * number to GetConfirmCodeByNCV2. A parsed YZMBean is stored in yzm before message 100 is
         * posted. A failure posts message 0, which also closes the dialog.
         */
        @JavascriptInterface
        public void getCaptchaVerifyParam(String result){
            HttpFactory.GetConfirmCodeByNCV2(PhoneNumber, result, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideLoading();
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        Gson gson=new Gson();
                        String requestData= response.body().string();
                        yzm= gson.fromJson(requestData, YZMBean.class);
                        handler.sendEmptyMessage(100);
                    } else {
                        response.close();
                        handler.sendEmptyMessage(0);
                    }
                }
            });

        }
    }


    /**
     * Network outcomes arrive here as what codes: 0 for failure, 1 for the login reply, 2 for a
     * login error message and 100 for the verification reply.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The dialog check matters because case 0 is also reached from the plain login
                    // path, where no dialog exists or it is already closed.
                    if (dlg != null && dlg.isShowing()) dlg.dismiss();
                    hideLoading();
                    ShowToast("网络连接失败！");
                    break;
                case 1:
                    hideLoading();
                    final DriverLoginBean bean = (DriverLoginBean) msg.obj;
                    // A true result starts the device-recording request; a false one only shows
                    // the server's message.
                    if(bean.result) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("Close", true);
                        // Result code 0 with Close=true is returned to whichever screen started
                        // this one.
                        setResult(0, intent1);
                        LocalSetting local=new LocalSetting(PassWordLogin.this,"LoginDevice");
                        String DeviceInfo=local.GetString("DeviceInfo");
                        // When the stored value is empty, a random UUID is made and stored under
                        // LoginDevice, so later logins reuse the same DeviceInfo.
                        if (DeviceInfo.isEmpty()){
                            UUID uuid=UUID.randomUUID();
                            DeviceInfo=uuid.toString();
                            local.PutString("DeviceInfo", uuid.toString());
                        }
                        // Sends the phone, LicenseID, the login method, the upper-cased Android
                        // ID, zero coordinates and an empty string along with DeviceInfo. A
                        // failure here does nothing, so the screen stays open and nothing is
                        // stored.
                        HttpFactory.DriverLoginSuccess(PhoneNumber , LicenseID, "passwordlogin", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(), 0.0, 0.0, "",DeviceInfo, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String requestData = response.body().string();
                                    Gson gson = new Gson();
                                    ResultBean resultBean = gson.fromJson(requestData, ResultBean.class);
                                    // The msg field of the reply is saved as LoginID.
                                    Local.PutString("LoginID",resultBean.msg);
                                    // State 1 or 4 goes to RegWelcome; 2, 3 and anything above 4
                                    // go to MainActivity. Zero or negative values open no screen,
                                    // though login state is still saved below.
                                    if (bean.state == 1||bean.state == 4) {
                                        Intent intent = new Intent(PassWordLogin.this, RegWelcome.class);
                                        intent.putExtra("PhoneNumber", PhoneNumber);
                                        intent.putExtra("PassWord", PLogin_ET.getText().toString());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PassWordLogin.this.startActivity(intent);
                                    }else if (bean.state >= 2){
                                        Intent intent = new Intent(PassWordLogin.this, MainActivity.class);
                                        intent.putExtra("PhoneNumber", PhoneNumber);
                                        intent.putExtra("PassWord", PLogin_ET.getText().toString());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PassWordLogin.this.startActivity(intent);
                                    }
                                    Local.PutBoolean("isLogin", true);
                                    Local.PutString("PhoneNumber", PhoneNumber);
                                    // Only a SHA-256 digest of the password is kept on the device.
                                    Local.PutString("PassWord", ByteString.encodeUtf8(PLogin_ET.getText().toString()).sha256().hex());
                                    // Runs inside the network callback, after the next screen has
                                    // been started.
                                    finish();
                                } else {
                                    response.close();
                                }
                            }

                        });
                    }else {
                        ShowToast(bean.msg);
                    }
                    break;
                // Shows the server message only when the bean reports failure.
                case 2:
                    hideLoading();
                    DriverLoginBean msgBean = (DriverLoginBean) msg.obj;
                    if(!msgBean.result) {
                        ShowToast(msgBean.msg);
                    }
                    break;
                // Relies on yzm having been set by the JS bridge callback. On a true result,
                // SMSLogin is opened with first=false, the code and the values this screen
                // received, and its result comes back under request code 1.
                case 100:
                    dlg.dismiss();
                    if (yzm.result){
                        Intent intent1=new Intent(PassWordLogin.this,SMSLogin.class);
                        intent1.putExtra("first",false);
                        intent1.putExtra("LoginType",LoginType);
                        intent1.putExtra("yzm",yzm.yzm);
                        intent1.putExtra("Phone",PhoneNumber);
                        intent1.putExtra("id",LicenseID);
                        startActivityForResult(intent1,1);
                    }
                    break;
            }
        }
    }
    /**
     * Field initializer, so the handler is created on the thread that constructs the activity;
     * every callback above posts to it to move its result onto that thread.
     */
    public MyHandler handler = new MyHandler();
}
