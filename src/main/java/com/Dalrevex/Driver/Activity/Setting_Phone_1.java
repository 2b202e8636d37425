/*
 * First step of changing the phone number: shows the stored number with its middle digits masked
 * and moves to Setting_Phone_2 when the driver confirms. The number is read from a LocalSetting
 * opened on "LoginState" rather than the one from DriverAPP. MyHandler can also open
 * Setting_Phone_2, but only when a JSON reply in message 0 reports success.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.google.gson.Gson;

public class Setting_Phone_1 extends BaseActivity {
    public DriverAPP app;
    public DriverStateBean StateBean;
    public TextView phone1_ok, phone1_tv;
    public MyHandler handler = new MyHandler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_1);
        Window window = this.getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));

        app = DriverAPP.getInstance();
        StateBean = app.GetDriverState();
        phone1_tv = findViewById(R.id.phone1_tv);
        phone1_ok = findViewById(R.id.phone1_ok);
        phone1_ok.setOnClickListener(this);
        
        LocalSetting localSetting = new LocalSetting(this, "LoginState");
        String phone = localSetting.GetString("PhoneNumber");
        // Keeps the first three characters and characters 7 to 10 and masks the four in between.
        // For example, "12345678901" shows as "123∗∗∗∗8901". The stored number must have at least
        // 11 characters, or substring throws.
        String hidePh = phone.substring(0,3) + "∗∗∗∗" + phone.substring(7,11);
        phone1_tv.setText("您当前的手机号为" + hidePh);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.phone1_ok) {
            startActivity(new Intent(Setting_Phone_1.this, Setting_Phone_2.class));
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Gson g = new Gson();
                    // msg.obj must be a JSON string. A false result shows the server's msg instead
                    // of moving on.
                    UnionResultBean bean = g.fromJson((String)msg.obj,UnionResultBean.class);
                    if(bean.result){
                        Intent it = new Intent(Setting_Phone_1.this, Setting_Phone_2.class);
                        startActivity(it);
                    }else {
                        ShowToast(bean.msg);
                    }
                    break;
            }
        }
    }
}
