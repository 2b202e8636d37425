/*
 * Lets the driver search points of interest through the AMap POI search, limited to the city shown
 * in the city label, and returns the chosen POI or sub-POI to the calling activity. Each text
 * change replaces any pending message 0 with a new one delayed by 300 ms, so a search runs only
 * once typing pauses. MyHandler builds and sends the query, and onPoiSearched fills the adapter
 * and switches between the result list and the empty view. While no district is known, message 1
 * polls the app's location every second and starts any waiting search once a district arrives.
 * Tapping the city label opens CitySelect, and the label text it sets becomes the city for later
 * queries.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.SearchLocationAdapterV2;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DistrictListBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchV2 extends BaseActivity implements TextWatcher, PoiSearch.OnPoiSearchListener {

    private RecyclerView minputlist;
    private LinearLayout emptyview;
    private AppCompatEditText mKeywordText;
    private SearchLocationAdapterV2 adapter;
    /**
     * Given to the adapter at construction; onPoiSearched replaces this reference with each
     * result, and the item click reads positions from it, so it must stay the list the adapter
     * shows.
     */
    List<PoiItem> poiList = new ArrayList<>();

    private TextView cityname;
    private DriverAPP APP;

    /**
     * District read from DriverAPP's location; null or empty means the location is not known yet.
     * A CitySelect pick changes only the label, not this field.
     */
    private String District;
    /**
     * Built while the activity is constructed, so it uses that thread's Looper and its messages
     * run on the UI thread.
     */
    private MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchloc_v2);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // Dark status bar icons are only set in day mode; setSystemUiVisibility replaces the whole
        // flag set, so the layout flags are passed again.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        minputlist = (RecyclerView) findViewById(R.id.inputlist);
        emptyview = (LinearLayout) findViewById(R.id.emptyview);
        mKeywordText = (AppCompatEditText) findViewById(R.id.input_edittext);
        mKeywordText.addTextChangedListener(this);
        mKeywordText.requestFocus();
        APP = DriverAPP.getInstance();
        cityname = (TextView) findViewById(R.id.cityname);
        // A null location is treated like an empty district, which starts the polling below.
        District = APP.GetLocation() == null ? "" : APP.GetLocation().getDistrict();
        cityname.setText(District);
        cityname.setOnClickListener(this);
        if (District == null || District.length() == 0) {
            handler.sendEmptyMessage(1);
        }
        // Both callbacks set result code 35188 and a "type" extra so the caller can tell them
        // apart: "Poi" puts the tapped POI in "info", while "SubPoi" puts the parent POI in "info"
        // and its sub-POI at the given index in "sub".
        adapter = new SearchLocationAdapterV2(this, poiList, new SearchLocationAdapterV2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("type", "Poi");
                intent.putExtra("info", poiList.get(position));
                setResult(35188, intent);
                finish();
            }

            @Override
            public void onSubItemClick(PoiItem pos, int position) {
                Intent intent = new Intent();
                intent.putExtra("type", "SubPoi");
                intent.putExtra("info", pos);
                intent.putExtra("sub", pos.getSubPois().get(position));
                setResult(35188, intent);
                finish();
            }
        });
        minputlist.setLayoutManager(new LinearLayoutManager(this));
        minputlist.setAdapter(adapter);
        // The listener is already attached, so setting the prefilled text queues a search; the
        // cursor goes to the end.
        String str = getIntent().getStringExtra("name");
        if (str.length() > 0) {
            mKeywordText.setText(str);
            mKeywordText.setSelection(str.length());
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Drops pending search and polling messages so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as double clicks are ignored.
        if (ClickUtils.isDoubleClick()) return;
        switch (view.getId()) {
            case R.id.cityname:
                // Reads the location again, and the city picker opens only once a district is
                // known.
                District = APP.GetLocation() == null ? "" : APP.GetLocation().getDistrict();
                if (District == null || District.length() == 0) {
                    ShowToast("正等待定位...");
                    return;
                }
                Intent LoadingNoticeManager = new Intent(this, CitySelect.class);
                LocationBean l = APP.GetLocation();
                // The city extra is the second space-separated token of getPcd(); for "A B C" it
                // is "B".
                LoadingNoticeManager.putExtra("cityname", l == null ? "" : l.getPcd().split(" ")[1]);
                LoadingNoticeManager.putExtra("district", l == null ? "" : l.getDistrict());
                startActivityForResult(LoadingNoticeManager, 18472);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18472:
                if (data != null) {
                    try {
                        // A wrong type or a missing extra throws inside the try and is only
                        // printed. A deep value of 2 shows the city, and any other value shows the
                        // district.
                        DistrictListBean.District text = (DistrictListBean.District) data.getSerializableExtra("info");
                        if(text.deep == 2){
                            cityname.setText(text.city);
                        }else{
                            cityname.setText(text.district);
                        }
                        // A non-empty keyword is searched again 300 ms later, now within the new
                        // label city.
                        if (mKeywordText.getText().toString().length() > 0) {
                            handler.sendEmptyMessageDelayed(0, 300);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Debounce: with three keystrokes 100 ms apart, each removes the pending message, so only
        // one search runs, 300 ms after the last.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // On success an empty result shows the empty view. On any error code the empty view is
        // shown, but the adapter keeps its previous data.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            poiList = poiResult.getPois();
            adapter.setDatas((ArrayList<PoiItem>) poiList);
            if (poiList.size() == 0){
                minputlist.setVisibility(View.GONE);
                emptyview.setVisibility(View.VISIBLE);
            }else{
                minputlist.setVisibility(View.VISIBLE);
                emptyview.setVisibility(View.GONE);
            }
        }else{
            minputlist.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Message 0 runs a search and message 1 polls for the location.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Searches are skipped until a district is known; polling message 1 runs them
                // later.
                if (District == null || District.length() == 0) {
                    return;
                }
                PoiSearch.Query query = new PoiSearch.Query(mKeywordText.getText().toString().replace("。", "").replace("\u84df", ""),
                        "", cityname.getText().toString());

                // Asks for the first page of 10 results with sub-POIs and full detail, and
                // setCityLimit keeps results inside that city.
                query.setPageSize(10);
                query.setPageNum(0);
                query.requireSubPois(true);
                query.setExtensions("all");
                query.setCityLimit(true);
                try {
                    PoiSearch poiSearch = new PoiSearch(LocationSearchV2.this, query);
                    poiSearch.setOnPoiSearchListener(LocationSearchV2.this);
                    // The search runs asynchronously and its result arrives in onPoiSearched.
                    poiSearch.searchPOIAsyn();
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }else if(msg.what == 1){
                // Each poll reads the app's location again.
                District = APP.GetLocation() == null ? "" : APP.GetLocation().getDistrict();
                if (District == null || District.length() == 0) {
                    cityname.setText("等待中");
                    mKeywordText.setHint("正在定位当前城市");
                    mKeywordText.setEnabled(false);
                    // Polls again in 1000 ms. The keyword field stays disabled until the district
                    // is known; a search requested meanwhile is skipped and run once it is known.
                    handler.sendEmptyMessageDelayed(1,1000);
                }else{
                    cityname.setText(District);
                    mKeywordText.setHint("请按乘客语音输入位置");
                    mKeywordText.setEnabled(true);
                    // Once the district is known, any typed keyword is searched at once, and a
                    // pending delayed search is removed first so it does not run twice.
                    if (mKeywordText.getText().toString().length() > 0) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }
}
