/*
 * Stand-in for the XXPermissions library's callback (not served by any registry).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: the granted ones; all: whether every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);
}
