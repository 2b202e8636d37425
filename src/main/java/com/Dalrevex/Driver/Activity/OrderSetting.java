/*
 * Lets the driver set a daytime window and the day and night pickup distance limits, keeping each
 * value in LocalSetting. onCreate loads the stored values, with defaults of 8:00 to 18:00 and 6
 * for both distances. It puts them into the pickers and seek bars, then fills the labels. Every
 * change is written to LocalSetting as it happens, so there is no save step and leaving keeps
 * whatever was last set. The two time labels open a shared picker area, and the OK button hides
 * it.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;

public class OrderSetting extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, TimePicker.OnTimeChangedListener, View.OnClickListener {

    public DriverAPP app;
    //对应activity_order_setting控件
    private SeekBar Order_Setting_SeekBar_1, Order_Setting_SeekBar_2;

    private TimePicker Order_Setting_TimePicker_1, Order_Setting_TimePicker_2;
    private TextView Order_Setting_Day_Time_1, Order_Setting_Day_Time_2, Order_Setting_TimePicker_OK_1,
            Order_Setting_Day_Distance, Order_Setting_Night_Distance;
    private LinearLayout Order_Setting_TimePicker_Area_1;
    private CardView Order_Setting_Card_View;
    private LocalSetting localSetting;

    /**
     * These fields mirror the stored settings. The labels are rebuilt from the pickers and these
     * fields, not read back from LocalSetting.
     */
    private int DayStartHour, DayStartMinute, DayEndHour, DayEndMinute;
    private int DayDistance = 0;
    private int NightDistance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_setting);
        //保持屏幕常亮
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //清除状态栏、导航栏的半透明标志
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //布局延伸到状态栏和导航栏下方
        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //由窗口绘制系统栏背景
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏的颜色
        win.setStatusBarColor(getColor(R.color.main_bg));
        //对导航栏的颜色重新自定义
        win.setNavigationBarColor(getColor(R.color.orderdetail_bottom));
        app = DriverAPP.getInstance();
        localSetting = app.GetLocalSetting();
        // These keys are the same ones the listeners below write, so the defaults apply only until
        // the first change on this screen.
        DayStartHour = localSetting.GetInt("OrderSetting_Day_Start_Hour", 8);
        DayStartMinute = localSetting.GetInt("OrderSetting_Day_Start_Minute", 0);
        DayEndHour = localSetting.GetInt("OrderSetting_Day_End_Hour", 18);
        DayEndMinute = localSetting.GetInt("OrderSetting_Day_End_Minute", 0);
        DayDistance = localSetting.GetInt("OrderSetting_Day_Distance", 6);
        NightDistance = localSetting.GetInt("OrderSetting_Night_Distance", 6);

        Order_Setting_TimePicker_1 = findViewById(R.id.Order_Setting_TimePicker_1);
        Order_Setting_TimePicker_1.setIs24HourView(true);
        // Values are set before the listeners are attached. Loading them therefore does not fire
        // onTimeChanged or onProgressChanged and write them straight back.
        Order_Setting_TimePicker_1.setHour(DayStartHour);
        Order_Setting_TimePicker_1.setMinute(DayStartMinute);
        Order_Setting_TimePicker_1.setOnTimeChangedListener(this);

        Order_Setting_TimePicker_2 = findViewById(R.id.Order_Setting_TimePicker_2);
        Order_Setting_TimePicker_2.setIs24HourView(true);
        Order_Setting_TimePicker_2.setHour(DayEndHour);
        Order_Setting_TimePicker_2.setMinute(DayEndMinute);
        Order_Setting_TimePicker_2.setOnTimeChangedListener(this);

        Order_Setting_SeekBar_1 = findViewById(R.id.Order_Setting_SeekBar_1);
        Order_Setting_SeekBar_1.setProgress(DayDistance);
        Order_Setting_SeekBar_1.setOnSeekBarChangeListener(this);

        Order_Setting_SeekBar_2 = findViewById(R.id.Order_Setting_SeekBar_2);
        Order_Setting_SeekBar_2.setProgress(NightDistance);
        Order_Setting_SeekBar_2.setOnSeekBarChangeListener(this);

        Order_Setting_Day_Time_1 = findViewById(R.id.Order_Setting_Day_Time_1);
        Order_Setting_Day_Time_1.setOnClickListener(this);

        Order_Setting_Day_Time_2 = findViewById(R.id.Order_Setting_Day_Time_2);
        Order_Setting_Day_Time_2.setOnClickListener(this);

        Order_Setting_Card_View = findViewById(R.id.Order_Setting_Card_View);
        Order_Setting_Card_View.setOnClickListener(this);

        Order_Setting_TimePicker_OK_1 = findViewById(R.id.Order_Setting_TimePicker_OK_1);
        Order_Setting_TimePicker_OK_1.setOnClickListener(this);

        Order_Setting_TimePicker_Area_1 = findViewById(R.id.Order_Setting_TimePicker_Area_1);
        Order_Setting_Day_Distance = findViewById(R.id.Order_Setting_Day_Distance);
        Order_Setting_Night_Distance = findViewById(R.id.Order_Setting_Night_Distance);

        // Called last because they write to TextViews that are only found just above.
        SetDayTime();
        SetDayDistance();
        SetNightDistance();
    }

    //设置白天的时间
    public void SetDayTime() {
        // Reads the two pickers, not the fields, and pads each part to two digits: hour 8, minute
        // 5 shows 08:05.
        String hour = String.format("%02d", Order_Setting_TimePicker_1.getHour());
        String minute = String.format("%02d", Order_Setting_TimePicker_1.getMinute());
        Order_Setting_Day_Time_1.setText(hour + ":" + minute);
        String hour2 = String.format("%02d", Order_Setting_TimePicker_2.getHour());
        String minute2 = String.format("%02d", Order_Setting_TimePicker_2.getMinute());
        Order_Setting_Day_Time_2.setText(hour2 + ":" + minute2);
    }

    //设置白天的距离范围
    public void SetDayDistance() {
        // Values below 6 show as kilometres, e.g. 3 shows 3公里. Six or more shows as unlimited, and
        // 6 is also the stored default.
        if (DayDistance < 6) {
            Order_Setting_Day_Distance.setText("直线距离（" + DayDistance + "公里）内：");
        } else {
            Order_Setting_Day_Distance.setText("直线距离（不限）：");
        }
    }

    //设置夜间的距离范围
    public void SetNightDistance() {
        // Same rule as SetDayDistance, applied to the night value.
        if (NightDistance < 6) {
            Order_Setting_Night_Distance.setText("直线距离（" + NightDistance + "公里）内：");
        } else {
            Order_Setting_Night_Distance.setText("直线距离（不限）：");
        }
    }

    //拖动进度条的监听
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than SeekBar_1 is treated as the night bar. Progress is stored on every
        // step of a drag, not only when the drag ends.
        if (seekBar.getId() == R.id.Order_Setting_SeekBar_1) { // 白天
            DayDistance = progress;
            SetDayDistance();
            localSetting.PutInt("OrderSetting_Day_Distance", progress);
        } else { // 夜间
            NightDistance = progress;
            SetNightDistance();
            localSetting.PutInt("OrderSetting_Night_Distance", progress);
        }
    }

    //开始拖动
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    //停止拖动
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //时间变化的监听
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Labels refresh only for the two known pickers. All four time values are re-read and
        // stored on every change, whichever picker moved.
        if (view.getId() == R.id.Order_Setting_TimePicker_1 || view.getId() == R.id.Order_Setting_TimePicker_2) {
            SetDayTime();
        }
        DayStartHour = Order_Setting_TimePicker_1.getHour();
        DayStartMinute = Order_Setting_TimePicker_1.getMinute();
        DayEndHour = Order_Setting_TimePicker_2.getHour();
        DayEndMinute = Order_Setting_TimePicker_2.getMinute();
        localSetting.PutInt("OrderSetting_Day_Start_Hour", DayStartHour);
        localSetting.PutInt("OrderSetting_Day_Start_Minute", DayStartMinute);
        localSetting.PutInt("OrderSetting_Day_End_Hour", DayEndHour);
        localSetting.PutInt("OrderSetting_Day_End_Minute", DayEndMinute);
    }

    //退出
    public void Finish(View view) {
        finish();
    }

    //按钮的触发
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both time labels show the same picker area and the OK button hides it. Any other id,
        // such as the card view's, falls through with no effect.
        if (id == R.id.Order_Setting_Day_Time_1) {
            Order_Setting_TimePicker_Area_1.setVisibility(View.VISIBLE);
        } else if (id == R.id.Order_Setting_Day_Time_2) {
            Order_Setting_TimePicker_Area_1.setVisibility(View.VISIBLE);
        } else if (id == R.id.Order_Setting_TimePicker_OK_1) {
            Order_Setting_TimePicker_Area_1.setVisibility(View.GONE);
        }

    }
}
