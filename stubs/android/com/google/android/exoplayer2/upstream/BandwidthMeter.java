// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): a bandwidth
// estimate source; android.media.MediaPlayer does its own loading, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
