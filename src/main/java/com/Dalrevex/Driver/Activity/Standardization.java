/*
 * Displays the activity_standardization layout and tints the status and navigation bars with the
 * same list colours the phone-change screens use; it has no other behaviour.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.view.Window;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

public class Standardization extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standardization);
        Window window = getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));
    }
}
