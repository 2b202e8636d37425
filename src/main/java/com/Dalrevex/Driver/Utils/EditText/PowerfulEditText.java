/*
 * Plain AppCompatEditText with only the XML-inflation constructor, so it can be declared in
 * layouts but not created from a Context alone.
 */
package com.Dalrevex.Driver.Utils.EditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框。布局中的 android:hint、android:inputType、android:maxLength 等属性照常生效，
 * 取值和赋值使用 getText/setText。
 */
public class PowerfulEditText extends AppCompatEditText {

    public PowerfulEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
