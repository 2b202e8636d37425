package com.Dalrevex.Driver.Utils.Update;

/**
 * APK安装监听
 */

public interface OnInstallListener {
    /**
     * APK开始安装了
     */
    void onStart();

    /**
     * APK安装过程中的校验
     */
    void onValidate();

    /**
     * APK安装取消
     */
    void onCancel();

    /**
     * APK安装成功了
     */
    void onComplete();

    /**
     * APK安装错误
     *
     * @param e 返回错误信息
     */
    void onError(UpgradeException e);
}
