/*
 * Entry point for WeChat and Alipay payments: it checks the caller's arguments, reports bad input
 * through the listener with a fixed error code, and otherwise hands off to WeiXinPay or Alipay.
 * The JSON form of toWxPay parses the string and checks six fields. It then delegates to the
 * field-by-field overload, which checks them again before calling WeiXinPay with the singleton's
 * application context. Only argument errors are reported from here.
 */
package com.Dalrevex.Driver.Utils.Pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整个支付流程的总入口，解决传入参数
 */
public class JPay {

    /**
     * Created once by getIntance and then reused, so it keeps the application context of whichever
     * activity called first.
     */
    private static JPay mJPay;
    private Context mContext;
    private Activity activity;

    private JPay(Context context) {
        mContext = context;
    }

    public static JPay getIntance(Activity activity) {
        if (mJPay == null) {
            synchronized (JPay.class) {
                if (mJPay == null) {
                    // Only the application context is kept, so the singleton does not hold on to
                    // the calling activity.
                    mJPay = new JPay(activity.getApplicationContext());
                }
            }
        }
        return mJPay;
    }


    /**
     * 调用微信支付参数Json
     * Json中包含调用微信支付中所有必须传递的参数
     * appId
     * partnerId
     * prepayId
     * nonceStr
     * timeStamp
     * sign
     *
     * @param jsonParams 调用微信支付时所有必须传递的参数JOSN
     */
    public void toWxPay(String jsonParams, WxPayListener listener) {
        if (jsonParams != null) {
            JSONObject object;
            try {
                // A malformed string reports error 2 and returns before any field is read.
                object = new JSONObject(jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onPayError(2, "参数异常");
                }
                return;
            }
            // optString yields an empty string for a missing key, so a missing field and an empty
            // one both fail here with error 2.
            if (!TextUtils.isEmpty(object.optString("appId")) &&
                    !TextUtils.isEmpty(object.optString("partnerId")) &&
                    !TextUtils.isEmpty(object.optString("prepayId")) &&
                    !TextUtils.isEmpty(object.optString("nonceStr")) &&
                    !TextUtils.isEmpty(object.optString("timeStamp")) &&
                    !TextUtils.isEmpty(object.optString("sign"))) {
                //所有参数检验通过
                toWxPay(object.optString("appId"),
                        object.optString("partnerId"),
                        object.optString("prepayId"),
                        object.optString("nonceStr"),
                        object.optString("timeStamp"),
                        object.optString("sign"), listener);

            } else {
                //参数有空值或者null的情况
                if (listener != null) {
                    listener.onPayError(2, "参数异常");
                }
            }
        } else {
            if (listener != null) {
                //args=null的情况
                listener.onPayError(2, "参数异常");
            }
        }
    }

    /**
     * 调用微信支付参数
     */
    public void toWxPay(String appId, String partnerId, String prepayId, String noncestr,
                        String timestamp, String sign, WxPayListener listener) {
        // Repeats the emptiness check so direct callers meet the same rule as the JSON path; any
        // null or empty argument gives error 2 and starts nothing.
        if (!TextUtils.isEmpty(appId) &&
                !TextUtils.isEmpty(partnerId) &&
                !TextUtils.isEmpty(prepayId) &&
                !TextUtils.isEmpty(noncestr) &&
                !TextUtils.isEmpty(timestamp) &&
                !TextUtils.isEmpty(sign)) {
            //所有参数检验通过
            WeiXinPay.getInstance(mContext).startWXPay(appId, partnerId, prepayId,
                    noncestr, timestamp, sign, listener);
        } else {
            //参数有空值或者null的情况
            if (listener != null) {
                listener.onPayError(2, "参数异常");
            }
        }
    }

    /**
     * 调用支付宝支付的方法
     * 要传阿里支付生成的orderInfo
     */
    public void toAliPay(Activity context, String orderInfo, AliPayListener listener) {
        // Only null is rejected here, with error 7; an empty orderInfo is passed on to Alipay
        // unchanged.
        if (orderInfo != null) {

            // With a null listener the payment is never started and nothing is reported.
            if (listener != null) {
                Alipay.getInstance(context).startAliPay(orderInfo, listener);
            }
        } else {
            if (listener != null) {
                //args=null的情况
                listener.onPayError(7, "参数异常");
            }
        }
    }


    /**
     * 微信支付Listener
     */
    public interface WxPayListener {
        void onPaySuccess();

        void onPayError(int errorCode, String message);

        void onPayCancel();
    }

    /**
     * 支付宝支付Listener
     */
    public interface AliPayListener {
        void onPaySuccess();

        void onPayError(int errorCode, String message);

        void onPayCancel();
    }


}
