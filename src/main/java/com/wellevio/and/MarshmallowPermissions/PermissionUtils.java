package com.wellevio.and.MarshmallowPermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Checks shared by the permission screens and their callers.
 */
public class PermissionUtils {

    /**
     * Runtime permissions exist from Android 6.0 (API 23); below it everything in the manifest is
     * granted at install.
     */
    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
