// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): decoder statistics,
// passed to VideoRendererEventListener on enable and disable; MediaPlayer keeps none.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {

    public DecoderCounters() {
    }
}
