/*
 * Shows a paged order history where each load-more request starts at the count of rows already
 * received, and opens an info screen with the tapped item. onCreateView turns off pull-to-refresh,
 * wires load-more and the error-view retry to the same request, and fires the first request at
 * offset 0. The OkHttp callbacks post message 0 on failure or 200 with the request tag and body
 * text. MyHandler parses the body, creates the adapter on the first page and appends to the same
 * list afterwards, advances LoadCount and sets the footer state from hasnext.
 */
package com.Dalrevex.Driver.Fragment;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class SuitOrder extends Fragment implements Callback,  OrderHistoryAdapter.OnItemClickListener{
    private View v;
    private Context context;
    MyHandler handler =new MyHandler();
    DriverAPP APP;
    DriverStateBean StateBean;
    RecyclerView order_list;
    OrderHistoryResultBean OrderListResult;
    OrderHistoryAdapter orderListAdapter;
    /**
     * Offset for the next request, equal to the total rows received so far; it only changes inside
     * the handler after a successful page.
     */
    int LoadCount=0;
    RelativeLayout emptyview,errorview;
    SmartRefreshLayout refreshLayout;
    TextView emptytext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        v= inflater.inflate(R.layout.fragment_myorder, container, false);
        context=getActivity();
        APP=DriverAPP.getInstance();
        StateBean=APP.GetDriverState();
        refreshLayout=v.findViewById(R.id.refreshLayout);
        // Pull-down refresh is disabled, so onRefresh below has nothing to do; paging goes only
        // through load-more.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the page that begins after the rows already shown.
                HttpFactory.GetSuitOrderHistory(LoadCount,SuitOrder.this);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        order_list=v.findViewById(R.id.order_list);
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // LoadCount is still 0 here, so the first request fetches from the start.
        HttpFactory.GetSuitOrderHistory(LoadCount,this);
        emptyview=v.findViewById(R.id.emptyview);
        emptytext=v.findViewById(R.id.emptytext);
        errorview=v.findViewById(R.id.errorview);
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the current LoadCount, so it asks again for the page that failed
                // rather than starting over.
                HttpFactory.GetSuitOrderHistory(LoadCount,SuitOrder.this);
            }
        });
        return v;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful())
        {
            Message message=new Message();
            message.what=200;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String) call.request().tag());
            bundle.putString("content",response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }
        else
        {
            // A non-2xx reply is closed without reading its body, then the failure is signalled.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        OrderHistoryResultBean.OrderHistoryItem item=OrderListResult.data.get(position);

        // The whole item is sent as the "Bean" extra, so the info screen gets it without another
        // request.
        Intent intent=new Intent(context, OrderHistoryInfo.class);
        intent.putExtra("Bean",item);
        startActivity(intent);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0)
            {
                Toast.makeText(context,"加载失败！",Toast.LENGTH_LONG).show();
                // Ends the load-more spinner so the footer can be used again after a failure.
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            }
            else if(msg.what==200){
                Bundle bundle=msg.getData();
                String method=bundle.getString("method");
                String content=bundle.getString("content");
                if("d/getsuitorderhistory".equals(method)){
                    errorview.setVisibility(View.GONE);
                    OrderHistoryResultBean resultBean=OrderActivity.gson.fromJson(content,OrderHistoryResultBean.class);
                    if(resultBean.result)
                    {
                        // First page: a 10-row reply sets LoadCount to 10 and installs the
                        // adapter; a later 5-row page appends to the same data list, which the
                        // adapter holds, and LoadCount becomes 15.
                        if(OrderListResult==null) {
                            LoadCount+=resultBean.data.size();
                            OrderListResult = resultBean;
                            orderListAdapter =new OrderHistoryAdapter(4, context, resultBean.data, StateBean.licenseid,SuitOrder.this);
                            order_list.setAdapter(orderListAdapter);
                        }
                        else {
                            LoadCount+=resultBean.data.size();
                            OrderListResult.data.addAll(resultBean.data);
                            orderListAdapter.notifyDataSetChanged();
                        }
                        // The no-more-data flag is cleared first, then set again only when the
                        // server reports no further page.
                        refreshLayout.resetNoMoreData();
                        if (resultBean.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    else
                    {
                        // A false result flag shows the empty view with its own text and stops
                        // further load-more.
                        emptytext.setText("暂无投诉订单");
                        emptyview.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }
}
