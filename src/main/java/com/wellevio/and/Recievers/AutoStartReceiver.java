/*
 * Receives a broadcast and only logs the call through MyLog.ShowELog. The action, category,
 * extra-key, request-code and delay values are static fields beside it.
 */
package com.wellevio.and.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevio.and.Logs.MyLog;

public class AutoStartReceiver extends BroadcastReceiver {

    // A predefined action string
    private static String ACTION_EXPLICIT_BROADCAST =
            "com.wellevio.and.Recievers.ACTION_EXPLICIT_BROADCAST";

    // Another predefined action string
    private static String ACTION_IMPLICIT_BROADCAST =
            "com.wellevio.and.Recievers.ACTION_IMPLICIT_BROADCAST";

    // A customized category name
    private static String CATEGORY_AUTOSTART =
            "com.wellevio.and.Recievers.CATEGORY_AUTOSTART";

    // A customized intent extra key
    private static String EXTRA_TEST_ID = "Test_Id";

    private static int REQUEST_CODE_IMPLICIT_BROADCAST = 101;

    private static int REQUEST_CODE_EXPLICIT_BROADCAST = 102;

    private static long BASE_DELAY = 1000 * 1;

    private static long EXPLICIT_INTENT_DELAY = 1000 * 3;

    public AutoStartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is not inspected, so every action delivered to this receiver gives the same
        // log line.
        MyLog.ShowELog("AutoStartReceiver", "onReceive");
    }
}
