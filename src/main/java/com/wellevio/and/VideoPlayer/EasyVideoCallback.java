package com.wellevio.and.VideoPlayer;

import android.net.Uri;

/**
 * Video player events, called on the main thread by EasyVideoPlayer
 */
public interface EasyVideoCallback {

    /**
     * Playback started or resumed.
     */
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    /**
     * The source was set and is loading.
     */
    void onPreparing(EasyVideoPlayer player);

    /**
     * The source is loaded; with auto play on, playback starts right after.
     */
    void onPrepared(EasyVideoPlayer player);

    /**
     * How much of the source is buffered, in percent.
     */
    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /**
     * For retry and submit buttons; EasyVideoPlayer shows neither, so it calls neither.
     */
    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);

    /**
     * The video frame was tapped (this also shows or hides the controls).
     */
    void onClickVideoFrame(EasyVideoPlayer player);
}
