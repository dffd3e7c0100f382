package com.wellevio.and.MarshmallowPermissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment twin of PermissionActivity, for fragments that ask for permissions themselves. The
 * request goes through the fragment, so the result comes back to this fragment's
 * onRequestPermissionsResult. All requests share request code 10 and one pending list, so only one
 * request should be outstanding at a time.
 */
public abstract class PermissionFragment extends Fragment {

    /**
     * Names of the request in flight. It is cleared only when a result with code 10 arrives.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private static final int PERMISSION_REQUEST_CODE = 10;
    private SinglePermissionCallback singlePermissionCallback;
    private MultiplePermissionCallback multiplePermissionCallback;
    private List<Permission> grantedPermissions = new ArrayList<>();
    private List<Permission> deniedPermissions = new ArrayList<>();
    private List<Permission> foreverDeniedPermissions = new ArrayList<>();
    private boolean isMultiplePermissionRequested = false;

    /**
     * Requests user for permissions passed in parameters. Returns results in callback
     * @param permissions Permissions to be asked for user
     * @param callback Callback of result
     */
    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback callback) {
        // As in PermissionActivity, no callback fires below Marshmallow, and when every permission
        // is already granted no request is sent and the callback is told so at once.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = true;
            multiplePermissionCallback = callback;
            for (Permission p : permissions) {
                if (!PermissionUtils.isGranted(requireContext(), p)) {
                    permissionsToRequest.add(p.toString());
                }
            }
            if (!permissionsToRequest.isEmpty()) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
            } else {
                callback.onPermissionGranted(true, Arrays.asList(permissions));
                callback.onPermissionDenied(new ArrayList<Permission>(), new ArrayList<Permission>());
            }
        }
    }

    /**
     * Requests user for permission passed in parameters. Returns results in callback
     * @param permission Permission to be asked from the user
     * @param callback Callback of result
     */
    public void requestPermission(Permission permission, SinglePermissionCallback callback) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = false;
            singlePermissionCallback = callback;
            // Added even if already granted, so the single request always reaches the system and
            // the callback.
            permissionsToRequest.add(permission.toString());
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            grantedPermissions.clear();
            deniedPermissions.clear();
            foreverDeniedPermissions.clear();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionsToRequest.contains(permissions[i])) {
                        grantedPermissions.add(Permission.stringToPermission(permissions[i]));
                    }
                } else {
                    // A denial without rationale to show is treated as permanent ("never ask
                    // again").
                    boolean shouldShowPermissionRational = shouldShowRequestPermissionRationale(permissions[i]);
                    if (permissionsToRequest.contains(permissions[i])) {
                        if (!shouldShowPermissionRational) {
                            foreverDeniedPermissions.add(Permission.stringToPermission(permissions[i]));
                        }
                        deniedPermissions.add(Permission.stringToPermission(permissions[i]));
                    }
                }
            }

            final boolean isGranted = grantResults.length > 0 && deniedPermissions.isEmpty();

            boolean permanentDenied = false;

            if (isMultiplePermissionRequested) {
                multiplePermissionCallback.onPermissionGranted(isGranted, grantedPermissions);
                multiplePermissionCallback.onPermissionDenied(deniedPermissions, foreverDeniedPermissions);
            } else {
                if (!isGranted) {
                    permanentDenied = !shouldShowRequestPermissionRationale(permissionsToRequest.get(0));
                }
                singlePermissionCallback.onPermissionResult(isGranted, permanentDenied);
            }
            // Clearing lets the next request start with an empty list.
            permissionsToRequest.clear();
        }
    }
}
