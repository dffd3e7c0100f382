// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): android.media.
// MediaPlayer reads http(s), file and content Uris itself, so this only stands in the call.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
