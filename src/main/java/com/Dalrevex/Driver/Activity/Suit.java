/*
 * Shows a form with a radio group, a text box and a submit button. Typing updates a character
 * counter, and choosing any option restyles the submit button. Both submit and the Finish handler
 * only close the screen, without reading the form.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Dalrevex.Driver.R;

public class Suit extends AppCompatActivity implements View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener {
    public RadioGroup suit_rb;
    public RadioButton suit_rb1, suit_rb2;
    public EditText suit_et;
    public TextView suit_et_count;
    public Button suit_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suit);
        suit_rb = findViewById(R.id.suit_rb);
        suit_rb.setOnCheckedChangeListener(this);
        suit_rb1 = findViewById(R.id.suit_rb1);
        suit_rb2 = findViewById(R.id.suit_rb2);
        suit_et = findViewById(R.id.suit_et);
        suit_et.addTextChangedListener(this);
        suit_et_count = findViewById(R.id.suit_et_count);
        suit_submit = (Button) findViewById(R.id.suit_submit);
        suit_submit.setOnClickListener(this);
    }

    /**
     * Click handler for a back control declared in the layout; it closes the screen.
     */
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets result code 1 with an empty intent each time the screen is destroyed.
        setResult(1, new Intent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.suit_submit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole field rather than the changed range, so 15 characters show as "15/200";
        // the 200 is fixed text.
        int count1 = suit_et.getText().length();
        suit_et_count.setText(count1 + "/" + "200");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every selection sets the same background, and nothing sets it back.
        suit_submit.setBackgroundResource(R.drawable.bg_submitsuit);
    }

}
