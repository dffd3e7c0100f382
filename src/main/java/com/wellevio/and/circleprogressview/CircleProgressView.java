/*
 * Draws a percent value as an arc laid over a full grey ring, fitted to a centred square inside
 * the padding. setProgress jumps straight to a value, and setProgressWithAnimation eases toward
 * one. Both cancel any running animator first, so only one animator drives progress at a time.
 * Detaching the view from the window also cancels the animator.
 */
package com.wellevio.and.circleprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.wellevio.and.ByDegree.R;

/**
 * Circular progress in percent (0 to 100): a grey ring with an arc in the primary colour drawn
 * clockwise from the top. Wrap_content sizes it to 48dp.
 */
public class CircleProgressView extends View {

    private static final int DEFAULT_SIZE_DP = 48;
    private static final int STROKE_WIDTH_DP = 4;
    /**
     * An opaque light grey given as ARGB.
     */
    private static final int TRACK_COLOR = 0xFFE0E0E0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0;
    private ValueAnimator progressAnimator;

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this. Both paints use the same stroke width, so the arc sits
     * exactly over the ring.
     */
    private void init(Context context) {
        float strokeWidth = dp(STROKE_WIDTH_DP);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The arc colour is read from resources once here, when the view is created.
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    private float dp(int value) {
        // Converts dp to pixels for the current screen; for example, 4dp is 8px at a density of 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows progress (percent) at once, stopping any running animation.
     */
    public void setProgress(float progress) {
        cancelAnimation();
        this.progress = clamp(progress);
        invalidate();
    }

    /**
     * Moves from the shown progress to progress (percent) over duration milliseconds.
     */
    public void setProgressWithAnimation(float progress, int duration) {
        cancelAnimation();
        // The animation starts from the value on screen. After a cancelled animation, that is its
        // last frame, so a new call continues from there instead of jumping.
        progressAnimator = ValueAnimator.ofFloat(this.progress, clamp(progress));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The field is written directly because going through setProgress would cancel
                // this same animator.
                CircleProgressView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    private void cancelAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private static float clamp(float progress) {
        // For example, -5 becomes 0 and 150 becomes 100.
        return Math.max(0, Math.min(100, progress));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 48dp when the spec is unspecified and uses the exact size when the
        // spec is exact. Under an at-most limit it takes the smaller of 48dp and the limit.
        int defaultSize = Math.round(dp(DEFAULT_SIZE_DP));
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half its width keeps the ring from
        // being clipped at the edges. For example, a 96px view with an 8px stroke and no padding
        // gives bounds from 4 to 92 and a size of 88.
        float inset = trackPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        // A square in the middle of the view, so the ring stays round.
        float size = Math.min(right - left, bottom - top);
        // If padding plus stroke leave no room inside the view, nothing is drawn.
        if (size <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, which is the top. Progress 25 sweeps 90 degrees clockwise
        // and ends at the right-hand side.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer updates a view that has left the window.
        cancelAnimation();
    }
}
