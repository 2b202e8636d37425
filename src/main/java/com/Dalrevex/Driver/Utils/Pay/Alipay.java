/*
 * Starts an Alipay payment on a new background thread for each call and posts the SDK's result map
 * back to the main looper. On the main thread the resultStatus is turned into a success, cancel or
 * error callback. getInstance returns a new object each time, bound to the given Activity.
 */
package com.Dalrevex.Driver.Utils.Pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调用 PayTask.payV2，结果回到主线程交给 listener。
 * resultStatus：9000 成功，6001 用户取消，其余（含 8000 处理中、4000 失败、6002 网络错误）按错误报告，
 * 错误码即 resultStatus。
 */
public class Alipay {

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Alipay(Activity activity) {
        mActivity = activity;
    }

    public static Alipay getInstance(Activity activity) {
        return new Alipay(activity);
    }

    public void startAliPay(final String orderInfo, final JPay.AliPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 is a blocking call that returns only after the payment flow ends, so it
                // must not run on the main thread.
                PayTask task = new PayTask(mActivity);
                final Map<String, String> result = task.payV2(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result, listener);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result, JPay.AliPayListener listener) {
        String status = result.get("resultStatus");
        String memo = result.get("memo");
        if ("9000".equals(status)) {
            listener.onPaySuccess();
        } else if ("6001".equals(status)) {
            listener.onPayCancel();
        } else {
            int code;
            try {
                // Integer.parseInt throws NumberFormatException for both null and non-numeric
                // text, so a missing status becomes -1. A status such as "8000" becomes
                // onPayError(8000, memo).
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = -1;
            }
            // An empty or missing memo falls back to a generic failure message.
            listener.onPayError(code, TextUtils.isEmpty(memo) ? "支付失败" : memo);
        }
    }
}
