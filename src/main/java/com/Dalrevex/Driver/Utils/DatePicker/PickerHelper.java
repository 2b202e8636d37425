/*
 * Builds the bottom sheet and rewrites NumberPicker ranges for the three picker dialogs;
 * setNumbers and setNames both end in setValues, which swaps range, labels and value together.
 */
package com.Dalrevex.Driver.Utils.DatePicker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 选择器共用的底部弹窗和滚轮设置
 */
class PickerHelper {

    /**
     * 底部弹窗。禁止下拉收起，免得滚动滚轮时把弹窗拖走。
     */
    static BottomSheetDialog createDialog(Context context, View content) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        dialog.getBehavior().setDraggable(false);
        return dialog;
    }

    /**
     * 数字滚轮，显示为 数字+后缀（pad 时补足两位，如 "05月"），原值超出新范围时取最近的一端
     */
    static void setNumbers(NumberPicker picker, int min, int max, String suffix, boolean pad) {
        // Example: min 1, max 3, suffix 月, pad true gives 01月, 02月, 03月; an old value of 5 is
        // clamped to 3.
        String[] shown = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            shown[v - min] = (pad && v < 10 ? "0" + v : String.valueOf(v)) + suffix;
        }
        int value = Math.max(min, Math.min(picker.getValue(), max));
        setValues(picker, min, shown, value);
    }

    /**
     * 名称滚轮，选中第 index 项
     */
    static void setNames(NumberPicker picker, String[] names, int index) {
        setValues(picker, 0, names, index);
    }

    private static void setValues(NumberPicker picker, int min, String[] shown, int value) {
        // 先清掉旧的显示值，否则缩小范围时新旧长度不一致会出错
        picker.setDisplayedValues(null);
        // The range must span exactly shown.length values, hence max is min plus length minus one.
        picker.setMinValue(min);
        picker.setMaxValue(min + shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setValue(value);
        // Set last, after the range is in place, so the wheel stops at both ends instead of
        // cycling.
        picker.setWrapSelectorWheel(false);
    }
}
