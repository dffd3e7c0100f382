package com.wellevio.and.VideoPlayer;

/**
 *  Video player progress callback
 */
public interface EasyVideoProgressCallback {

    /**
     * Receives the current playback position and the total duration.
     */
    public void onVideoProgressUpdate(int currentPos, int duration);
}
