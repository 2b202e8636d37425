/*
 * Runs the phone-number login screen. The number field regroups input as "xxx xxxx xxxx" and
 * enables the submit button only once the full 13-character form is reached. Submitting sends the
 * bare 11 digits and a per-install UUID to HttpFactory.GetDriverRegState, and the OkHttp callbacks
 * pass their results to MyHandler as Messages. Based on the returned DriverStateBean, the handler
 * opens a captcha WebView dialog, PassWordLogin or FaceLogin. The captcha page calls back through
 * testJsInterface, and that result arrives as message 100 and opens SMSLogin. The fields
 * PhoneNumber, bean, dlg and yzm carry state between these steps, so message 100 depends on an
 * earlier message 1 having set bean and dlg.
 */
package com.Dalrevex.Driver.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.YZMBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.SpinKit.SpinButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Login extends BaseActivity implements View.OnClickListener {
    public LocalSetting Local;
    /**
     * Holds the stored number (unformatted) after onCreate, then the digits typed at submit time;
     * testJsInterface and MyHandler read it later for the captcha and next-screen intents.
     */
    public String PhoneNumber;
    public TextView Login_Version;
    public EditText Login_Phone;
    public TextView Login_License;
    public SpinButton Login_SubMit;
    public CheckBox Login_CheckBox;
    public DriverStateBean bean;
    /**
     * Built with Handler's no-argument constructor during activity construction on the main
     * thread, so handleMessage runs on the UI thread even when messages come from OkHttp or
     * WebView threads.
     */
    public Login.MyHandler handler = new Login.MyHandler();
    /**
     * Captcha dialog; stays null until a response with type 0 arrives, and message 0 checks for
     * that before dismissing.
     */
    private AlertDialog dlg;
    /**
     * Written on an OkHttp thread just before message 100 is sent, so the handler sees the new
     * value when it reads it.
     */
    private YZMBean yzm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Login_Version = findViewById(R.id.Login_Version);
        Login_Phone = findViewById(R.id.Login_Phone);

        Login_Phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field skips reformatting, but afterTextChanged still runs and disables
                // the button.
                if (s == null || s.length() == 0) return;
                // Reformat the number as "xxx xxxx xxxx"
                StringBuilder sb = new StringBuilder();
                // Rebuilds the text from s, dropping misplaced spaces and inserting them so the
                // builder has a space at index 3 and index 8.
                for (int i = 0; i < s.length(); i++) {
                    // A space is kept only at source index 3 or 8; e.g. "1 3812345678" drops the
                    // space at index 1.
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        // When the builder reaches length 4 or 9 with a digit last, a space goes
                        // before that digit: "1381" becomes "138 1", then "138 12345" becomes "138
                        // 1234 5", ending as "138 1234 5678".
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

                // setText re-enters this watcher; the second pass produces the same string, so
                // this equality check stops the recursion.
                if (!sb.toString().equals(s.toString())) {
                    Login_Phone.setText(sb.toString());
                    // Puts the caret at the end after the replacement, since setText would
                    // otherwise move it.
                    Login_Phone.setSelection(sb.length());
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                String _s = s.toString();
                // 13 characters is the full form: 11 digits plus the two group spaces. The
                // keyboard is hidden and submit is enabled.
                if (_s.length() == 13) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Login_Phone.getWindowToken(), 0);
                    Login_SubMit.setEnabled(true);
                    Login_SubMit.setBackground(ContextCompat.getDrawable(Login.this, R.drawable.loginbtn));
                } else if (_s.length() == 11) {
                    // 11 characters: leave the button state unchanged
                } else {
                    // Any other length, e.g. 12 while deleting, disables submit and shows the
                    // inactive background.
                    Login_SubMit.setEnabled(false);
                    Login_SubMit.setBackground(ContextCompat.getDrawable(Login.this, R.drawable.loginbtn_c));
                }
            }
        });

        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Shows the installed versionName with a "V" prefix.
        Login_Version.setText("V" + packageInfo.versionName);

        Login_SubMit = findViewById(R.id.Login_SubMit);
        Login_SubMit.setListener(this);
        Login_License = findViewById(R.id.Login_License);
        Login_License.setOnClickListener(this);
        Login_CheckBox=findViewById(R.id.Login_CheckBox);


        // The "LoginState" settings hold the last phone number used, read just below.
        Local = new LocalSetting(this, "LoginState");


        PhoneNumber = Local.GetString("PhoneNumber");

        // No stored number: focus the field and force the soft keyboard open.
        if (PhoneNumber.length() == 0) {
            Login_Phone.requestFocus();
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(PhoneNumber);
            // Inserting at 7 before 3 keeps the later index valid: "13812345678" becomes "1381234
            // 5678", then "138 1234 5678"; setText then runs the watcher, which enables submit.
            sb.insert(7, " ");
            sb.insert(3, " ");
            Login_Phone.setText(sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Login_SubMit:
                // Nothing is sent until the agreement checkbox is ticked; otherwise only a toast
                // appears.
                if(Login_CheckBox.isChecked()) {
                    // Disabled so repeated taps cannot send parallel requests; MyHandler or the
                    // captcha dialog's dismiss listener re-enables it.
                    Login_SubMit.setEnabled(false);
                    // Spaces from the display format are stripped, so the length check below
                    // counts digits only.
                    PhoneNumber = Login_Phone.getText().toString().replace(" ", "");
                    if (PhoneNumber.length() == 11) {
                        Login_SubMit.SetSpinVisible();
                        // The device UUID is created once, saved under "LoginDevice", and reused
                        // on every later login from this install.
                        LocalSetting DevState = new LocalSetting(this, "LoginDevice");
                        String uuid = DevState.GetString("DeviceInfo");
                        if (uuid.isEmpty()) {
                            uuid = UUID.randomUUID().toString();
                            DevState.PutString("DeviceInfo", uuid);
                        }
                        // The callbacks run on an OkHttp thread, so each reports to the UI through
                        // the handler: what 0 for errors, 1 for a parsed DriverStateBean.
                        HttpFactory.GetDriverRegState(PhoneNumber, uuid, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.obj = e.getMessage();
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-successful response is reported like a network failure.
                                if (response.isSuccessful()) {
                                    // Reading the body with string() consumes it; only the parsed
                                    // bean goes to the handler.
                                    String result = response.body().string();
                                    Gson gson = new Gson();
                                    DriverStateBean bean = gson.fromJson(result, DriverStateBean.class);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = bean;
                                    handler.sendMessage(msg);
                                } else {
                                    // A non-2xx response releases its connection here and is
                                    // reported as "HTTP <code>" through the failure path.
                                    response.close();
                                    Message msg = handler.obtainMessage();
                                    msg.what = 0;
                                    msg.obj = "HTTP " + response.code();
                                    handler.sendMessage(msg);
                                }
                            }
                        });

                    } else {
                        ShowToast("手机号码格式不正确！");
                    }
                }else {
                    ShowToast("您需要同意《用户协议及隐私政策》才能进行下一步");
                }
                break;
            case R.id.Login_License:
                Intent intent=new Intent(Login.this, WebBrower.class);
                intent.putExtra("URL","https://docs.example/license/DYinSi.html");
                intent.putExtra("title","隐私政策");
                startActivity(intent);
                break;
        }
    }

    /**
     * Converts dp to pixels with the screen density, truncating; e.g. 40dp at density 3.0 gives
     * 120.
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
    }

    /**
     * Registered as "testInterface" only on the captcha WebView. The page's JavaScript calls
     * getCaptchaVerifyParam with its verification parameter, on a WebView background thread rather
     * than the UI thread.
     */
    public class testJsInterface {

        @JavascriptInterface
        public void getCaptchaVerifyParam(String VerifyParam) {
            // Sends the number captured at submit together with the page's parameter; both
            // outcomes reach MyHandler.
            HttpFactory.GetConfirmCodeByNCV2(PhoneNumber,VerifyParam, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideLoading();
                    handler.obtainMessage(0, e.getMessage()).sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Gson gson=new Gson();
                        // Parsed into the shared yzm field before message 100 is sent, which is
                        // the only signal that it is ready.
                        yzm=gson.fromJson(result,YZMBean.class);
                        handler.sendEmptyMessage(100);
                    } else {
                        response.close();
                        handler.obtainMessage(0, "HTTP " + response.code()).sendToTarget();
                    }
                }
            });
        }

    }

    /**
     * Applies network results on the UI thread: 0 shows an error and resets the button, 1 routes
     * by the driver's state, 100 acts on the captcha result.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A failure during the captcha step also closes its dialog, so the user can
                    // submit again.
                    if (dlg != null && dlg.isShowing()) dlg.dismiss();
                    Login_SubMit.setEnabled(true);
                    Login_SubMit.Stop();
                    // A certificate-path validation failure gets its own message; every other
                    // error shows its text after the network-error prefix.
                    if (String.valueOf(msg.obj).contains("java.security.cert.CertPathValidatorException")) {
                        ShowToast("系统必要组件缺失，请恢复出厂或安装缺失组件后重试！");
                    } else {
                        ShowToast("网络异常，异常信息为：" + (String) msg.obj);
                    }
                    break;
                case 1:
                    Login_SubMit.Stop();
                    bean = (DriverStateBean) msg.obj;
                    // A false result shows the server's msg in a one-button dialog and goes no
                    // further.
                    if (bean.result) {
                        // Type 0 needs a captcha first: a dialog hosting a WebView page that
                        // reports back through testJsInterface.
                        if (bean.type == 0) {
                            DisplayMetrics dm = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                            windowManager.getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;
                            dlg = new AlertDialog.Builder(Login.this, R.style.transparentFrameWindowStyle).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            // The dialog spans the screen width minus 40dp and is 240dp tall; e.g.
                            // 1080px at density 3.0 gives 960 by 720 pixels.
                            window.setLayout(screenWidth - dp2px(40), dp2px(240));
                            window.setContentView(R.layout.dialog_yanzheng);

                            WebView webView = (WebView) window.findViewById(R.id.Web_View);
                            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                            webView.setVerticalScrollBarEnabled(false); //垂直不显示
                            webView.setHorizontalScrollBarEnabled(false); //水平不显示
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);


                            webSettings.setJavaScriptEnabled(true);
                            // The bridge works only because JavaScript is enabled on the line
                            // above.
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
                                    handler.cancel(); // 拒绝证书无效的页面

                                }
                            });
                            webView.loadUrl("https://captcha.example/yanzhengv2.html");
                            // Dismissing the dialog, whether by a captcha result, an error or the
                            // user, re-enables submit.
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Login_SubMit.setEnabled(true);
                                }
                            });

                        } else if (bean.type == 1 || bean.type == 2 || (bean.type > 2 && bean.faceenable == 0)) {
                            // Types 1 and 2, and types above 2 without face login, go to password
                            // login with request code 0.
                            Intent intent = new Intent(Login.this, PassWordLogin.class);
                            intent.putExtra("Phone", PhoneNumber);
                            intent.putExtra("LoginType", bean.type);
                            intent.putExtra("id", bean.id);
                            startActivityForResult(intent, 0);
                        } else if (bean.type > 2 && bean.faceenable == 1) {
                            // Types above 2 with faceenable 1 go to face login. A type above 2
                            // with any other faceenable, or a negative type, opens nothing and
                            // only re-enables submit.
                            Intent intent = new Intent(Login.this, FaceLogin.class);
                            intent.putExtra("Phone", PhoneNumber);
                            intent.putExtra("LoginType", bean.type);
                            intent.putExtra("name", bean.dn);
                            intent.putExtra("id", bean.id);
                            intent.putExtra("face", bean.face);
                            startActivityForResult(intent, 0);
                        }
                    } else
                        Show1BtnDialog(bean.msg, "确定", new OnButtonClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onOKClick() {

                            }
                        });
                    // Runs after every case-1 branch, including while the captcha dialog is still
                    // open.
                    Login_SubMit.setEnabled(true);
                    break;
                case 100:
                    // dlg is set here because message 100 can only come from the captcha dialog's
                    // bridge. Dismissing it fires the listener that re-enables submit, even when
                    // yzm.result is false.
                    dlg.dismiss();
                    if (yzm.result) {
                        Intent intent = new Intent(Login.this, SMSLogin.class);
                        intent.putExtra("first",true);
                        intent.putExtra("yzm",yzm.yzm);
                        // bean.id comes from the earlier message 1, which is why that message must
                        // come first.
                        intent.putExtra("id", bean.id);
                        intent.putExtra("Phone", PhoneNumber);
                        intent.putExtra("LoginType", 0);
                        startActivityForResult(intent, 1);
                    }

                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the request code for password or face login, 1 for SMS login; either screen can
        // return "Close" to end this one too.
        if (requestCode == 0 || requestCode == 1) {
            try {
                // A child that returns without a result Intent leaves data null; the exception is
                // caught and this screen stays open.
                if (data.getBooleanExtra("Close", false)) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen ends the whole app: the flow activity is removed, the task's
        // activities finish, and System.exit stops the process.
        DriverAPP.getInstance().RemoveFlowActivity();
        finishAffinity();
        System.exit(0);
    }


}
