package com.wellevio.and.Utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows the app's notifications (chat messages, bursts, shots, enrolment, reminders) and plays
 * the notification sound. The notification id is the caller's kind code (100 Jams, 101 Bursts,
 * 102 Shots, 103 IM, 104 Enrol, 106 general, 1010 burst reminder), so a new notification of a
 * kind replaces the one before it.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shows title and message. A tap opens intent; with a null intent the notification opens
     * nothing. timeStamp is the time shown: milliseconds (or seconds) as text, or
     * "yyyy-MM-dd HH:mm:ss"; empty or unreadable means now. It makes no sound of its own: callers
     * call playNotificationSound when they want one.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, int notFor) {
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent, notFor);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(builder, notFor);
    }

    /**
     * As above, with the picture at imageUrl shown large. The picture is downloaded here, so this
     * must run off the main thread; when it cannot be had the plain notification is shown.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl, int notFor) {
        Bitmap bitmap = (imageUrl == null || imageUrl.length() == 0) ? null : getBitmapFromURL(imageUrl);
        if (bitmap == null) {
            showNotificationMessage(title, message, timeStamp, intent, notFor);
            return;
        }
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent, notFor);
        builder.setLargeIcon(bitmap);
        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(message)
                .bigPicture(bitmap));
        notify(builder, notFor);
    }

    /**
     * Plays the device's default notification sound once.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, alarmSound);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            MyLog.ShowELog(TAG, "playNotificationSound: " + e.getMessage());
        }
    }

    /**
     * True unless a process of this app is in the foreground, i.e. one of its screens is shown.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private NotificationCompat.Builder newBuilder(String title, String message, String timeStamp, Intent intent, int notFor) {
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        createChannel(channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The kind code is the request code, so each kind keeps its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notFor, intent, flags);
            builder.setContentIntent(pendingIntent);
        }
        return builder;
    }

    /**
     * The channel is silent because the sound is played separately by playNotificationSound.
     * Creating an existing channel again changes nothing.
     */
    private void createChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    mContext.getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void notify(NotificationCompat.Builder builder, int notFor) {
        try {
            NotificationManagerCompat.from(mContext).notify(notFor, builder.build());
        } catch (SecurityException e) {
            // Android 13 and later refuse notifications while POST_NOTIFICATIONS is not granted.
            MyLog.ShowELog(TAG, "notify: " + e.getMessage());
        }
    }

    private static Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            MyLog.ShowELog(TAG, "getBitmapFromURL: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Milliseconds since 1970 for timeStamp; now when it is empty or unreadable.
     */
    private static long getTimeMilliSec(String timeStamp) {
        if (timeStamp == null || timeStamp.trim().length() == 0) {
            return System.currentTimeMillis();
        }
        try {
            return Utils.correctTimestamp(Long.parseLong(timeStamp.trim()));
        } catch (NumberFormatException ignored) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return format.parse(timeStamp.trim()).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
