/*
 * Restricts an edit field to uppercase letters and digits through a two-step filter chain: the
 * character filter first cleans each insertion, then LengthFilter caps the result at MAX_LENGTH.
 */
package com.Dalrevex.Driver.Utils.EditText;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 证件号码输入框（身份证号 18 位、车辆识别代码 17 位）。
 * 只接受数字和字母，字母转为大写，最多 18 位；setText 赋的值同样经过过滤。
 */
public class IDCardEditView extends AppCompatEditText {

    public static final int MAX_LENGTH = 18;

    public IDCardEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        // CAP_CHARACTERS asks the keyboard for capitals, while the filter still converts any
        // lowercase that gets through.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Filters run in array order, so length is counted on already-cleaned text; pasting "ab
        // 12" inserts "AB12", four characters.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 去掉空格等非数字字母字符，小写转大写
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
                        sb.append(c);
                    } else if (c >= 'a' && c <= 'z') {
                        sb.append(Character.toUpperCase(c));
                    }
                }
                // Returning null keeps the original insertion unchanged, including its spans; any
                // change returns the cleaned string instead.
                if (sb.length() == end - start && sb.toString().equals(source.subSequence(start, end).toString())) {
                    return null;
                }
                return sb.toString();
            }
        }, new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    /**
     * 当前输入的号码，没有输入时为空字符串。
     */
    public String getInputText() {
        return getText().toString().trim();
    }
}
