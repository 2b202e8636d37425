/*
 * Empty template screen built on OrderActivity. It keeps the screen on, gets the app singleton,
 * and debounces clicks with ClickUtils. The click handler reads the view id but has no branches,
 * and MyHandler reads msg.what but takes no action.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;

public class Demo extends OrderActivity implements View.OnClickListener{

    public DriverAPP app;
    public MyHandler handler = new MyHandler();
//------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        //保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = DriverAPP.getInstance();
    }
//------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) { finish(); }

    @Override
    public void onClick(View v) {
        // Repeated taps within ClickUtils' interval are dropped before any id dispatch runs.
        if (ClickUtils.isDoubleClick()) {//防止快速连续点击
            return;
        }
        int viewid = v.getId();
    }

//-----------------------------------------------------------------------
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

}
