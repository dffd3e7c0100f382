// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): where media bytes
// come from; android.media.MediaPlayer reads the Uri itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
