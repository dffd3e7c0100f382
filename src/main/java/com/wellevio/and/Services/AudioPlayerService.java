/*
 * Runs as a started service that puts itself in the foreground with an ongoing notification and
 * holds one MediaPlayer for its lifetime. The player is created in onCreate and released in
 * onDestroy. The listener methods start the player once prepared, or stop and reset it on
 * completion and then stop the service. Binding is refused.
 */
package com.wellevio.and.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Utils.Utils;

public class AudioPlayerService extends Service
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    private MediaPlayer mp;

    public AudioPlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService attempt gets an UnsupportedOperationException; the service can only be
        // started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mp = new MediaPlayer();
    }

    @RequiresApi(api = 26)
    private void startMyOwnForeground(String myOwnReceiverClass) {
        // The channel id is the package name, the same id BroadcastTimeService builds, so both
        // share one channel.
        String CHANNELID = getApplicationContext().getPackageName();
        String CHANNEL_NAME = myOwnReceiverClass;
        // IMPORTANCE_NONE means notifications on this channel are not shown to the user.
        NotificationChannel chan = new NotificationChannel(CHANNELID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNELID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle("App is running in background " + myOwnReceiverClass)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        // 202 is the notification id; the service stays in the foreground until stopForeground is
        // called.
        startForeground(202, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The foreground notification is dropped before the player is released.
        destroyFunc();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    void destroyFunc() {
        // On O and later stopForeground(true) removes the notification; earlier versions call
        // stopSelf instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Android O and later need a notification channel for a foreground notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name and title suffix become "AudioPlayerService".
            startMyOwnForeground(AudioPlayerService.class.getSimpleName());
        } else {
            // Below O no channel exists, so a bare Notification is passed.
            startForeground(202, new Notification());
        }


        if (mp != null) {
            mp.isPlaying();
        }


        // Returns the default Service result, START_STICKY on current targets, so the system may
        // restart the service with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false marks the error as unhandled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        mp.stop();
        // reset returns the player to its idle state; stopSelf then ends the service, and
        // onDestroy releases the player.
        mp.reset();

        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Utils.milliSecondsToTimer(mp.getDuration());
        // start is only valid on a prepared player, which is why it waits for this callback.
        mp.start();

    }
}
