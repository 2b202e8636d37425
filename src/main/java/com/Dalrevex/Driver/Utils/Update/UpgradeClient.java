package com.Dalrevex.Driver.Utils.Update;

import com.Dalrevex.Driver.Utils.Update.model.bean.Upgrade;

/**
 * 一次版本检查的结果：检查得到的 Upgrade，交给 OnUpgradeListener 的回调。
 */
public class UpgradeClient {

    private final Upgrade upgrade;

    public UpgradeClient(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }
}
