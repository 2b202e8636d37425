/*
 * Stand-in for the Alipay SDK, a billing service: it always answers unpaid (resultStatus 6001,
 * cancelled by the user) and never charges anything. The real SDK is not served; this keeps its
 * class and the one call the app makes (payV2), so the app's Alipay path runs to its result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * The app calls it off the main thread. The answer has the keys resultStatus, result and memo;
     * here it is always 6001 with an empty result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
