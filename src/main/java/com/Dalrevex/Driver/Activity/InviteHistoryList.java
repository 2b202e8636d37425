/*
 * Shows the driver's invite history as a list loaded in pages by offset. onCreate sends the first
 * request with offset 0, and each pull-up load-more sends the current LoadCount. Replies pass
 * through onResponse to MyHandler, which builds the adapter from the first page and appends later
 * pages. LoadCount changes only on a successful page, so after a failure the next load-more asks
 * for the same offset again.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.InviteHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.InviteHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class InviteHistoryList extends BaseActivity {
    DriverAPP APP;
    DriverStateBean StateBean;
    InviteHistoryList.MyHandler handler = new InviteHistoryList.MyHandler();
    RecyclerView invite_list;
    SmartRefreshLayout refreshLayout;
    RelativeLayout emptyview;
    InviteHistoryAdapter inviteHistoryAdapter;
    InviteHistoryResultBean inviteHistoryResultBean;
    /**
     * Rows received so far, used as the next offset; a first page of 20 makes it 20, and a second
     * page of 15 makes it 35.
     */
    int LoadCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_list);
        fullScreen(this);
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        refreshLayout=findViewById(R.id.refreshLayout);
        // Only pull-up loading is enabled; pull-to-refresh is off, so the list is never reloaded
        // from the start.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                HttpFactory.GetInviteHistory(LoadCount,InviteHistoryList.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }
        });
        invite_list=findViewById(R.id.invite_list);
        invite_list.setLayoutManager(new LinearLayoutManager(this));
        // Fetches the first page before emptyview is looked up. That still works because the reply
        // is processed later through the handler.
        HttpFactory.GetInviteHistory(LoadCount,this);
        emptyview=findViewById(R.id.emptyview);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Only the body is closed, since nothing is read from a failed response.
            response.body().close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {

        } else {
            switch (view.getId()) {

            }
        }
    }

    @Override
    public void Finish(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int x = msg.what;
            if (msg.what == 0) {
                hideLoading();
                // Ends the load-more spinner as failed, so the user can pull up again to retry.
                refreshLayout.finishLoadMore(false);
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/getinvitelist".equals(method)) {
                    InviteHistoryResultBean bean = OrderActivity.gson.fromJson(content, InviteHistoryResultBean.class);
                    // A false result shows the empty view and stops further paging, whether or not
                    // earlier pages were shown.
                    if (bean.result) {
                        // A null bean means this is the first page, so the adapter is created over
                        // that page's list. Later pages are appended to the same list object and
                        // the adapter is then notified.
                        if (inviteHistoryResultBean == null) {
                            LoadCount = LoadCount + bean.data.size();
                            inviteHistoryResultBean = bean;
                            inviteHistoryAdapter = new InviteHistoryAdapter(InviteHistoryList.this, inviteHistoryResultBean.data);
                            invite_list.setAdapter(inviteHistoryAdapter);
                        } else {
                            LoadCount = LoadCount + bean.data.size();
                            inviteHistoryResultBean.data.addAll(bean.data);
                            inviteHistoryAdapter.notifyDataSetChanged();
                        }
                        // Clears any earlier no-more-data state before hasnext decides whether the
                        // footer allows another load.
                        refreshLayout.resetNoMoreData();
                        if (bean.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        emptyview.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }
}
