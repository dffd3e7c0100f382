package com.wellevio.and.MdPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;

/**
 * The one inline audio player shared by the chat, shot question and shot menu audio. init() loads
 * a Uri and plays it as soon as it is prepared; calling it again with the same Uri resumes it (or
 * replays it after completion). The caller then hands over its row views: the play and pause views
 * are swapped with the play state, and while playing the seek bar and the run time text follow
 * the position every second; the total time is shown once prepared. A new Uri stops the previous
 * one and puts its views back to the stopped state.
 */
public class MAudioPlayer {

    /**
     * Milliseconds between refreshes of the seek bar and the run time text.
     */
    private static final int AUDIO_PROGRESS_UPDATE_TIME = 1000;
    private static MAudioPlayer mAudioPlayer;

    private final Handler mProgressUpdateHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    private boolean isPrepared = false;
    /**
     * Whether playback starts once prepared; a pause while loading clears it.
     */
    private boolean isPlayWhenPrepared = false;
    private View mPlayView, mPauseView;
    private SeekBar mSeekBar;
    private TextView mRunTimeView, mTotalTimeView;

    /**
     * Reposts itself while playing; the chain ends on the first tick after a pause or a stop.
     */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
                updateRuntime(mMediaPlayer.getCurrentPosition());
                mProgressUpdateHandler.postDelayed(this, AUDIO_PROGRESS_UPDATE_TIME);
            }
        }
    };

    private MAudioPlayer() {
    }

    public static MAudioPlayer getInstance() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new MAudioPlayer();
        }
        return mAudioPlayer;
    }

    /**
     * Plays uri: a new one is prepared asynchronously and starts once prepared, the current one
     * resumes (or starts again after completion).
     */
    public MAudioPlayer init(Context context, Uri uri) {
        if (mMediaPlayer != null && uri != null && uri.equals(mUri)) {
            isPlayWhenPrepared = true;
            if (isPrepared) {
                play();
            } else {
                showPlaying(true);
            }
            return this;
        }
        clearUri();
        // The previous Uri's views are left stopped; the caller hands over the views for this one.
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
        }
        mPlayView = null;
        mPauseView = null;
        mSeekBar = null;
        mRunTimeView = null;
        mTotalTimeView = null;
        mUri = uri;
        isPlayWhenPrepared = true;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isPrepared = true;
                if (mSeekBar != null) {
                    mSeekBar.setMax(mediaPlayer.getDuration());
                }
                if (mTotalTimeView != null) {
                    mTotalTimeView.setText(Utils.milliSecondsToTimer(mediaPlayer.getDuration()));
                }
                if (isPlayWhenPrepared) {
                    play();
                } else {
                    showPlaying(false);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                refreshOnComplete();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                MyLog.ShowELog("MAudioPlayer", "error " + what + "/" + extra + " for " + mUri);
                fail();
                // Handled here, so MediaPlayer does not also call onCompletion.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(context.getApplicationContext(), uri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            MyLog.ShowELog("MAudioPlayer", "cannot play " + uri + ": " + e);
            fail();
        }
        return this;
    }

    public MAudioPlayer setPlayView(View playView) {
        if (mPlayView != null && mPlayView != playView) {
            mPlayView.setVisibility(View.VISIBLE);
        }
        mPlayView = playView;
        showPlaying(isPlayingOrStarting());
        return this;
    }

    public MAudioPlayer setPauseView(View pauseView) {
        if (mPauseView != null && mPauseView != pauseView) {
            mPauseView.setVisibility(View.GONE);
        }
        mPauseView = pauseView;
        showPlaying(isPlayingOrStarting());
        return this;
    }

    public MAudioPlayer setSeekBar(SeekBar seekBar) {
        if (mSeekBar != null && mSeekBar != seekBar) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setProgress(0);
        }
        mSeekBar = seekBar;
        if (seekBar != null) {
            if (isPrepared) {
                seekBar.setMax(mMediaPlayer.getDuration());
                seekBar.setProgress(mMediaPlayer.getCurrentPosition());
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The max is the duration in milliseconds, so the progress is a position.
                    if (fromUser && mMediaPlayer != null && isPrepared) {
                        mMediaPlayer.seekTo(progress);
                        updateRuntime(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }
        return this;
    }

    public MAudioPlayer setRuntimeView(TextView runtimeView) {
        mRunTimeView = runtimeView;
        if (runtimeView != null && isPrepared) {
            runtimeView.setText(Utils.milliSecondsToTimer(mMediaPlayer.getCurrentPosition()));
        }
        return this;
    }

    public MAudioPlayer setTotalTimeView(TextView totalTimeView) {
        mTotalTimeView = totalTimeView;
        if (totalTimeView != null && isPrepared) {
            totalTimeView.setText(Utils.milliSecondsToTimer(mMediaPlayer.getDuration()));
        }
        return this;
    }

    /**
     * The player of the current Uri, null when none is loaded. Its completion listener may be
     * replaced; such a listener calls refreshOnComplete() to reset the views.
     */
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void pause() {
        isPlayWhenPrepared = false;
        if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        if (mMediaPlayer != null) {
            showPlaying(false);
        }
    }

    /**
     * Stops and forgets the current Uri, and puts its views back to the stopped state.
     */
    public void clearUri() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        forgetUri();
    }

    /**
     * The Uri can't be played: tells the user and shows the stopped state. The player is kept
     * (reset), so getmMediaPlayer() stays usable right after init; the Uri is forgotten, so the
     * next init() tries again.
     */
    private void fail() {
        Toaster.shortToast("Loading Audio Fail.");
        mMediaPlayer.reset();
        forgetUri();
    }

    /** Stops the progress updates, forgets the Uri and shows the stopped state at the start. */
    private void forgetUri() {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        isPrepared = false;
        isPlayWhenPrepared = false;
        mUri = null;
        showPlaying(false);
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Puts the views back as after a finished playback: play shown, seek bar and run time at the
     * start. The Uri stays loaded, so init() with it plays it again.
     */
    public void refreshOnComplete() {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        showPlaying(false);
        updateRuntime(0);
    }

    private void play() {
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        showPlaying(true);
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        mProgressUpdateHandler.post(mUpdateProgress);
    }

    /**
     * Playing, or loading to play: the pause view is the one to show.
     */
    private boolean isPlayingOrStarting() {
        return mMediaPlayer != null && (isPrepared ? mMediaPlayer.isPlaying() : isPlayWhenPrepared);
    }

    private void showPlaying(boolean playing) {
        if (mPlayView != null) {
            mPlayView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (mPauseView != null) {
            mPauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRuntime(int currentPosition) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(currentPosition);
        }
        if (mRunTimeView != null) {
            mRunTimeView.setText(Utils.milliSecondsToTimer(currentPosition));
        }
    }
}
