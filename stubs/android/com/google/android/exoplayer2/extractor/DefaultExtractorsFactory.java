// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): container formats
// are left to android.media.MediaPlayer, so this only stands in the ExtractorMediaSource call.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
