/*
 * Shows the driver's complained-order history as a list that loads more pages when the user
 * scrolls to the bottom. Each page is requested through HttpFactory, and this fragment is the
 * OkHttp callback. onResponse and onFailure only wrap the outcome in a Message for MyHandler.
 * MyHandler parses the JSON, fills or extends the list, and updates the footer, error view and
 * empty view. LoadCount, the stored result and the adapter are shared between these steps and
 * carry the paging position from one request to the next. Tapping a row opens a detail screen
 * chosen by that row's type.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.OrderViewDetail;
import com.Dalrevex.Driver.Activity.OrderViewDetail_Loc;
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
import okhttp3.Response;

public class ComplainOrder extends Fragment implements okhttp3.Callback, OrderHistoryAdapter.OnItemClickListener {

    private View v;
    private Context context;
    DriverAPP APP;
    DriverStateBean StateBean;
    RecyclerView order_list;
    OrderHistoryResultBean OrderListResult;
    OrderHistoryAdapter orderListAdapter;
    SmartRefreshLayout refreshLayout;
    RelativeLayout errorview, emptyview;
    TextView emptytext;
    /**
     * Takes two kinds of message: what 0 means the request failed or returned a non-success
     * status, and what 200 carries the request tag under "method" and the raw body under
     * "content".
     */
    MyHandler handler = new MyHandler();

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On failure the footer's load-more state is ended and the error view is shown;
            // tapping that view retries from the current LoadCount.
            if (msg.what == 0) {
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show();
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            } else if (msg.what == 200) {
                Bundle data = msg.getData();
                String method = data.getString("method");
                String result = data.getString("content");
                // Only responses tagged with the complain-history endpoint are parsed; any other
                // tag is ignored.
                if ("d/getcomplainorderhistory".equals(method)) {
                    errorview.setVisibility(View.GONE);
                    OrderHistoryResultBean temp = OrderActivity.gson.fromJson(result, OrderHistoryResultBean.class);
                    if (temp.result) {
                        // The first good page keeps temp and builds the adapter over temp.data.
                        // Later pages are appended to that stored list, so the positions
                        // onItemClick receives index the same rows.
                        if (OrderListResult == null) {
                            // LoadCount adds up every row received and is sent as the offset of
                            // the next request; for example, pages of 10 and 10 give offsets 0,
                            // 10, then 20.
                            LoadCount += temp.data.size();
                            OrderListResult = temp;
                            orderListAdapter = new OrderHistoryAdapter(3, context, temp.data, StateBean.licenseid, ComplainOrder.this);
                            order_list.setAdapter(orderListAdapter);
                        } else {
                            LoadCount += temp.data.size();
                            OrderListResult.data.addAll(temp.data);
                            orderListAdapter.notifyDataSetChanged();
                        }
                        // Clears any earlier no-more-data state before hasnext decides whether the
                        // footer may load again.
                        refreshLayout.resetNoMoreData();
                        if (temp.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A false result shows the empty view and stops further load-more.
                        emptyview.setVisibility(View.VISIBLE);
                        emptytext.setText("暂无举报订单");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }

    /**
     * Rows received so far; starting at 0 makes the first request ask for the start of the
     * history.
     */
    int LoadCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_myorder, container, false);
        context = getActivity();
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off, so onRefresh is left empty and only load-more at the bottom
        // fetches data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                HttpFactory.GetComplainOrderHistory(LoadCount, ComplainOrder.this);
            }
        });
        order_list = (RecyclerView) v.findViewById(R.id.order_list);
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // First page request, sent while LoadCount is still 0.
        HttpFactory.GetComplainOrderHistory(LoadCount, this);
        emptyview = (RelativeLayout) v.findViewById(R.id.emptyview);
        emptytext = (TextView) v.findViewById(R.id.emptytext);
        errorview = (RelativeLayout) v.findViewById(R.id.errorview);
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpFactory.GetComplainOrderHistory(LoadCount, ComplainOrder.this);
            }
        });
        return v;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs off the UI thread, so the failure is only posted to the handler.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The tag names the endpoint, and the handler uses it to choose how to parse the body.
            String method = (String) call.request().tag();
            // The body is read here, off the UI thread; string() consumes and closes it.
            String request = response.body().string();
            bundle.putString("method", method);
            bundle.putString("content", request);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // A non-success response is closed unread and handled like a network failure.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent;
        OrderHistoryResultBean.OrderHistoryItem thisItem = OrderListResult.data.get(position);
        // Type 1 rows open OrderViewDetail with complaining turned off. Every other type opens
        // OrderViewDetail_Loc with only the period and serial.
        if(thisItem.type == 1){
            intent = new Intent(context, OrderViewDetail.class);
            intent.putExtra("time", thisItem.period);
            intent.putExtra("serial", thisItem.serial);
            intent.putExtra("cancomplain",false);
        }else{
            intent = new Intent(context, OrderViewDetail_Loc.class);
            intent.putExtra("time", thisItem.period);
            intent.putExtra("serial", thisItem.serial);
        }
        startActivityForResult(intent, 1);
    }
}
