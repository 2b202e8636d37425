/*
 * Shows a driver's billing records for one calendar month and one record type, fetching further
 * pages as the user scrolls to the bottom. onCreate works out the current month's bounds as epoch
 * milliseconds at UTC+8 and requests the first page through HttpFactory, with this activity as the
 * callback. onResponse and onFailure run on the network thread and pass either the body or a
 * failure code to MyHandler, which parses and shows the results on the main thread. Picking a new
 * type in the bottom sheet or a new month in the picker resets LoadCount and PayListResult, so the
 * next response starts a new list instead of appending to the old one.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.PayListAdapter;
import com.Dalrevex.Driver.Adapter.PayTypeAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.PayListResultBean;
import com.Dalrevex.Driver.Bean.PayTypeBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.DatePicker.MonthPicker;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

public class PayList extends BaseActivity implements PayListAdapter.OnItemClickListener
{
    DriverAPP APP;
    PayListResultBean PayListResult;
    DriverStateBean StateBean;
    MyHandler handler = new MyHandler();
    PayListAdapter payListAdapter;
    RecyclerView pay_list;
    SmartRefreshLayout refreshLayout;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper; the network
     * callbacks use it to move parsing and view updates off the OkHttp thread.
     */
    public class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Code 0 covers both a transport error and a non-2xx response; finishLoadMore(false)
            // marks the load as failed, so the footer can be pulled again to retry.
            if (msg.what == 0)
            {
                hideLoading();
                refreshLayout.finishLoadMore(false);
                ShowToast("网络连接失败！");
            }
            else if (msg.what == 200)
            {
                hideLoading();
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // The request tag names the endpoint, and only pay-list responses are handled
                // here; any other tag is ignored once the loading indicator is hidden.
                if ("d/getpaylist".equals(method))
                {
                    PayListResultBean result = OrderActivity.gson.fromJson(content, PayListResultBean.class);
                    // A null PayListResult means this is the first page since the last reset, so
                    // the adapter is rebuilt over result.data and later pages are appended to that
                    // same list. Example: a first page of 20 items sets LoadCount to 20, the next
                    // request asks from offset 20, and a second page of 15 brings it to 35.
                    if (PayListResult == null)
                    {
                        LoadCount = LoadCount + result.data.size();
                        PayListResult = result;
                        payListAdapter = new PayListAdapter(PayList.this, result.data, PayList.this);
                        pay_list.setAdapter(payListAdapter);
                    }
                    else
                    {
                        LoadCount = LoadCount + result.data.size();
                        PayListResult.data.addAll(result.data);
                        payListAdapter.notifyDataSetChanged();
                    }
                    // Clears any no-more-data state left by an earlier filter before hasnext
                    // decides whether the footer may load again.
                    refreshLayout.resetNoMoreData();
                    if (result.hasnext)
                    {
                        refreshLayout.finishLoadMore();
                    }
                    else
                    {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
    }

    LinearLayout PayList_Type_LL;
    TextView PayList_Type;
    LinearLayout PayList_Date_LL;
    TextView PayList_Date;
    public BottomSheetDialog dialog;
    /**
     * Must match one of the Value strings offered in the type sheet; it starts as "all".
     */
    String SearchType = "all";
    /**
     * Month bounds in epoch milliseconds: StartDate is midnight on the first of the month and
     * EndDate is midnight on the first of the next month, both at UTC+8.
     */
    long StartDate = 0;
    long EndDate = 0;
    /**
     * Count of items received so far under the current filters, sent as the offset of the next
     * page request.
     */
    int LoadCount = 0;
    /**
     * Pads the month to two digits, for example 3 becomes "03", because the "MM" pattern in the
     * parse step needs exactly two digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");
    PayTypeAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylist);
        fullScreen(this);

        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();

        PayList_Date = findViewById(R.id.PayList_Date);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so loading more at the bottom is the only gesture that
        // requests data.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                // Fetches the next page from offset LoadCount under the current month and type.
                HttpFactory.GetPayList(StartDate,EndDate,SearchType,LoadCount,PayList.this);
            }
        });
        pay_list = findViewById(R.id.pay_list);
        pay_list.setLayoutManager(new LinearLayoutManager(this));

        PayList_Type_LL = findViewById(R.id.PayList_Type_LL);
        // Both filter rows are handled by this activity's onClick.
        PayList_Type_LL.setOnClickListener(this);
        PayList_Type = findViewById(R.id.PayList_Type);

        PayList_Date_LL = findViewById(R.id.PayList_Date_LL);
        PayList_Date_LL.setOnClickListener(this);

        // Name is what the grid and the filter label show; Value is what is sent as SearchType.
        // The order matters because the click position indexes this list.
        List<PayTypeBean> PayTypeList = new ArrayList<>();
        PayTypeBean All = new PayTypeBean();
        All.Name = "全部";
        All.Value = "all";
        PayTypeList.add(All);
        PayTypeBean Charge = new PayTypeBean();
        Charge.Name = "充值";
        Charge.Value = "charge";
        PayTypeList.add(Charge);
        PayTypeBean Gift = new PayTypeBean();
        Gift.Name = "赠费";
        Gift.Value = "gift";
        PayTypeList.add(Gift);
        PayTypeBean PerOrder = new PayTypeBean();
        PerOrder.Name = "按单计费";
        PerOrder.Value = "order";
        PayTypeList.add(PerOrder);
        PayTypeBean PerMonth = new PayTypeBean();
        PerMonth.Name = "按月计费";
        PerMonth.Value = "month";
        PayTypeList.add(PerMonth);
        PayTypeBean Phone = new PayTypeBean();
        Phone.Name = "通话";
        Phone.Value = "phone";
        PayTypeList.add(Phone);
        PayTypeBean Service = new PayTypeBean();
        Service.Name = "服务费";
        Service.Value = "service";
        PayTypeList.add(Service);
        PayTypeBean FaceCompare = new PayTypeBean();
        FaceCompare.Name = "人脸比对";
        FaceCompare.Value = "face";
        PayTypeList.add(FaceCompare);

        // Kept in a field so the same adapter, with its selected item, is reused each time onClick
        // builds a new bottom sheet.
        adapter = new PayTypeAdapter(this, PayTypeList, new PayTypeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                dialog.dismiss();
                PayTypeBean bean = PayTypeList.get(position);
                PayList_Type.setText(bean.Name);
                SearchType = bean.Value;

                adapter.SetSelect(position);

                // Resetting the offset and the cached result makes the handler treat the reply as
                // a first page and replace the adapter.
                LoadCount = 0;
                PayListResult = null;
                HttpFactory.GetPayList(StartDate,EndDate,SearchType,LoadCount,PayList.this);
            }
        });

        // 查询区间：本月一日零点至下月一日零点（东八区）
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. In December, CurMonth is 12, and adding
        // one month rolls the second calendar to January with the year one higher.
        int CurYear = calendar.get(Calendar.YEAR);
        int CurMonth = calendar.get(Calendar.MONTH)+1;
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime CurLocalDateTime = LocalDateTime.parse(CurYear + "-" + decimalFormat.format(CurMonth) + "-01 00:00:00", dateTimeFormatter);
        Calendar nextmonthcalendar = Calendar.getInstance();
        nextmonthcalendar.add(Calendar.MONTH, 1);
        int NextYear = nextmonthcalendar.get(Calendar.YEAR);
        int NextMonth = nextmonthcalendar.get(Calendar.MONTH)+1;
        LocalDateTime NextLocalDateTime = LocalDateTime.parse(NextYear + "-" + decimalFormat.format(NextMonth) + "-01 00:00:00", dateTimeFormatter);
        showLoading("正在读取账单");
        // Reading the parsed local times at +8 fixes the bounds to midnight in that zone, whatever
        // the device's time zone is.
        StartDate = CurLocalDateTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        EndDate = NextLocalDateTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINESE);
        // Formatting in GMT+8 makes the label show the same month the bounds were built from.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String Date_Format = simpleDateFormat.format(StartDate);
        PayList_Date.setText(Date_Format);
        // First page request, sent with LoadCount still at 0.
        HttpFactory.GetPayList(StartDate,EndDate,SearchType,LoadCount,PayList.this);
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        // Runs on the network thread, so it only posts code 0 for the handler to act on.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // The body is read here, off the main thread, and passed as a string in the Bundle. An
        // unsuccessful response is closed without its body being read, and reported as code 0.
        if (response.isSuccessful())
        {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            String method = (String) call.request().tag();
            bundle.putString("method", method);
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }
        else
        {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v)
    {
        // ClickUtils filters out rapid repeat taps, so only one sheet or picker opens per tap
        // burst.
        if (!ClickUtils.isDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.PayList_Type_LL:
                    // A new sheet view is inflated each time it opens but shares the stored
                    // adapter, laid out as a three-column grid.
                    View sheetView = View.inflate(this, R.layout.bottomsheet_pay, null);
                    RecyclerView list = sheetView.findViewById(R.id.list);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(new GridLayoutManager(this, 3));
                    list.setAdapter(adapter);
                    TextView cancel = sheetView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    // dialog is stored in a field before it is shown, because both the cancel
                    // button and the type-item callback dismiss it through that field.
                    dialog = new BottomSheetDialog(this);
                    dialog.setContentView(sheetView);
                    View parent = (View) sheetView.getParent();
                    // The sheet's container is made transparent so that only the inflated layout's
                    // own background shows.
                    parent.setBackgroundColor(Color.TRANSPARENT);
                    dialog.show();
                    break;
                case R.id.PayList_Date_LL:
                    // The picker opens with the current month selected.
                    Calendar calendar = Calendar.getInstance();
                    new MonthPicker.Builder(PayList.this, new MonthPicker.TimeSelectListener()
                    {
                        @Override
                        public void onSelect(Date date)
                        {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINESE);
                            String Date_Format = simpleDateFormat.format(date);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int CurYear = calendar.get(Calendar.YEAR);
                            int CurMonth = calendar.get(Calendar.MONTH) + 1;
                            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                            // Same bounds calculation as in onCreate, but based on the picked date
                            // instead of today.
                            LocalDateTime CurLocalDateTime = LocalDateTime.parse(CurYear + "-" + decimalFormat.format(CurMonth) + "-01 00:00:00", dateTimeFormatter);

                            Calendar nextmonthcalendar = Calendar.getInstance();
                            nextmonthcalendar.setTime(date);
                            nextmonthcalendar.add(Calendar.MONTH, 1);
                            int NextYear = nextmonthcalendar.get(Calendar.YEAR);
                            int NextMonth = nextmonthcalendar.get(Calendar.MONTH) + 1;
                            LocalDateTime NextLocalDateTime = LocalDateTime.parse(NextYear + "-" + decimalFormat.format(NextMonth) + "-01 00:00:00", dateTimeFormatter);

                            StartDate = CurLocalDateTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();
                            EndDate = NextLocalDateTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();

                            // Same reset as after a type change: the reply rebuilds the list from
                            // scratch.
                            LoadCount = 0;
                            PayListResult = null;
                            HttpFactory.GetPayList(StartDate, EndDate, SearchType, LoadCount, PayList.this);
                            PayList_Date.setText(Date_Format);
                        }
                    })
                            .setTitleText("选择日期") // 设置标题
                            .setColumn(2) // 设置列数
                            .setSelect(calendar)// 设置选中时间
                            .build().show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // position indexes PayListResult.data, the list the adapter is displaying; the chosen item
        // is sent to PayDetail as the "info" extra.
        PayListResultBean.PayListItem item = PayListResult.data.get(position);
        Intent intent = new Intent(this, PayDetail.class);
        intent.putExtra("info", item);
        startActivity(intent);
    }

    @Override
    public void Finish(View view)
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
