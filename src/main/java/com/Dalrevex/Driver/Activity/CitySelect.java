/*
 * Lets the user pick a district of a city and returns it to the caller with result code 18472.
 * onCreate takes the city and district names from the starting intent, shows the district and
 * requests the district list for the city. The OkHttp reply is passed through MyHandler to the
 * main thread, where a successful list fills a three-column grid. Tapping a grid cell returns that
 * entry, while tapping the location row returns the first entry relabelled with the intent's
 * district.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.SelectCityAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DistrictListBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CitySelect extends BaseActivity {
    private SelectCityAdapter adapter;
    private RecyclerView minputlist;
    private LinearLayout emptyview;
    private DriverAPP APP;
    /**
     * Built while the activity is created on the main thread, so its messages are handled there
     * and may update the grid.
     */
    private CitySelect.MyHandler handler = new CitySelect.MyHandler();
    private Gson gson = new Gson();
    /**
     * Null until the list loads; both the grid taps and the location row read their entries from
     * it.
     */
    private DistrictListBean districtBean;
    private TextView cityname;
    private String CityName;
    private String District;

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/getdistrictlist".equals(method)) {
                    districtBean = gson.fromJson(content, DistrictListBean.class);
                    // On a false result nothing is shown and the grid keeps no adapter.
                    if (districtBean.result) {
                        SelectCityAdapter.OnItemClickListener listener = new SelectCityAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent();
                                // districtBean is read at tap time, so position indexes the same
                                // list that is handed to the adapter below.
                                intent.putExtra("info", districtBean.data.get(position));
                                setResult(18472, intent);
                                finish();
                            }
                        };
                        adapter = new SelectCityAdapter(CitySelect.this, districtBean.data, listener);
                        minputlist.setLayoutManager(new GridLayoutManager(CitySelect.this, 3));
                        minputlist.setAdapter(adapter);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);
        fullScreen(this);
        minputlist = (RecyclerView) findViewById(R.id.inputlist);
        emptyview = (LinearLayout) findViewById(R.id.emptyview);
        APP = DriverAPP.getInstance();
        cityname = findViewById(R.id.cityname);
        // cityname picks which list is fetched; district is only displayed and later written into
        // the location result.
        CityName = getIntent().getStringExtra("cityname");
        District = getIntent().getStringExtra("district");
        cityname.setText(District);
        LinearLayout locationcity = findViewById(R.id.locationcity);
        locationcity.setOnClickListener(this);

        HttpFactory.GetDistrictList(CityName, this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as a double click do nothing.
        if (!ClickUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.locationcity:
                    // the district list has not been loaded yet
                    if (districtBean == null || districtBean.data == null || districtBean.data.isEmpty()) {
                        break;
                    }
                    Intent intent = new Intent();
                    // The first list entry is reused as the carrier and changed in place: deep
                    // becomes 3 and district becomes the name from the intent, so the caller gets
                    // that district with the first entry's other fields.
                    DistrictListBean.District e = districtBean.data.get(0);
                    e.deep = 3;
                    e.district = District;
                    intent.putExtra("info", e);
                    setResult(18472, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Successful replies become message 200 with the tag and body text, others 400 with the
        // tag only; the handler has no 400 branch, so a failed load leaves an empty grid.
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // The unread body is closed before the failure message is built.
            response.close();
            Message msg = new Message();
            msg.what = 400;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        Message msg = new Message();
        msg.what = 400;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
