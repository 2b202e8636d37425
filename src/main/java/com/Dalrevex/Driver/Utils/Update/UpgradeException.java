package com.Dalrevex.Driver.Utils.Update;

/**
 * 下载或安装更新时的错误。
 */
public class UpgradeException extends Exception {

    public UpgradeException(String message) {
        super(message);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
