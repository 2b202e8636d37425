package com.Dalrevex.Driver.Utils.Update;

/**
 * 下载或安装更新时的错误，作为 OnDownloadListener、OnInstallListener 的 onError 参数类型；应用不抛出它。
 */
public class UpgradeException extends Exception {
}
