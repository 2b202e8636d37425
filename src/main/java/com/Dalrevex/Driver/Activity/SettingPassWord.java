/*
 * Lets the driver set a login password and sends it to the server. A text watcher enables the
 * submit button once six or more characters are typed, and the keyboard is raised shortly after
 * the screen opens. A click runs validPwd before calling HttpFactory.DriverSetPassWord. The OkHttp
 * callback only posts 0 or 1 to MyHandler, which shows the result toast on the main thread and
 * closes the screen on success.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingPassWord extends AppCompatActivity implements View.OnClickListener {
    public TextView PassWord_Title, PassWord_ET, PassWord_SubMit;
    public DriverAPP app;
    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * Its handleMessage can therefore touch the UI even though the HTTP callback may arrive on
     * another thread.
     */
    public MyHandler handler = new MyHandler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 取消半透明的状态栏和导航栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 布局延伸到状态栏和导航栏下方
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ----------->改变状态栏,导航栏颜色<----------
        window.setStatusBarColor(getColor(R.color.black));
        window.setNavigationBarColor(getColor(R.color.orderdetail_bottom));

        app = DriverAPP.getInstance();
        PassWord_Title = findViewById(R.id.PassWord_Title);
        PassWord_Title.setText("设置登录密码");
        PassWord_ET = findViewById(R.id.PassWord_ET);
        PassWord_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than 5 characters, i.e. at least 6, matches validPwd's minimum length. The
                // 16-character limit and the character mix are only checked on click.
                // PassWord_SubMit is assigned further down in onCreate and must be set before the
                // first edit reaches this watcher.
                if(editable.toString().length() > 5){
                    PassWord_SubMit.setEnabled(true);
                    PassWord_SubMit.setBackground(ContextCompat.getDrawable(SettingPassWord.this, R.drawable.loginbtn));
                }else{
                    PassWord_SubMit.setEnabled(false);
                    PassWord_SubMit.setBackground(ContextCompat.getDrawable(SettingPassWord.this, R.drawable.loginbtn_c));
                }
            }
        });

        PassWord_SubMit = findViewById(R.id.PassWord_SubMit);
        PassWord_SubMit.setOnClickListener(this);

        showKeyboardDelayed(PassWord_ET);
    }

    /**
     * 延时弹出输入法
     *
     * @param focus 第一个获取焦点的view
     */
    protected void showKeyboardDelayed(final View focus) {
        if(focus != null){
            focus.requestFocus();
        }
        // The check below runs 200 ms after focus is requested. If another view has taken focus by
        // then, no keyboard is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果焦点已经改变，就取消本次输入法弹出
                if (focus != null && !focus.isFocused()) {
                    return;
                }
                showKeyboard(true);
            }
        },200);

    }
    /**
     * 全局弹出或隐藏输入法方法
     * @param isOpen true 弹出，false 隐藏
     */
    protected void showKeyboard(boolean isOpen) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(isOpen){
            //如果没有焦点的控件，就强制弹出输入法
            if(getCurrentFocus() == null){
                keyboard.toggleSoftInput(2,0);
            }else{
                keyboard.showSoftInput(getCurrentFocus(),0);
            }
        }else{
            // Hiding needs the focused view's window token, so with no focused view nothing is
            // hidden.
            if(getCurrentFocus() != null){
                keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
    }

    public void Finish(View view){
        finish();
    }

    /**
     * Accepts 6 to 16 characters that contain at least two of three kinds: digit, lowercase and
     * uppercase. Other characters count toward the length but not toward the mix. For example,
     * "abc123" gives 1+1+0 = 2 and passes, "abcdef" gives 1 and fails, and "abc12" fails on
     * length. A null argument throws NullPointerException at length().
     */
    public static boolean validPwd(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) return false;
        // 记录是否包含数字、小写字母、大写字母
        int digitCount = 0, lowerCount = 0, upperCount = 0;
        for (int i = 0; i < pwd.length(); i++) {
            char item = pwd.charAt(i);
            if (Character.isDigit(item)) {
                // Each counter is a 0/1 flag, so repeats of one kind never add more than 1 and the
                // sum is at most 3.
                digitCount = 1;
                continue;
            }
            if (Character.isLowerCase(item)) {
                lowerCount = 1;
                continue;
            }
            if (Character.isUpperCase(item)) {
                upperCount = 1;
                continue;
            }
        }
        if (digitCount + lowerCount + upperCount > 1){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.PassWord_SubMit) {
            String pwd = PassWord_ET.getText().toString();
            if(validPwd(pwd)){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                HttpFactory.DriverSetPassWord(pwd, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // Any unsuccessful status is reported the same way as a network error. The
                        // body is never read, and the response is closed after either outcome.
                        if (response.isSuccessful()){
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                        response.close();
                    }
                });
            }else{
                Toast.makeText(this, "密码不符合复杂度要求！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Message 0 means the server accepted the new password, 1 that the request failed.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingPassWord.this, "密码设置成功！", Toast.LENGTH_LONG).show();
                    // Only success closes the screen. On failure the driver stays here with the
                    // typed password and can submit again.
                    finish();
                    break;
                case 1:
                    Toast.makeText(SettingPassWord.this, "密码设置失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
