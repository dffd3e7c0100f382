package com.wellevio.and.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Folders of the app's own files. Every folder lives under DCIM/ByDegree, built the same way as
 * Utils.createFolder builds DCIM folders, so "Jams" is DCIM/ByDegree/Jams and "Shots/ShotsQ" is
 * DCIM/ByDegree/Shots/ShotsQ. Unlike Utils.createFolder, a folder that cannot be made throws
 * IOException instead of returning null.
 */
public class FileUtils {

    /**
     * The app's folder under DCIM. Screens that build these paths by hand use the same name.
     */
    private static final String APP_FOLDER = "ByDegree";

    /**
     * Returns DCIM/ByDegree/relPath, creating it and any missing parents. relPath may hold
     * several levels, as in "Shots/ShotsA".
     */
    public static File createFolder(Context context, String relPath) throws IOException {
        File directory = appFolder(relPath);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Could not create folder " + directory.getAbsolutePath());
        }
        if (!directory.isDirectory()) {
            throw new IOException("Not a folder: " + directory.getAbsolutePath());
        }
        return directory;
    }

    /**
     * Creates a new empty .jpg directly in DCIM/ByDegree, for the camera to write into.
     */
    public static File createImageFile(Context context) throws IOException {
        return newImageFile(createFolder(context, ""));
    }

    /**
     * Creates a new empty .jpg in DCIM/ByDegree/folder, creating the folder when it is missing.
     */
    public static File createImageFileInFolder(Context context, String folder) throws IOException {
        return newImageFile(createFolder(context, folder));
    }

    /**
     * Deletes everything inside DCIM/ByDegree/relPath, subfolders included, and keeps the folder
     * itself. A missing folder has nothing to delete. Throws IOException when an entry cannot be
     * deleted; entries before it are already gone.
     */
    public static void deleteFolderFiles(Context context, String relPath) throws IOException {
        File directory = appFolder(relPath);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    private static File appFolder(String relPath) {
        File dcim;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            dcim = new File(Environment.getExternalStorageDirectory(), "/DCIM");
        }
        File appDir = new File(dcim, APP_FOLDER);
        if (relPath == null || relPath.length() == 0) {
            return appDir;
        }
        return new File(appDir, relPath);
    }

    /**
     * The name carries the time to the second; createTempFile adds a unique part, so two
     * captures in the same second still get separate files.
     */
    private static File newImageFile(File folder) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", folder);
    }

    private static void deleteRecursive(File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Could not delete " + file.getAbsolutePath());
        }
    }
}
