/*
 * Multi-permission result callback. PermissionActivity calls both methods, granted first, then
 * denied.
 */
package com.wellevio.and.MarshmallowPermissions;

import java.util.List;

public interface MultiplePermissionCallback {
    void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList);
    void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList);
}
