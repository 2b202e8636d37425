/*
 * Lets the driver change four locally stored preferences: MapType, UnUseOrder, DialType and
 * AutoCall. Each control is set from its stored integer in onCreate. It then gets a listener that
 * writes every change straight back through the LocalSetting from DriverAPP, so there is no
 * separate save step. The MapType key is the same one Setting_Map reads and writes.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.suke.widget.SwitchButton;

public class SettingCommon extends BaseActivity {
    public DriverAPP app;
    private LocalSetting localSetting;
    public RadioGroup setting_map_type;
    private RadioButton setting_map_type_1,setting_map_type_2;
    public SwitchButton setting_unuseorder_type,setting_dial_type,setting_auto_call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        Window window = this.getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));

        app = DriverAPP.getInstance();
        localSetting = app.GetLocalSetting();
        setting_map_type = findViewById(R.id.setting_map_type);
        setting_map_type_1 = findViewById(R.id.setting_map_type_1);
        setting_map_type_2 = findViewById(R.id.setting_map_type_2);
        // A stored 0 checks the second radio button and any other value checks the first. Picking
        // the first button later stores 1, and picking the second stores 0.
        if (localSetting.GetInt("MapType") == 0) {
            setting_map_type_2.setChecked(true);
        } else {
            setting_map_type_1.setChecked(true);
        }
        // Attached after the initial setChecked, so opening the screen does not write the setting
        // back.
        setting_map_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.setting_map_type_1) {
                    localSetting.PutInt("MapType", 1);
                } else {
                    localSetting.PutInt("MapType", 0);
                }
            }
        });
        setting_unuseorder_type = (SwitchButton) findViewById(R.id.setting_unuseorder_type);
        // This switch is inverted: a stored 0 shows it on and any other value shows it off. The
        // listener stores 0 for on and 1 for off, the opposite of DialType and AutoCall below.
        if (localSetting.GetInt("UnUseOrder") == 0){
            setting_unuseorder_type.setChecked(true);
        } else {
            setting_unuseorder_type.setChecked(false);
        }
        // Set after the initial state, like every listener here, so only a real toggle writes to
        // LocalSetting.
        setting_unuseorder_type.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    localSetting.PutInt("UnUseOrder", 0);
                }else{
                    localSetting.PutInt("UnUseOrder", 1);
                }
            }
        });
        setting_dial_type = (SwitchButton) findViewById(R.id.setting_dial_type);
        // A stored 0 shows the switch off and any other value shows it on. Toggling rewrites the
        // value as exactly 1 or 0.
        if (localSetting.GetInt("DialType") == 0){
            setting_dial_type.setChecked(false);
        } else {
            setting_dial_type.setChecked(true);
        }
        setting_dial_type.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    localSetting.PutInt("DialType", 1);
                }else{
                    localSetting.PutInt("DialType", 0);
                }
            }
        });
        setting_auto_call = findViewById(R.id.setting_auto_call);
        // Same mapping as DialType: 0 is off, anything else is on, and the listener stores 1 or 0.
        if (localSetting.GetInt("AutoCall") == 0){
            setting_auto_call.setChecked(false);
        } else {
            setting_auto_call.setChecked(true);
        }
        setting_auto_call.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    localSetting.PutInt("AutoCall", 1);
                }else{
                    localSetting.PutInt("AutoCall", 0);
                }
            }
        });
    }

    @Override
    public void Finish(View view) {
        finish();
    }
}
