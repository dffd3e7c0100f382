// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): android.media.
// MediaPlayer does its own loading, so this meter measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public DefaultBandwidthMeter() {
    }
}
