/*
 * Shows a paged list of resource packages and lets the user exchange eligible items. Requests go
 * out through HttpFactory with this activity as the OkHttp callback. onFailure and onResponse run
 * off the main thread and pass results to MyHandler as messages: what 0 for failure, what 200 with
 * the request tag and body. The handler tells list responses from exchange responses by that tag.
 * A list response fills or extends ResList and the adapter. A successful exchange clears the list
 * state and reloads it from offset 0.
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

import com.Dalrevex.Driver.Adapter.ResPackageListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.alibaba.fastjson2.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class ResPackageList extends BaseActivity implements ResPackageListAdapter.OnItemClickListener {

    DriverAPP APP;

    DriverStateBean StateBean;

    RecyclerView res_list;

    RelativeLayout emptyview;

    ResPackageListAdapter adapter;

    /**
     * Null until the first successful list response arrives; onItemClick reads clicked items by
     * position from its data array.
     */
    JSONObject ResList;

    SmartRefreshLayout refreshLayout;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity, the main
     * thread, so handleMessage can touch views.
     */
    MyHandler handler = new MyHandler();

    /**
     * Offset sent with each list request; set back to 0 before the reload that follows a
     * successful exchange.
     */
    int LoadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_package_list);
        fullScreen(ResPackageList.this);
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off, so only the load-more footer is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });

        res_list = findViewById(R.id.res_list);
        res_list.setLayoutManager(new LinearLayoutManager(this));

        // emptyview is looked up after the request, but that is enough: the response reaches
        // handleMessage on the main thread only after onCreate has returned.
        HttpFactory.GetResPackageList(LoadCount, ResPackageList.this);

        emptyview = findViewById(R.id.emptyview);

    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // what 0 comes from onFailure or from a non-2xx response.
            if (msg.what == 0) {
                hideLoading();
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String reqhead = bundle.getString("method");
                String LoadString = bundle.getString("content");
                // The request tag, carried as "method", says which request this body answers.
                if ("d/getrespackagelist".equals(reqhead)) {
                    JSONObject json = JSONObject.parseObject(LoadString);
                    if (json.getBooleanValue("result")) {
                        // First page: keep the whole response and build the adapter on its data
                        // array; later pages append to that same array.
                        if (ResList == null) {
                            LoadCount += json.getJSONArray("data").size();
                            ResList = json;
                            adapter = new ResPackageListAdapter(ResPackageList.this, json.getJSONArray("data"), ResPackageList.this);
                            res_list.setAdapter(adapter);
                        } else {
                            ResList.getJSONArray("data").addAll(json.getJSONArray("data"));
                        }
                        // The no-more-data state is cleared first, then set again only when
                        // "hasnext" is false.
                        refreshLayout.resetNoMoreData();
                        if (json.getBooleanValue("hasnext")) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // On a false result, the empty view appears only if nothing has been
                        // loaded yet.
                        if (ResList == null || ResList.getJSONArray("data").size() == 0)
                            emptyview.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else if ("d/exchangeintegral".equals(reqhead)) {
                    JSONObject json = JSONObject.parseObject(LoadString);
                    if (json.getBooleanValue("result")) {
                        // 兑换成功后从头重新加载列表
                        ResList = null;
                        LoadCount = 0;
                        HttpFactory.GetResPackageList(LoadCount, ResPackageList.this);
                    } else {
                        ShowToast(json.getString("msg"));
                    }
                }
            }
        }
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
            Bundle b = new Bundle();
            // The request tag is cast to String and passed on, so handleMessage can route the
            // body.
            b.putString("method", (String) call.request().tag());
            // string() reads the whole body here on the OkHttp thread, so only a String crosses to
            // the main thread.
            b.putString("content", response.body().string());
            message.setData(b);
            handler.sendMessage(message);
        } else {
            // A failed response is closed to release its connection before the failure message is
            // sent.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        final JSONObject ClickItem = ResList.getJSONArray("data").getJSONObject(position);
        // Only items with ResType 2 and a positive ResCount open the confirm dialog; clicks on
        // other items do nothing.
        if (ClickItem.getIntValue("ResType") == 2 && ClickItem.getLongValue("ResCount") > 0) {
            Show2BtnDialog("是否进行积分兑换？", "取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    // The exchange response comes back through onResponse and is routed to the
                    // "d/exchangeintegral" branch.
                    HttpFactory.ExchangeIntegral(ClickItem.getString("UUID"), ResPackageList.this);
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
