/*
 * Shows a borderless full-screen screen that plays the link or local path handed in through the
 * "videoUrl" intent extra. onCreate sets up the window, wires the player view to this activity as
 * its callback and sets the source with autoplay on; the player then reports back through the
 * callback methods. The isPlaying flag is written by onStarted and onPaused and read by
 * onBuffering to decide whether to restart playback. onPause pauses the player whenever the screen
 * leaves the foreground.
 */
package com.wellevio.and.VideoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;

/**
 * Full screen activity that plays the video passed as "videoUrl" with EasyVideoPlayer
 */
public class VideoPlayerActivity extends AppCompatActivity implements EasyVideoCallback {

    private EasyVideoPlayer player;
    private String videoUrl = "";

    private boolean isPlaying = false;

    // Methods for activity lifetime
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        videoUrl = getIntent().getStringExtra("videoUrl");
        MyLog.ShowELog("Video url ", videoUrl);

        player = (EasyVideoPlayer) findViewById(R.id.player);
        player.setCallback(this);

        // Plays web links and local paths alike.
        try {
            player.setSource(Uri.parse(videoUrl));
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toaster.shortToast("Error");
            finish();
        }

        player.setAutoPlay(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    // EasyVideoPlayer Callbacks
    @Override
    public void onStarted(EasyVideoPlayer player) {
        isPlaying = true;
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
        isPlaying = false;
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
        Log.d("ByDegree Video ", "onPreparing()");
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        Log.d("ByDegree Video ", "onPrepared()");
    }

    @Override
    public void onBuffering(int percent) {

        // Once buffering passes 6 percent, playback is resumed only if the last callback was
        // onStarted; after onPaused, or before any start, the flag stays false and the player is
        // left alone.
        if (percent > 6) {
            if (!isPlaying) {
                isPlaying = false;
            } else {
                isPlaying = true;
                player.start();
            }
        }
        Log.d("ByDegree Video ", "onBuffering(): " + percent + "%");

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        Log.d("ByDegree Video ", "onError(): " + e.getMessage());
        Toaster.shortToast(R.string.error);
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        Log.d("ByDegree Video ", "onCompletion()");
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        // Not implemented
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
        // Not implemented
    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {
        // Not implemented
    }
}
