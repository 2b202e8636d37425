/*
 * Shows the installed version name, a paged list of past updates and a button that asks the server
 * for a newer build. Requests use this activity as their callback. onResponse packs the request
 * tag and the body into message 200, and MyHandler dispatches on that tag, so each tagged request
 * needs its own branch there. A newer version code starts DownloadManager with the URL that
 * matches the device's 32- or 64-bit libraries. Failures and non-2xx replies become message 500.
 */
package com.Dalrevex.Driver.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.UpdateHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.UpdateBean;
import com.Dalrevex.Driver.Bean.UpdateHistoryBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.APPUpdate.ApkUtil;
import com.Dalrevex.Driver.Utils.APPUpdate.DownloadManager;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Response;

public class Update extends BaseActivity implements View.OnClickListener {

    public Update.MyHandler handler = new Update.MyHandler();
    public DriverAPP app;
    private TextView Update_VersionCode, Update_State, Update_Check;
    /**
     * Holds the first history page; later pages are appended to its data list.
     */
    UpdateHistoryBean UpdateHistoryList;
    UpdateHistoryAdapter UpdateListAdapter;
    private RecyclerView Update_list;
    private SmartRefreshLayout refreshLayout;
    /**
     * Number of history entries received so far, sent as the offset of the next page request; for
     * example, after two pages of 10 it is 20.
     */
    int LoadCount = 0;
    public Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater);
        app = DriverAPP.getInstance();
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Update_VersionCode = (TextView) findViewById(R.id.Update_VersionCode);
        Update_State = (TextView) findViewById(R.id.Update_State);
        Update_Check = (TextView) findViewById(R.id.Update_Check);
        Update_Check.setOnClickListener(this);
        Update_VersionCode.setText("V" + pi.versionName);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off; only loading more at the bottom fetches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                HttpFactory.GetUpdateHistory(LoadCount, app.getPackageName(), Update.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }
        });
        // 获取RecyclerView
        Update_list = findViewById(R.id.Update_list);
        // 创建布局管理
        // 使用 RecyclerView
        Update_list.setLayoutManager(new LinearLayoutManager(this));
        // Loads the first page at offset 0 when the screen opens.
        HttpFactory.GetUpdateHistory(LoadCount, app.getPackageName(), this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        super.onFailure(call, e);
        hideLoading();
        handler.sendEmptyMessage(500);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        super.onResponse(call, response);
        hideLoading();
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle b = new Bundle();
            // The request tag names the endpoint. The body is read here on the callback thread,
            // since an OkHttp body can be consumed only once, and the handler decides how to parse
            // it.
            b.putString("method", (String) call.request().tag());
            b.putString("content", response.body().string());
            msg.setData(b);
            handler.sendMessage(msg);
        } else {
            response.close();
            handler.sendEmptyMessage(500);
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle b = msg.getData();
                String method = b.getString("method");
                String content = b.getString("content");
                // An update is offered only when the server's version code is higher than the
                // installed one; an equal or lower code shows the up-to-date text.
                if ("driver/CheckAPPUpdate".equals(method)) {
                    UpdateBean bean = gson.fromJson(content, UpdateBean.class);
                    if (bean.versionCode > ApkUtil.Companion.getVersionCode(Update.this)) {
                        Update_State.setText("发现新版本。");
                        StringBuilder StringBuilder;
                        String DownUrl = bean.downloadUrl;
                        // When is64Bit is false, the 32-bit URL is used if the server sent one;
                        // otherwise the default URL stays.
                        if (!is64Bit()) {
                            if (bean.downloadUrl32 != null) {
                                DownUrl = bean.downloadUrl32;
                            }
                        }
                        StringBuilder = new StringBuilder();
                        // Joins the trimmed log lines with newlines and adds no trailing newline,
                        // so ["fix a ", " add b"] becomes the two lines "fix a" and "add b"; a
                        // null array gives an empty description.
                        for (int i = 0; bean.logs != null && i < bean.logs.length; i++) {
                            StringBuilder.append(bean.logs[i].trim());
                            if (i != bean.logs.length - 1) {
                                StringBuilder.append("\n");
                            }
                        }
                        // The APK file is named after the new version name followed by
                        // -update.apk.
                        DownloadManager manager = new DownloadManager.Builder(Update.this).
                                apkUrl(DownUrl)
                                .apkName(bean.versionName + "-update.apk")
                                .smallIcon(R.mipmap.ic_launcher)
                                .apkVersionCode(bean.versionCode)
                                .apkVersionName(bean.versionName)
                                .apkDescription(StringBuilder.toString())
                                .jumpInstallPage(true)
                                .dialogButtonTextColor(Color.WHITE)
                                .showNotification(true)
                                .build();
                        manager.download();
                    } else {
                        Update_State.setText("当前已是最新版本。");
                    }
                } else if ("d/getupdatehistory".equals(method)) {
                    UpdateHistoryBean LoadBean = gson.fromJson(content, UpdateHistoryBean.class);
                    if (LoadBean.result) {
                        // The first successful page creates the adapter; later pages are added to
                        // the list first handed to it, and then the whole list is refreshed.
                        if (UpdateHistoryList == null) {
                            LoadCount += LoadBean.data.size();
                            UpdateHistoryList = LoadBean;
                            UpdateListAdapter = new UpdateHistoryAdapter(Update.this, LoadBean.data);
                            Update_list.setAdapter(UpdateListAdapter);
                        } else {
                            LoadCount += LoadBean.data.size();
                            UpdateHistoryList.data.addAll(LoadBean.data);
                            UpdateListAdapter.notifyDataSetChanged();
                        }
                        // The no-more-data state is cleared first and set again only when hasnext
                        // is false, so a page that has more re-enables loading.
                        refreshLayout.resetNoMoreData();
                        if (LoadBean.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A false result is treated as the end of the list.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else if (msg.what == 500) {
                hideLoading();
                // Stops the load-more indicator so the user can pull again after a failure.
                refreshLayout.finishLoadMore();
                ShowToast("网络连接失败！");
            }
        }

    }

    /**
     * Needs the driver state cached in the app for the phone number and org id; without it no
     * request is sent.
     */
    public void CheckAPPUpdate() {
        DriverStateBean bean = app.GetDriverState();
        if (bean != null) {
            HttpFactory.CheckAPPUpdate(this, bean.phone, bean.orgid, app.getPackageName(), 1, this);
        } else {
            ShowToast("网络连接失败！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        finish();//返回
    }

    @Override
    public void onClick(View view) {
        // Ignores the tap when ClickUtils.isDoubleClick returns true.
        if (!ClickUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == R.id.Update_Check) {
                CheckAPPUpdate();
            }
        }
    }

    /**
     * Treats the device as 64-bit when listing /system/lib64 prints anything on standard output.
     * An empty listing, a missing directory (whose error goes to standard error) or an IOException
     * gives false.
     */
    public boolean is64Bit() {
        String result = "";
        boolean is64bit = false;
        try {
            Process p = Runtime.getRuntime().exec("ls /system/lib64");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuffer sb = new StringBuffer();
            char[] temp = new char[4096];
            int size = 0;
            // Reads in 4096-char chunks until the end of the stream, so a listing of any length is
            // collected.
            while ((size = br.read(temp)) > 0) {
                sb.append(temp, 0, size);
            }
            br.close();
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }
        if (result.length() > 0) {
            is64bit = true;
        }
        return is64bit;
    }
}
