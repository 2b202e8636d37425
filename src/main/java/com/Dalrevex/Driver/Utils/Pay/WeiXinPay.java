/*
 * Keeps one process-wide instance that holds the application context and a lazily created IWXAPI.
 * startWXPay registers the app id, checks that WeChat is installed and supports payment, fills a
 * PayReq from the server's order parameters and sends it. Only failures to launch are reported
 * here, synchronously on the caller's thread; the payment result itself is not handled in this
 * class.
 */
package com.Dalrevex.Driver.Utils.Pay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务端下单返回的参数拉起微信客户端付款。
 * 未安装微信、微信版本不支持支付或拉起失败时，通过 listener.onPayError 报告。
 */
public class WeiXinPay {

    private static WeiXinPay mWeiXinPay;
    private final Context mContext;
    private IWXAPI mWXApi;

    private WeiXinPay(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static WeiXinPay getInstance(Context context) {
        if (mWeiXinPay == null) {
            synchronized (WeiXinPay.class) {
                if (mWeiXinPay == null) {
                    mWeiXinPay = new WeiXinPay(context);
                }
            }
        }
        return mWeiXinPay;
    }

    public void startWXPay(String appId, String partnerId, String prepayId, String nonceStr,
                           String timeStamp, String sign, JPay.WxPayListener listener) {
        if (mWXApi == null) {
            // The API object is created with the appId of the first call and reused afterwards;
            // registerApp still runs on every call.
            mWXApi = WXAPIFactory.createWXAPI(mContext, appId);
        }
        mWXApi.registerApp(appId);

        if (!mWXApi.isWXAppInstalled()) {
            listener.onPayError(1, "未安装微信");
            return;
        }
        // Error code 1 covers a missing or unsuitable WeChat app, and code 3 below covers a failed
        // send.
        if (mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            listener.onPayError(1, "微信版本过低，不支持支付");
            return;
        }

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        // WeChat's app-pay API expects this fixed package value.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // A true result only means the request was handed to WeChat; it does not mean the payment
        // went through.
        if (!mWXApi.sendReq(req)) {
            listener.onPayError(3, "调起微信支付失败");
        }
    }
}
