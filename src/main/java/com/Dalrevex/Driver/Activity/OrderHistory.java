/*
 * Order-history screen that pages through four order-list fragments with a sliding tab bar above a
 * ViewPager2. Tab titles and fragments are paired by position.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Fragment.ComplainOrder;
import com.Dalrevex.Driver.Fragment.MyOrder;
import com.Dalrevex.Driver.Fragment.PartakeOrder;
import com.Dalrevex.Driver.Fragment.SuitOrder;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.flyco.tablayout.SlidingTabLayout2;

import java.util.ArrayList;

public class OrderHistory extends OrderActivity implements View.OnClickListener {
    public MyHandler handler = new MyHandler();
    private SlidingTabLayout2 OrderHistory_Tab;
    private ViewPager2 mViewPager;
    private ArrayList<Fragment> mFragments;
    public DriverAPP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        fullScreen(this);
        app = DriverAPP.getInstance();
        OrderHistory_Tab = (SlidingTabLayout2) findViewById(R.id.OrderHistory_Tab);
        mViewPager = (ViewPager2) findViewById(R.id.OrderHistory_ViewPager);
        // Titles are matched to mFragments by index: accepted orders to MyOrder, participated to
        // PartakeOrder, reported to ComplainOrder, complaints to SuitOrder. Reordering one list
        // requires reordering the other.
        String[] mTitles = {"已接单", "参与单", "举报单", "投诉单"};
        mFragments = new ArrayList<>();
        MyOrder fragment0 = new MyOrder();
        mFragments.add(fragment0);
        PartakeOrder fragment1 = new PartakeOrder();
        mFragments.add(fragment1);
        ComplainOrder fragment2 = new ComplainOrder();
        mFragments.add(fragment2);
        SuitOrder fragment3 = new SuitOrder();
        mFragments.add(fragment3);
        // Binds the tab bar to the pager and supplies the fragments through this activity, so
        // swiping and tapping a tab stay in step.
        OrderHistory_Tab.setViewPager(mViewPager, mTitles, this, mFragments);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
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
    public void onClick(View v) {
        // Repeated taps inside ClickUtils' double-click window return before the view id is read.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
    }
}
