// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): the selected tracks,
// reported empty by onTracksChanged (MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();

    private TrackSelectionArray() {
    }
}
