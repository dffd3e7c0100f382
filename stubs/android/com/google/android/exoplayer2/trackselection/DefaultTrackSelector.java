// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): track selection is
// left to android.media.MediaPlayer, so this only stands in the ExoPlayerFactory call.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
