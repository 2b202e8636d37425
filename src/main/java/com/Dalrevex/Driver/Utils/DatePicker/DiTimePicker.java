/*
 * Builds a bottom-sheet date dialog from a Builder and keeps its three NumberPickers limited to
 * real dates up to the day the dialog was built. The constructor fills each wheel over its widest
 * range, sets the starting value, then narrows it through updateMonths and updateDays. The year
 * and month listeners call the same narrowing methods, so the day wheel follows the chosen year
 * and month. Confirming dismisses the dialog, then builds the date from the wheel values and
 * passes it to the listener.
 */
package com.Dalrevex.Driver.Utils.DatePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择弹窗：年、月、日三列滚轮，上方是一张示意图和说明文字。
 * 可选范围为今天往前 50 年到今天。点"确定"回调所选日期（当天 0 点）。
 */
public class DiTimePicker {

    public interface TimeSelectListener {
        void onSelect(Date date);
    }

    private static final int YEARS = 50;

    private final BottomSheetDialog dialog;
    private final NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Captured once at construction, so "today" does not move if the dialog stays open past
     * midnight.
     */
    private final Calendar today = Calendar.getInstance();

    private DiTimePicker(final Builder builder) {
        View view = LayoutInflater.from(builder.context).inflate(R.layout.ditimepicker_dialog, null);
        dialog = PickerHelper.createDialog(builder.context, view);

        TextView title = view.findViewById(R.id.DiTimePicker_Title);
        title.setText(builder.titleText);
        ((ImageView) view.findViewById(R.id.DiTimePicker_Image)).setImageResource(builder.imageRes);
        ((TextView) view.findViewById(R.id.DiTimePicker_ImageText)).setText(builder.imageText);

        yearPicker = view.findViewById(R.id.DiTimePicker_Year);
        monthPicker = view.findViewById(R.id.DiTimePicker_Month);
        dayPicker = view.findViewById(R.id.DiTimePicker_Day);

        // setSelect must have been called before build; the year, month and day are read from it.
        Calendar select = builder.select;
        int thisYear = today.get(Calendar.YEAR);
        PickerHelper.setNumbers(yearPicker, thisYear - YEARS, thisYear, "年", false);
        yearPicker.setValue(select.get(Calendar.YEAR));
        // Months start at the full 1 to 12 so the chosen month can be set before updateMonths
        // trims the range and clamps it.
        PickerHelper.setNumbers(monthPicker, 1, 12, "月", true);
        monthPicker.setValue(select.get(Calendar.MONTH) + 1);
        updateMonths();
        // Same pattern for days: 1 to 31 first, then updateDays cuts the range to the real month
        // length.
        PickerHelper.setNumbers(dayPicker, 1, 31, "日", true);
        dayPicker.setValue(select.get(Calendar.DAY_OF_MONTH));
        updateDays();

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Months are narrowed before days because updateDays reads the month wheel's
                // clamped value.
                updateMonths();
                updateDays();
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        });

        view.findViewById(R.id.DiTimePicker_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.DiTimePicker_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes the time fields, so the result is local midnight of the chosen
                // day.
                calendar.clear();
                calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                dialog.dismiss();
                builder.listener.onSelect(calendar.getTime());
            }
        });
    }

    /**
     * 今年只能选到本月
     */
    private void updateMonths() {
        // Example: built during April of year Y, choosing Y allows 1 to 4 and a selected 9 becomes
        // 4; any earlier year allows 1 to 12.
        int max = yearPicker.getValue() == today.get(Calendar.YEAR) ? today.get(Calendar.MONTH) + 1 : 12;
        PickerHelper.setNumbers(monthPicker, 1, max, "月", true);
    }

    /**
     * 日数随年月变化，本月只能选到今天
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 is used so the calendar cannot roll into the next month before the maximum is
        // read.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // getActualMaximum gives the month's length, e.g. 29 for February of a leap year and 28
        // otherwise.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (yearPicker.getValue() == today.get(Calendar.YEAR) && monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            max = today.get(Calendar.DAY_OF_MONTH);
        }
        PickerHelper.setNumbers(dayPicker, 1, max, "日", true);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final TimeSelectListener listener;
        private String titleText;
        private int imageRes;
        private String imageText;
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
         * 示意图
         */
        public Builder setImage(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /**
         * 示意图下的说明文字
         */
        public Builder setImageText(String imageText) {
            this.imageText = imageText;
            return this;
        }

        /**
         * 初始选中的日期
         */
        public Builder setSelect(Calendar select) {
            this.select = select;
            return this;
        }

        public DiTimePicker build() {
            return new DiTimePicker(this);
        }
    }
}
