/*
 * Lets a driver deregister their account. Ticking the checkbox enables the submit button, and
 * tapping it opens a confirmation dialog. Confirming sends a deregistration request to
 * HttpFactory, keyed by licence id or, if there is none, by the stored phone number. The OkHttp
 * callbacks run off the main thread, so they pack the request tag and the body into a Message for
 * MyHandler. On the main thread, MyHandler parses the result, clears the saved login flags and
 * closes the screen with result code 3.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DisReg extends BaseActivity {
    private CheckBox DisReg_Check;
    private TextView DisReg_SubMit;
    /**
     * Built during instance construction with the no-argument Handler constructor, so it binds to
     * the looper of the thread creating the activity; the network callbacks post here so that
     * toasts and finish() run there.
     */
    private MyHandler handler = new MyHandler();
    private Gson gson;
    private DriverAPP APP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disreg);
        gson=new Gson();
        DisReg_Check = findViewById(R.id.DisReg_Check);
        APP = DriverAPP.getInstance();
        // The submit button's enabled state follows the checkbox, so a request can only start
        // after the box is ticked; the button's initial state comes from the layout.
        DisReg_Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    DisReg_SubMit.setEnabled(true);
                } else {
                    DisReg_SubMit.setEnabled(false);
                }
            }
        });
        DisReg_SubMit = findViewById(R.id.DisReg_SubMit);
        DisReg_SubMit.setOnClickListener(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message=new Message();
            message.what=200;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String)call.request().tag());
            bundle.putString("content",response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // A non-2xx response is closed unread and reported as what=500, the same code a
            // transport failure uses.
            response.close();
            Message message=new Message();
            message.what=500;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String)call.request().tag());
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Message message=new Message();
        message.what=500;
        Bundle bundle=new Bundle();
        bundle.putString("method",(String)call.request().tag());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.DisReg_SubMit){
            Show2BtnDialog("是否确认注销账号？","取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    // The licence id is preferred when driver state exists and has one; otherwise
                    // the request falls back to the phone number saved under "PhoneNumber" in the
                    // "LoginState" settings.
                    DriverStateBean driverStateBean = APP.GetDriverState();
                    if (driverStateBean != null && driverStateBean.licenseid != null) {
                        HttpFactory.DisregDriver(APP.GetDriverState().licenseid, DisReg.this);
                    } else {
                        String phone = new LocalSetting(DisReg.this, "LoginState").GetString("PhoneNumber");
                        HttpFactory.DisregDriverByPhone(phone, DisReg.this);
                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    /**
     * Runs on the handler's looper. what=200 carries the endpoint tag and response body, and
     * what=500 means the request failed.
     */
    public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==200){
                Bundle bundle=msg.getData();
                String method=bundle.getString("method");
                String content=bundle.getString("content");
                // Only the two deregistration endpoints are handled; a what=200 message with any
                // other tag is ignored.
                if ("d/disregdriver".equals(method) || "d/disregdriverbyphone".equals(method)) {
                    UnionResultBean unionResultBean = gson.fromJson(content,UnionResultBean.class);
                    if(unionResultBean.result){
                        ShowToast("账号已注销");
                        Intent intent=new Intent();
                        intent.putExtra("Close",true);
                        // Result code 3 with Close=true tells the calling activity to close. The
                        // isLogin and NeedReg flags are cleared before finish() so that later
                        // reads of "LoginState" see the driver as logged out.
                        setResult(3,intent);
                        LocalSetting ls=new LocalSetting(DisReg.this,"LoginState");
                        ls.PutBoolean("isLogin", false);
                        ls.PutBoolean("NeedReg", false);
                        finish();
                    }
                    else{
                        // When the server rejects the request, its own message is shown and the
                        // screen stays open so the user can retry.
                        ShowToast(unionResultBean.msg);
                    }
                }
            }
            else if(msg.what==500){
                ShowToast("网络连接失败，请重试！");
            }
        }
    }
}
