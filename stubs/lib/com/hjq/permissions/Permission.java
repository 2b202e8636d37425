/*
 * Stand-in for the XXPermissions library (com.hjq.permissions): the permission names this app
 * uses, equal to the platform's android.Manifest.permission values.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String CAMERA = Manifest.permission.CAMERA;

    private Permission() {
    }
}
