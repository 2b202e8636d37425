/*
 * Shows the account settings rows and opens Setting_Phone_1, SettingPassWord, DeviceInfo or DisReg
 * from them. onCreate reads the driver state once and makes the activity the click listener of all
 * four rows. onClick lets the phone and device rows through only when that state exists. DisReg is
 * started for a result, and onActivityResult passes its close request up so this screen and its
 * caller can both close.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;

public class SettingAccount extends BaseActivity implements View.OnClickListener {
    public DriverAPP app;
    /**
     * Read only once in onCreate. Null means the driver has not registered and been approved, and
     * it blocks the phone and device rows.
     */
    public DriverStateBean StateBean;
    public RelativeLayout layout_phone, layout_pwd, layout_device, layout_disreg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        Window window = this.getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));

        app = DriverAPP.getInstance();
        StateBean = app.GetDriverState();
        
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        layout_phone.setOnClickListener(this);
        layout_pwd = (RelativeLayout) findViewById(R.id.layout_pwd);
        layout_pwd.setOnClickListener(this);
        layout_device = (RelativeLayout) findViewById(R.id.layout_device);
        layout_device.setOnClickListener(this);
        layout_disreg = (RelativeLayout) findViewById(R.id.layout_disreg);
        layout_disreg.setOnClickListener(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Ignores a tap that ClickUtils reports as a double click, so a quick second tap cannot
        // open a screen twice.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.layout_phone) {
            if (StateBean != null){
                startActivity(new Intent(SettingAccount.this, Setting_Phone_1.class));
            } else {
                ShowToast("当前为未入驻司机，请注册并通过审核后再进行操作！");
            }
        } else if (id == R.id.layout_pwd) {
            // Open to every driver, even when StateBean is null.
            startActivity(new Intent(SettingAccount.this, SettingPassWord.class));
        } else if (id == R.id.layout_device) {
            if (StateBean != null) {
                startActivity(new Intent(SettingAccount.this, DeviceInfo.class));
            } else {
                ShowToast("当前为未入驻司机，请注册并通过审核后再进行操作！");
            }
        } else if (id == R.id.layout_disreg) {
            startActivityForResult(new Intent(SettingAccount.this, DisReg.class),3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult above. The result code is not checked,
        // so a returned Intent with Close set is enough.
        if (requestCode == 3 && data != null){
            try{
                boolean close = data.getBooleanExtra("Close", false);
                if (close){
                    Intent it = new Intent();
                    it.putExtra("Close",true);
                    // Passes result code 3 with Close=true to the activity that opened this
                    // screen, so it can close as well, then finishes this one.
                    setResult(3,it);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
