/*
 * Pages through the driver's orders: history when the Intent "type" extra is 0, blacklisted orders
 * when it is 1. Each request passes LoadCount, the number of items received so far, as its offset.
 * The okhttp callbacks forward the body to MyHandler, which builds the adapter from the first page
 * and appends later pages to the same list. Pull-up loads the next page, and the refresh gesture
 * is disabled. Tapping an item opens a detail screen; for blacklisted orders that screen can
 * report back so the item is removed from the list.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrderHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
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

public class OrderHistoryList extends BaseActivity implements OrderHistoryAdapter.OnItemClickListener {

    DriverAPP APP;
    DriverStateBean StateBean;
    RecyclerView order_list;
    RelativeLayout emptyview;
    SmartRefreshLayout refreshLayout; //刷新布局
    OrderHistoryResultBean OrderListResult;
    OrderHistoryAdapter orderListAdapter;
    MyHandler handler = new MyHandler();
    /**
     * Offset for the next page. It grows by the size of each successful page, e.g. a first page of
     * 20 items makes the next request start at 20.
     */
    int LoadCount = 0;
    int Type = 0; //0历史订单 1拉黑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderhistorylist);
        fullScreen(this);
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        Type = getIntent().getIntExtra("type",0);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true); //到达最后启用移动
        // Only load-more is active, so the list never reloads from offset 0 after the first
        // request.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A type other than 0 or 1 sends no request.
                if(Type==0){
                    HttpFactory.GetOrderHistory(LoadCount,OrderHistoryList.this);
                }else if(Type==1){
                    HttpFactory.GetBlackOrderList(LoadCount,OrderHistoryList.this);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });
        order_list = findViewById(R.id.order_list);
        //设置布局
        order_list.setLayoutManager(new LinearLayoutManager(this));
        // The first page is requested with LoadCount still 0.
        if(Type==0){
            HttpFactory.GetOrderHistory(LoadCount,this);
        }else if(Type==1){
            HttpFactory.GetBlackOrderList(LoadCount,this);
        }
        emptyview = findViewById(R.id.emptyview);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Same hand-off as the detail screen: the body is read on the okhttp thread and delivered
        // to MyHandler as message 200 with the request tag.
        if (response.isSuccessful()) {
            android.os.Message message = new android.os.Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
            // A non-success status takes the same path as a network failure.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击造成重复响应的问题，否则快速点击会打开多个一样的页面
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {

        }
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    public void onItemClick(int Position) {
        // Position indexes the same list the adapter displays, since the adapter was built on
        // OrderListResult.data.
        OrderHistoryResultBean.OrderHistoryItem Info = OrderListResult.data.get(Position);
        if(Type==0){
            Intent intent = new Intent(this, OrderHistoryInfo.class);
            intent.putExtra("Bean", Info);
            startActivity(intent);
        }else if (Type==1){
            Intent intent = new Intent(this, OrderBlackInfo.class);
            intent.putExtra("Bean", Info);
            intent.putExtra("position",Position);
            // The position is passed along so the detail screen can hand it back for removal.
            startActivityForResult(intent,0x4812);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removal happens only when the returned result code is 0x4812 and the data carries
        // "Remove" set to true.
        if(resultCode==0x4812 && data!=null){
            if( data.getBooleanExtra("Remove",false)){
                // Removes by index from the list shared with the adapter, then redraws it.
                OrderListResult.data.remove(data.getIntExtra("position",0));
                orderListAdapter.notifyDataSetChanged();
            }
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //网络连接失败处理
                hideLoading();
                ShowToast("网络连接失败！");
                // Passing false marks the load as failed, so the user can pull again to retry.
                refreshLayout.finishLoadMore(false);
            } else if (msg.what == 200) {
                //网络请求处理
                Bundle data = msg.getData();
                String method = data.getString("method");
                String content = data.getString("content");
                // Both endpoints return the same result shape and share this branch.
                if ("d/getorderhistory".equals(method) || "d/getblackorderlist".equals(method)) {
                    OrderHistoryResultBean bean = OrderActivity.gson.fromJson(content, OrderHistoryResultBean.class);
                    if (bean.result) {
                        // The first successful page becomes the backing list. Later pages are
                        // appended into it, so the adapter only needs a redraw.
                        if (null == OrderListResult) {
                            LoadCount+=bean.data.size();
                            OrderListResult = bean;
                            orderListAdapter = new OrderHistoryAdapter(1, OrderHistoryList.this, OrderListResult.data, StateBean.licenseid, OrderHistoryList.this);
                            order_list.setAdapter(orderListAdapter);
                        } else {
                            LoadCount+=bean.data.size();
                            OrderListResult.data.addAll(bean.data);
                            orderListAdapter.notifyDataSetChanged();
                        }
                        // Clears any earlier no-more-data state, then ends the load according to
                        // the page's hasnext flag.
                        refreshLayout.resetNoMoreData();
                        if(bean.hasnext){
                            refreshLayout.finishLoadMore();
                        }else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A false result shows the empty view and stops further paging, even if
                        // earlier pages were loaded.
                        emptyview.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
