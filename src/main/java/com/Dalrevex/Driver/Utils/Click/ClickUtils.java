/*
 * Suppresses repeated taps through one shared, synchronized timestamp.
 */
package com.Dalrevex.Driver.Utils.Click;

import android.os.SystemClock;

/**
 * 防止快速连续点击：两次点击间隔小于 MIN_CLICK_DELAY_TIME 时，后一次视为重复点击。
 */
public final class ClickUtils {

    // 两次有效点击之间的最短间隔（毫秒）
    private static final long MIN_CLICK_DELAY_TIME = 500;
    // 上一次有效点击的时间，-1 表示还没有点击过；时钟早于它（开机时钟重新计起）时同样视为首次点击
    private static long lastClickTime = -1;

    private ClickUtils() {
    }

    /**
     * @return true 表示距上一次有效点击不足 MIN_CLICK_DELAY_TIME，本次点击应忽略；
     * false 表示本次点击有效，并记下它的时间。
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // Only accepted clicks move the timestamp: taps at 1000, 1300 and 1600 ms give false,
        // true, false, since 1600 - 1000 is not under 500.
        lastClickTime = now;
        return false;
    }
}
