package com.Dalrevex.Driver.Utils.Update.model.bean;

/**
 * 版本检查返回的更新信息：稳定版和测试版各一份。OnUpgradeListener 只在回调签名中用到
 * Stable 和 Beta 两个类型，应用不读写它们的内容。
 */
public class Upgrade {

    /**
     * 稳定版
     */
    public static class Stable {
    }

    /**
     * 测试版
     */
    public static class Beta {
    }
}
