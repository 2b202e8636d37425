/*
 * Runs a location search screen where the driver finds a place by typed keyword or, when the
 * system config enables it, by a held-down voice recording, and returns the chosen place to the
 * caller through setResult before finishing. Text edits schedule message 0 on MyHandler after 300
 * ms. That message searches either through HttpFactory.POISearch, when ADCode equals CityName and
 * maptype is 1, or through an asynchronous AMap PoiSearch otherwise. HTTP replies are repacked as
 * message 200 and handled on the handler's looper, while AMap results arrive in onPoiSearched.
 * Message 1 polls the app location every second until a district is known. Picking a city in
 * CitySelect replaces ADCode and rebuilds the list adapter.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.SearchLocationAdapter;
import com.Dalrevex.Driver.Adapter.SearchLocationAdapterV2;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DistrictListBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.POISearchBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Audio.AudioRecorderMemory;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.SubPoiItem;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements TextWatcher to debounce searches, the OkHttp Callback for HttpFactory requests, and
 * the AMap listener for keyword results.
 */
public class LocationSearch extends BaseActivity implements TextWatcher, Callback, PoiSearch.OnPoiSearchListener {


    private RelativeLayout rl_record;
    private Button btnRecord;
    private DriverAPP APP;
    private SystemConfigBean SystemConfig;
    private RecyclerView minputlist;
    private LinearLayout emptyview;
    private AppCompatEditText mKeywordText;
    private TextView cityname;
    private LocationBean Location;
    /**
     * Area code of the current search; starts as the located adcode, is replaced by the code
     * chosen in CitySelect, and decides between the backend and AMap search paths.
     */
    private String ADCode;
    private String District;
    /**
     * Built by string concatenation, so it is a String whatever type region has; compared against
     * ADCode to pick the search path.
     */
    private String CityName;
    /**
     * Backend-result adapter, created on every SetAdapter call and also used for voice recognition
     * results.
     */
    private SearchLocationAdapter adapter;
    private SearchLocationAdapterV2 amapadapter;
    /**
     * Replaced wholesale by each successful AMap search; the item click listeners read this field
     * at click time.
     */
    List<PoiItem> amapPoiList = new ArrayList<>();

    /**
     * Replaced by each successful backend or recognition reply; the click listener in SetAdapter
     * indexes whatever list is current.
     */
    List<POISearchBean.PoiItem> poiList = new ArrayList<>();
    /**
     * Message codes: 0 runs a keyword search, 1 polls for a located district, 200 carries an HTTP
     * reply as method tag plus body text. Created with the activity, so it is bound to the looper
     * of the thread that constructs it.
     */
    private MyHandler handler = new MyHandler();

    private AudioTrack audioTrack;
    private AudioRecorderMemory audioRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchloc_v2);
        Window window = this.getWindow();
        //设置常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lays content out edge to edge behind a transparent status bar while the navigation bar
        // is painted black.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(this.getColor(R.color.black));
        // In day mode the status bar icons are switched to dark so they stay visible on the
        // transparent bar; night mode keeps the flags set above.
        int ui = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (ui) {
            case Configuration.UI_MODE_NIGHT_NO:
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                break;
        }

        minputlist = findViewById(R.id.inputlist);
        emptyview = findViewById(R.id.emptyview);
        mKeywordText = findViewById(R.id.input_edittext);
        mKeywordText.addTextChangedListener(this);
        APP = DriverAPP.getInstance();
        cityname = findViewById(R.id.cityname);

        CityName = APP.GetDriverState().region + "";

        Location = APP.GetLocation();
        // Both fall back to empty strings when there is no location yet, and an empty district is
        // what triggers the polling below.
        District = Location == null ? "" : Location.getDistrict();
        ADCode = Location != null ? Location.getAdcode() : "";
        cityname.setText(District);
        cityname.setOnClickListener(this);
        SystemConfig = APP.GetSystemConfig();
        if (District == null || District.length() == 0) {

            // Starts the once-a-second location poll that keeps the keyword box disabled until a
            // district arrives.
            handler.sendEmptyMessage(1);
        }
        // Chosen before any search runs, so the first search already finds the matching adapter
        // attached.
        SetAdapter(ADCode);

        String name = getIntent().getStringExtra("name");
        // Setting the text fires afterTextChanged, so a prefilled name schedules a search 300 ms
        // later, and the cursor is placed at the end.
        if (name.length() > 0) {
            mKeywordText.setText(name);
            mKeywordText.setSelection(name.length());
        }
        // With EnableAI at 0 only the keyboard is used; any other value shows the hold-to-record
        // panel instead of forcing the keyboard open.
        if (SystemConfig.EnableAI == 0) {
            mKeywordText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            rl_record = findViewById(R.id.rl_record);
            rl_record.setVisibility(View.VISIBLE);
            btnRecord = findViewById(R.id.btn_record);
            audioRecorder = new AudioRecorderMemory();
            audioRecorder.setOnRecordListener(new AudioRecorderMemory.OnRecordListener() {
                @Override
                public void onRecordSuccess(byte[] audioData) {
                    uploadAudio(audioData);
                    btnRecord.setText("识别中...");
                    btnRecord.setEnabled(false);
                }

                @Override
                public void onRecordFailed(String error) {
                    ShowToast("录音失败: " + error);
                    btnRecord.setText("按住录音");
                    btnRecord.setEnabled(true);
                }

                @Override
                public void onRecording(long seconds) {
                }

                @Override
                public void onRecordCancel() {
                    ShowToast("已取消录音");
                    btnRecord.setText("按住录音");
                    btnRecord.setEnabled(true);
                }

                @Override
                public void onTimeReached() {
                    ShowToast("已达到10秒上限");
                }
            });

            // Returning true on ACTION_DOWN keeps the gesture with this listener, so the matching
            // ACTION_UP or ACTION_CANCEL arrives to stop or cancel the recording. Without the
            // permission, the press only opens the permission dialog.
            btnRecord.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
                            checkPermission();
                        } else {
                            audioRecorder.startRecording();
                            btnRecord.setText("松开识别");
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        audioRecorder.stopRecording(true);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        audioRecorder.cancelRecording();
                        return true;
                }
                return false;
            });
            btnRecord.setOnClickListener((v) -> {
            });

        }

    }


    /**
     * Sends the recording as Base64 through HttpFactory.DriverASR; the reply is recognised by the
     * request tag "d/DriverASR" in onResponse, postRequestFailed and message 200.
     */
    private void uploadAudio(byte[] audioData) {
        // 将录音数据编码为Base64
        String base64Audio = audioRecorder.getBase64Audio(audioData);

        if (base64Audio == null) {
            ShowToast("数据为空");
            return;
        }
        HttpFactory.DriverASR(base64Audio, this);
    }

    /**
     * Asks the user in a two-button dialog before the system permission request. Since onGranted
     * does nothing, the driver has to press the record button again after granting.
     */
    public void checkPermission() {
        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
            Show2BtnDialog("录音权限将录制音频，是否开启录音权限？", "取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    XXPermissions.with(LocationSearch.this)
                            .permission("android.permission.RECORD_AUDIO")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    ShowToast("录音权限未开启。");
                                }
                            });
                }

                @Override
                public void onCancelClick() {
                    ShowToast("录音权限未开启。");
                }
            });
        }

    }

    /**
     * Always rebuilds the backend adapter and attaches it only when adcode equals CityName and
     * maptype is 1; otherwise it builds and attaches the AMap adapter. For example, with CityName
     * "120000" and maptype 1, adcode "120000" gives the backend list and any other code gives
     * AMap.
     */
    public void SetAdapter(String adcode) {

        adapter = new SearchLocationAdapter(this, poiList, new SearchLocationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (poiList.size() >= position) {
                    // Reports the chosen item to the server before finishing; onDestroy then
                    // clears any message this reply would have posted.
                    HttpFactory.SelectPOI(poiList.get(position).ID, LocationSearch.this);
                    Intent intent = new Intent();
                    intent.putExtra("info", poiList.get(position));
                    setResult(35188, intent);
                    finish();
                }
            }
        });
        if (adcode.equals(CityName) && SystemConfig.maptype == 1) {
            minputlist.setLayoutManager(new LinearLayoutManager(this));
            minputlist.setAdapter(adapter);
        } else {
            amapadapter = new SearchLocationAdapterV2(this, amapPoiList, new SearchLocationAdapterV2.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PoiItem poiItem = amapPoiList.get(position);
                    // Converts the AMap item into the same bean the backend path returns, so the
                    // caller always receives a POISearchBean.PoiItem under the "info" extra.
                    POISearchBean.PoiItem poi = new POISearchBean.PoiItem(poiItem.getPoiId(), poiItem.getTitle(), poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), poiItem.getAdName(), "");
                    Intent intent = new Intent();
                    intent.putExtra("info", poi);
                    setResult(35188, intent);
                    finish();
                }

                @Override
                public void onSubItemClick(PoiItem poiItem, int subposition) {
                    SubPoiItem subPoiItem = poiItem.getSubPois().get(subposition);
                    // A sub-POI has its own id, title and coordinates but takes the area name of
                    // its parent item.
                    POISearchBean.PoiItem subPoi = new POISearchBean.PoiItem(subPoiItem.getPoiId(), subPoiItem.getTitle(), subPoiItem.getLatLonPoint().getLatitude(), subPoiItem.getLatLonPoint().getLongitude(), poiItem.getAdName(), "");
                    Intent intent = new Intent();
                    intent.putExtra("info", subPoi);
                    setResult(35188, intent);
                    finish();
                }
            });
            minputlist.setLayoutManager(new LinearLayoutManager(this));
            minputlist.setAdapter(amapadapter);
        }

    }

    /**
     * Only the voice recognition and keyword search tags show a failure; any other request fails
     * silently. The work is posted to the handler so the views are touched on its looper.
     */
    private void postRequestFailed(String method) {
        handler.post(() -> {
            if (!"d/DriverASR".equals(method) && !"order/searchpoi".equals(method)) return;
            if ("d/DriverASR".equals(method) && btnRecord != null) {
                btnRecord.setEnabled(true);
                btnRecord.setText("按住录音");
            }
            ShowToast("网络请求失败");
            minputlist.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        postRequestFailed((String) call.request().tag());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read in full here, which consumes it, and only the text is handed on through
        // the message bundle.
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Closing the unsuccessful response releases its connection, since its body is never
            // read.
            response.close();
            postRequestFailed((String) call.request().tag());
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so CitySelect is not opened twice.
        if (ClickUtils.isDoubleClick()) return;

        switch (v.getId()) {
            case R.id.cityname:
                // Re-reads the location instead of trusting the field, because the poll in message
                // 1 may not have run yet.
                District = APP.GetLocation() == null ? "" : APP.GetLocation().getDistrict();
                if (District == null || District.length() == 0) {
                    ShowToast("正等待定位...");
                } else {
                    Intent intent = new Intent(this, CitySelect.class);
                    LocationBean Location = APP.GetLocation();
                    // Passes the second space-separated part of the location's pcd text as the
                    // city name.
                    intent.putExtra("cityname", Location == null ? "" : Location.getPcd().split(" ")[1]);
                    intent.putExtra("district", Location == null ? "" : Location.getDistrict());
                    // Request code 18472 is matched in onActivityResult to read the chosen
                    // district.
                    startActivityForResult(intent, 18472);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18472:
                try {
                    if (data != null) {
                        DistrictListBean.District district = (DistrictListBean.District) data.getSerializableExtra("info");
                        // A result with deep 2 shows its city name, and any other depth shows its
                        // district name. In both cases its code becomes the new ADCode.
                        if (district.deep == 2) {
                            cityname.setText(district.city);
                        } else {
                            cityname.setText(district.district);
                        }
                        ADCode = district.code + "";

                        // The new code usually no longer equals CityName, so this normally
                        // switches the list to AMap before the pending text is searched again.
                        SetAdapter(ADCode);
                        if (mKeywordText.getText().toString().length() > 0) {
                            handler.sendEmptyMessageDelayed(0, 300);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // No search runs until a district is known; the poll in message 1 triggers one
                // once it is.
                if (District == null || District.length() == 0) {
                    return;
                }
                if (mKeywordText.getText().length() > 0) {

                    if (ADCode.equals(CityName) && SystemConfig.maptype == 1) {
                        // Removes the "。" character from the keyword before the backend search.
                        HttpFactory.POISearch(mKeywordText.getText().toString().replace("。", ""), ADCode, LocationSearch.this);
                    } else {
                        // Queries AMap with no type filter, limited to the city shown in the
                        // label, taking the first page of ten results. Sub-POIs are requested so
                        // that onSubItemClick has items to open.
                        PoiSearch.Query query = new PoiSearch.Query(mKeywordText.getText().toString().replace("。", "").replace("\u84df", ""), "", cityname.getText().toString());
                        query.setPageSize(10);
                        query.setPageNum(0);
                        query.requireSubPois(true);
                        query.setExtensions("all");
                        query.setCityLimit(true);
                        // A voice reply may have swapped in the backend adapter, so the AMap
                        // adapter is restored before its results arrive.
                        if (minputlist.getAdapter() != amapadapter) minputlist.setAdapter(amapadapter);
                        PoiSearch poiSearch;
                        try {
                            poiSearch = new PoiSearch(LocationSearch.this, query);
                            poiSearch.setOnPoiSearchListener(LocationSearch.this);
                            poiSearch.searchPOIAsyn();
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.what == 1) {
                // While no district is known, keyword entry is disabled and the check repeats
                // every 1000 ms. Once one is found, any pending search is dropped and a search for
                // existing text runs immediately.
                District = APP.GetLocation() == null ? "" : APP.GetLocation().getDistrict();
                if (District == null || District.length() == 0) {
                    cityname.setText("等待中");
                    mKeywordText.setHint("正在定位当前城市");
                    mKeywordText.setEnabled(false);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    cityname.setText(District);
                    mKeywordText.setHint("请按乘客语音输入位置");
                    mKeywordText.setEnabled(true);
                    if (mKeywordText.getText().toString().length() > 0) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                }
            } else if (msg.what == 200) {
                try {
                    Bundle bundle = msg.getData();
                    String method = bundle.getString("method");
                    String content = bundle.getString("content");
                    if ("order/searchpoi".equals(method)) {
                        // Keyword search replies are parsed with the shared Gson instance. A
                        // failed result or an empty list both end on the empty view.
                        POISearchBean result = OrderActivity.gson.fromJson(content, POISearchBean.class);
                        if (result.result) {
                            poiList = result.poi;
                            adapter.setDatas(poiList);
                            if (poiList.size() != 0) {
                                minputlist.setVisibility(View.VISIBLE);
                                emptyview.setVisibility(View.GONE);
                                return;
                            }
                        }
                        minputlist.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);
                    } else if ("d/DriverASR".equals(method)) {
                        // Recognition replies are parsed with fastjson. The record button is reset
                        // whatever the result.
                        POISearchBean result = JSONObject.parseObject(content, POISearchBean.class);
                        btnRecord.setEnabled(true);
                        btnRecord.setText("按住录音");
                        if (result.result) {
                            poiList = result.poi;
                            // Recognition results are backend beans, so the backend adapter is
                            // attached even when the screen was in AMap mode.
                            if (minputlist.getAdapter() != adapter) minputlist.setAdapter(adapter);
                            adapter.setDatas(poiList);
                            if (poiList.size() != 0) {
                                minputlist.setVisibility(View.VISIBLE);
                                emptyview.setVisibility(View.GONE);
                                return;
                            }
                        }
                        minputlist.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounces typing: every edit cancels the pending search and restarts the 300 ms wait.
        // Three keystrokes 100 ms apart therefore produce a single search 300 ms after the last
        // one.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    protected void onDestroy() {
        // Drops pending searches, the location poll and posted failure runnables so none of them
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Any other code, or an empty page, shows the empty view.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            // Replaces the list the click listeners read before refreshing the adapter.
            amapPoiList = poiResult.getPois();
            amapadapter.setDatas((ArrayList<PoiItem>) amapPoiList);
            if (amapPoiList.size() != 0) {
                minputlist.setVisibility(View.VISIBLE);
                emptyview.setVisibility(View.GONE);
                return;
            }
        }
        minputlist.setVisibility(View.GONE);
        emptyview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
