/*
 * A FrameLayout that builds its own content: a centered white TextView holding the layout's
 * android:text, and a hidden SpinKitView at the end edge. SetSpinVisible shows the spinner and
 * disables the button; Stop hides it and enables the button again. SpinKitView animates only while
 * shown, so these visibility changes also start and stop its animation.
 */
package com.Dalrevex.Driver.Utils.SpinKit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带加载指示的按钮：文字居中，右侧是 SpinKitView。
 * 文字取布局中的 android:text，16sp 白字。
 * SetSpinVisible() 显示指示器并禁用按钮，Stop() 隐藏指示器并恢复可点。
 */
public class SpinButton extends FrameLayout {

    private TextView textView;
    private SpinKitView spinView;

    public SpinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        // Only android:text is read; index 0 matches the one-element attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        textView = new TextView(context);
        // The size is converted from sp to px beforehand, so the text follows the user's font
        // scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The spinner is 1.2 × the text size; 16 sp at scale 3 is 48 px, which gives 57 px.
        int spinSize = (int) (textSize * 1.2f);
        spinView = new SpinKitView(context);
        spinView.setColor(Color.WHITE);
        spinView.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(spinSize, spinSize, Gravity.CENTER_VERTICAL | Gravity.END);
        lp.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        addView(spinView, lp);

        setClickable(true);
        setFocusable(true);
    }

    public void setListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * 显示加载指示并禁用按钮
     */
    public void SetSpinVisible() {
        spinView.setVisibility(View.VISIBLE);
        // A disabled view does not call its click listener, so repeated taps are ignored while
        // loading.
        setEnabled(false);
    }

    /**
     * 隐藏加载指示并恢复按钮
     */
    public void Stop() {
        spinView.setVisibility(View.GONE);
        setEnabled(true);
    }
}
