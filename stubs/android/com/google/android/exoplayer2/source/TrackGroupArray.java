// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): the tracks of the
// media, reported empty by onTracksChanged (MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
