package com.wellevio.and.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;

import androidx.core.content.FileProvider;

import com.wellevio.and.Logs.MyLog;

import java.io.File;

/**
 * Taking a photo with the device's camera app.
 */
public class CameraUtils {

    /**
     * The request code the photo comes back under; the calling screens handle it as their
     * TAG_SHARE_IMAGE.
     */
    private static final int REQUEST_TAKE_PHOTO = 190;

    /**
     * Starts the camera app to take a photo into photoFile and returns the content Uri the camera
     * writes to (through the app's FileProvider). The result arrives in the activity's
     * onActivityResult under REQUEST_TAKE_PHOTO. When no camera app is there a toast says so and
     * null is returned, since the callers take a null Uri to mean no capture is pending.
     */
    public static Uri dispatchTakePictureIntent(Activity activity, File photoFile) {
        Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            MyLog.ShowELog("dispatchTakePictureIntent", e.getMessage());
            Toaster.shortToast("No camera app found");
            return null;
        }
        return photoURI;
    }

    /**
     * The first back-facing camera of the count there are, else camera 0.
     */
    public static int backCameraId(int count) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The screen's rotation in degrees, as the camera's display orientation counts it.
     */
    public static int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
