package com.wellevio.and.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.wellevio.and.ByDegree.R;

import java.io.File;

/**
 * Picking a picture (gallery or camera) and cropping it in CropImageActivity.
 * <p>
 * Flow used by the screens: startPickImageActivity → onActivityResult(200) →
 * getPickImageResultUri → activity(uri).setGuidelines(..).start(activity) → onActivityResult(203,
 * RESULT_OK or 204) → getActivityResult(data).getUri() / getError().
 */
public final class CropImage {

    /**
     * Request code of the pick-image chooser.
     */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    /**
     * Request code of the crop screen.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Result code of the crop screen when the picture could not be read or saved.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String CROP_IMAGE_EXTRA_SOURCE = "CropImageSource";
    static final String CROP_IMAGE_EXTRA_GUIDELINES = "CropImageGuidelines";
    static final String CROP_IMAGE_EXTRA_ERROR = "CropImageError";

    /**
     * A camera app writes its picture here (the external cache, or the internal one without
     * external storage); the app's FileProvider hands it to the camera app.
     */
    private static final String CAPTURE_FILE_NAME = "pickImageResult.jpeg";

    private CropImage() {
    }

    /**
     * Opens the chooser of getPickImageChooserIntent for result PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public static void startPickImageActivity(Activity activity) {
        activity.startActivityForResult(getPickImageChooserIntent(activity), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * A chooser offering the gallery apps (ACTION_GET_CONTENT image/*) and the camera apps
     * (ACTION_IMAGE_CAPTURE writing to the capture file).
     */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri = getCaptureImageContentUri(context);
        if (outputUri != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.crop_pick_image_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        return chooserIntent;
    }

    /**
     * The picture the chooser's result names: the picked picture's Uri, or, when a camera app
     * answered (no data, or the capture action), the capture file. CameraActivity's result (a Uri
     * as data) passes through as it is.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        }
        return isCamera ? Uri.fromFile(getCaptureImageFile(context)) : data.getData();
    }

    /**
     * Starts building the crop screen's intent for the picture at uri.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop screen's result in onActivityResult(203, ...); null when there is no data (the
     * screen was cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Exception error = null;
        Object extra = data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR);
        if (extra instanceof Exception) {
            error = (Exception) extra;
        }
        return new ActivityResult(data.getData(), error);
    }

    private static File getCaptureImageFile(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, CAPTURE_FILE_NAME);
    }

    private static Uri getCaptureImageContentUri(Context context) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", getCaptureImageFile(context));
        } catch (IllegalArgumentException e) {
            // no provider path covers the file: the camera app keeps the picture to itself
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Options of the crop screen, then start(activity).
     */
    public static final class ActivityBuilder {

        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            intent.putExtra(CROP_IMAGE_EXTRA_GUIDELINES, mGuidelines.name());
            return intent;
        }

        /**
         * Opens the crop screen for result CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The cropped picture's Uri (a JPEG in the cache), or the error that stopped the crop.
     */
    public static final class ActivityResult {

        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
