// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): a track format, named
// by VideoRendererEventListener only; MediaPlayer gives no formats, so none is ever reported.
package com.google.android.exoplayer2;

public final class Format {

    private Format() {
    }
}
