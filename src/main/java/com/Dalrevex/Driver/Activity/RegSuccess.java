/*
 * Final registration screen: it keeps the phone number and password it was started with. When its
 * OK button is tapped, it opens MainActivity with those two extras in a new task and finishes. The
 * back key is swallowed, so the OK button is the only way forward from here.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

public class RegSuccess extends BaseActivity {

    public String PhoneNumber;
    public String PassWord;
    public TextView RegSuccess_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regsuccess);

        PhoneNumber=getIntent().getStringExtra("PhoneNumber");
        PassWord=getIntent().getStringExtra("PassWord");

        RegSuccess_OK=findViewById(R.id.RegSuccess_OK);
        RegSuccess_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity receives the credentials just registered, under the same keys this
                // screen read them from.
                Intent intent=new Intent(RegSuccess.this,MainActivity.class);
                intent.putExtra("PhoneNumber",PhoneNumber);
                intent.putExtra("PassWord",PassWord);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
