/*
 * Shows the driver's order history as a list that loads more pages on scroll, and opens an order's
 * details when it is tapped. HttpFactory.GetOrderHistory is called with this fragment as the
 * OkHttp Callback. onResponse hands the request tag and body to MyHandler on the fragment's
 * thread, and the handler parses the page and adds it to one shared list. LoadCount and
 * OrderListResult carry the paging state between calls.
 */
package com.Dalrevex.Driver.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.OrderHistoryInfo;
import com.Dalrevex.Driver.Adapter.OrderHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyOrder extends Fragment implements Callback, OrderHistoryAdapter.OnItemClickListener {
    private View v;
    private Context context;
    DriverAPP APP;
    DriverStateBean StateBean;
    MyHandler handler = new MyHandler();//申明一个handle实例
    /**
     * Number of orders received so far; it is sent as the offset of the next history request.
     */
    int LoadCount = 0;
    /**
     * Set from the first successful page; every later page is appended to its data list, which the
     * adapter displays.
     */
    OrderHistoryResultBean OrderListResult;

    SmartRefreshLayout refreshLayout;
    RelativeLayout emptyview, errorview;
    TextView emptytext;

    OrderHistoryAdapter orderListAdapter;
    RecyclerView order_list;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.v = inflater.inflate(R.layout.fragment_myorder, container, false);
        context = getActivity();
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true); //开启没有更多数据时，列表是否跟随加载组件往上移的功能。
        // Pull-to-refresh is turned off, so the list only grows through load-more and is never
        // reloaded from the start.
        refreshLayout.setEnableRefresh(false);


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Fetches the next page starting at LoadCount; the handler ends the footer
                // animation.
                HttpFactory.GetOrderHistory(LoadCount, MyOrder.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });

        order_list = v.findViewById(R.id.order_list);
        //设置条目的显示样式
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // The first page is requested before the empty and error views are looked up; its reply is
        // processed later through the handler's queue, after this method returns.
        HttpFactory.GetOrderHistory(LoadCount, MyOrder.this);

        emptyview = v.findViewById(R.id.emptyview);
        emptytext = v.findViewById(R.id.emptytext);
        errorview = v.findViewById(R.id.errorview);
        // Retries from the current LoadCount, so a failed later page is requested again without
        // refetching earlier ones.
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpFactory.GetOrderHistory(LoadCount, MyOrder.this);
            }
        });

        return v;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Code 0 is the common failure message for network errors and non-success HTTP codes.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // The body is read here, off the UI thread, and only the string and the endpoint tag
            // are passed to the handler.
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // The unread response is closed to release its connection before the failure is
            // reported.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    public class MyHandler extends Handler {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Failure shows a toast, stops the load-more footer and shows the error view, which
            // retries when tapped.
            if (msg.what == 0x00) {
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show();
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // Replies from both endpoint tags are parsed as OrderHistoryResultBean and handled
                // the same way.
                if ("d/getorderhistory".equals(method) || "d/getblackorderlist".equals(method)) {
                    errorview.setVisibility(View.GONE);
                    OrderHistoryResultBean NewOrderListResult = OrderActivity.gson.fromJson(content, OrderHistoryResultBean.class);
                    if (NewOrderListResult.result) {
                        // The first page creates the adapter over its own data list; later pages
                        // are added to that same list, so notifyDataSetChanged shows them.
                        if (OrderListResult == null) {
                            LoadCount += NewOrderListResult.data.size();
                            OrderListResult = NewOrderListResult;
                            orderListAdapter = new OrderHistoryAdapter(1, context, NewOrderListResult.data, StateBean.licenseid, MyOrder.this);
                            order_list.setAdapter(orderListAdapter);
                        } else {
                            LoadCount += NewOrderListResult.data.size();
                            OrderListResult.data.addAll(NewOrderListResult.data);
                            orderListAdapter.notifyDataSetChanged();
                        }
                        // The no-more-data state is reset, then set again only when hasnext is
                        // false.
                        refreshLayout.resetNoMoreData();
                        if (NewOrderListResult.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A false result shows the empty view and stops loading; an empty page
                        // with a true result does not.
                        emptyview.setVisibility(View.VISIBLE);
                        emptytext.setText("暂无已接订单");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the combined list of all pages loaded, the list the adapter was built
        // with.
        OrderHistoryResultBean.OrderHistoryItem item = OrderListResult.data.get(position);
        Intent intent = new Intent(context, OrderHistoryInfo.class);
        intent.putExtra("Bean", item);
        startActivity(intent);
    }
}
