/*
 * Full-screen template that requests the driver's balance by license id and routes every result
 * through MyHandler on the main thread. Message 0 reports a network failure, message 1 adds top
 * padding to clear the status bar, and message 200 carries a successful body tagged with its
 * endpoint. The balance branch of the 200 case is empty, so the reply is received but not used.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DemoNoTitle extends BaseActivity {

    DriverAPP APP;
    DriverStateBean StateBean;
    MyHandler handler = new MyHandler();

    LinearLayout Content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_notitle);
        fullScreen(this);

        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();

        // Posts the padding step to a later turn of the main loop, 50 ms after onCreate.
        handler.sendEmptyMessageDelayed(1, 50);

        // Its reply is matched in MyHandler by the "d/getdriverbalance" tag.
        HttpFactory.GetDriverBalance(StateBean.licenseid, this);
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        //请求结果
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String)call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }


//------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Drops repeated taps inside ClickUtils' interval; the id is read but not yet dispatched.
        if(ClickUtils.isDoubleClick()){//防止快速连续点击
            return;
        }
        int id = view.getId();

    }

    @Override
    public void Finish(View view) {
        finish();
    }


//-----------------------------------------------------------------------
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0) {
                hideLoading();
                ShowToast("网络连接失败！");
            }else if(msg.what==1){
                Content = findViewById(R.id.Content);
                int StatusHeight = getStatusBarHeight();
                // Adds the status-bar height to whatever top padding the layout already has; for
                // example, 16 px plus a 63 px bar gives 79 px. It runs once for each onCreate, so
                // the padding is not added twice.
                Content.setPadding(
                        Content.getPaddingLeft(), Content.getPaddingTop() + StatusHeight,
                        Content.getPaddingRight(), Content.getPaddingBottom()
                );
            }else if(msg.what==200){
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                //----------------------------------------------------------------------------------
                if("d/getdriverbalance".equals(method)) {
                }
            }
        }
    }

}
