/*
 * Plays one video source at a time in a SurfaceView over a MediaPlayer, with a spinner and a
 * bottom control bar. setSource releases any earlier player, builds a new one with this view as
 * every listener and prepares it asynchronously; onPrepared enables the controls and may start
 * playback. The SurfaceHolder callbacks and attachSurface hand the surface to the player in
 * whichever order surface and player appear. mIsPrepared and a null mPlayer gate every playback
 * action, and release() resets both and the controls. The measured aspect ratio drives onMeasure,
 * which shrinks the surface to fit.
 */
package com.wellevio.and.VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Utils;

/**
 * Video view over MediaPlayer: the video on a SurfaceView (sized to its aspect ratio), a spinner
 * while loading, and a control bar at the bottom with play/pause, the position, a seek bar and the
 * duration. setSource(Uri) starts loading at once; with auto play on, playback starts when it is
 * prepared. Tapping the video shows or hides the control bar. Events go to the EasyVideoCallback;
 * the player is released when the view leaves the window.
 */
public class EasyVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds between refreshes of the seek bar and the position text.
     */
    private static final int UPDATE_INTERVAL = 500;

    /**
     * Bound to the main looper, so mUpdateCounters always runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mSurfaceView;
    private LinearLayout mControlsFrame;
    private ImageButton mBtnPlayPause;
    private TextView mLabelPosition, mLabelDuration;
    private SeekBar mSeeker;
    private ProgressBar mProgressFrame;

    /**
     * Null before the first setSource and after release(), which also runs on errors and on
     * detach.
     */
    private MediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private Uri mSource;
    private EasyVideoCallback mCallback;
    private boolean mAutoPlay = false;
    /**
     * False from setSource until onPrepared; start, pause, seeking and the counter refresh do
     * nothing while it is false.
     */
    private boolean mIsPrepared = false;
    /**
     * Width divided by height of the video; 0 means unknown, and onMeasure then lets the surface
     * fill the view.
     */
    private float mVideoAspectRatio = 0;

    /**
     * Seek bar max is the duration in ms, so the current position in ms is also the bar's
     * progress.
     */
    private final Runnable mUpdateCounters = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mIsPrepared) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            mLabelPosition.setText(Utils.milliSecondsToTimer(position));
            mSeeker.setProgress(position);
            // Reschedules itself only while playing, so the loop stops by itself after pause or
            // completion; start() restarts it.
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public EasyVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in drawing order: video, then spinner, then control bar on top.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mProgressFrame = new ProgressBar(context);
        mProgressFrame.setVisibility(GONE);
        addView(mProgressFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        int padding = dp(8);
        mControlsFrame = new LinearLayout(context);
        mControlsFrame.setOrientation(LinearLayout.HORIZONTAL);
        mControlsFrame.setGravity(Gravity.CENTER_VERTICAL);
        mControlsFrame.setBackgroundColor(0x99000000);
        mControlsFrame.setPadding(padding, padding, padding, padding);
        // The bar takes its own taps, so they don't reach the video frame behind it.
        mControlsFrame.setClickable(true);

        mBtnPlayPause = new ImageButton(context);
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mBtnPlayPause.setBackgroundColor(Color.TRANSPARENT);
        // Both controls stay disabled until onPrepared, and release() disables them again.
        mBtnPlayPause.setEnabled(false);
        mBtnPlayPause.setOnClickListener(this);
        mControlsFrame.addView(mBtnPlayPause, new LinearLayout.LayoutParams(dp(48), dp(48)));

        mLabelPosition = makeLabel(context);
        mControlsFrame.addView(mLabelPosition);

        mSeeker = new SeekBar(context);
        mSeeker.setEnabled(false);
        mSeeker.setOnSeekBarChangeListener(this);
        mControlsFrame.addView(mSeeker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mLabelDuration = makeLabel(context);
        mControlsFrame.addView(mLabelDuration);

        addView(mControlsFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView makeLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(dp(4), 0, dp(4), 0);
        label.setText(Utils.milliSecondsToTimer(0));
        return label;
    }

    /**
     * Converts dp to pixels for the current density, e.g. dp(8) at density 2.0 gives 16 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setCallback(EasyVideoCallback callback) {
        mCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /**
     * Loads source (an http(s), file or content Uri, or a plain path) in place of any earlier one.
     */
    public void setSource(Uri source) {
        // Drops the previous player and any pending counter refresh first, so a second source
        // never plays beside the first.
        release();
        mSource = source;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        // If the surface does not exist yet, the player gets no display here and surfaceCreated
        // attaches it later.
        attachSurface();
        mProgressFrame.setVisibility(VISIBLE);
        if (mCallback != null) {
            mCallback.onPreparing(this);
        }
        try {
            mPlayer.setDataSource(getContext(), source);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            MyLog.ShowELog("EasyVideoPlayer", "cannot play " + source + ": " + e);
            // A bad source or an unreadable Uri ends here: the new player is released and onError
            // is called.
            throwError(e);
        }
    }

    public void start() {
        // Ignored before preparation, after release, or when already playing, so repeated calls
        // don't repeat onStarted.
        if (mPlayer == null || !mIsPrepared || mPlayer.isPlaying()) {
            return;
        }
        mPlayer.start();
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // Removing first keeps only one refresh loop queued even if start is called twice.
        mHandler.removeCallbacks(mUpdateCounters);
        mHandler.post(mUpdateCounters);
        if (mCallback != null) {
            mCallback.onStarted(this);
        }
    }

    public void pause() {
        if (mPlayer == null || !mIsPrepared || !mPlayer.isPlaying()) {
            return;
        }
        mPlayer.pause();
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mHandler.removeCallbacks(mUpdateCounters);
        if (mCallback != null) {
            mCallback.onPaused(this);
        }
    }

    /**
     * Leaves mSource as it was; only the player and the control state are reset to "nothing
     * prepared".
     */
    private void release() {
        mHandler.removeCallbacks(mUpdateCounters);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mIsPrepared = false;
        mVideoAspectRatio = 0;
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mBtnPlayPause.setEnabled(false);
        mSeeker.setEnabled(false);
        mProgressFrame.setVisibility(GONE);
    }

    private void attachSurface() {
        if (mPlayer == null) {
            return;
        }
        Surface surface = mSurfaceHolder == null ? null : mSurfaceHolder.getSurface();
        // Only a surface that still exists and is valid is handed over; otherwise the display is
        // cleared.
        mPlayer.setDisplay(surface != null && surface.isValid() ? mSurfaceHolder : null);
    }

    private void throwError(Exception e) {
        release();
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    // MediaPlayer events

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mIsPrepared = true;
        mProgressFrame.setVisibility(GONE);
        int duration = mediaPlayer.getDuration();
        // A negative duration is clamped to 0, so the bar and the label never get a negative
        // value.
        mSeeker.setMax(Math.max(0, duration));
        mSeeker.setProgress(0);
        mSeeker.setEnabled(true);
        mBtnPlayPause.setEnabled(true);
        mLabelPosition.setText(Utils.milliSecondsToTimer(0));
        mLabelDuration.setText(Utils.milliSecondsToTimer(Math.max(0, duration)));
        if (mCallback != null) {
            mCallback.onPrepared(this);
        }
        // onPrepared reaches the callback before onStarted when auto play is on.
        if (mAutoPlay) {
            start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (mCallback != null) {
            mCallback.onBuffering(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mHandler.removeCallbacks(mUpdateCounters);
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        // Snaps bar and label to the end, since the last timed refresh may have run up to 500 ms
        // earlier.
        mSeeker.setProgress(mSeeker.getMax());
        mLabelPosition.setText(Utils.milliSecondsToTimer(mSeeker.getMax()));
        mControlsFrame.setVisibility(VISIBLE);
        if (mCallback != null) {
            mCallback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // After this, mPlayer is null, so the view needs another setSource to play again.
        throwError(new Exception("Video playback error " + what + "/" + extra + " for " + mSource));
        // Handled here, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // E.g. 1280x720 gives about 1.78; a 0 width or height resets the ratio to unknown.
        mVideoAspectRatio = width > 0 && height > 0 ? (float) width / height : 0;
        requestLayout();
    }

    // Surface events

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player may already exist from an earlier setSource, so the new surface is attached
        // to it now.
        mSurfaceHolder = holder;
        attachSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The old surface is gone, so the player must stop drawing into it.
        mSurfaceHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    // Controls

    @Override
    public void onClick(View view) {
        if (view == mBtnPlayPause) {
            // Pressing while not playing calls start(), which still does nothing until the source
            // is prepared.
            if (mPlayer != null && mPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting toggles the bar; taps on the bar itself never get here because
        // the bar is clickable.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mControlsFrame.setVisibility(mControlsFrame.getVisibility() == VISIBLE ? GONE : VISIBLE);
            if (mCallback != null) {
                mCallback.onClickVideoFrame(this);
            }
        }
        // Claiming every event, including ACTION_DOWN, is what makes the later ACTION_UP arrive at
        // this view.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps mUpdateCounters' own setProgress calls from seeking the player.
        if (fromUser && mPlayer != null && mIsPrepared) {
            mPlayer.seekTo(progress);
            mLabelPosition.setText(Utils.milliSecondsToTimer(progress));
        }
    }

    /**
     * Seeking already happens on every change in onProgressChanged, so drag start and end need
     * nothing more.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. a 1080x1920 view and a 16:9 video give 1080x608; a 1920x800 view gives 1422x800
        // after the height limit.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) mSurfaceView.getLayoutParams();
        if (mVideoAspectRatio > 0 && width > 0 && height > 0) {
            // Fits the video inside the view, keeping its aspect ratio.
            params.width = width;
            params.height = Math.round(width / mVideoAspectRatio);
            if (params.height > height) {
                params.height = height;
                params.width = Math.round(height * mVideoAspectRatio);
            }
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        // The surface's params change before FrameLayout measures it, so the new size takes effect
        // in this same pass; CENTER gravity centres it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the decoder when the view leaves the window; a later setSource builds a new
        // player.
        release();
    }
}
