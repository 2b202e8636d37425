/*
 * Hosts four demo fragments in a ViewPager2 behind a SlidingTabLayout2 tab bar, built once in
 * onCreate. Its handler does nothing beyond the base Handler, and taps only pass the double-click
 * check.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.Dalrevex.Driver.Demo.Demo1;
import com.Dalrevex.Driver.Demo.Demo2;
import com.Dalrevex.Driver.Demo.Demo3;
import com.Dalrevex.Driver.Demo.Demo4;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.flyco.tablayout.SlidingTabLayout2;

import java.util.ArrayList;

public class WalletDemo extends OrderActivity implements View.OnClickListener {
    /**
     * Created on the main thread during construction; handleMessage only defers to Handler.
     */
    public WalletDemo.MyHandler handler = new WalletDemo.MyHandler();

    private SlidingTabLayout2 OrderHistory_Tab;
    private ViewPager2 mViewPager;
    private ArrayList<Fragment> mFragments;

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity_wallet);
        fullScreen(this);
        OrderHistory_Tab = findViewById(R.id.OrderHistory_Tab);
        mViewPager = findViewById(R.id.OrderHistory_ViewPager);
        mFragments = new ArrayList<>();
        mFragments.add(new Demo1());
        mFragments.add(new Demo2());
        mFragments.add(new Demo3());
        mFragments.add(new Demo4());
        // Titles pair with mFragments by position, so tab 0 shows Demo1 and tab 3 shows Demo4;
        // both lists must keep the same length and order.
        OrderHistory_Tab.setViewPager(mViewPager, new String[]{"奖励规则", "已接订单", "账单记录", "奖励提现"}, WalletDemo.this, mFragments);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as double clicks return at once.
        if (ClickUtils.isDoubleClick()) return;

        view.getId();
    }
}
