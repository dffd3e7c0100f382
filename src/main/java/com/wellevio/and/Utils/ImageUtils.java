package com.wellevio.and.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.wellevio.and.Logs.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Preparing captured or picked photos for display and upload.
 */
public class ImageUtils {

    /**
     * Longest side kept, in pixels, on either axis.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    /**
     * Decodes the image at imageUri (or, when that cannot be opened, the file at path) at a size
     * near 1024 x 1024, turns it upright as its EXIF orientation says, and writes the result back
     * to path, so the caller can upload path as it is. The file is rewritten only when the image
     * was scaled down or turned, and a ".png" path is written as PNG, anything else as JPEG.
     * Returns the upright bitmap. An image that cannot be read or decoded throws IOException.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri imageUri, String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = openImage(context, imageUri, path);
        try {
            BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            imageStream.close();
        }

        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        imageStream = openImage(context, imageUri, path);
        Bitmap img;
        try {
            img = BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            imageStream.close();
        }
        if (img == null) {
            throw new IOException("Not a readable image: " + imageUri);
        }

        int degrees = getRotationDegrees(context, imageUri, path);
        if (degrees != 0) {
            img = rotateImage(img, degrees);
        }

        if (path != null && path.length() > 0 && (options.inSampleSize > 1 || degrees != 0)) {
            saveBitmap(img, path);
        }
        return img;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size, so the
     * decoded image is never smaller than asked for.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 0, 90, 180 or 270 from the image's EXIF orientation; 0 when it has none or cannot be read.
     */
    private static int getRotationDegrees(Context context, Uri imageUri, String path) {
        InputStream input = null;
        try {
            input = openImage(context, imageUri, path);
            ExifInterface exif = new ExifInterface(input);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            MyLog.ShowELog("getRotationDegrees", e.getMessage());
            return 0;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        if (rotatedImg != img) {
            img.recycle();
        }
        return rotatedImg;
    }

    private static void saveBitmap(Bitmap img, String path) throws IOException {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(path);
        try {
            img.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * The Uri comes first: picked images may only be readable through it. The file at path is
     * the fallback.
     */
    private static InputStream openImage(Context context, Uri imageUri, String path) throws IOException {
        if (imageUri != null) {
            try {
                InputStream input = context.getContentResolver().openInputStream(imageUri);
                if (input != null) {
                    return input;
                }
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                MyLog.ShowELog("openImage", e.getMessage());
            }
        }
        if (path != null && path.length() > 0) {
            return new FileInputStream(new File(path));
        }
        throw new IOException("No image to open: " + imageUri);
    }
}
