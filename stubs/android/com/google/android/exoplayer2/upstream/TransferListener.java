// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): a listener to data
// transfers; android.media.MediaPlayer does its own loading, so nothing is reported.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
