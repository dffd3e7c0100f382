/*
 * Keeps a started, non-bindable service in the foreground with notification id 207 and asks the
 * system to restart it after it is killed. It also holds a helper that rewrites messages of type
 * "10", turning smiley img tags into lowercase ":title:" codes by splitting on spaces and tracking
 * which tag attributes have been seen.
 */
package com.wellevio.and.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;

import java.util.HashMap;

public class MessageService extends Service {
    /**
     * Binding always throws, so this service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * The channel id is the package name and its name is the argument; the notification uses that
     * channel at minimal priority.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(String NOTIFICATION_CHANNEL_ID) {

        String NOTIFICATION_CONTENT = "App is running in background " + NOTIFICATION_CHANNEL_ID;
        String NOTIFICATION_CHANNEL_ID_PRIMARY = getApplicationContext().getPackageName();

        // Android O needs Channel or else notification won't show

        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID_PRIMARY, NOTIFICATION_CHANNEL_ID,
                NotificationManager.IMPORTANCE_NONE
        );
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notService.createNotificationChannel(channel);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_PRIMARY);


        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle(NOTIFICATION_CONTENT)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Foreground notification id 207, distinct from MediaPlayerService's 206.
        startForeground(207, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFunc();
    }

    /**
     * On O and above the foreground notification is removed; below O stopSelf is called instead.
     */
    void destroyFunc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(MessageService.class.getSimpleName());
        } else {
            startForeground(207, new Notification());
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // Replaces cometchat smiley <img> tags in a group message with ":title:" codes.
    private String parseSmileyImageTags(String imgString, String msgType) {
        String formattedString = imgString;
        try {
            // Only type "10" messages that contain every tag marker are rewritten; anything else
            // is returned unchanged.
            if (msgType.equals("10")) {
                if (imgString.contains("<img") &&
                        imgString.contains("class=\"cometchat_smiley\"") &&
                        imgString.contains("height=\"20\"") &&
                        imgString.contains("width=\"20\"") &&
                        imgString.contains("src=\"/bydegree/cometchat/writable/images/smileys") &&
                        imgString.contains("title=\"") &&
                        imgString.contains(">")) {


                    MyLog.ShowELog("group message", imgString);
                    HashMap<String, String> smileyMap = new HashMap<>();
                    String boolStr = "";

                    boolean isImageTag = false;
                    boolean isImageclass = false;
                    boolean isHeight = false;
                    boolean isWidth = false;
                    boolean isImageSrc = false;
                    boolean isImageTitle = false;
                    // Tokens come from single spaces; attribute tokens set flags and only the
                    // title token emits text.
                    String[] smileys = imgString.split(" ");
                    for (String smiley : smileys) {
                        if (smiley.contentEquals("<img")) {
                            isImageTag = true;
                        } else if (smiley.contains("class=\"cometchat_smiley\"")) {
                            isImageclass = true;
                        } else if (smiley.contains("height=\"20\"")) {
                            isHeight = true;
                        } else if (smiley.contains("width=\"20\"")) {
                            isWidth = true;
                        } else if (smiley.contains("src=\"/bydegree/cometchat/writable/images/smileys")) {
                            isImageSrc = true;
                        } else if (smiley.contains("title=\"")) {
                            String str = smiley;
                            // Takes text from after the first quote to two characters before the
                            // end, e.g. title="smile"> gives "smile".
                            String subString = str.substring(str.indexOf("\"") + 1, str.length() - 2);
                            // Each piece starts with a space and the whole is trimmed, so the
                            // leading space survives as separator: "hi" plus " :smile: " becomes
                            // "hi :smile:".
                            boolStr = boolStr.concat((" :" + subString + ": ").toLowerCase()).trim();
                            isImageTitle = true;
                            // Once a complete tag is seen, all flags clear so following words
                            // count as plain text again.
                            if (isImageTag &&
                                    isImageclass &&
                                    isHeight &&
                                    isWidth &&
                                    isImageSrc) {
                                isImageTag = false;
                                isImageclass = false;
                                isHeight = false;
                                isWidth = false;
                                isImageSrc = false;
                                isImageTitle = false;
                            }
                        } else {
                            // A plain word is kept only when no attribute flag is pending; any
                            // such token clears all flags.
                            if (!(isImageTag || isImageclass || isHeight || isWidth || isImageSrc || isImageTitle)) {
                                String str = smiley;
                                boolStr = boolStr.concat(" " + str + " ").trim();

                            }
                            isImageTag = false;
                            isImageclass = false;
                            isHeight = false;
                            isWidth = false;
                            isImageSrc = false;
                            isImageTitle = false;
                        }

                    }
                    MyLog.ShowELog("smileys", boolStr.trim());
                    formattedString = boolStr.trim();
                }

            }
        } catch (Exception ex) {

            // On any exception, e.g. a null type, the original string is returned, since
            // formattedString is only replaced after the loop completes.
            ex.printStackTrace();
        }
        return formattedString;
    }
}
