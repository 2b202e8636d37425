/*
 * Shows the queue details for one car-pool queue and lets the driver join or leave it. The queue
 * arrives as a serialized CarPoolList in the "pool" extra. The button's label and action depend on
 * whether that queue's name equals the "n" field of the app's current queue state. The list loads
 * once in onCreate and again on every pull-to-refresh. Join and quit requests go through
 * HttpFactory, and all replies reach MyHandler as what=200 messages tagged with their endpoint, or
 * as what=0 on failure. After a successful join or quit, the handler updates the shared DriverAPP
 * queue state, shows a loading overlay and posts a delayed message that closes the screen three
 * seconds later.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.DriverReturnAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.CarPoolListBean;
import com.Dalrevex.Driver.Bean.DriverReturnListBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DriverPool extends OrderActivity implements View.OnClickListener {
    public MyHandler handler = new MyHandler();
    DriverReturnAdapter adapter;
    RecyclerView return_list;
    public SmartRefreshLayout refreshLayout;
    public SystemConfigBean Config;
    CarPoolListBean.CarPoolList Pool;
    TextView pool_title,pool_join;
    public TextView EmptyView;
    /**
     * The name of the queue the driver is currently in, read once from the app's queue state; it
     * is set to "" after a successful quit so that the next tap on the button takes the join
     * branch.
     */
    String QueueName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        APP = DriverAPP.getInstance();
        Config = APP.GetSystemConfig();
        return_list = findViewById(R.id.return_list);
        return_list.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        pool_join = findViewById(R.id.pool_join);
        EmptyView = findViewById(R.id.return_empty);

        // The launching intent must carry a CarPoolList under "pool"; every later step
        // dereferences Pool without a null check.
        Pool = (CarPoolListBean.CarPoolList) getIntent().getSerializableExtra("pool");
        QueueName = APP.GetQueueState().getString("n");
        // String.equals returns false for a null argument, so a driver who is not in any queue
        // gets the join label.
        if (Pool.n.equals(QueueName)) {
            pool_join.setText("退出排队");
            pool_join.setBackgroundResource(R.drawable.stop_order_bg);
        } else {
            pool_join.setText("排队并出车");
            pool_join.setBackgroundResource(R.drawable.start_order_bg);
        }
        pool_join.setOnClickListener(this);
        pool_title = findViewById(R.id.pool_title);
        pool_title.setText(Pool.n + "排队详情");
        // Load-more is disabled above, so only onRefresh does anything; it re-requests the same
        // queue at the current location.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout p1) {

            }

            @Override
            public void onRefresh(RefreshLayout p1) {
                HttpFactory.GetPoolList(APP.getNowLocation(), Pool.n, DriverPool.this);
            }
        });
        // The first load; its reply is handled by the "d/getpoollist" branch of MyHandler.
        HttpFactory.GetPoolList(APP.getNowLocation(), Pool.n, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Both transport failures and non-2xx responses become what=0, which stops the refresh
        // animation and shows a network error toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // body().string() reads the whole body on this worker thread, so the handler only gets
            // a plain string.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    public void onClick(View p1) {
        // Taps that ClickUtils counts as a double click are dropped, so one tap cannot send two
        // join or quit requests.
        if (ClickUtils.isDoubleClick()) return;
        switch (p1.getId()) {
            case R.id.pool_join:
                if(Pool.n.equals(QueueName)){
                    Show2BtnDialog("确认退出排队？", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                        @Override
                        public void onOKClick() {
                            // The quit request sends the current location and the configured area
                            // list rather than the queue name.
                            HttpFactory.QuitCarPoolQueue(APP.getNowLocation(), APP.GetSystemConfig().arealist, DriverPool.this);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                else{
                    // Joining needs the current location string to appear exactly in the
                    // configured area list. For example, if the area list holds "A" and "B" and
                    // the location is "C", the toast below appears and no request is sent.
                    if (APP.GetSystemConfig().arealist.contains(APP.getNowLocation())) {
                        Show2BtnDialog("请确认参与【" + Pool.n + "】排队", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                            @Override
                            public void onOKClick() {
                                DriverStateBean state = APP.GetDriverState();
                                // The whole Pool is serialized back to JSON with gson and sent
                                // together with the driver's vehicle number and dn.
                                HttpFactory.JoinCarPoolQueue(state.vehicleno, state.dn, gson.toJson(Pool), DriverPool.this);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    } else {
                        ShowToast("当前位置在" + APP.getNowLocation() + "，不在队列归属区域内，不能加入排队！");
                    }
                }
                break;
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int Type = msg.what;
            // what=0 is a failed request: the overlay is hidden and the refresh is marked as
            // failed.
            if (msg.what == 0) {
                hideLoading();
                refreshLayout.finishRefresh(false);
                ShowToast("网络连接失败！");
            } else if (msg.what == 1) {
                // what=1 is the delayed follow-up to a successful join: it returns result code 278
                // with result=true before closing.
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(278, intent);
                hideLoading();
                finish();
            } else if (msg.what == 2) {
                // what=2 is the delayed follow-up to a successful quit; it closes without setting
                // a result.
                finish();
            } else if (msg.what == 200) {
                hideLoading();
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/getpoollist".equals(method)) {
                    DriverReturnListBean driverReturnListBean = gson.fromJson(content, DriverReturnListBean.class);
                    if (driverReturnListBean.result) {
                        // A new adapter replaces the old one on every successful load, and the
                        // item click listener does nothing.
                        adapter = new DriverReturnAdapter(DriverPool.this, driverReturnListBean.list, Config, new DriverReturnAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                            }
                        });
                        return_list.setAdapter(adapter);
                    }
                    // The empty placeholder and the list swap visibility depending on whether the
                    // returned list has zero items.
                    EmptyView.setVisibility(driverReturnListBean.list.size() == 0 ? View.VISIBLE : View.GONE);
                    return_list.setVisibility(driverReturnListBean.list.size() == 0 ? View.GONE : View.VISIBLE);
                    refreshLayout.finishRefresh(true);
                    hideLoading();
                } else if ("d/joincarpoolqueue".equals(method)) {
                    JSONObject temp = JSONObject.parseObject(content);
                    // The whole parsed reply is stored as the queue state, so a later reading of
                    // its "n" field gives the name of the queue just joined.
                    if (temp.getBooleanValue("result")) {
                        APP.setDriverRegion(true);
                        APP.SetQueue(temp);
                        // Return type 3 marks a queued driver; a quit sets 1 or 0 below, depending
                        // on the reply's "region" flag.
                        APP.setReturntype(3);
                        pool_join.setText("退出排队");
                        pool_join.setBackgroundResource(R.drawable.stop_order_bg);
                        showLoading("正在申请排队");
                        // The loading overlay covers the 3000 ms wait before the what=1 message
                        // finishes the activity with its result. A failed join changes nothing
                        // here and shows no message.
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                } else if ("d/quitcarpoolqueue".equals(method)) {
                    JSONObject temp = JSONObject.parseObject(content);
                    if (temp.getBooleanValue("result")) {
                        APP.SetQueue(temp);
                        APP.setDriverRegion(temp.getBooleanValue("region"));
                        if (temp.getBooleanValue("region"))
                            APP.setReturntype(1);
                        else
                            APP.setReturntype(0);
                        // Clearing the name makes a repeat tap in the next three seconds take the
                        // join branch.
                        QueueName = "";
                        pool_join.setText("排队并出车");
                        pool_join.setBackgroundResource(R.drawable.start_order_bg);
                        showLoading("正在退出排队");
                        handler.sendEmptyMessageDelayed(2, 3000);
                    } else {
                        // A rejected quit leaves the button and queue state unchanged and shows
                        // the server's message.
                        ShowToast(temp.getString("msg"));
                    }
                }
            }
        }
    }
}
