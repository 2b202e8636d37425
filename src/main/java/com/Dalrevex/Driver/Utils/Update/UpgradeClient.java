package com.Dalrevex.Driver.Utils.Update;

/**
 * 一次版本检查，作为 OnUpgradeListener 回调的参数类型；应用不调用这些回调，也不读它的内容。
 */
public class UpgradeClient {
}
