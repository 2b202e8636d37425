package com.Dalrevex.Driver.Utils.Update;

import com.Dalrevex.Driver.Utils.Update.model.bean.Upgrade;

/**
 * APK版本检查和更新监听器
 */

public interface OnUpgradeListener {
    /**
     * 有Stable更新
     */
    void onUpdateAvailable(Upgrade.Stable stable, UpgradeClient client);

    /**
     * 有Beta更新
     */
    void onUpdateAvailable(Upgrade.Beta beta, UpgradeClient client);

    /**
     * 有新的更新
     */
    void onUpdateAvailable(UpgradeClient client);

    /**
     * 没有Stable更新
     */
    void onNoUpdate();

    /**
     * 没有有效的更新
     */
    void onNoUpdateAvailable(String errMsg);
}
