/*
 * Registration welcome screen: it shows the phone number passed in, finds the driver's area, asks
 * the backend which organizations serve that area, and sends the chosen one before moving to
 * RegGetReady. The area comes from a one-shot AMap fix that the backend turns into names through
 * ReGeoCode, or from a manual province/city/district picker. Both paths write Province, City,
 * District and ADCode, then post message 2 to MyHandler. The area answer comes back as message 0,
 * which fills the organization list. A successful organization update posts message 1, which
 * builds the next intent from these shared fields, so they must be set before submit is enabled.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.OrgListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DistrictBean;
import com.Dalrevex.Driver.Bean.RegeoCodeBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.DatePicker.JsonBean;
import com.Dalrevex.Driver.Utils.DatePicker.Picker;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegWelcome extends BaseActivity implements AMapLocationListener, View.OnClickListener {
    public DriverAPP APP;
    /**
     * Preferences under the shared "LoginState" name; here it only holds the LocationDenied flag,
     * which stops the permission rationale from being shown again after any refusal.
     */
    private LocalSetting Local;
    /**
     * Created only in message 3, so it stays null if location is never started; onDestroy relies
     * on its try block for that case.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Province, City, District and ADCode are written by the picker (main thread) or the
     * reverse-geocode callback (OkHttp thread), then read by message 2, which sends City and
     * ADCode to the backend. PhoneNumber and PassWord come from the launching intent and are only
     * passed along.
     */
    public String City, Province, District, ADCode, PhoneNumber, PassWord;
    /**
     * OrgID, OCREnable and OrgType describe the selected organization: message 0 defaults them to
     * the first org, and a list tap overwrites them. Before any area answer OrgID is 0.
     */
    public long OrgID;
    public int OCREnable;
    public String OrgType;
    /**
     * Last parsed area answer; null until the first message 0, which the organization row's click
     * handler checks.
     */
    public DistrictBean DB;
    public TextView RegWel_Phone, RegWel_Loc, RegWel_Org, RegWel_SubMit;
    public LinearLayout RegWel_Loc_LL, RegWel_Org_LL;
    public ImageView RegWel_Person;
    public BottomSheetDialog dialog;
    public RecyclerView list;

    /**
     * Rebuilt on every message 0, so the list always reflects the latest area query.
     */
    public OrgListAdapter orgListAdapter;

    /**
     * Message codes: 3 starts a location fix, 4 asks for location permission, 5 opens the manual
     * city picker, 2 queries the platform for the chosen area, 0 applies that answer, 1 opens the
     * next registration step, 6 reports a failed area query. OkHttp callbacks run off the main
     * thread, so they only post here and all view updates happen in this handler.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the loading indicator first. Case 2 shows it again, and it stays
            // up until the response is posted as message 0, or its failure as message 6.
            hideLoading();
            Gson gson = new Gson();
            switch (msg.what) {
                case 2:
                    showLoading();
                    RegWel_Loc.setText(District);
                    // The location label is set to District before the request, so it shows even
                    // if the query fails; City and ADCode are sent as they stand at this moment.
                    HttpFactory.GetDriverRegEnable(City, ADCode, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // The body is read here on the OkHttp thread, and only the raw
                                // JSON string crosses to the handler in message.obj.
                                String res = response.body().string();
                                Message message = new Message();
                                message.what = 0;
                                message.obj = res;
                                handler.sendMessage(message);
                            } else {
                                // An unsuccessful response is closed without reading the body, so
                                // the connection is released before the failure toast is posted.
                                response.close();
                                handler.sendEmptyMessage(6);
                            }
                        }
                    });
                    break;
                case 6:
                    ShowToast("网络连接失败！");
                    break;
                case 0:
                    // msg.obj is the JSON string from case 2; its list holds districts with codes
                    // and its org holds the organizations for the area.
                    DB = gson.fromJson(msg.obj.toString(), DistrictBean.class);
                    // ADCode is replaced by the code of the first entry whose area equals
                    // District; e.g. District "X" matching an entry with code 110105 gives ADCode
                    // "110105". With no match the picker or geocode value is kept.
                    for (DistrictBean.DistrictList districtList : DB.list) {
                        if (districtList.area.equals(District)) {
                            ADCode = districtList.code + "";
                            break;
                        }
                    }
                    // A non-empty org list picks the first org by default and enables submit; an
                    // empty one shows a placeholder and disables it.
                    if (DB.org.size() > 0) {
                        DistrictBean.OrgList orgList = DB.org.get(0);
                        RegWel_Org.setText(orgList.name);
                        orgListAdapter = new OrgListAdapter(RegWelcome.this, DB.org, new OrgListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                OrgID = DB.org.get(position).id;
                                OrgType = DB.org.get(position).type;
                                OCREnable = DB.org.get(position).ocr;
                                RegWel_Org.setText(DB.org.get(position).name);
                                // Stored under a per-phone name (PhoneNumber + "LoginState"),
                                // separate from the shared Local store.
                                LocalSetting localSetting = new LocalSetting(RegWelcome.this, PhoneNumber + "LoginState");
                                localSetting.PutLong("OrgID", OrgID);
                                // Tapping an org both selects it and submits at once; a successful
                                // update posts message 1 and opens the next step. onFailure posts
                                // nothing, so the screen just stays as it is.
                                HttpFactory.UpdateDriverOrgID(PhoneNumber, OrgID, ADCode, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The status code stays readable after close, so closing
                                        // first still lets isSuccessful decide.
                                        response.close();
                                        if (response.isSuccessful()) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                });
                            }
                        });
                        list.setAdapter(orgListAdapter);
                        // Mirrors the first row already shown in RegWel_Org, so submitting without
                        // a tap sends that org.
                        OrgID = orgList.id;
                        OrgType = orgList.type;
                        OCREnable = orgList.ocr;
                        RegWel_SubMit.setText("立即入驻");
                        RegWel_SubMit.setBackgroundResource(R.drawable.loginbtn);
                        RegWel_SubMit.setEnabled(true);
                    } else {
                        // A one-row placeholder list whose click only repeats the not-yet-open
                        // toast; the submit button gets the greyed background and is disabled.
                        List<DistrictBean.OrgList> orgLists = new ArrayList<>();
                        DistrictBean.OrgList orgList = new DistrictBean.OrgList();
                        orgList.name = "当前城市未开通，敬请期待！";
                        orgLists.add(orgList);
                        orgListAdapter = new OrgListAdapter(RegWelcome.this, orgLists, new OrgListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                ShowToast("当前城市未开通，敬请期待！");
                            }
                        });
                        list.setAdapter(orgListAdapter);
                        RegWel_Org.setText("当前城市未开通，敬请期待！");
                        RegWel_SubMit.setText("当前城市未开通，敬请期待！");
                        RegWel_SubMit.setBackgroundResource(R.drawable.loginbtn_c);
                        RegWel_SubMit.setEnabled(false);
                    }
                    break;
                case 1:
                    // Collects every shared field for RegGetReady; OrgName is taken from the label
                    // text, so it is whatever RegWel_Org currently shows.
                    Intent intent = new Intent(RegWelcome.this, RegGetReady.class);
                    intent.putExtra("PhoneNumber", PhoneNumber);
                    intent.putExtra("PassWord", PassWord);
                    intent.putExtra("Province", Province);
                    intent.putExtra("City", City);
                    intent.putExtra("District", District);
                    // ADCode travels under the key "Code".
                    intent.putExtra("Code", ADCode);
                    intent.putExtra("OrgName", RegWel_Org.getText().toString());
                    intent.putExtra("OrgID", OrgID);
                    intent.putExtra("OrgType", OrgType);
                    intent.putExtra("OCR", OCREnable);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                    break;
                case 3:
                    try {
                        // 初始化Location对象
                        mLocationClient = new AMapLocationClient(getApplicationContext());
                        // 设置定位监听
                        mLocationClient.setLocationListener(RegWelcome.this);
                        // 初始化AMapLocationClientOption对象
                        mLocationOption = new AMapLocationClientOption();
                        // 设置定位模式为高精度模式
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        // One fix only (setOnceLocation). No address from the SDK, since names
                        // come from the backend ReGeoCode call. Mock locations are refused, the
                        // cache is off, and the HTTP timeout is 20 s.
                        mLocationOption.setInterval(2000);
                        mLocationOption.setNeedAddress(false);
                        mLocationOption.setMockEnable(false);
                        mLocationOption.setOnceLocation(true);
                        mLocationOption.setHttpTimeOut(20000);
                        mLocationOption.setLocationCacheEnable(false);
                        // 设置定位参数
                        mLocationClient.setLocationOption(mLocationOption);
                        // 启动定位
                        mLocationClient.startLocation();
                    } catch (Exception e) {
                        // A failure here is only logged; no fix and no message follow, so the user
                        // has to use the picker.
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // A rationale dialog followed by the permission request. Unlike the location
                    // row's dialog, refusal here only toasts and does not open the picker.
                    Show2BtnDialog("您的位置信息将用于获取您的当前城市和平台开通信息，是否开启定位权限？", "取消", "确定", new OnButtonClickListener() {
                        @Override
                        public void onOKClick() {
                            XXPermissions.with(RegWelcome.this)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // all is false when only some of the three permissions
                                            // were granted; the fix is still attempted, but the
                                            // flag stops future prompts.
                                            if (!all) {
                                                Local.PutBoolean("LocationDenied", true);
                                            }
                                            handler.sendEmptyMessage(3);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            Local.PutBoolean("LocationDenied", true);
                                            ShowToast("定位权限未开启。");
                                        }
                                    });
                        }

                        @Override
                        public void onCancelClick() {
                            Local.PutBoolean("LocationDenied", true);
                            ShowToast("定位权限未开启。");
                        }
                    });
                    break;
                case 5:
                    // The picker opens preset to the current Province, City and District, so a
                    // second pick starts from the last choice.
                    Picker.PickerSelectListener listener = new Picker.PickerSelectListener() {
                        @Override
                        public void onSelect(List<JsonBean> options1Items, int options, int item, int area) {
                            JsonBean provinceBean = options1Items.get(options);
                            //遍历该省份的所有城市
                            JsonBean.CityBean cityBean = (JsonBean.CityBean) provinceBean.getCity().get(item);
                            // Cities without districts use the city as the district; e.g. city C
                            // gives District C, and ADCode becomes the city's code.
                            if (cityBean.getDistrict().size() != 0) {
                                //遍历该城市的所有县
                                JsonBean.DistrictBean districts = (JsonBean.DistrictBean) cityBean.getDistrict().get(area);
                                //县信息
                                RegWel_Loc.setText(districts.getName());
                                ADCode = districts.getCode() + "";
                                Province = provinceBean.getName();
                                City = cityBean.getName();
                                District = districts.getName();
                            } else {
                                RegWel_Loc.setText(cityBean.getName());
                                ADCode = cityBean.getCode() + "";
                                Province = provinceBean.getName();
                                City = cityBean.getName();
                                District = City;
                            }
                            // Either branch then queries the backend for the chosen area.
                            handler.sendEmptyMessage(2);
                        }
                    };
                    new Picker.Builder(RegWelcome.this, listener)
                            .setTitleText("选择城市")
                            .setProvince(Province)
                            .setCity(City)
                            .setDistrict(District)
                            .build()
                            .show();
                    break;
            }
        }
    }

    /**
     * Built during construction on the main thread, so messages posted from OkHttp threads are
     * handled on the main thread.
     */
    public MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regwelcome);
        Local = new LocalSetting(this, "LoginState");
        APP = DriverAPP.getInstance();
        RegWel_Phone = findViewById(R.id.RegWel_Phone);
        RegWel_Phone.setOnClickListener(this);
        RegWel_Loc = findViewById(R.id.RegWel_Loc);
        RegWel_Loc_LL = findViewById(R.id.RegWel_Loc_LL);
        RegWel_Loc_LL.setOnClickListener(this);
        RegWel_Org = findViewById(R.id.RegWel_Org);
        RegWel_Org_LL = findViewById(R.id.RegWel_Org_LL);
        RegWel_Org_LL.setOnClickListener(this);
        RegWel_SubMit = findViewById(R.id.RegWel_SubMit);
        RegWel_SubMit.setOnClickListener(this);
        RegWel_Person = findViewById(R.id.RegWel_Person);
        RegWel_Person.setOnClickListener(this);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        Intent intent = getIntent();
        PhoneNumber = intent.getStringExtra("PhoneNumber");
        PassWord = intent.getStringExtra("PassWord");
        // Inserting at 7 before 3 keeps the first index in original positions; e.g. "13812345678"
        // becomes "1381234 5678", then "138 1234 5678". The text needs at least 7 characters, or
        // insert(7) throws.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PhoneNumber);
        stringBuilder.insert(7, " ");
        stringBuilder.insert(3, " ");
        RegWel_Phone.setText(stringBuilder.toString());
        // Locates automatically only when all three permissions are already granted; otherwise it
        // waits for a tap on the location row.
        if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            return;
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onDestroy() {
        // The try absorbs the NullPointerException when no client was created, and anything thrown
        // by a client already destroyed in onLocationChanged.
        try {
            mLocationClient.disableBackgroundLocation(true);//在后台定位情况下关闭后台定位能力
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();//销毁定位客户端。
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // One good fix is enough, so the client is stopped and destroyed before the
                // backend lookup.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                HttpFactory.ReGeoCode(aMapLocation.getLongitude(), aMapLocation.getLatitude(), 0, 0, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            RegeoCodeBean codeBean = OrderActivity.gson.fromJson(res, RegeoCodeBean.class);
                            // ext_path is split on spaces and needs at least three parts; e.g. "P
                            // C D" gives Province P, City C, District D. These fields are written
                            // on the OkHttp thread before message 2 reads them.
                            ADCode = codeBean.id;
                            String[] str = codeBean.ext_path.split(" ");
                            Province = str[0];
                            City = str[1];
                            District = str[2];
                            handler.sendEmptyMessage(2);
                        } else {
                            response.close();
                        }
                    }
                });
            } else {
                //显示错误信息，ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                // A failed fix only shows a toast; the user must then open the picker from the
                // location row.
                ShowToast("无法获取定位信息，请手动选择地区", Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With permissions missing and no earlier refusal, a rationale dialog appears: granting
        // starts a fix, and any refusal opens the picker. After an earlier refusal it toasts and
        // goes straight to the picker. With permissions granted, a tap always opens the picker.
        if (id == R.id.RegWel_Loc_LL) {
            if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (!Local.GetBoolean("LocationDenied")) {
                    Show2BtnDialog("您的位置信息将用于获取您的当前城市和平台开通信息，是否开启定位权限？您也可以拒绝权限后手动选择地区或手动赋予权限。", "取消", "确定", new OnButtonClickListener() {
                        @Override
                        public void onOKClick() {
                            XXPermissions.with(RegWelcome.this)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (!all) {
                                                Local.PutBoolean("LocationDenied", true);
                                            }
                                            handler.sendEmptyMessage(3);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            Local.PutBoolean("LocationDenied", true);
                                            handler.sendEmptyMessage(5);
                                        }
                                    });
                        }

                        @Override
                        public void onCancelClick() {
                            Local.PutBoolean("LocationDenied", true);
                            handler.sendEmptyMessage(5);
                        }
                    });
                    return;
                } else {
                    ShowToast("定位权限未开启。");
                    handler.sendEmptyMessage(5);
                    return;
                }
            }
            handler.sendEmptyMessage(5);
        } else if (id == R.id.RegWel_Org_LL) {
            // Until an area answer arrives DB is null and a tap does nothing; an area with no orgs
            // only gets a toast.
            if (DB != null) {
                if (DB.org.size() > 0) {
                    List<String> str = new ArrayList<>();
                    for (DistrictBean.OrgList orgList : DB.org) {
                        str.add(orgList.name);
                    }
                } else {
                    ShowToast("当前城市未开通，敬请期待！");
                }
            }
        } else if (id == R.id.RegWel_SubMit) {
            // Sends the current OrgID and ADCode (the first org unless a row was tapped); success
            // posts message 1 and onFailure posts nothing. Message 0 enables this button only when
            // the area has organizations.
            LocalSetting localSetting = new LocalSetting(this, PhoneNumber + "LoginState");
            localSetting.PutLong("OrgID", OrgID);
            HttpFactory.UpdateDriverOrgID(PhoneNumber, OrgID, ADCode, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    if (response.isSuccessful()) {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } else if (id == R.id.RegWel_Person) {
            // Request code 15 is what onActivityResult matches.
            startActivityForResult(new Intent(this, PersonCenter.class), 15);
        } else if (id == R.id.RegWel_Phone) {
            // Clears only the per-phone "RegInfo" store, not the login state.
            new LocalSetting(RegWelcome.this, PhoneNumber + "RegInfo").Clear();
            ShowToast("本地存储已清空");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 15:
                try {
                    // data is null when PersonCenter returns without a result intent; the catch
                    // absorbs that NullPointerException. A true "Close" extra returns to Login and
                    // finishes this screen.
                    if (data.getBooleanExtra("Close", false)) {
                        startActivity(new Intent(getApplicationContext(), Login.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
