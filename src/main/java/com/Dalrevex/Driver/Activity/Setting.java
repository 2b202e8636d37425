/*
 * Runs the driver settings screen, routing each row tap to another activity, a web page, a server
 * lookup, or a logout. onClick is guarded against double taps. Rows for the privacy page,
 * background-run guide, feedback, account and logout work for anyone; the rest require a driver
 * state bean read from the application. Three rows call HttpFactory with this activity as
 * callback. onResponse forwards the request tag and body to MyHandler, which parses them with Gson
 * and opens the matching screen. Logging out here, or in SettingAccount, returns result code 3
 * with "Close" so the calling screen can close as well.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.ContactUsBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Setting extends BaseActivity implements View.OnClickListener {
    public RelativeLayout layout_tongyong,Setting_Exit,layout_account, layout_app_update, layout_license, layout_xieyi, layout_feedback,layout_invite,layout_guize,layout_contact_us,layout_background;
    public TextView layout_app_versionname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Window window = getWindow();
        // Status and navigation bar colours are set to match the list header and background
        // colours.
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));

        app= DriverAPP.getInstance();
        // The driver state is read once at creation. Whether the screen treats the driver as
        // registered does not change until it is recreated.
        StateBean=app.GetDriverState();
        layout_tongyong=findViewById(R.id.layout_tongyong);
        layout_tongyong.setOnClickListener(this);
        Setting_Exit=findViewById(R.id.Setting_Exit);
        Setting_Exit.setOnClickListener(this);
        layout_account = findViewById(R.id.layout_account);
        layout_account.setOnClickListener(this);
        layout_app_update = findViewById(R.id.layout_app_update);
        layout_app_update.setOnClickListener(this);
        layout_app_versionname=findViewById(R.id.layout_app_versionname);
        layout_license = findViewById(R.id.layout_license);
        layout_license.setOnClickListener(this);
        layout_xieyi = findViewById(R.id.layout_xieyi);
        layout_xieyi.setOnClickListener(this);
        layout_feedback = findViewById(R.id.layout_feedback);
        layout_feedback.setOnClickListener(this);
        layout_invite=findViewById(R.id.layout_invite);
        layout_invite.setOnClickListener(this);
        layout_guize=findViewById(R.id.layout_guize);
        layout_guize.setOnClickListener(this);
        layout_contact_us = findViewById(R.id.layout_contact_us);
        layout_contact_us.setOnClickListener(this);
        layout_background = findViewById(R.id.layout_background);
        layout_background.setOnClickListener(this);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version label uses the versionName of this app's own package as reported by the
        // package manager.
        layout_app_versionname.setText("当前版本 V"+ packageInfo.versionName);
    }
    @Override
    public void Finish(View view) {
        finish();
    }
    @Override
    public void onClick(View v) {
        // A tap that arrives too soon after the previous one is dropped, so one press cannot open
        // two screens or two dialogs.
        if(ClickUtils.isDoubleClick()){
            return;
        }
        if(v.getId()==R.id.Setting_Exit){
            // The logout confirmation is built from a two-button layout and shown as a centred
            // popup rather than a dialog.
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_2btn, null);
            TextView content=layout.findViewById(R.id.dialog_content);
            content.setText("确认退出？");
            TextView cancel = layout.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            TextView ok=layout.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 3 with "Close" set tells the caller to close too. Local login
                    // flags are cleared before the server logout call, so the device is logged out
                    // even if that call fails.
                    Intent intent = new Intent();
                    intent.putExtra("Close", true);
                    setResult(3,intent);
                    LocalSetting localSetting=new LocalSetting(Setting.this, "LoginState");
                    localSetting.PutBoolean("isLogin",false);
                    localSetting.PutBoolean("NeedReg",false);
                    HttpFactory.AccountLogOut(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                        }
                    });
                    mPopupWindow.dismiss();
                    finish();
                }
            });
            mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int screenW = this.getResources().getDisplayMetrics().widthPixels;
            // The popup is 250 pixels narrower than the screen. It is non-focusable and ignores
            // outside touches, so only its own buttons dismiss it.
            mPopupWindow.setWidth(screenW - 250);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });
            mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // The window is dimmed to half brightness while the popup shows; the dismiss listener
            // above restores full brightness on both cancel and confirm.
            darkenBackground(0.5f);
            return;
        }
        if(v.getId()==R.id.layout_account){
            Intent intent=new Intent(this, SettingAccount.class);
            // Request code 3 is matched in onActivityResult to learn whether the account screen
            // logged the user out.
            startActivityForResult(intent, 3);
            return;
        }
        if (v.getId() == R.id.layout_feedback) {
            Intent intent = new Intent(this, FeedBack.class);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.layout_license) {
            Intent intent = new Intent(this, WebBrower.class);
            intent.putExtra("URL", "https://files.driver-app.example/license/DYinSi.html");
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.layout_background) {
            Intent intent = new Intent(this, WebBrower.class);
            intent.putExtra("URL", "https://view.officeapps.live.com/op/view.aspx?src=https://files.driver-app.example/Noticeresouce/%E6%9C%AC%E5%9C%B0%E4%BA%91%E5%87%BA%E8%A1%8C%E5%90%8E%E5%8F%B0%E8%BF%90%E8%A1%8C%E8%AE%BE%E7%BD%AE%E6%96%B9%E6%B3%95%E6%B1%87%E6%80%BB.docx");
            intent.putExtra("title", "后台常驻设置");
            startActivity(intent);
            return;
        }
        // Every row handled below needs a registered driver. The rows above this check stay
        // reachable for drivers who have not registered.
        if(StateBean==null){
            ShowToast("当前为未入驻司机，请注册并通过审核后再进行操作！");
            return;
        }
        if(v.getId()==R.id.layout_tongyong){
            Intent intent=new Intent(this, SettingCommon.class);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.layout_app_update) {
            Intent intent = new Intent(this, Update.class);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.layout_xieyi) {
            // These three rows do not navigate directly. Each starts a request whose tag is
            // matched in MyHandler, which opens the page once the reply arrives.
            HttpFactory.GetOrgName(this);
            return;
        }
        if (v.getId() == R.id.layout_invite) {
            Intent intent = new Intent(this, Setting_Invite.class);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.layout_guize) {
            HttpFactory.GetGuize(this);
            return;
        }
        if (v.getId() == R.id.layout_contact_us) {
            HttpFactory.GetContactUs(this);
            return;
        }
    }
    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        hideLoading();
        handler.sendEmptyMessage(500);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account screen reports a logout with "Close". It is passed on with the same result
        // code, so each screen in the chain finishes in turn.
        if (requestCode == 3) {
            if (data != null) {
                try {
                    boolean exit = data.getBooleanExtra("Close", false);
                    if (exit) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("Close", true);
                        setResult(3,intent1);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        hideLoading();
        if(response.isSuccessful()){
            Message message=new Message();
            message.what=200;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String) call.request().tag());
            bundle.putString("content",response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }else{
            response.close();
        }
    }
    /**
     * Runs "ls /system/lib64" and reads all of its standard output. Any output at all counts as
     * 64-bit support; an IO error or empty listing gives false.
     */
    public boolean is64Bit() {
        boolean support64 = false;
        String result = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls /system/lib64");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            int read = -1;
            char[] chars = new char[4096];
            while ((read = reader.read(chars)) > 0) {
                buffer.append(chars, 0, read);
            }
            reader.close();
            result = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }
        if (result.length() > 0) {
            support64 = true;
        }
        return support64;
    }
    public MyHandler handler=new MyHandler();
    public DriverStateBean StateBean;
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 200:
                    Bundle bundle=msg.getData();
                    String method=bundle.getString("method");
                    String content=bundle.getString("content");
                    hideLoading();
                    // The method string is the request tag set by HttpFactory, which tells apart
                    // replies that all reach the same callback.
                    if("d/getorgname".equals(method)){
                        UnionResultBean result=gson.fromJson(content, UnionResultBean.class);
                        if(result.result){
                            Intent intent=new Intent(Setting.this, WebBrower.class);
                            // The organisation name returned in msg is appended as the name query
                            // parameter of the agreement page. A false result shows nothing.
                            intent.putExtra("URL","https://files.driver-app.example/license/DXieYi.html?name="+result.msg);
                            intent.putExtra("title","服务协议");
                            startActivity(intent);
                        }
                    }else if("d/getguize".equals(method)){
                        UnionResultBean result=gson.fromJson(content, UnionResultBean.class);
                        if(result.result){
                            Intent intent=new Intent(Setting.this, WebBrower.class);
                            // Links containing ".doc" (which also matches ".docx") are wrapped in
                            // an online document viewer so the web view can display them. Other
                            // links load directly.
                            if (result.msg.contains(".doc"))
                                intent.putExtra("URL", "https://view.officeapps.live.com/op/view.aspx?src=" + result.msg);
                            else
                                intent.putExtra("URL", result.msg);
                            intent.putExtra("title", "使用规则");
                            startActivity(intent);
                        }else{
                            ShowToast(result.msg);
                        }
                    }else if("d/getcontactus".equals(method)){
                        ContactUsBean result=gson.fromJson(content, ContactUsBean.class);
                        if(result.result){
                            Intent intent = new Intent(Setting.this, ContactUs.class);
                            // The phone and WeChat contact values from the reply are passed to the
                            // ContactUs screen as extras.
                            intent.putExtra("phone",result.phone);
                            intent.putExtra("wechat",result.wechat);
                            startActivity(intent);
                        }else{
                            ShowToast(result.msg);
                        }
                    }
                    break;
                case 500:
                    // Loading is hidden again here because this message can arrive from onFailure
                    // as well as from other senders.
                    hideLoading();
                    ShowToast("网络连接失败！");
                    break;
            }
        }
    }
    public DriverAPP app;
    public Gson gson=new Gson();
    public PopupWindow mPopupWindow;
    public BottomSheetDialog dialog;
    public String PhoneNumber;
}
