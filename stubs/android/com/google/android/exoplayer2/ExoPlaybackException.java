// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): a playback failure,
// here one reported by android.media.MediaPlayer or by setting its data source.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
