/*
 * Shows the driver queue list. It requests the list from HttpFactory once in onCreate and again on
 * every pull-to-refresh. OkHttp replies on a worker thread, so the reply is posted to MyHandler as
 * what=200 with the request tag and body, or as what=0 on failure. MyHandler then rebuilds the
 * RecyclerView adapter from the parsed DriverQueueListBean. Tapping an item does nothing.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.DriverQueueAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverQueueListBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DriverQueueInfo extends OrderActivity implements View.OnClickListener {
    /**
     * Created with the activity instance, so it runs on the main looper; the network callbacks use
     * it to get back onto the UI thread.
     */
    public MyHandler handler = new MyHandler();
    DriverQueueAdapter adapter;
    RecyclerView return_list;
    public SmartRefreshLayout refreshLayout;
    public SystemConfigBean Config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        APP = DriverAPP.getInstance();
        Config = APP.GetSystemConfig();
        return_list = findViewById(R.id.return_list);
        return_list.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        // Load-more is disabled, so only onRefresh runs; it repeats the same request as onCreate,
        // and MyHandler ends the refresh animation.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout p1) {

            }

            @Override
            public void onRefresh(RefreshLayout p1) {
                HttpFactory.GetQueueList(DriverQueueInfo.this);
            }
        });
        HttpFactory.GetQueueList(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure and a non-2xx status both become what=0, which ends the refresh as
        // failed and shows a toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // The body is read to a string on the worker thread, and the request tag is carried
            // along so the handler can match the endpoint.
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
        // The switch has no cases, so a click does nothing beyond the double-click check.
        if (ClickUtils.isDoubleClick()) return;
        switch (p1.getId()) {

        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int Type = msg.what;
            if (msg.what == 0) {
                hideLoading();
                refreshLayout.finishRefresh(false);
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                hideLoading();
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // Only replies tagged "post/GetQueueList" are handled; others are dropped after
                // the overlay is hidden.
                if ("post/GetQueueList".equals(method)) {
                    DriverQueueListBean driverQueueListBean = gson.fromJson(content, DriverQueueListBean.class);
                    // The adapter is replaced only when result is true; otherwise the previous
                    // list stays on screen.
                    if (driverQueueListBean.result) {
                        adapter = new DriverQueueAdapter(DriverQueueInfo.this, driverQueueListBean.data, Config);
                        return_list.setAdapter(adapter);
                    }
                    // The refresh is marked successful even when result is false, because the HTTP
                    // exchange itself succeeded.
                    refreshLayout.finishRefresh(true);
                }
            }
        }
    }
}
