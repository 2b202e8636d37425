package com.Dalrevex.Driver.Utils.Update;

/**
 * onStart, onPause and onCancel default to no-ops; subclasses must implement progress, completion
 * and error.
 */
public abstract class OnDownloadListener {
    /**
     * 下载开始
     */
    public void onStart() {}

    /**
     * 下载暂停
     */
    public void onPause() {}

    /**
     * 下载过程中回调
     * @param progress 当前进度
     * @param max 文件大小
     */
    public abstract void onProgress(long progress, long max);

    /**
     * 下载取消
     */
    public void onCancel() {}

    /**
     * 下载完成
     */
    public abstract void onComplete();

    /**
     * 下载出错
     *
     * @param e 返回错误信息
     */
    public abstract void onError(UpgradeException e);
}
