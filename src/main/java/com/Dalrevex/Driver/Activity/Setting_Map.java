/*
 * Lets the driver pick one of two map types and saves the choice at once under "MapType", the same
 * key SettingCommon uses. The radio group is set from the stored value before its listener is
 * attached, so opening the screen does not rewrite the setting.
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
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;

public class Setting_Map extends BaseActivity implements View.OnClickListener {
    public DriverAPP app;
    private LocalSetting localSetting;
    private RadioGroup setting_map_type;
    private RadioButton setting_map_type_1,setting_map_type_2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_map);
        Window window = this.getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));
        app = DriverAPP.getInstance();

        setting_map_type = findViewById(R.id.setting_map_type);
        setting_map_type_1 = findViewById(R.id.setting_map_type_1);
        setting_map_type_2 = findViewById(R.id.setting_map_type_2);
        localSetting = app.GetLocalSetting();
        // A stored 0 checks the second button and any other value checks the first. The listener
        // writes 1 for the first button and 0 for anything else.
        if (localSetting.GetInt("MapType") == 0) {
            setting_map_type_2.setChecked(true);
        } else {
            setting_map_type_1.setChecked(true);
        }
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
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The double-click check is called and its result dropped. No other action follows a
        // click.
        ClickUtils.isDoubleClick();
    }
}
