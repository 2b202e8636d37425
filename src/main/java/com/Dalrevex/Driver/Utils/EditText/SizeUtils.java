package com.Dalrevex.Driver.Utils.EditText;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class SizeUtils {

    /**
     * dp 转 px，按系统屏幕密度换算并四舍五入。例如密度 3 时 40dp 为 120px。
     */
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
