// Stand-in for com.yovenny.videocompress (video compression library, not served): writes the
// output file from the input unchanged (a copy), so the caller always gets a playable file.
package com.yovenny.videocompress;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaController {

    private static final String TAG = "MediaController";
    private static volatile MediaController instance;

    private MediaController() {
    }

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) {
                    instance = new MediaController();
                }
            }
        }
        return instance;
    }

    /**
     * Writes destinationPath from sourcePath; false if that fails.
     */
    public boolean convertVideo(String sourcePath, String destinationPath) {
        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + destinationPath + " from " + sourcePath + ": " + e);
            return false;
        }
    }
}
