/*
 * Shows the driver's order statistics for one year as a list. onCreate labels the header with the
 * current year and requests that year's figures. Tapping the date row opens a MonthPicker, whose
 * selection relabels the header and requests the picked year. OkHttp callbacks forward results to
 * MyHandler as messages: what 200 carries the endpoint tag and body and fills the list, and what 0
 * marks a failed request.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrderCensusAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.DatePicker.MonthPicker;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class OrderCensus extends OrderActivity implements View.OnClickListener {
    public MyHandler handler = new MyHandler();
    public DriverAPP app;
    private TextView OrderSensus_Date;
    private LinearLayout OrderSensus_Date_LL;
    private RecyclerView OrderSensus_List;
    DecimalFormat decimalFormat = new DecimalFormat("00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercensus);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        OrderSensus_Date = (TextView) findViewById(R.id.OrderSensus_Date);
        OrderSensus_Date_LL = (LinearLayout) findViewById(R.id.OrderSensus_Date_LL);
        OrderSensus_Date_LL.setOnClickListener(this);
        app = DriverAPP.getInstance();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Shows the year followed by 年, the same form the picker's yyyy年 format produces, so both
        // paths give the same label.
        OrderSensus_Date.setText(year + "年");
        OrderSensus_List = (RecyclerView) findViewById(R.id.OrderSensus_List);
        OrderSensus_List.setLayoutManager(new LinearLayoutManager(this));
        // The first request goes out before any tap, so the list fills when the screen opens.
        HttpFactory.GetOrderCensus(year, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // what 0 tells the user the request failed.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read on the callback thread, and the tag and text go to the handler in a
        // what=200 message. A non-successful HTTP status is only closed and posts nothing, so
        // neither the list nor the toast changes.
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == R.id.OrderSensus_Date_LL) {
                // A fresh Calendar is built on each tap, so the picker always opens on the current
                // date rather than on the last picked year.
                Calendar calendar = Calendar.getInstance();
                MonthPicker picker = new MonthPicker.Builder(this,
                        new MonthPicker.TimeSelectListener() {
                            @Override
                            public void onSelect(Date date) {
                                // Only the year is kept. The label uses yyyy年 with a Chinese
                                // locale, and the request takes Calendar.YEAR from the picked
                                // date, so any month or day in it is ignored.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年", Locale.CHINESE);
                                String d = format.format(date);
                                OrderSensus_Date.setText(d);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                HttpFactory.GetOrderCensus(calendar.get(Calendar.YEAR), OrderCensus.this);
                            }
                        }).setTitleText("选择日期")
                        .setColumn(1)
                        .setSelect(calendar)
                        .build();
                picker.show();
            }
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                // Called for every successful reply, before the tag is checked.
                hideLoading();
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("order/getordercensus".equals(method)) {
                    JSONObject json = JSONObject.parseObject(content);
                    // Each reply builds a new adapter over the data array, replacing the previous
                    // rows. If the JSON has no data key, the adapter receives null.
                    OrderSensus_List.setAdapter(new OrderCensusAdapter(OrderCensus.this, json.getJSONArray("data")));
                }
            } else if (msg.what == 0) {
                // Shows "Network connection failed!".
                ShowToast("网络连接失败！");
            }
        }
    }
}
