package com.Dalrevex.Driver.Utils.Update.model.bean;

import java.io.Serializable;

/**
 * 版本检查返回的更新信息：稳定版和测试版各一份。
 */
public class Upgrade implements Serializable {
    public Stable stable;
    public Beta beta;

    /**
     * 稳定版
     */
    public static class Stable implements Serializable {
        public int versionCode;
        public String versionName;
        public String url;
        public String description;
    }

    /**
     * 测试版
     */
    public static class Beta implements Serializable {
        public int versionCode;
        public String versionName;
        public String url;
        public String description;
    }
}
