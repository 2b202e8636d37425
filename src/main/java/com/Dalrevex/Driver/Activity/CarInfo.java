/*
 * Shows the record for the signed-in driver's vehicle. onCreate displays the vehicle number from
 * the app-wide driver state and requests the vehicle info, with this activity as the HTTP
 * callback. The OkHttp callbacks run off the main thread, so they only pack the request tag and
 * body text into a Message for MyHandler. MyHandler parses the JSON into bean on the main thread
 * and fills the owner, company, date and status views. The parsed bean also gates the modify
 * button, which opens CarModify only after a successful load whose ocr is 1.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.VehicleInfoBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class CarInfo extends BaseActivity{
    private DriverAPP APP;
    /**
     * Created by the no-argument Handler constructor while the activity is built on the main
     * thread, so it binds to the main Looper and handleMessage may touch views.
     */
    private MyHandler handler= new MyHandler();
    private TextView Car_Info_No;
    private TextView Car_Info_State;
    private TextView Car_Info_Com;
    private TextView Car_Info_Owner;
    private TextView Car_Info_Check_Date;
    private TextView Car_Info_BaoFei_Date;
    private TextView Car_Info_Modify;
    public Gson gson=new Gson();
    /**
     * Null until a successful d/getvehicleinfo reply is parsed; onClick treats null as a load that
     * has not succeeded.
     */
    private VehicleInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        APP=DriverAPP.getInstance();
        Car_Info_No=findViewById(R.id.Car_Info_No);
        Car_Info_No.setText(APP.GetDriverState().vehicleno);
        Car_Info_State=findViewById(R.id.Car_Info_State);
        Car_Info_Com=findViewById(R.id.Car_Info_Com);
        Car_Info_Owner=findViewById(R.id.Car_Info_Owner);
        Car_Info_Check_Date=findViewById(R.id.Car_Info_Check_Date);
        Car_Info_BaoFei_Date=findViewById(R.id.Car_Info_BaoFei_Date);
        Car_Info_Modify=findViewById(R.id.Car_Info_Modify);
        Car_Info_Modify.setOnClickListener(this);
        // The same vehicle number shown above is the request key; the reply arrives later through
        // onResponse or onFailure.
        HttpFactory.GetVehicleInfo(APP.GetDriverState().vehicleno,this);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 200 and 400 are local message codes, not the HTTP status: any successful response
        // becomes 200 and carries the request tag, so the handler can tell which call answered.
        if (response.isSuccessful()){
            Message msg =new Message();
            msg.what=200;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String)call.request().tag());
            // string() reads the whole body on this background thread and closes it, so only the
            // text crosses to the handler.
            bundle.putString("content",response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }else {
            Message msg =new Message();
            msg.what=400;
            Bundle bundle=new Bundle();
            bundle.putString("method",(String)call.request().tag());
            msg.setData(bundle);
            // The body of an unsuccessful response is never read, so it is closed here to release
            // the connection.
            response.close();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        Message msg =new Message();
        msg.what=400;
        Bundle bundle=new Bundle();
        bundle.putString("method",(String)call.request().tag());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public class MyHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what==200){
                Bundle bundle=msg.getData();
                String method=bundle.getString("method");
                String content=bundle.getString("content");
                if ("d/getvehicleinfo".equals(method)){
                    bean=gson.fromJson(content,VehicleInfoBean.class);
                    // A false result shows the server's msg as a toast and leaves the other views
                    // as they were.
                    if (bean.result){
                        Car_Info_Owner.setText(bean.owner);
                        Car_Info_Com.setText(bean.companyname);
                        // Dates are epoch milliseconds; zero means the server sent none and is
                        // shown as 暂无 rather than being formatted as the 1970 epoch.
                        if (bean.check!=0){
                            Car_Info_Check_Date.setText(getDateToString(bean.check));
                        }else {
                            Car_Info_Check_Date.setText("暂无");
                        }
                        if (bean.baofei!=0){
                            Car_Info_BaoFei_Date.setText(getDateToString(bean.baofei));
                        }else {
                            Car_Info_BaoFei_Date.setText("暂无");
                        }
                        // States 1 and 3 only set text; only state 2 derives a warning from the
                        // dates, and any other state leaves the status view as the layout had it.
                        if (bean.state==1){
                            Car_Info_State.setText("待审核");
                        }else if (bean.state==2){
                            // warn when a deadline is already past or less than 30 days away
                            if (bean.baofei>0){
                                // period is the time the deadlines are measured against; the scrap
                                // date is checked first, so a passed or near scrap date hides any
                                // inspection warning.
                                if (bean.period>bean.baofei){
                                    Car_Info_State.setText("已达报废年限");
                                    Car_Info_State.setTextColor(0xFFFF0000);
                                }else if (bean.baofei-bean.period<30*24*60*60*1000L){
                                    Car_Info_State.setText("即将到达报废年限");
                                    Car_Info_State.setTextColor(0xFFFF0000);
                                }else {
                                    // A zero check means the server has no inspection date,
                                    // which is reported like a missing scrap date.
                                    if (bean.check==0){
                                        Car_Info_State.setText("暂无年检日期数据");
                                        Car_Info_State.setTextColor(0xFFFF0000);
                                    }else if (bean.period>bean.check){
                                        Car_Info_State.setText("年检已过期");
                                        Car_Info_State.setTextColor(0xFFFF0000);
                                    }else if (bean.check-bean.period<30*24*60*60*1000L){
                                        Car_Info_State.setText("即将年检");
                                        Car_Info_State.setTextColor(0xFFFF0000);
                                    }else {
                                        // Green only when both dates exist and each lies at least
                                        // 30 days after period.
                                        Car_Info_State.setText("正常");
                                        Car_Info_State.setTextColor(0xFF00FF00);
                                    }
                                }
                            }else {
                                Car_Info_State.setText("暂无报废日期数据");
                                Car_Info_State.setTextColor(0xFFFF0000);
                            }
                        }else if (bean.state==3){
                            Car_Info_State.setText("退回");
                        }
                    }else {
                        ShowToast(bean.msg);
                    }
                }
            }else if (msg.what==400){
                Bundle bundle=msg.getData();
                String method=bundle.getString("method");
            }
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Car_Info_Modify:
                // bean is null when the request failed or has not answered yet, which the toast
                // reports as a network failure.
                if (bean!=null){
                    if (bean.ocr==1){
                        Intent intent =new Intent(this,CarModify.class);
                        // On return, the Close extra of the result decides in onActivityResult
                        // whether this screen closes too; the request code is not checked there.
                        startActivityForResult(intent,17766);
                    }else {
                        ShowToast("当前公司未启用证件识别模块！");
                    }
                }else {
                    ShowToast("网络连接失败！");
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the child finishes without setting a result; the NullPointerException
        // from getBooleanExtra is caught here and this screen stays open.
        try {
            if (data.getBooleanExtra("Close",false)){
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device time zone, building a new formatter
     * on each call; a null time gives an empty string.
     */
    public static String getDateToString(Long time) {
        if (time!=null){
            Date d = new Date(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return sf.format(d);
        }else {
            return "";
        }
    }
}
