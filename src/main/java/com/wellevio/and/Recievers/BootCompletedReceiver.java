/*
 * On each broadcast, checks the session for a stored user id and, when one is present, asks
 * RealtimeService to create its Firebase alarm and start its job dispatcher. setAlarm registers a
 * repeating wake-up alarm aimed at this same receiver, so each firing re-runs that session check.
 */
package com.wellevio.and.Recievers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.SessionKeys;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {

    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        MyLog.ShowELog("BootCompletedReceiver", "onReceive");

            // Only a non-empty UserId lets the two RealtimeService calls run; an empty value
            // leaves just the log line.
            if (!ByDegreeApplication.getSession().get(SessionKeys.UserId).equals("")){
                RealtimeService.createFirebaseAlarm(context);
                RealtimeService.startJobDispatcher();
            }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setAlarm(Context context) {
        try {
            AlarmManager alarmMgr1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(context, com.wellevio.and.Recievers.BootCompletedReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so a
            // later setRepeating replaces the earlier alarm instead of adding a second.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance(); // creates calendar
            // The first trigger is the current time, then every 10 * 60 * 1000 = 600000 ms, ten
            // minutes; RTC_WAKEUP wakes the device for it.
            alarmMgr1.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10 * 60 * 1000, pendingIntent1);
        }catch (Exception e){
            // A failure is only printed, so the caller cannot tell whether an alarm was set.
            e.printStackTrace();
        }
    }
}
