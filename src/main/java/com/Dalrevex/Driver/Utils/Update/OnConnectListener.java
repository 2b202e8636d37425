package com.Dalrevex.Driver.Utils.Update;

/**
 * 版本检查网络错误监听器
 */

public interface OnConnectListener {
    /**
     * 网络连接失败
     */
    void onDisconnected();

    /**
     * 网络连接成功
     */
    void onConnected();
}
