/*
 * Static helper reached through the Companion singleton, which holds getVersionCode.
 */
package com.Dalrevex.Driver.Utils.APPUpdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * APK 相关工具，调用方式 ApkUtil.Companion.getVersionCode(context)。
 */
public final class ApkUtil {

    public static final Companion Companion = new Companion();

    private ApkUtil() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * @return 本应用已安装的版本号（versionCode）；取不到包信息时为 -1
         */
        public final long getVersionCode(Context context) {
            // Looks up this app's own package and returns its long version code via
            // PackageInfoCompat; returns -1 only when the package manager reports the package as
            // not found.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return PackageInfoCompat.getLongVersionCode(pi);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
