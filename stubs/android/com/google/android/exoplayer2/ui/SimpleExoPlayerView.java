// Stand-in for ExoPlayer r2.4 (media player library, not served at this API): the player view. A
// FrameLayout holding a SurfaceView that the SimpleExoPlayer's MediaPlayer draws on (sized to the
// video's aspect ratio) and, over it, the playback controls. As with ExoPlayer, the controls are
// the app's layout "exo_playback_control_view", inflated when the view is built (so an activity can
// find its views right after setContentView); the views with ExoPlayer's ids in it are wired here:
// exo_play, exo_pause, exo_ffwd (+15 s), exo_rew (-5 s), exo_position and exo_duration (TextViews)
// and exo_progress (a SeekBar). Tapping the video shows or hides the controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Locale;

public class SimpleExoPlayerView extends FrameLayout {

    private static final String CONTROLLER_LAYOUT = "exo_playback_control_view";
    private static final int FAST_FORWARD_MS = 15000;
    private static final int REWIND_MS = 5000;
    private static final int PROGRESS_UPDATE_MS = 500;

    private final SurfaceView surfaceView;
    private final ComponentListener componentListener = new ComponentListener();
    private View controller;
    private View playButton, pauseButton, fastForwardButton, rewindButton;
    private TextView positionView, durationView;
    private SeekBar progressBar;
    private boolean scrubbing;
    private float videoAspectRatio;
    private SimpleExoPlayer player;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int layoutId = getResources().getIdentifier(CONTROLLER_LAYOUT, "layout", context.getPackageName());
        // When the app has no layout of this name, the view shows the video with no controls at
        // all; ExoPlayer's library ships its own exo_playback_control_view, so the real view has
        // controls unless they are turned off.
        if (layoutId != 0) {
            controller = LayoutInflater.from(context).inflate(layoutId, this, false);
            addView(controller);
            playButton = controllerView("exo_play");
            pauseButton = controllerView("exo_pause");
            fastForwardButton = controllerView("exo_ffwd");
            rewindButton = controllerView("exo_rew");
            positionView = (TextView) controllerView("exo_position");
            durationView = (TextView) controllerView("exo_duration");
            progressBar = (SeekBar) controllerView("exo_progress");
        }
        for (View button : new View[]{playButton, pauseButton, fastForwardButton, rewindButton}) {
            if (button != null) {
                button.setOnClickListener(componentListener);
            }
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(componentListener);
        }
        updateAll();
    }

    private View controllerView(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : controller.findViewById(id);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
            this.player.setVideoListener(null);
            this.player.clearVideoSurfaceHolder(surfaceView.getHolder());
        }
        this.player = player;
        videoAspectRatio = 0;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceView.getHolder());
            player.setVideoListener(componentListener);
            player.addListener(componentListener);
        }
        requestLayout();
        updateAll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The controls stay shown until the next tap here, whereas ExoPlayer's controller
            // hides itself after a show timeout while the media plays.
            controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
            updateAll();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        if (videoAspectRatio > 0 && width > 0 && height > 0) {
            // Fits the video inside the view, keeping its aspect ratio.
            params.width = width;
            params.height = Math.round(width / videoAspectRatio);
            if (params.height > height) {
                params.height = height;
                params.width = Math.round(height * videoAspectRatio);
            }
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != ExoPlayer.STATE_ENDED
                && player.getPlaybackState() != ExoPlayer.STATE_IDLE;
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateProgress();
    }

    private void updatePlayPauseButton() {
        boolean playing = isPlaying();
        if (playButton != null) {
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        long duration = 0;
        long position = 0;
        if (player != null) {
            duration = Math.max(0, player.getDuration());
            position = Math.min(player.getCurrentPosition(), duration);
        }
        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (positionView != null && !scrubbing) {
            positionView.setText(formatTime(position));
        }
        if (progressBar != null && !scrubbing) {
            progressBar.setMax((int) Math.min(duration, Integer.MAX_VALUE));
            progressBar.setProgress((int) Math.min(position, Integer.MAX_VALUE));
        }
        if (isPlaying() && controller != null && controller.getVisibility() == VISIBLE) {
            postDelayed(updateProgressAction, PROGRESS_UPDATE_MS);
        }
    }

    private static String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    private final class ComponentListener implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener,
            OnClickListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onClick(View view) {
            if (player == null) {
                return;
            }
            if (view == playButton) {
                if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            } else if (view == pauseButton) {
                player.setPlayWhenReady(false);
            } else if (view == fastForwardButton) {
                long duration = player.getDuration();
                long target = player.getCurrentPosition() + FAST_FORWARD_MS;
                player.seekTo(duration > 0 ? Math.min(target, duration) : target);
            } else if (view == rewindButton) {
                player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
            }
            updateAll();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && positionView != null) {
                positionView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            scrubbing = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scrubbing = false;
            if (player != null) {
                player.seekTo(seekBar.getProgress());
            }
            updateAll();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            videoAspectRatio = height == 0 ? 0 : width * pixelWidthHeightRatio / height;
            requestLayout();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
            updateProgress();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    }
}
