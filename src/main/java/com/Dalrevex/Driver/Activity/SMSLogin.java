/*
 * Screen where the user enters a four-digit SMS code sent to the phone number from the intent.
 * Four single-character fields move focus forward as each digit is typed. Backspace in an empty
 * field moves focus back. The fourth digit, whether typed or pasted, sends message 1 to MyHandler.
 * The handler compares the joined digits with Yzm. On a match it stores the login state and opens
 * SetPassWord. The resend button requests a new code; its reply, as message 3, replaces Yzm and
 * restarts the 60-second countdown that re-enables the button when it ends.
 */
package com.Dalrevex.Driver.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.Dalrevex.Driver.Bean.YZMBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SMSLogin extends BaseActivity implements View.OnClickListener {
    public AppCompatEditText SMSLogin_ET1, SMSLogin_ET2, SMSLogin_ET3, SMSLogin_ET4;
    public int LoginType;
    public boolean isFirst;
    public String PhoneNumber, Yzm, LicenseID;
    public TextView SMSLogin_Phone, SMSLogin_Resend, SMSLogin_Title;
    public MyHandler handler = new MyHandler();
    private AlertDialog dlg;
    /**
     * Counts 60 seconds in 1-second ticks; for example, 59000 ms left shows "59". It is started in
     * onCreate and after each resend, and cancelled in onDestroy.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String MillisUntilFinished = millisUntilFinished / 1000 + "";
            SMSLogin_Resend.setText("重发验证码(" + MillisUntilFinished + "秒)");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the resend button gets back the color and enabled state
            // that case 3 took away.
            SMSLogin_Resend.setText("重新获取验证码");
            SMSLogin_Resend.setTextColor(getColor(R.color.theme_main));
            SMSLogin_Resend.setEnabled(true);
        }
    };
    /**
     * Attached only to fields 2–4. Returning false lets the key event go on to normal handling, so
     * typed digits still reach the text watchers.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //只监听删除事件,其余输入交给afterTextChanged处理
            EditText text = (EditText) v;
            if ((text.getText().toString() == null || text.getText().toString().isEmpty())) {
                if (keyCode == KeyEvent.KEYCODE_DEL &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    v.clearFocus();
                    // Tags are stored as Integers; String.valueOf then parseInt turns them back
                    // into ints, so tag 3 moves focus to field 2.
                    EditText et = getEditTextFromIndex(Integer.parseInt(String.valueOf(v.getTag())) - 1);
                    et.requestFocusFromTouch();
                    et.setSelection(et.getText().toString().length());
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanzheng);

        Intent intent = getIntent();
        PhoneNumber = intent.getStringExtra("Phone");

        SMSLogin_Title = findViewById(R.id.SMSLogin_Title);
        LoginType = intent.getIntExtra("LoginType", 0);
        isFirst = intent.getBooleanExtra("first", true);
        LicenseID = intent.getStringExtra("id");

        SMSLogin_Phone = findViewById(R.id.SMSLogin_Phone);
        // The space at 7 is inserted before the one at 3 so the first insert doesn't shift the
        // second index; "12345678901" becomes "123 4567 8901". The number needs at least 7
        // characters or insert throws.
        StringBuilder sb = new StringBuilder();
        sb.append(PhoneNumber);
        sb.insert(7, " ");
        sb.insert(3, " ");
        SpannableString spannableString = new SpannableString("我们已向 " + sb.toString() + " 发送验证码短信，请查看短信并输入验证码");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.txt_color));
        // Offset 5 skips the 5-character prefix "我们已向 ". An 11-digit number plus two spaces is 13
        // characters, so 5 to 18 covers exactly the number.
        spannableString.setSpan(colorSpan, 5, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        spannableString.setSpan(absoluteSizeSpan, 5, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 5, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SMSLogin_Phone.setText(spannableString);
        // The expected code, compared in case 1 and replaced when a resend succeeds.
        Yzm = intent.getStringExtra("yzm");

        SMSLogin_Resend = findViewById(R.id.SMSLogin_Resend);
        SMSLogin_Resend.setOnClickListener(this);

        SMSLogin_ET1 = findViewById(R.id.SMSLogin_ET1);
        // Tags 1–4 give each field its position for keyListener.
        SMSLogin_ET1.setTag(1);
        SMSLogin_ET2 = findViewById(R.id.SMSLogin_ET2);
        SMSLogin_ET2.setTag(2);
        SMSLogin_ET3 = findViewById(R.id.SMSLogin_ET3);
        SMSLogin_ET3.setTag(3);
        SMSLogin_ET4 = findViewById(R.id.SMSLogin_ET4);
        SMSLogin_ET4.setTag(4);

        // Each watcher carries its field's index so it knows which field comes next.
        SMSLogin_ET1.addTextChangedListener(new MyTextChangeWatcher(1));
        SMSLogin_ET2.addTextChangedListener(new MyTextChangeWatcher(2));
        SMSLogin_ET3.addTextChangedListener(new MyTextChangeWatcher(3));
        SMSLogin_ET4.addTextChangedListener(new MyTextChangeWatcher(4));

        // Field 1 gets no key listener because no field comes before it.
        SMSLogin_ET2.setOnKeyListener(keyListener);
        SMSLogin_ET3.setOnKeyListener(keyListener);
        SMSLogin_ET4.setOnKeyListener(keyListener);


        showKeyboardDelayed(SMSLogin_ET1);
        timer.start();
    }


    /**
     * Focus is requested at once. The keyboard is shown 200 ms later, and only if the view still
     * holds focus then.
     */
    protected void showKeyboardDelayed(final View viewToFocus) {
        if (viewToFocus != null) {
            viewToFocus.requestFocus();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewToFocus != null && !viewToFocus.isFocused()) {
                    // 如果不是当前View请求的焦点，则显示不出输入法
                    return;
                }
                showKeyboard(true);
            }
        }, 200);
    }


    protected void showKeyboard(boolean just_try_show) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // true shows the keyboard; false hides it for the focused view, if there is one.
        if (just_try_show) {
            if (getCurrentFocus() == null) {
                // 没有焦点View时切换软键盘显示
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                // 为当前焦点View显示软键盘
                inputMethodManager.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                // 隐藏当前焦点View的软键盘
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Maps 1–4 to the four fields; any other index gives null. keyListener passes only 1–3 because
     * it is set on fields 2–4.
     */
    private EditText getEditTextFromIndex(int i) {
        switch (i) {
            case 1:
                return SMSLogin_ET1;
            case 2:
                return SMSLogin_ET2;
            case 3:
                return SMSLogin_ET3;
            case 4:
                return SMSLogin_ET4;
        }
        return null;


    }

    public void finish(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped so no tick updates views after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SMSLogin_Resend) {
            // These callbacks run off the main thread. They post what 2 with a message to show, or
            // what 3 with the response body.
            HttpFactory.GetConfirmCode(PhoneNumber, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = "网络连接失败！";
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                    } else {
                        response.close();
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = "网络连接失败！";
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 1 checks the entered code, 2 shows a toast with msg.obj, and 3 takes a resent code.
            switch (msg.what) {
                case 1:
                    // Joins the four single-character fields in order.
                    String lin =
                            SMSLogin_ET1.getText().toString() +
                                    SMSLogin_ET2.getText().toString() +
                                    SMSLogin_ET3.getText().toString() +
                                    SMSLogin_ET4.getText().toString();
                    if (lin.equals(Yzm)) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("Close", true);
                        // Result code 1 with Close set to true goes back to the activity that
                        // started this screen.
                        setResult(1, resultIntent);
                        final LocalSetting LoginState = new LocalSetting(SMSLogin.this, "LoginState");
                        LoginState.PutBoolean("NeedReg", false);
                        LoginState.PutBoolean("isLogin", true);
                        LoginState.PutString("PhoneNumber", PhoneNumber);
                        // The verified code is stored under the "PassWord" key.
                        LoginState.PutString("PassWord", Yzm);
                        Intent intent = new Intent(SMSLogin.this, SetPassWord.class);
                        intent.putExtra("PhoneNumber", PhoneNumber);
                        intent.putExtra("isFirst", isFirst);
                        intent.putExtra("LoginType", LoginType);
                        intent.putExtra("id", LicenseID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        ShowToast("验证码输入不正确！");
                    }
                    break;
                case 2:
                    String obj = (String) msg.obj;
                    ShowToast(obj);
                    break;
                case 3:
                    String res = (String) msg.obj;
                    // The body is parsed with Gson, and its yzm becomes the new expected code. The
                    // button stays disabled until the restarted countdown finishes.
                    YZMBean bean = new Gson().fromJson(res, YZMBean.class);
                    Yzm = bean.yzm;
                    SMSLogin_Resend.setTextColor(getColor(R.color.light_txt));
                    SMSLogin_Resend.setEnabled(false);
                    timer.start();
                    break;
            }
        }
    }

    class MyTextChangeWatcher implements TextWatcher {

        private int index;

        public MyTextChangeWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One character moves focus to the next field. In field 4 it sends message 1 to verify
            // the code.
            if (s != null && s.length() == 1) {
                if (index < 4) {
                    getEditTextFromIndex(index).clearFocus();
                    getEditTextFromIndex(index + 1).requestFocusFromTouch();
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else if (index == 1 && s.length() == 4) {
                // 一次粘贴4位验证码时分发到各输入框
                getEditTextFromIndex(1).setText(s.charAt(0) + "");
                getEditTextFromIndex(1).clearFocus();
                getEditTextFromIndex(2).setText(s.charAt(1) + "");
                getEditTextFromIndex(3).setText(s.charAt(2) + "");
                getEditTextFromIndex(4).setText(s.charAt(3) + "");
                getEditTextFromIndex(4).requestFocus();
                // The cursor goes after field 4's single character.
                getEditTextFromIndex(4).setSelection(1);
            }
        }
    }
}
