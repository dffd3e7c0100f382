package com.wellevio.and.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores cropped pictures as JPEG files in the app's folders (DCIM/ByDegree/<folder>, as FileUtils
 * places them). The file is named after the time it was saved, e.g. "1561357921045.jpg".
 */
public class ImageUtility {

    private static final int JPEG_QUALITY = 80;

    /**
     * Saves bitmap as a JPEG in folder ("Shots", "Enrol", ...) and returns the file's Uri
     * (file://...), so callers can take getPath() and getLastPathSegment() from it.
     */
    public static Uri saveCropPicture(Context context, Bitmap bitmap, String folder) throws IOException {
        return Uri.fromFile(savePicture(context, bitmap, folder, System.currentTimeMillis()));
    }

    /**
     * Saves bitmap as saveCropPicture does and describes the file: "Path" (absolute path),
     * "imgname" (file name) and "Milliseconds" (the save time as a string, which also names the
     * file; chat rooms use it as the message id).
     */
    public static JSONObject getCropPicDtls(Context context, Bitmap bitmap, String folder) throws IOException {
        long milliseconds = System.currentTimeMillis();
        File file = savePicture(context, bitmap, folder, milliseconds);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Path", file.getAbsolutePath());
            jsonObject.put("imgname", file.getName());
            jsonObject.put("Milliseconds", String.valueOf(milliseconds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static File savePicture(Context context, Bitmap bitmap, String folder, long milliseconds) throws IOException {
        if (bitmap == null) {
            throw new IOException("No picture to save");
        }
        File directory = FileUtils.createFolder(context, folder);
        File file = new File(directory, milliseconds + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Could not write " + file.getAbsolutePath());
            }
            out.flush();
        } finally {
            out.close();
        }
        MyLog.ShowELog("ImageUtility", "saved " + file.getAbsolutePath());
        return file;
    }
}
