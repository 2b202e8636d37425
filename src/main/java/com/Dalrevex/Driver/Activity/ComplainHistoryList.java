/*
 * Shows a paged list of the driver's complaint records and lets the driver pay one that is still
 * open. onCreate asks for the first page at offset LoadCount. The OkHttp callbacks turn each reply
 * into a Message, and MyHandler reads it on the main thread. It parses the JSON, builds the
 * adapter for the first page and appends each later page, adding each page's size to LoadCount so
 * the next load-more asks for the following offset. Tapping an item in state 1 opens PayPunish for
 * a result. A result carrying Payed marks that item as state 2 and lowers the shared driver-state
 * punish count.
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

import com.Dalrevex.Driver.Adapter.ComplainHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.ComplainHistoryResultBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class ComplainHistoryList extends BaseActivity implements ComplainHistoryAdapter.OnItemClickListener {
    DriverAPP APP;
    DriverStateBean StateBean;
    /**
     * Created while the activity is built on the main thread, so its messages run on the UI
     * thread; this is what lets the network callbacks below reach views safely.
     */
    MyHandler handler = new MyHandler();

    SmartRefreshLayout refreshLayout;
    /**
     * Offset for the next request, equal to the number of items received so far; it starts at 0,
     * and after pages of 10 and 10 it is 20.
     */
    int LoadCount = 0;

    RecyclerView complain_list;
    RelativeLayout emptyview;

    ComplainHistoryAdapter complainListAdapter;
    ComplainHistoryResultBean ComplainHistoryResult;
    ComplainHistoryResultBean.ComplainHistoryItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_history_list);
        fullScreen(this);

        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off, so only load-more at the bottom sends requests, which is why
        // onRefresh is left empty.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page that starts right after everything already loaded.
                HttpFactory.GetComplainHistory(LoadCount, ComplainHistoryList.this);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });

        complain_list = findViewById(R.id.complain_list);
        complain_list.setLayoutManager(new LinearLayoutManager(this));

        // First page request; its reply comes back through onResponse and MyHandler like every
        // later page.
        HttpFactory.GetComplainHistory(LoadCount, this);

        emptyview = findViewById(R.id.emptyview);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Message 0 is the failure path: it ends the load-more spinner as failed and shows a
        // toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        //请求结果
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Kept in a field so onActivityResult can update this same object once payment comes back.
        item = ComplainHistoryResult.data.get(position);
        if(item.state==1) {
            Intent intent = new Intent(this, PayPunish.class);
            // Random request code in the range 10000 to 19999, also passed to PayPunish as the
            // "resultcode" extra.
            int ResultCode = getNum(10000, 20000);
            intent.putExtra("info", item);
            intent.putExtra("resultcode", ResultCode);
            startActivityForResult(intent, ResultCode);
        }else{
            ShowToast("此违规已处理！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent, for example after pressing back in PayPunish, changes nothing.
        if (data == null) return;
        if (data.getBooleanExtra("Payed", false)) {
            // The item belongs to the list the adapter was built on, so changing it in place and
            // then notifying redraws the row with its new state.
            item.state = 2;//已支付
            StateBean.punishcount--;//减少一个未受理投诉数量
            complainListAdapter.notifyDataSetChanged();
        }
    }

    //随机数
    public static int getNum(int start, int end) {
        if(end > start){
            Random tmp = new Random();
            return tmp.nextInt(end - start) + start;
        }
        return 0;
    }

    //-----------------------------------------------------------------------

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideLoading();
                refreshLayout.finishLoadMore(false);
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // Only replies tagged with the complaint-history endpoint are handled; other tags
                // are ignored.
                if ("d/getcomplainhistory".equals(method)) {
                    ComplainHistoryResultBean filelist = OrderActivity.gson.fromJson(content, ComplainHistoryResultBean.class);
                    if (filelist.result) {
                        // The first successful page becomes ComplainHistoryResult, and its list
                        // backs the new adapter. Later pages are appended to that same list, so a
                        // notify is enough to show them.
                        if (ComplainHistoryResult == null) {
                            LoadCount += filelist.data.size();
                            ComplainHistoryResult = filelist;
                            complainListAdapter = new ComplainHistoryAdapter(ComplainHistoryList.this, filelist.data, ComplainHistoryList.this);
                            complain_list.setAdapter(complainListAdapter);
                        } else {
                            LoadCount += filelist.data.size();
                            ComplainHistoryResult.data.addAll(filelist.data);
                            complainListAdapter.notifyDataSetChanged();
                        }
                        // Clears any earlier no-more-data state, then hasnext decides whether the
                        // footer still allows another load.
                        refreshLayout.resetNoMoreData();
                        if (filelist.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A failed result shows the empty view only when nothing has loaded yet;
                        // rows already loaded stay, and further loads are stopped.
                        if (ComplainHistoryResult == null || ComplainHistoryResult.data.size() == 0) {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }

    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
