/*
 * Stand-in for the XXPermissions library (com.hjq.permissions): the result callback of a request.
 * onGranted gets the granted permissions (all = every requested one was granted); onDenied gets the
 * denied ones (never = the system will not ask again for them).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
