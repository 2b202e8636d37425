/*
 * Builds a bottom-sheet dialog with a year wheel and an optional month wheel, both held to dates
 * no later than the month it was built in. The constructor fills each wheel, sets the starting
 * values and calls updateMonths; the year listener repeats that call so the month range tracks the
 * chosen year. The month wheel is filled even when hidden, and confirming reads it only when the
 * column count is 2 or more.
 */
package com.Dalrevex.Driver.Utils.DatePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月选择弹窗：setColumn(1) 只选年，setColumn(2) 选年和月。
 * 可选范围为往前 20 年到本月。点"确定"回调所选年月的 1 日 0 点（只选年时为 1 月 1 日）。
 */
public class MonthPicker {

    public interface TimeSelectListener {
        void onSelect(Date date);
    }

    /**
     * The year wheel starts this many years before the current year.
     */
    private static final int YEARS = 20;

    private final BottomSheetDialog dialog;
    private final NumberPicker yearPicker, monthPicker;
    private final Calendar today = Calendar.getInstance();

    private MonthPicker(final Builder builder) {
        View view = LayoutInflater.from(builder.context).inflate(R.layout.monthpicker_dialog, null);
        dialog = PickerHelper.createDialog(builder.context, view);

        TextView title = view.findViewById(R.id.MonthPicker_Title);
        title.setText(builder.titleText);
        yearPicker = view.findViewById(R.id.MonthPicker_Year);
        monthPicker = view.findViewById(R.id.MonthPicker_Month);
        // Any column value below 2, including the default 0 when setColumn is not called, gives
        // the year-only layout.
        final boolean withMonth = builder.column >= 2;
        monthPicker.setVisibility(withMonth ? View.VISIBLE : View.GONE);

        Calendar select = builder.select;
        int thisYear = today.get(Calendar.YEAR);
        PickerHelper.setNumbers(yearPicker, thisYear - YEARS, thisYear, "年", false);
        yearPicker.setValue(select.get(Calendar.YEAR));
        // The full 1 to 12 range goes in first so the starting month is kept before updateMonths
        // narrows and clamps it.
        PickerHelper.setNumbers(monthPicker, 1, 12, "月", true);
        monthPicker.setValue(select.get(Calendar.MONTH) + 1);
        updateMonths();

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonths();
            }
        });

        view.findViewById(R.id.MonthPicker_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.MonthPicker_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                // After clear() the time is local midnight; year-only mode always uses January 1
                // of the chosen year.
                calendar.set(yearPicker.getValue(), withMonth ? monthPicker.getValue() - 1 : Calendar.JANUARY, 1);
                dialog.dismiss();
                builder.listener.onSelect(calendar.getTime());
            }
        });
    }

    /**
     * 今年只能选到本月
     */
    private void updateMonths() {
        // Example: built during March of year Y, picking Y leaves months 1 to 3, picking any
        // earlier year gives 1 to 12.
        int max = yearPicker.getValue() == today.get(Calendar.YEAR) ? today.get(Calendar.MONTH) + 1 : 12;
        PickerHelper.setNumbers(monthPicker, 1, max, "月", true);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final TimeSelectListener listener;
        private String titleText;
        /**
         * Zero unless set, which means year only.
         */
        private int column;
        private Calendar select;

        public Builder(Context context, TimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * 列数：1 只选年，2 选年和月
         */
        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }

        /**
         * 初始选中的年月
         */
        public Builder setSelect(Calendar select) {
            this.select = select;
            return this;
        }

        public MonthPicker build() {
            return new MonthPicker(this);
        }
    }
}
