package com.wellevio.and.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.wellevio.and.ByDegree.ImagePreviewActivity;

import java.io.File;

/**
 * Ready-made intents that callers start themselves.
 */
public class BIntents {

    /**
     * Opens ImagePreviewActivity on imagePath, a remote URL or a local file path. Adapters pass
     * the application context, so a context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent captureImgPreviewIntent(Context context, String imagePath) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("ImagePath", imagePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * A camera intent that records a video into output, stopping after maxSeconds. The camera
     * gets the file through the app's FileProvider. Missing parent folders are created first,
     * since the camera app cannot create them.
     */
    public static Intent captureVideoIntent(Context context, File output, int maxSeconds) {
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", output);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
