/*
 * Shows the driver's return queue for the current location and lets the driver leave it. The list
 * is requested through HttpFactory with this activity as the callback. onFailure and onResponse
 * pack each outcome into a Message for handler, which parses it and updates the UI, telling
 * replies apart by the request tag. Tapping the driver's own row can send a quit request after
 * several checks. A successful quit clears the stored region state, sends a broadcast and closes
 * the screen.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.DriverReturnAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverReturnListBean;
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

public class DriverReturn  extends OrderActivity implements View.OnClickListener {

    RecyclerView return_list;

    DriverReturnAdapter adapter;

    public SmartRefreshLayout refreshLayout;
    public SystemConfigBean Config;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_list);
        //加常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // APP is assigned here and not declared in this class. Config is read once, so later
        // config changes are not seen until the activity is recreated.
        APP = DriverAPP.getInstance();
        Config=APP.GetSystemConfig();
        return_list=findViewById(R.id.return_list);
        return_list.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout=  findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is enabled. Load-more is off, which is why onLoadMore is empty.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Re-requests the list for the current location. The handler ends the refresh
                // animation for both success and failure.
                HttpFactory.GetReturnList(APP.getNowLocation(),DriverReturn.this);
            }
        });
        // Initial load when the screen opens, using the same path as a manual refresh.
        HttpFactory.GetReturnList(APP.getNowLocation(),DriverReturn.this);
    }
    /**
     * A Handler built with the no-arg constructor binds to the looper of the thread that creates
     * the activity. Messages posted from the network callbacks are therefore processed on that
     * thread.
     */
    public DriverReturn.MyHandler handler = new DriverReturn.MyHandler();

    public   class   MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 covers both an IOException and a non-2xx HTTP status, so the driver sees the
            // same toast for either.
            if (msg.what==0){
                hideLoading();
                refreshLayout.finishRefresh(false);
                ShowToast("网络连接失败！");
            }else  if (msg.what==200){
                hideLoading();
                Bundle b = msg.getData();
                String method=b.getString("method");
                String body=b.getString("content");
                // The method string is the request tag copied in onResponse, so each endpoint's
                // reply is routed by it.
                if ("d/getreturnlist".equals(method)){
                    DriverReturnListBean DriverReturnBean=gson.fromJson(body,DriverReturnListBean.class);
                    // When result is false the old adapter stays in place, yet the refresh below
                    // still finishes as successful.
                    if (DriverReturnBean.result){
                        // A new adapter is built on every successful refresh instead of updating
                        // the existing one.
                        adapter=new DriverReturnAdapter(DriverReturn.this,DriverReturnBean.list,Config,new DriverReturnAdapter.OnItemClickListener(){
                            @Override
                            public void onItemClick(int position) {
                                // Only the row whose id equals the driver's licenseid reacts, so
                                // taps on other drivers' rows do nothing.
                                if (DriverReturnBean.list.get(position).id.equals( APP.GetDriverState().licenseid)){
                                    // Checks run in order: return type 2, then location in
                                    // Config.arealist, then no pending return orders. Each failed
                                    // check shows its own toast.
                                    if (APP.getReturntype()==2L) {
                                        if (Config.arealist.contains(APP.getNowLocation())) {
                                            if (APP.GetReturnOrderList().isEmpty()) {
                                                Show2BtnDialog("是否进行退出排队操作？", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                                                    @Override
                                                    public void onOKClick() {
                                                        HttpFactory.QuitReturn(APP.getNowLocation(),DriverReturn.this);
                                                    }
                                                    @Override
                                                    public void onCancelClick() {

                                                    }
                                                });
                                            } else {
                                                ShowToast("当前还有未提交的订单，无法退出排队！");
                                            }
                                        } else {
                                            ShowToast("当前区域不支持退出排队！");
                                        }
                                    }else {
                                        ShowToast("当前区域模式不支持退出！");
                                    }
                                }
                            }
                        });
                        return_list.setAdapter(adapter);
                    }
                    refreshLayout.finishRefresh(true);
                }else  if ("d/quitreturn".equals(method)){
                    // The quit reply is parsed with fastjson as a generic object, while the list
                    // reply uses gson and a bean.
                    JSONObject result = JSONObject.parseObject(body);
                    if (result.getBooleanValue("result")) {
                        // Region state and return type are reset before the broadcast, so
                        // receivers observe the cleared values.
                        APP.setDriverRegion(false);
                        APP.setReturntype(0L);
                        Intent intent = new Intent();
                        intent.setAction("com.union.DriverbackRegion");
                        sendBroadcast(intent);
                        finish();
                    }else {
                        ShowToast(result.getString("msg"));
                    }
                }
            }
        }
    }

    //联网失败返回
    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }
    //联网成功返回
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // body().string() reads the whole body here, before handing off to the handler.
        // Non-successful responses are closed explicitly instead.
        if (response.isSuccessful()){
            Message msg = new Message();
            msg.what = 200;//成功
            Bundle b = new Bundle();
            // The request tag is cast to String, so every request routed here must carry a String
            // tag.
            b.putString("method", (String) call.request().tag());
            b.putString("content", response.body().string());
            msg.setData(b);
            handler.sendMessage(msg);
        }else {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        // Closes the activity. The view argument is unused.
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps. The switch has no cases, so no view is handled yet.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {

        }
    }

}
