// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): playback speed and
// pitch, named by EventListener only; the speed never changes here, so none is ever reported.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
