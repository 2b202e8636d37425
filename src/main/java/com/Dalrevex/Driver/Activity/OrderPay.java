/*
 * Collects the fare for an order, passed as the "Bean" extra. The driver types a car fare and
 * other fees, and the running total appears on the online-payment button. Payment ends either on
 * that button or through a cash bottom-sheet confirmation. Both routes set result 1 with "Close" =
 * true, open OrderFinish with the order and the total as a string "Price", and finish. The online
 * button stays unclickable until the car-fare field has received text.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class OrderPay extends AppCompatActivity implements View.OnClickListener {
    public DriverAPP app;
    public OrderBean Info;
    public TextView OrderPay_Money;
    public TextView OrderPay_OnLine;
    public EditText Car_Money;
    public EditText Other_Money;

    /**
     * Replaced with a new sheet on each cash tap; the sheet's Cancel and OK listeners dismiss it
     * through this field.
     */
    public BottomSheetDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required
        // for the status and navigation bar colours set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.main_title));
        window.setNavigationBarColor(getColor(R.color.orderdetail_bottom));

        Info = (OrderBean) getIntent().getSerializableExtra("Bean");

        app = DriverAPP.getInstance();

        OrderPay_Money = findViewById(R.id.OrderPay_Money);
        OrderPay_Money.setOnClickListener(this);

        OrderPay_OnLine = findViewById(R.id.OrderPay_OnLine);
        OrderPay_OnLine.setOnClickListener(this);
        // Unclickable until car-fare text arrives.
        OrderPay_OnLine.setClickable(false);

        Car_Money = findViewById(R.id.Car_Money);
        Car_Money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the car-fare field enables the online button, and it stays enabled even if
                // the field is emptied later. Emptying either field leaves the label's last total
                // in place.
                if (s.length() > 0) {
                    OrderPay_OnLine.setClickable(true);
                    OrderPay_OnLine.setBackgroundResource(R.drawable.shape_btn_theme);
                    OrderPay_OnLine.setText(String.format("向乘客线上收款%s元", totalMoney()));
                }
            }
        });

        Other_Money = findViewById(R.id.Other_Money);
        Other_Money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the label only. With car 20 and other 5, it reads the prompt with
                // "25.00".
                if (s.length() > 0) {
                    OrderPay_OnLine.setText(String.format("向乘客线上收款%s元", totalMoney()));
                }
            }
        });
    }

    public void Finish(View view) {
        finish();
    }

    /**
     * Blank fields and text that does not parse as a double count as 0. "12.5" and "3" give
     * "15.50", formatted with the default locale.
     */
    private String totalMoney() {
        double carPrice = parseMoney(Car_Money.getText().toString());
        double otherPrice = parseMoney(Other_Money.getText().toString());
        return String.format("%.2f", carPrice + otherPrice);
    }

    private static double parseMoney(String text) {
        try {
            // The length check makes blank text 0; the catch covers text such as "." or "1.2.3".
            return text.length() > 0 ? Double.parseDouble(text) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.OrderPay_OnLine) {
            Intent data = new Intent(OrderPay.this, OrderFinish.class);
            Intent close = new Intent();
            close.putExtra("Close", true);
            // Set before finish so the calling screen receives "Close" and closes too.
            setResult(1, close);
            data.putExtra("Bean", Info);
            // Passed as the formatted string, not as a number.
            data.putExtra("Price", totalMoney());
            startActivity(data);
            finish();
        } else if (id == R.id.OrderPay_Money) {
            // Cash path: the sheet shows the same total, and only its OK button completes the
            // order.
            View view = View.inflate(this, R.layout.dialog_pay_money, null);

            TextView Money = view.findViewById(R.id.Dialog_Money);
            Money.setText("¥ " + totalMoney());

            TextView Cancel = view.findViewById(R.id.Dialog_Cancel);
            TextView OK = view.findViewById(R.id.Dialog_OK);
            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the online path: dismiss, return "Close", open OrderFinish with the
                    // same order and total, then finish.
                    dialog.dismiss();
                    Intent close = new Intent();
                    close.putExtra("Close", true);
                    setResult(1, close);
                    Intent data = new Intent(OrderPay.this, OrderFinish.class);
                    data.putExtra("Bean", Info);
                    data.putExtra("Price", totalMoney());
                    startActivity(data);
                    finish();
                }
            });

            dialog = new BottomSheetDialog(this);
            dialog.setContentView(view);

            // The container exists only after setContentView. Making it transparent lets the
            // layout's own background show instead of the sheet's default.
            View parent = (View) view.getParent();
            parent.setBackgroundColor(Color.TRANSPARENT);

            dialog.show();
        }
    }
}
