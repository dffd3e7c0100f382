/*
 * Single-permission result. isNeverAskAgain is true only when the permission is denied and no
 * rationale should be shown.
 */
package com.wellevio.and.MarshmallowPermissions;

public interface SinglePermissionCallback {
    void onPermissionResult(boolean isGranted, boolean isNeverAskAgain);
}
