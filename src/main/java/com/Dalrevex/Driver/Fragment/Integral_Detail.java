/*
 * Shows the driver's points summary above a paged list of point records. onCreateView sends two
 * requests with this fragment as the OkHttp callback: the first page of records and the summary.
 * onResponse posts each body to MyHandler together with its endpoint tag. The handler branches on
 * that tag to grow the list or fill the five summary fields. Record paging keeps LoadCount, the
 * stored result and the adapter between load-more requests. A failure of either request shows the
 * error view, and tapping that view re-requests only the record page.
 */
package com.Dalrevex.Driver.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.IntegralDetailAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.IntegralDetailResultBean;
import com.Dalrevex.Driver.Bean.IntegralResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class Integral_Detail extends Fragment implements okhttp3.Callback, IntegralDetailAdapter.OnItemClickListener {

    private View v;
    private Context context;
    DriverAPP APP;
    DriverStateBean StateBean;
    DriverBalanceBean DriverBalance;
    RecyclerView order_list;
    IntegralDetailResultBean IntegralDetailResult;
    IntegralDetailAdapter integralDetailAdapter;
    SmartRefreshLayout refreshLayout;
    RelativeLayout errorview, emptyview;
    private TextView Integral_Detail_Count, Integral_Detail_Get, Integral_Detail_Punish, Integral_Detail_Selled, Integral_Detail_Buyed;
    TextView emptytext;
    /**
     * Message codes: 0 for a failure or non-success status, 200 for a body with its endpoint tag.
     */
    MyHandler handler = new MyHandler();

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any failed request ends the footer's load-more state and shows the error view.
            if (msg.what == 0) {
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show();
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            } else if (msg.what == 200) {
                Bundle data = msg.getData();
                String method = data.getString("method");
                String result = data.getString("content");
                // Point-record pages: the first good page keeps temp and builds the adapter over
                // temp.data, and later pages are appended to that stored list.
                if ("d/getintegraldetail".equals(method)) {
                    errorview.setVisibility(View.GONE);
                    IntegralDetailResultBean temp = OrderActivity.gson.fromJson(result, IntegralDetailResultBean.class);
                    if (temp.result) {
                        if (IntegralDetailResult == null) {
                            // The running row count becomes the next offset; for example, a first
                            // page of 20 rows makes the next request start at 20.
                            LoadCount += temp.data.size();
                            IntegralDetailResult = temp;
                            integralDetailAdapter = new IntegralDetailAdapter(context, temp.data, Integral_Detail.this);
                            order_list.setAdapter(integralDetailAdapter);
                        } else {
                            LoadCount += temp.data.size();
                            IntegralDetailResult.data.addAll(temp.data);
                            integralDetailAdapter.notifyDataSetChanged();
                        }
                        // Clears an earlier no-more-data state, then hasnext decides whether the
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
                        emptytext.setText("暂无积分明细");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else if ("d/getdriverintegral".equals(method)) {
                    IntegralResultBean temp = OrderActivity.gson.fromJson(result, IntegralResultBean.class);
                    if (temp.result) {
                        // Point values arrive scaled by 1000 and are shown with three decimals;
                        // for example, integral 12345 shows as "12.345". A false result leaves the
                        // fields unchanged.
                        Integral_Detail_Count.setText(String.format("%.3f", temp.integral/1000d));
                        Integral_Detail_Get.setText(String.format("%.3f", temp.get/1000d));
                        Integral_Detail_Punish.setText(String.format("%.3f", temp.punish/1000d));
                        // selled is shown as received, with no scaling.
                        Integral_Detail_Selled.setText(temp.selled+"");
                        // buyed is also divided by 1000 but shown with no decimals; for example,
                        // 12000 shows as "12".
                        Integral_Detail_Buyed.setText(String.format("%.0f", temp.buyed/1000d));
                    }
                }
            }
        }
    }

    /**
     * Offset sent with each record request; it starts at 0.
     */
    int LoadCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_integral_detail, container, false);
        context = getActivity();
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        Integral_Detail_Count = (TextView) v.findViewById(R.id.Integral_Detail_Count);
        Integral_Detail_Get = (TextView) v.findViewById(R.id.Integral_Detail_Get);
        Integral_Detail_Punish = (TextView) v.findViewById(R.id.Integral_Detail_Punish);
        Integral_Detail_Selled = (TextView) v.findViewById(R.id.Integral_Detail_Selled);
        Integral_Detail_Buyed = (TextView) v.findViewById(R.id.Integral_Detail_Buyed);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off, so only load-more at the bottom requests further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                HttpFactory.GetIntegralDetail(LoadCount, Integral_Detail.this);
            }
        });
        order_list = (RecyclerView) v.findViewById(R.id.order_list);
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // First record page, sent while LoadCount is 0.
        HttpFactory.GetIntegralDetail(LoadCount, this);
        emptyview = (RelativeLayout) v.findViewById(R.id.emptyview);
        emptytext = (TextView) v.findViewById(R.id.emptytext);
        errorview = (RelativeLayout) v.findViewById(R.id.errorview);
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reloads only the record page at the current offset; the summary is not
                // requested again.
                HttpFactory.GetIntegralDetail(LoadCount, Integral_Detail.this);
            }
        });
        // Summary request; its response is told apart from the record pages by its tag.
        HttpFactory.GetDriverIntegral(this);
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
            String method = (String) call.request().tag();
            // The body is read off the UI thread; string() consumes and closes it.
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

    /**
     * Sets the host window's alpha to bgcolor, from 0 (transparent) to 1 (opaque), and turns on
     * dimming behind it; for example, 0.5f half-fades the window. The Float is unboxed, so null
     * throws, and the fragment must be attached so getActivity() is not null.
     */
    public void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Point-record rows have no click action.
     */
    @Override
    public void onItemClick(int position) {

    }
}
