// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): the timeline of the
// prepared media, reported once the MediaPlayer is prepared.
package com.google.android.exoplayer2;

public final class Timeline {

    Timeline() {
    }

    public static final class Window {

        public Window() {
        }
    }
}
