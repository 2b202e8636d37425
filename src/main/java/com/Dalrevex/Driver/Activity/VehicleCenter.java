/*
 * Shows the driver's personal center. onCreate reads the driver state from the app singleton once,
 * then shows either the driver's name or a not-onboarded label, and routes taps on the settings,
 * wallet, complaint and vehicle entries. A null state blocks the wallet and shows a toast for the
 * other entries. A close request coming back from Setting is passed up to this screen's caller
 * before this screen finishes.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;

public class VehicleCenter extends BaseActivity implements View.OnClickListener {

    public DriverAPP app;
    /**
     * Null when the driver is not onboarded; it is read once in onCreate and never refreshed, so
     * this one value decides every later click.
     */
    public DriverStateBean StateBean;

    public LinearLayout Person_Wallet, Person_Complain, Person_Car;
    public ImageView Person_Setting;
    public TextView Person_DriverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        app = DriverAPP.getInstance();
        StateBean = app.GetDriverState();
        Person_Setting = findViewById(R.id.Person_Setting);
        Person_Setting.setOnClickListener(this);
        Person_DriverName = findViewById(R.id.Person_DriverName);
        Person_Wallet = findViewById(R.id.Person_Wallet);
        Person_Wallet.setOnClickListener(this);
        Person_Complain = findViewById(R.id.Person_Complain);
        Person_Complain.setOnClickListener(this);
        Person_Car = findViewById(R.id.Person_Car);
        Person_Car.setOnClickListener(this);
        if (StateBean != null) {
            Person_DriverName.setText(StateBean.dn);
        } else {
            Person_DriverName.setText("未入驻司机");
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as double clicks are ignored, so one quick double tap
        // cannot open two screens.
        if (!ClickUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == R.id.Person_Setting) {
                // Request code 3 is what onActivityResult matches to catch Setting's close
                // request.
                startActivityForResult(new Intent(this, Setting.class), 3);
            } else if (id == R.id.Person_Wallet) {
                if (StateBean != null) {
                    startActivity(new Intent(this, Wallet.class));
                } else {
                    ShowToast("未入驻司机无法查看钱包！");
                }
            } else if (id == R.id.Person_Complain) {
                if (StateBean == null) {
                    ShowToast("未入驻司机无法查看违规记录！");
                }
            } else if (id == R.id.Person_Car) {
                if (StateBean == null) {
                    ShowToast("未入驻司机无法查看车辆信息！");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            try {
                // data is null when Setting ends without a result intent; the call then throws,
                // the catch below swallows it, and this screen stays open.
                if (data.getBooleanExtra("Close", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("Close", true);
                    // Result code 2 with Close=true hands the same close request to whichever
                    // screen opened this one, so a chain of screens can close together.
                    setResult(2, intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
