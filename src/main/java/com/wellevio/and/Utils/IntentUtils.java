package com.wellevio.and.Utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.wellevio.and.Logs.MyLog;

/**
 * Starting the app's services.
 */
public class IntentUtils {

    /**
     * Starts the service named by intent. Callers run while the app is on screen, where a plain
     * start is allowed. From Android O on a background app may not start a plain service
     * (IllegalStateException); it is then started as a foreground service, which must call
     * startForeground soon after. BroadcastTimeService never does, so a plain start is tried first.
     */
    public static void callServiceIntent(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            MyLog.ShowELog("callServiceIntent", e.getMessage());
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
