/*
 * Lets a driver set or reset the login password after phone verification, then records the login
 * and hands off to the next screen. onCreate reads the phone number, licence id, first-time flag
 * and LoginType from the launching intent, wires a watcher that enables the submit button, and
 * raises the keyboard. onClick checks the password with validPwd and sends it through HttpFactory;
 * the OkHttp callback only posts 0 or 1 to MyHandler, which does the UI work on the main thread.
 * On success the handler picks the next activity from LoginType, saves login state, reports the
 * login, and finishes.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.ByteString;

public class SetPassWord extends BaseActivity implements View.OnClickListener {
    public TextView PassWord_Title,PassWord_ET,PassWord_SubMit;
    /**
     * Defaults to true when the extra is absent; it picks the title (set vs. reset) and is passed
     * to the server with the new password.
     */
    public boolean isFirst;
    public String PhoneNumber,LicenseID;
    /**
     * Defaults to 0 when absent; MyHandler uses it to choose which screen follows a successful
     * save.
     */
    public int LoginType;
    public DriverAPP app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        app= DriverAPP.getInstance();
        Intent intent=getIntent();
        PhoneNumber=intent.getStringExtra("PhoneNumber");
        LicenseID=intent.getStringExtra("id");
        isFirst=intent.getBooleanExtra("isFirst",true);
        PassWord_Title=findViewById(R.id.PassWord_Title);
        if(isFirst){
            PassWord_Title.setText("设置登录密码");
        }else{
            PassWord_Title.setText("重设登录密码");
        }
        LoginType=intent.getIntExtra("LoginType",0);
        PassWord_ET=findViewById(R.id.PassWord_ET);
        PassWord_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 5 characters means 6 or more, the same minimum validPwd applies. Text
                // longer than 16 still enables the button, and is then rejected with a toast in
                // onClick. The watcher uses PassWord_SubMit, which is assigned a few lines below,
                // so it relies on no edit happening before onCreate finishes.
                if(s.toString().length()>5){
                    PassWord_SubMit.setEnabled(true);
                    PassWord_SubMit.setBackground(ContextCompat.getDrawable(SetPassWord.this, R.drawable.loginbtn));
                }else{
                    PassWord_SubMit.setEnabled(false);
                    PassWord_SubMit.setBackground(ContextCompat.getDrawable(SetPassWord.this, R.drawable.loginbtn_c));
                }
            }
        });
        PassWord_SubMit=findViewById(R.id.PassWord_SubMit);
        PassWord_SubMit.setOnClickListener(this);
        showKeyboardDelayed(PassWord_ET);
    }

    /**
     * Focus is requested at once, but the keyboard is only shown 200 ms later and only if the view
     * still holds focus. This gives the window time to attach so the show request is not lost.
     */
    protected void showKeyboardDelayed(final View viewToFocus) {
        if (viewToFocus != null) {
            viewToFocus.requestFocus();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewToFocus == null || viewToFocus.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }

    /**
     * When nothing has focus there is no view to attach input to, so the keyboard is force-toggled
     * instead. Hiding is skipped when no view is focused, since there is no window token to hide
     * from.
     */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return;
            }
            mgr.showSoftInput(getCurrentFocus(), 0);
        } else {
            if (getCurrentFocus() != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }


    /**
     * 验证密码的方法
     *  1、不少于6位。
     *  2、不超过16位。
     *  3、至少包含小写字母、大写字母和数字三者中的两种
     *
     */
    public static boolean validPwd(String data) {
        int num = 0;
        int exLetter = 0;
        int letter = 0;
        // Each flag is set to 1 at most once, however many characters of that kind appear.
        // Characters that are not digits or letters (such as "!") set no flag.
        if (data.length() >= 6 && data.length() <= 16) {
            for (int i = 0; i < data.length(); i++) {
                if (Character.isDigit(data.charAt(i))) {
                    num = 1;
                } else if (Character.isLowerCase(data.charAt(i))) {
                    exLetter = 1;
                } else if (Character.isUpperCase(data.charAt(i))) {
                    letter = 1;
                }
            }
            // Example: "abc123" sets num=1 and exLetter=1, a sum of 2, so it passes. "abcdefg"
            // reaches only 1 and fails. So does "Ab1" at length 3, because the length check fails
            // before the loop runs.
            if (num + exLetter + letter > 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed for both press and release. The screen can only be left through
        // Finish or after a successful save.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.PassWord_SubMit){
            String PassWord=PassWord_ET.getText().toString();
            if(validPwd(PassWord)){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggling with HIDE_NOT_ALWAYS closes the keyboard opened in onCreate before the
                // request is sent.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The callback runs on an OkHttp worker thread, so it touches no views. It only
                // posts 0 (saved) or 1 (network error or non-2xx) to the handler, and closes the
                // response itself.
                HttpFactory.DriverLoginSetPassWord(PhoneNumber, PassWord, isFirst, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            handler.sendEmptyMessage(0);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                        response.close();
                    }
                });
            }else{
                Toast.makeText(this,"密码不符合复杂度要求！",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * posted from network threads are handled on the UI thread.
     */
    public MyHandler handler=new MyHandler();
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Intent intent;
                    String PassWord=PassWord_ET.getText().toString();
                    LocalSetting localSetting=new LocalSetting(SetPassWord.this, "LoginState");
                    // LoginType 4 is caught by this first branch, before the >=3 test below.
                    // Example: 4 opens RegWelcome, 3 or 5 opens MainActivity, and 2 opens
                    // RegSuccess. A negative value starts no activity, but login state is still
                    // saved and the screen still finishes.
                    if(LoginType==0||LoginType==1||LoginType==4){
                        intent=new Intent(SetPassWord.this, RegWelcome.class);
                        intent.putExtra("PhoneNumber",PhoneNumber);
                        intent.putExtra("PassWord", PassWord);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        localSetting.PutBoolean("NeedReg",true);
                    } else if (LoginType==2) {
                        intent=new Intent(SetPassWord.this, RegSuccess.class);
                        intent.putExtra("PhoneNumber",PhoneNumber);
                        intent.putExtra("PassWord", PassWord);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        localSetting.PutBoolean("NeedReg",true);
                    }else if (LoginType>=3){
                        intent=new Intent(SetPassWord.this, MainActivity.class);
                        intent.putExtra("PhoneNumber",PhoneNumber);
                        intent.putExtra("PassWord", PassWord);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        localSetting.PutBoolean("NeedReg",false);
                    }
                    // These writes happen on every success path, whichever screen was opened
                    // above.
                    localSetting.PutBoolean("isLogin",true);
                    localSetting.PutString("PhoneNumber",PhoneNumber);
                    // Only a SHA-256 digest of the password is kept on the device.
                    localSetting.PutString("PassWord",ByteString.encodeUtf8(PassWord).sha256().hex());
                    //登陆成功后注册统计信息并上传经纬度
                    double lng=aMapLocation==null?0:aMapLocation.getLongitude(),lat=aMapLocation==null?0:aMapLocation.getLatitude();
                    // Without a location fix the report carries zero coordinates and an empty
                    // adcode instead of failing.
                    String adcode=aMapLocation==null?"":aMapLocation.getAdCode();
                    // A random UUID is generated once per install and stored under "LoginDevice".
                    // Later logins reuse the stored value, so it identifies the device
                    // consistently.
                    LocalSetting localSetting1=new LocalSetting(SetPassWord.this,"LoginDevice");
                    String DeviceInfo=localSetting1.GetString("DeviceInfo");
                    if(DeviceInfo.isEmpty()){
                        DeviceInfo= UUID.randomUUID().toString();
                        localSetting1.PutString("DeviceInfo",DeviceInfo);
                    }
                    // The login report is sent with the uppercased Android ID and the stored
                    // device UUID. Its result is ignored: failure is silent and the response is
                    // only closed.
                    HttpFactory.DriverLoginSuccess(PhoneNumber,LicenseID,"smslogin",Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID).toUpperCase(),lng,lat,adcode,DeviceInfo, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                        }
                    });
                    // The activity finishes as soon as the next screen starts and the report is
                    // queued; it does not wait for the report's reply.
                    finish();
                    break;
                case 1:
                    // The password field keeps its text after a failure, so the user can submit
                    // again.
                    Toast.makeText(SetPassWord.this, "密码设置失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    /**
     * Read only on the success path; while it is null, zero coordinates and an empty adcode are
     * reported.
     */
    private AMapLocation aMapLocation;
}
