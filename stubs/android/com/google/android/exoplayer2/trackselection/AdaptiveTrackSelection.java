// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): adaptive track
// choice; android.media.MediaPlayer plays one stream, so its factory only stands in the call.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
