/*
 * Plays one audio source at a time inside a foreground service, driven by start intents that carry
 * a "media" path and an item "position". onStartCommand either toggles the current source (pause,
 * resume or replay, chosen from the status stored in audioMap) or switches to a new source, in
 * which case initMediaPlayer prepares asynchronously and onPrepared calls playMedia. While
 * playing, mUpdateProgress reschedules itself every second on the main looper to push the position
 * into the static SeekBar and TextViews and to broadcast the status. The static view fields must
 * be assigned before playMedia, updateRuntime or onCompletion run, since those methods write to
 * them directly. Audio focus is requested on every start command and abandoned in onDestroy.
 */
package com.wellevio.and.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaPlayerService extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Milliseconds between progress ticks of mUpdateProgress, also used as the delay before the
     * first tick when playback starts or resumes.
     */
    private static final int AUDIO_PROGRESS_UPDATE_TIME = 1000;
    private static final String ERROR_PLAYVIEW_NULL = "Play view cannot be null";
    private static final String ERROR_PLAYTIME_CURRENT_NEGATIVE = "Current playback time cannot be negative";
    private static final String ERROR_PLAYTIME_TOTAL_NEGATIVE = "Total playback time cannot be negative";
    /**
     * Static view references that playMedia, updateRuntime, onCompletion and onPrepared write to;
     * being static, they are shared by every instance of this service in the process.
     */
    public static View mPauseButton, mPlayButton;
    public static SeekBar mSeekBar;
    public static TextView mTextRunTime, mTextTotalTime, mPlaybackTime;
    /**
     * Last formatted run time and total time strings, copied into every broadcast as "runtime" and
     * "totaltime".
     */
    public static String mRunTime, mTotalTime;
    /**
     * Playback record per media path; being static, statuses and progress persist across service
     * instances while the process lives. onStartCommand reads the status to decide what a repeated
     * start of the same path does.
     */
    private static Map<String, AudioModel> audioMap = new HashMap<>();
    /**
     * Status values stored in AudioModel and sent as the "status" broadcast extra.
     */
    private static String AUDIO_STATUS_LOADING = "Audio_Loading";
    private static String AUDIO_STATUS_PREPARED = "Audio_Prepared";
    private static String AUDIO_STATUS_PAUSED = "Audio_Paused";
    private static String AUDIO_STATUS_RESUMED = "Audio_Resumed";
    private static String AUDIO_STATUS_ERROR = "Audio_Error";
    private static String AUDIO_STATUS_COMPLETION = "Audio_Completion";
    /**
     * Playback offset in milliseconds used as the seek target when playing or resuming; refreshed
     * by each tick and by pauseMedia, and restored from audioMap when switching back to a known
     * path.
     */
    private int resumePosition = 0;
    /**
     * Item position from the intent's "position" extra, echoed in every broadcast as
     * "audioPosition".
     */
    private int audioPosition = 0;
    private int maxDuration;
    private MediaPlayer mediaPlayer;
    private Handler mProgressUpdateHandler;
    private AudioManager audioManager;
    private String mediaFile;
    private final IBinder iBinder = new LocalBinder();
    /**
     * Self-rescheduling tick: it re-posts itself only while the handler is set and the player is
     * playing, so pausing, stopping or clearing the handler ends the chain at the next tick.
     */
    private Runnable mUpdateProgress = new Runnable() {
        public void run() {
            if (mProgressUpdateHandler != null && mediaPlayer.isPlaying()) {

                // The current position becomes the resume point, so a later pause or switch keeps
                // the latest offset.
                resumePosition = mediaPlayer.getCurrentPosition();
                updateRuntime(resumePosition);
                mProgressUpdateHandler.postDelayed(this, AUDIO_PROGRESS_UPDATE_TIME);

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        // Binding hands back a LocalBinder, so in-process clients call getService for direct
        // access.
        return iBinder;

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Creates a notification channel whose id is the package name and whose name is the argument,
     * then promotes the service to the foreground with a minimal-priority ongoing notification.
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
        // Foreground notification id 206; MessageService uses 207, so the two services keep
        // separate notifications.
        startForeground(206, notification);
    }

    /**
     * Every start call first re-promotes the service to the foreground, then handles the requested
     * media path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // API level O and above take the channel path. Below O gets a bare notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(MediaPlayerService.class.getSimpleName());
        } else {
            startForeground(206, new Notification());
        }

        // The intent, its extras, the "media" value or the map entry may be null; any
        // NullPointerException in this block stops the service instead of propagating.
        try {
            // An audio file is passed to the service through putExtra();
            if (!requestAudioFocus()) {
                // Could not gain focus
                stopSelf();
                // After stopSelf the default start result is still returned.
                return super.onStartCommand(intent, flags, startId);
            }

            // Same path as the loaded source: act by stored status, e.g. RESUMED or PREPARED
            // pauses, PAUSED resumes. LOADING and ERROR take no action.
            if (intent.getExtras().getString("media").equals(mediaFile)) {
                String status = audioMap.get(mediaFile).getStatus();
                if (status.equals(AUDIO_STATUS_PREPARED)) {
                    pauseMedia();
                } else if (status.equals(AUDIO_STATUS_PAUSED)) {
                    resumeMedia();
                } else if (status.equals(AUDIO_STATUS_RESUMED)) {
                    pauseMedia();
                } else if (status.equals(AUDIO_STATUS_COMPLETION)) {
                    // A completed source is prepared again; onCompletion has already reset
                    // resumePosition to 0, so playback restarts from the beginning.
                    initMediaPlayer();
                }
            } else {
                // Switching sources: pause the old one first and announce it on the play/pause
                // action.
                if (pauseMedia()) {
                    sendAudioChangeBroadCast(AUDIO_STATUS_PAUSED);
                }
                mediaFile = intent.getExtras().getString("media");
                audioPosition = intent.getExtras().getInt("position");
                MyLog.ShowELog("media", mediaFile);
                // First start of this path: a new record with progress 0 and status LOADING. An
                // empty path still gets a record, but no player is prepared for it.
                if (audioMap.get(mediaFile) == null) {
                    AudioModel audioModel = new AudioModel();
                    audioModel.setItemPosition(audioPosition);
                    audioModel.setProgress(0);
                    resumePosition = 0;
                    audioModel.setAudioMilli(0);
                    audioModel.setStatus(AUDIO_STATUS_LOADING);
                    audioModel.setModuleFor("Jams");
                    audioModel.setId(0);

                    audioMap.put(mediaFile, audioModel);
                    if (mediaFile != null && !mediaFile.equals("")) {
                        initMediaPlayer();
                    }
                } else {
                    // Known path: restore its saved progress so playMedia seeks there once
                    // preparation finishes.
                    resumePosition = audioMap.get(mediaFile).getProgress();
                    initMediaPlayer();

                }
            }
        } catch (NullPointerException e) {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops and releases the player, cancels pending ticks, abandons focus and leaves the
     * foreground. stopMedia runs before release because it calls isPlaying on the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
        }
        if (mProgressUpdateHandler != null)
            mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        removeAudioFocus();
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


    /**
     * GAIN rebuilds the player if a LOSS released it, otherwise restarts it, and restores full
     * volume. LOSS releases and nulls the player so the next GAIN rebuilds it. A transient loss
     * pauses without releasing; a duckable loss lowers volume to 10%.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        //Invoked when the audio focus of the system is updated.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) initMediaPlayer();
                else if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                // Undoes the 0.1 volume set on a duckable loss.
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Stop playback and release media player
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                if (mProgressUpdateHandler != null)
                    mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
                mediaPlayer.release();
                mediaPlayer = null;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * Builds a fresh player for mediaFile, releasing any previous one, and prepares it
     * asynchronously; playback begins in onPrepared. The progress handler is replaced with one on
     * the main looper so ticks update views on the UI thread.
     */
    private void initMediaPlayer() {
        mProgressUpdateHandler = new Handler(Looper.getMainLooper());
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer(); //new MediaPlayer instance
        // Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        //Reset so that the MediaPlayer is not pointing to another data source
        mediaPlayer.reset();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Set the data source to the mediaFile location
            mediaPlayer.setDataSource(mediaFile);
            // prepareAsync returns at once; onPrepared or onError is called later.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be opened stops the service.
            e.printStackTrace();
            stopSelf();
        }

    }

    /**
     * Requests lasting focus on the music stream and returns true only when granted. It also
     * stores audioManager, which removeAudioFocus relies on.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }

    /**
     * True when abandoning focus is reported as granted.
     */
    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    /**
     * Runs from onPrepared: schedules the first tick one interval out, seeks to resumePosition,
     * starts, and sets the seek bar maximum to the duration so progress and maximum share
     * milliseconds. The record is marked PREPARED with the start offset and the status is
     * broadcast.
     */
    private void playMedia() {

        if (!mediaPlayer.isPlaying()) {
            mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            maxDuration = mediaPlayer.getDuration();
            mSeekBar.setProgress(resumePosition);
            mSeekBar.setMax(maxDuration);

            String timerTxt = Utils.milliSecondsToTimer(maxDuration);
            mTextTotalTime.setText(timerTxt);
            mTotalTime = timerTxt;
            MyLog.ShowELog("audio time", timerTxt);
            if (audioMap.get(mediaFile) != null) {
                AudioModel audioModel = audioMap.get(mediaFile);
                audioModel.setStatus(AUDIO_STATUS_PREPARED);
                audioModel.setProgress(resumePosition);
                audioMap.put(mediaFile, audioModel);
            }
            sendAudioPlayBroadCast(AUDIO_STATUS_PREPARED);
        }
    }

    /**
     * Acts only while playing: stop, reset, clear the handler so the tick chain ends, broadcast
     * COMPLETION and delete the record. When not playing nothing changes.
     */
    private void stopMedia() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mProgressUpdateHandler = null;
            if (audioMap.get(mediaFile) != null) {

                sendAudioPlayBroadCast(AUDIO_STATUS_COMPLETION);

                AudioModel audioModel = audioMap.get(mediaFile);
                audioModel.setStatus(AUDIO_STATUS_COMPLETION);
                audioModel.setProgress(resumePosition);
                audioMap.put(mediaFile, audioModel);
                // With the record gone, the next start of this path is treated as new, with
                // progress 0.
                audioMap.remove(mediaFile);
            }
        }
    }

    /**
     * Pauses only while playing, saves the offset into resumePosition and the record, and
     * broadcasts PAUSED; the result tells the caller whether anything was paused.
     */
    private boolean pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            if (audioMap.get(mediaFile) != null) {
                sendAudioPlayBroadCast(AUDIO_STATUS_PAUSED);
                AudioModel audioModel = audioMap.get(mediaFile);
                audioModel.setStatus(AUDIO_STATUS_PAUSED);
                audioModel.setProgress(resumePosition);
                audioMap.put(mediaFile, audioModel);

            }
            return true;
        }
        return false;
    }

    /**
     * Restarts from resumePosition and re-arms the ticks; status RESUMED makes the next start of
     * the same path pause.
     */
    private void resumeMedia() {
        if (!mediaPlayer.isPlaying()) {
            mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            if (audioMap.get(mediaFile) != null) {
                sendAudioPlayBroadCast(AUDIO_STATUS_RESUMED);
                AudioModel audioModel = audioMap.get(mediaFile);
                audioModel.setStatus(AUDIO_STATUS_RESUMED);
                audioMap.put(mediaFile, audioModel);
            }
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and leftover seconds, e.g. 125,400 ms gives 2
     * minutes and 125 − 120 = 5 seconds, "02:05". Negative input throws. Each tick also broadcasts
     * PREPARED so listeners receive the fresh runtime.
     */
    private void updateRuntime(int currentPosition) {
        if (currentPosition < 0) {
            throw new IllegalArgumentException(ERROR_PLAYTIME_CURRENT_NEGATIVE);

        }
        StringBuilder sb = new StringBuilder();
        // The seek bar takes the player's own position; the argument only feeds the text.
        mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        sb.append(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
        MyLog.ShowELog("runtime", sb + "");
        mRunTime = sb + "";
        mTextRunTime.setText(sb);
        sendAudioPlayBroadCast(AUDIO_STATUS_PREPARED);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * At a natural end the player is no longer playing, so stopMedia changes nothing and the
     * record stays; it is marked COMPLETION with progress 0 so the next start of this path replays
     * from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Invoked indicating the completion of the playback of the audio media
        stopMedia();
        resumePosition = 0;
        if (audioMap.get(mediaFile) != null) {
            audioMap.get(mediaFile).setStatus(AUDIO_STATUS_COMPLETION);
            audioMap.get(mediaFile).setProgress(0);
            sendAudioPlayBroadCast(AUDIO_STATUS_COMPLETION);
        }
        mPauseButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);

        mSeekBar.setProgress(0);
    }

    /**
     * Logs the known error kinds; returning false means the player then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.e("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Preparation finished: start playback and swap the play and pause buttons.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playMedia();
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Broadcast on action "Chat_Audio_Play_Pause_Handle", used when switching away from a playing
     * source. It goes out both globally and through LocalBroadcastManager, so a receiver
     * registered both ways gets it twice.
     */
    private void sendAudioChangeBroadCast(String status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Chat_Audio_Play_Pause_Handle");
        broadcastIntent.putExtra("status", status);
        broadcastIntent.putExtra("audioPosition", audioPosition);
        broadcastIntent.putExtra("progress", resumePosition);
        broadcastIntent.putExtra("maxDuration", maxDuration);
        broadcastIntent.putExtra("runtime", mRunTime);
        broadcastIntent.putExtra("totaltime", mTotalTime);
        sendBroadcast(broadcastIntent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }


    /**
     * Status broadcast on action "Chat_Audio_Handle", sent on every state change and every
     * progress tick, with the same extras and the same two delivery routes.
     */
    private void sendAudioPlayBroadCast(String status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Chat_Audio_Handle");
        broadcastIntent.putExtra("status", status);
        broadcastIntent.putExtra("audioPosition", audioPosition);
        broadcastIntent.putExtra("progress", resumePosition);
        broadcastIntent.putExtra("maxDuration", maxDuration);
        broadcastIntent.putExtra("runtime", mRunTime);
        broadcastIntent.putExtra("totaltime", mTotalTime);
        sendBroadcast(broadcastIntent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    /**
     * Gives bound in-process clients the running service instance.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Playback record stored in audioMap; its status and progress drive onStartCommand's
     * decisions.
     */
    private class AudioModel {
        private int id;
        private int itemPosition;
        private String status;
        private String ModuleFor;
        private String runTime;
        private String totalTime;
        private long audioMilli;
        private int maxDuration;
        private int progress;

        public int getMaxDuration() {
            return maxDuration;
        }

        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        public String getRunTime() {
            return runTime;
        }

        public void setRunTime(String runTime) {
            this.runTime = runTime;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }


        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        public String getModuleFor() {
            return ModuleFor;
        }

        public void setModuleFor(String moduleFor) {
            ModuleFor = moduleFor;
        }


        public int getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }


        public long getAudioMilli() {
            return audioMilli;
        }

        public void setAudioMilli(long audioMilli) {
            this.audioMilli = audioMilli;
        }

    }


}
