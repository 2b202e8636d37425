/*
 * Holds the registration details passed in by the previous step. When GoReg is invoked, it
 * forwards all of them under the same extra keys to OCRReg and removes itself from the back stack.
 * Missing OrgID and OCR extras default to 0. Every back-key event, pressed or released, is
 * consumed and routed to Finish, which closes the screen with a slide-to-the-right animation.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

public class RegGetReady extends BaseActivity {

    public String PhoneNumber;
    public String PassWord;
    public String City;
    public String Province;
    public String District;
    public String ADCode;
    public long OrgID;
    public String OrgName;
    public String OrgType;
    public int OCREnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reggetready);
        Intent intent=getIntent();
        PhoneNumber=intent.getStringExtra("PhoneNumber");
        PassWord=intent.getStringExtra("PassWord");
        Province=intent.getStringExtra("Province");
        City=intent.getStringExtra("City");
        District=intent.getStringExtra("District");
        ADCode=intent.getStringExtra("Code");
        OrgID=intent.getLongExtra("OrgID",0);
        OCREnable=intent.getIntExtra("OCR",0);
        OrgName=intent.getStringExtra("OrgName");
        OrgType=intent.getStringExtra("OrgType");
    }

    /**
     * The extra keys match those read in onCreate, so OCRReg receives the same values. Finishing
     * here means back from OCRReg does not return to this screen.
     */
    public void GoReg(View view){
        Intent intent=new Intent(RegGetReady.this,OCRReg.class);
        intent.putExtra("PhoneNumber",PhoneNumber);
        intent.putExtra("PassWord",PassWord);
        intent.putExtra("Province",Province);
        intent.putExtra("City",City);
        intent.putExtra("District",District);
        intent.putExtra("Code",ADCode);
        intent.putExtra("OrgName",OrgName);
        intent.putExtra("OrgID",OrgID);
        intent.putExtra("OrgType", OrgType);
        intent.putExtra("OCR", OCREnable);
        startActivity(intent);
        finish();
    }

    @Override
    public void Finish(View view) {
        finish();
        // The exit animation is applied right after finish so the screen slides out to the right.
        overridePendingTransition(R.anim.out_to_right_abit,R.anim.out_to_right);
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                Finish(null);
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
