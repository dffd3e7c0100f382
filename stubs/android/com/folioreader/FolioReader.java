// Stand-in for FolioReader (epub reader library, not served): there is no epub renderer here, so
// opening a book only says so, in a toast (and the log), and the book is closed again at once (the
// OnClosedListener hears it).
package com.folioreader;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class FolioReader {

    private static final String TAG = "FolioReader";
    private static FolioReader singleton;
    private Config config;
    private OnClosedListener onClosedListener;

    public interface OnClosedListener {

        void onFolioReaderClosed();
    }

    private FolioReader() {
    }

    public static synchronized FolioReader get() {
        if (singleton == null) {
            singleton = new FolioReader();
        }
        return singleton;
    }

    public static synchronized void clear() {
        singleton = null;
    }

    public FolioReader setConfig(Config config, boolean overrideConfig) {
        if (overrideConfig || this.config == null) {
            this.config = config;
        }
        return this;
    }

    public FolioReader setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
        return this;
    }

    public FolioReader openBook(String assetOrSdcardPath) {
        String message = "No epub reader here to open " + new File(String.valueOf(assetOrSdcardPath)).getName();
        Log.i(TAG, message + " (" + assetOrSdcardPath + ")");
        Context context = applicationContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        if (onClosedListener != null) {
            onClosedListener.onFolioReaderClosed();
        }
        return this;
    }

    // The library finds its context by itself; so does the stand-in, through the running
    // application.
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
