// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): the player, handing
// playback on to android.media.MediaPlayer (prepareAsync). State changes, position jumps (seeks
// made once prepared) and errors reach the EventListeners on the main looper, as ExoPlayer posts
// them; the video listeners hear enable (prepared), size changes and disable (release, called at
// once so the caller's state is still that of this player).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    /**
     * Video size changes, for the view that shows the video.
     */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private static final String TAG = "SimpleExoPlayer";
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final MediaPlayerListener mediaPlayerListener = new MediaPlayerListener();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private VideoListener videoListener;
    private VideoRendererEventListener videoDebugListener;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean videoEnabled;
    // A seek asked for before the media is prepared; applied in onPrepared, not reported as a jump.
    private long pendingSeekMs = -1;
    // Seeks made once prepared, reported as position discontinuities when MediaPlayer completes them.
    private int pendingReportedSeeks;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    /**
     * Shows the video on the holder's surface, now if it is there, else once it is created.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(mediaPlayerListener);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(mediaPlayerListener);
        }
        attachDisplay();
    }

    public void clearVideoSurfaceHolder(SurfaceHolder holder) {
        if (holder != null && holder == surfaceHolder) {
            setVideoSurfaceHolder(null);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mediaPlayerListener);
        mediaPlayer.setOnCompletionListener(mediaPlayerListener);
        mediaPlayer.setOnErrorListener(mediaPlayerListener);
        mediaPlayer.setOnInfoListener(mediaPlayerListener);
        mediaPlayer.setOnSeekCompleteListener(mediaPlayerListener);
        mediaPlayer.setOnVideoSizeChangedListener(mediaPlayerListener);
        attachDisplay();
        setState(STATE_BUFFERING);
        notifyLoadingChanged(true);
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + mediaSource.getUri() + ": " + e);
            fail(new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (!prepared) {
            pendingSeekMs = position;
            return;
        }
        // As in ExoPlayer, a seek buffers: the jump is reported when MediaPlayer has made it,
        // then the player is ready again (also after the end).
        pendingReportedSeeks++;
        mediaPlayer.seekTo((int) Math.min(position, Integer.MAX_VALUE));
        setState(STATE_BUFFERING);
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared) {
            return Math.max(0, pendingSeekMs);
        }
        if (playbackState == STATE_ENDED) {
            return Math.max(0, getDuration());
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (!prepared) {
            return TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? TIME_UNSET : duration;
    }

    @Override
    public void release() {
        eventHandler.removeCallbacksAndMessages(null);
        if (videoEnabled && videoDebugListener != null) {
            videoDebugListener.onVideoDisabled(new DecoderCounters());
        }
        videoEnabled = false;
        setVideoSurfaceHolder(null);
        releaseMediaPlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pendingReportedSeeks = 0;
    }

    private void attachDisplay() {
        if (mediaPlayer == null) {
            return;
        }
        Surface surface = surfaceHolder == null ? null : surfaceHolder.getSurface();
        mediaPlayer.setDisplay(surface != null && surface.isValid() ? surfaceHolder : null);
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, state);
                }
            }
        });
    }

    private void notifyLoadingChanged(final boolean isLoading) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(isLoading);
                }
            }
        });
    }

    private void fail(final ExoPlaybackException error) {
        releaseMediaPlayer();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        notifyLoadingChanged(false);
        setState(STATE_IDLE);
    }

    private class MediaPlayerListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
            SurfaceHolder.Callback {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            final Timeline timeline = new Timeline();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onTimelineChanged(timeline, null);
                        // In this stub the tracks are always reported as empty, since MediaPlayer
                        // gives none, unlike ExoPlayer, which reports the media's actual track
                        // groups and the selections made for them.
                        listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray.EMPTY);
                    }
                    if (videoDebugListener != null && prepared) {
                        videoEnabled = true;
                        // The counters passed here are new, with no decoded-frame counts, unlike
                        // ExoPlayer, whose video renderer fills its counters as it decodes.
                        videoDebugListener.onVideoEnabled(new DecoderCounters());
                    }
                }
            });
            if (pendingSeekMs > 0) {
                mp.seekTo((int) Math.min(pendingSeekMs, Integer.MAX_VALUE));
            }
            pendingSeekMs = -1;
            notifyLoadingChanged(false);
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer && prepared) {
                setState(STATE_ENDED);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != mediaPlayer || !prepared || playbackState == STATE_ENDED) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoDebugListener != null) {
                videoDebugListener.onRenderedFirstFrame(surfaceHolder == null ? null : surfaceHolder.getSurface());
            }
            return false;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mp != mediaPlayer || pendingReportedSeeks == 0) {
                return;
            }
            pendingReportedSeeks--;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPositionDiscontinuity();
                    }
                }
            });
            if (pendingReportedSeeks == 0) {
                setState(STATE_READY);
                if (playWhenReady && !mp.isPlaying()) {
                    mp.start();
                }
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mp != mediaPlayer || width <= 0 || height <= 0) {
                return;
            }
            if (videoListener != null) {
                // Rotation is always 0 and the pixel aspect ratio always 1 in this stub, unlike
                // ExoPlayer, which takes both from the video's format.
                videoListener.onVideoSizeChanged(width, height, 0, 1f);
            }
            if (videoDebugListener != null) {
                videoDebugListener.onVideoSizeChanged(width, height, 0, 1f);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            attachDisplay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }
}
