/*
 * Shows the driver's personal center: the driver name from the application's cached driver state,
 * plus a set of menu rows that each open another screen. Every click first passes a double-click
 * filter. The settings and log-upload entries work for any driver, while every other entry is
 * blocked with a toast when no driver state exists. The settings screen is started for a result,
 * so a close request coming back from it can be passed on to whichever screen opened this one.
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

/*
 * 功能介绍：司机个人中心页
 * */
public class PersonCenter extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; null means the driver has not registered, and both the name label and
     * onClick branch on it.
     */
    public DriverStateBean StateBean;
    public  LinearLayout Person_Wallet,Person_Test,Person_Complain,Person_Car,Person_Black,Person_Class,Person_Order,Person_QRCode,Standardization,Person_UploadLog;
    public  TextView Person_DriverName;
    public ImageView Person_Setting;
    public DriverAPP app;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person);

        app=DriverAPP.getInstance();
        // The snapshot taken here drives both the name label below and the registration check in
        // onClick.
        StateBean=app.GetDriverState();

        Person_Setting=(ImageView)findViewById(R.id.Person_Setting);
        Person_Setting.setOnClickListener(this);
        Person_DriverName=(TextView)findViewById(R.id.Person_DriverName);
        Person_Wallet=(LinearLayout)findViewById(R.id.Person_Wallet);
        Person_Wallet.setOnClickListener(this);
        Person_Test=(LinearLayout)findViewById(R.id.Person_Test);
        Person_Test.setOnClickListener(this);
        Person_Complain=(LinearLayout)findViewById(R.id.Person_Complain);
        Person_Complain.setOnClickListener(this);
        Person_Car=(LinearLayout)findViewById(R.id.Person_Car);
        Person_Car.setOnClickListener(this);
        Person_Black=(LinearLayout)findViewById(R.id.Person_Black);
        Person_Black.setOnClickListener(this);
        Person_Class=(LinearLayout)findViewById(R.id.Person_Class);
        Person_Class.setOnClickListener(this);
        Person_Order=(LinearLayout)findViewById(R.id.Person_Order);
        Person_Order.setOnClickListener(this);
        Person_UploadLog=(LinearLayout)findViewById(R.id.Person_UploadLog);
        Person_UploadLog.setOnClickListener(this);
        Person_QRCode=(LinearLayout)findViewById(R.id.Person_QRCode);
        Person_QRCode.setOnClickListener(this);

        // Unregistered drivers see a fixed placeholder text instead of dn.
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
    public void onClick(View v) {
        // A click that ClickUtils judges to be a repeat falls into this empty branch and is
        // dropped.
        if (ClickUtils.isDoubleClick()){
        }else {
            // Settings and log upload are tested before the null-state check, so they stay
            // reachable for unregistered drivers; every entry after that check needs StateBean.
            if (v.getId()==R.id.Person_Setting)
            {
                Intent intent=new Intent(this,Setting.class);
                // Request code 3 is matched in onActivityResult to catch a close request coming
                // back from Settings.
                startActivityForResult(intent,3);
            }
            else if (v.getId()==R.id.Person_UploadLog)
            {
                // The log upload is handed to the application object; nothing here waits for or
                // reports its outcome.
                app.GetXLog();
            }
            else if (StateBean==null)
            {
                ShowToast("当前为未入驻司机！");
            }
            else if (v.getId()==R.id.Person_Wallet)
            {
                Intent intent=new Intent(this,Wallet.class);
                startActivity(intent);
            }
            else if (v.getId()==R.id.Person_Complain)
            {
                Intent intent=new Intent(this,ComplainHistoryList.class);
                startActivity(intent);
            }
            else if (v.getId()==R.id.Person_Car)
            {
                Intent intent=new Intent(this,CarInfo.class);
                startActivity(intent);
            }
            else if (v.getId()==R.id.Person_Black)
            {
                Intent intent=new Intent(this,OrderHistoryList.class);
                // This row passes type 1 as an extra, while every other row starts its screen with
                // no extras.
                intent.putExtra("type",1);
                startActivity(intent);
            }
            else if (v.getId()==R.id.Person_Test)
            {
                Intent intent=new Intent(this,OrderTest.class);
                startActivity(intent);
            }
            else if(v.getId()==R.id.Person_Order)
            {
                Intent intent=new Intent(this,OrderSetting.class);
                startActivity(intent);
            }
            else if(v.getId()==R.id.Person_Class)
            {
                Intent intent=new Intent(this,Classes.class);
                startActivity(intent);
            }
            else if(v.getId()==R.id.Person_QRCode) {
                Intent intent = new Intent(this, QRCode.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When Settings returns with Close set to true, this screen forwards the same flag with
        // result code 2 and finishes, so the close request travels on to the caller.
        if (requestCode==3)
        {
            // data is null when Settings ends without setting a result, for example after a back
            // press; the resulting exception is caught and only printed, and this screen stays
            // open.
            try {
                boolean close=data.getBooleanExtra("Close",false);
                if (close)
                {
                    Intent intent=new Intent();
                    intent.putExtra("Close",true);
                    setResult(2,intent);
                    finish();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
