/*
 * Final step of changing the phone number. It shows the new number masked, takes a four-digit code
 * in four one-character boxes and checks it against the code passed in from Setting_Phone_2. Focus
 * moves forward as each digit is typed and back on delete in an empty box; filling the fourth box
 * posts message 1 to MyHandler. A matching code sends the ModifyPhone request. On success, the
 * saved login state is cleared, Login is opened, an exit broadcast is sent and this screen
 * finishes. A 60-second timer drives the resend label.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class Setting_Phone_3 extends BaseActivity implements View.OnClickListener {
    public AppCompatEditText phone3_et1, phone3_et2, phone3_et3, phone3_et4;
    public MyHandler handler = new MyHandler();
    public DriverAPP APP;
    public String PhoneNumber;
    public TextView phone3_phone;
    public TextView phone3_resend;
    /**
     * Expected code from the "yzm" extra, compared as a plain string with the four boxes joined.
     */
    public String Yzm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_3);
        Intent intent = getIntent();
        APP = DriverAPP.getInstance();
        PhoneNumber = intent.getStringExtra("Phone");
        phone3_phone = findViewById(R.id.phone3_phone);
        Yzm = intent.getStringExtra("yzm");
        // Masked number shown as "xxx ∗∗∗∗ xxxx"
        StringBuilder sb = new StringBuilder();
        // Needs a number of at least 11 characters. For example, "13812345678" becomes
        // "138∗∗∗∗5678". Inserting at 7 before 3 keeps the first index valid, giving "138 ∗∗∗∗
        // 5678".
        sb.append(PhoneNumber.substring(0, 3) + "∗∗∗∗" + PhoneNumber.substring(7, 11));
        sb.insert(7, " ");
        sb.insert(3, " ");
        phone3_phone.setText(sb.toString());
        phone3_resend = findViewById(R.id.phone3_resend);
        phone3_et1 = findViewById(R.id.phone3_et1);
        // Tags hold each box's position from 1 to 4, which keyListener uses to find the previous
        // box.
        phone3_et1.setTag(1);
        phone3_et2 = findViewById(R.id.phone3_et2);
        phone3_et2.setTag(2);
        phone3_et3 = findViewById(R.id.phone3_et3);
        phone3_et3.setTag(3);
        phone3_et4 = findViewById(R.id.phone3_et4);
        phone3_et4.setTag(4);

        phone3_et1.addTextChangedListener(new MyTextChangeWatcher(1));
        phone3_et2.addTextChangedListener(new MyTextChangeWatcher(2));
        phone3_et3.addTextChangedListener(new MyTextChangeWatcher(3));
        phone3_et4.addTextChangedListener(new MyTextChangeWatcher(4));

        // The first box gets no key listener, since it has no previous box and index 0 maps to
        // null.
        phone3_et2.setOnKeyListener(keyListener);
        phone3_et3.setOnKeyListener(keyListener);
        phone3_et4.setOnKeyListener(keyListener);

        showKeyboardDelayed(phone3_et1);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so ticks stop writing to the label once the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Runs for 60 seconds with a tick each second and shows the whole seconds remaining. On
     * finish, the resend label is recoloured and enabled.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String str = (millisUntilFinished / 1000) + "";
            phone3_resend.setText("重发验证码(" + str + "秒)");
        }

        @Override
        public void onFinish() {
            phone3_resend.setText("重新获取验证码");
            phone3_resend.setTextColor(getColor(R.color.theme_main));
            phone3_resend.setEnabled(true);
        }
    };
    // On delete in an empty box, move focus back to the previous box
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            EditText editText = (EditText) view;
            // Only acts on key-down of delete while the box is empty. Returning false lets the
            // delete still be handled normally.
            if ((editText.getText().toString() == null || editText.getText().toString().isEmpty()) && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                view.clearFocus();
                EditText last = getEditTextFromIndex(Integer.parseInt(String.valueOf(view.getTag())) - 1);
                last.requestFocusFromTouch();
                last.setSelection(last.getText().toString().length());
            }
            return false;
        }
    };

    protected void showKeyboardDelayed(final View viewToFocus) {
        if (viewToFocus != null)
            viewToFocus.requestFocus();
        // After 200 ms the keyboard is shown only if the view still holds focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewToFocus != null && !viewToFocus.isFocused()) {
                    return;
                }
                showKeyboard(true);
            }
        }, 200);

    }

    protected void showKeyboard(boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isOpen) {
            // With no focused view there is nothing to pass to showSoftInput, so the keyboard is
            // toggled with SHOW_FORCED instead.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }

        } else {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Maps positions 1 to 4 to the boxes; any other value yields null.
     */
    private EditText getEditTextFromIndex(int index) {
        switch (index) {
            case 1:
                return phone3_et1;
            case 2:
                return phone3_et2;
            case 3:
                return phone3_et3;
            case 4:
                return phone3_et4;
            default:
                return null;
        }
    }

    public void finish(View V) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Joins the four boxes; for example "1", "2", "3", "4" gives "1234", which is
                    // compared to Yzm.
                    String str = "" + phone3_et1.getText().toString() + phone3_et2.getText().toString() + phone3_et3.getText().toString() + phone3_et4.getText().toString();
                    if (str.equals(Yzm)) {
                        // The callback runs off the main thread, so toast text goes back to the
                        // handler as message 2 with the text in obj.
                        HttpFactory.ModifyPhone(PhoneNumber, APP.GetDriverState().licenseid, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.obtainMessage(2, "手机号码修改失败，请稍后重试。").sendToTarget();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Success is read before close() because the response is not used
                                // afterwards.
                                boolean success = response.isSuccessful();
                                response.close();
                                if (success) {
                                    // Clears isLogin, NeedReg and the stored number before
                                    // starting Login and sending the "com.union.Exit" broadcast.
                                    LocalSetting loginState = new LocalSetting(Setting_Phone_3.this, "LoginState");
                                    loginState.PutBoolean("isLogin", false);
                                    loginState.PutBoolean("NeedReg", false);
                                    loginState.PutString("PhoneNumber", "");
                                    startActivity(new Intent(getApplicationContext(), Login.class));
                                    Intent broadcast = new Intent();
                                    broadcast.setAction("com.union.Exit");
                                    sendBroadcast(broadcast);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 2;
                                    msg.obj = "手机号码修改成功，请使用新手机号码登录。";
                                    handler.sendMessage(msg);
                                    finish();
                                } else {
                                    handler.obtainMessage(2, "手机号码修改失败，请稍后重试。").sendToTarget();
                                }
                            }
                        });

                    } else {
                        ShowToast("验证码输入不正确！");
                    }
                    break;
                case 2:
                    ShowToast((String) msg.obj);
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
        public void afterTextChanged(Editable s) {
            // Only a single character moves focus on. Empty text after a delete, or any other
            // length, returns here, except for the paste case below.
            if (s == null || s.length() != 1) {
                // A full 4-digit code pasted into the first box is spread over all boxes
                if (index == 1 && s.length() == 4) {
                    getEditTextFromIndex(1).setText("" + s.charAt(0));
                    getEditTextFromIndex(1).clearFocus();
                    getEditTextFromIndex(2).setText("" + s.charAt(1));
                    getEditTextFromIndex(3).setText("" + s.charAt(2));
                    getEditTextFromIndex(4).setText("" + s.charAt(3));
                    getEditTextFromIndex(4).requestFocus();
                    getEditTextFromIndex(4).setSelection(1);
                    // Setting each box re-runs its watcher: boxes 1 to 3 pass focus on, and box 4
                    // queues message 1 itself. Removing the queued message 1 before sending one
                    // leaves a single check of the code.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
                return;
            }
            // Boxes 1 to 3 hand focus to the next box; a digit in box 4 posts message 1 to check
            // the code.
            if (index < 4) {
                getEditTextFromIndex(index).clearFocus();
                getEditTextFromIndex(index + 1).requestFocusFromTouch();
            } else {
                handler.sendEmptyMessage(1);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
