/*
 * Points screen hosting three fragments (market, listing and detail) in a ViewPager2 driven by a
 * sliding tab bar. The activity does no network or click work of its own, because its click switch
 * and MyHandler are empty. It only sets result code 10002 for whoever started it.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Fragment.Integral_Detail;
import com.Dalrevex.Driver.Fragment.Integral_Market;
import com.Dalrevex.Driver.Fragment.Integral_My;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.flyco.tablayout.SlidingTabLayout2;

import java.util.ArrayList;

public class Integral extends OrderActivity implements View.OnClickListener {
    public DriverAPP app;
    private SlidingTabLayout2 Integral_Tab;
    private ViewPager2 mViewPager;
    private ArrayList<Fragment> mFragments;
    public MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        fullScreen(this);
        app = DriverAPP.getInstance();
        Integral_Tab=findViewById(R.id.Integral_Tab);
        mViewPager=findViewById(R.id.Integral_ViewPager);
        mFragments=new ArrayList<>();
        mFragments.add(new Integral_Market());
        mFragments.add(new Integral_My());
        mFragments.add(new Integral_Detail());
        // Titles pair with mFragments by index, so the three titles must stay in the same order as
        // the fragments added above.
        Integral_Tab.setViewPager(mViewPager,new String[]{"市场","上架","明细"},this,mFragments);
        Intent intent = new Intent();
        // Result code 10002 with an empty Intent, set before finish() hands the result back.
        this.setResult(10002, intent);
    }

    @Override
    public void Finish(View view) {
        this.finish();
    }


    @Override
    public void onClick(View view) {
        // The double-click guard stays in place, but the switch has no cases, so no tap does
        // anything here.
        if (ClickUtils.isDoubleClick()) {

        } else {
            switch (view.getId()) {

            }
        }
    }

    /**
     * Reads the message code and ignores it; no message is acted on.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int x = msg.what;
        }
    }
}
