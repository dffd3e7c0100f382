/*
 * Keeps the crop rectangle in bitmap pixels and maps it to the screen only for drawing and hit
 * testing. updateImageMatrix derives one scale and offset that fit the picture into the padded
 * view; updateCropViewRect reuses them to place mCropRect on screen, and onTouchEvent divides
 * finger movement by the same scale before dragBy changes mCropRect. A touch begins with
 * findTouchTarget choosing edges as OR-ed bits or the whole rectangle; that target stays fixed
 * until the finger lifts, and in ON_TOUCH mode it is what makes the guidelines appear.
 * setImageBitmap resets the rectangle to the whole picture, and getCroppedImage cuts it out with
 * integer bounds.
 */
package com.wellevio.and.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.wellevio.and.ByDegree.R;

/**
 * Shows a picture fitted into the view with a crop rectangle over it. Dragging inside the
 * rectangle moves it; dragging a corner or an edge resizes it. The rectangle is kept in the
 * picture's own pixels, so getCroppedImage returns exactly the part that is framed.
 */
public class CropImageView extends View {

    /**
     * When the rule-of-thirds lines show inside the rectangle: never, while it is being dragged,
     * or always.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    // what a touch is dragging: edges as bits, or the whole rectangle
    private static final int TARGET_NONE = 0;
    /**
     * Powers of two so a corner is two bits OR-ed together, e.g. LEFT|TOP is 3; dragBy tests each
     * bit on its own.
     */
    private static final int TARGET_LEFT = 1;
    private static final int TARGET_TOP = 2;
    private static final int TARGET_RIGHT = 4;
    private static final int TARGET_BOTTOM = 8;
    /**
     * MOVE is never combined with edge bits; findTouchTarget picks it only when no edge is within
     * reach.
     */
    private static final int TARGET_MOVE = 16;

    /**
     * Null until setImageBitmap; drawing, touch handling and cropping check it before anything
     * else.
     */
    private Bitmap mBitmap;
    private Guidelines mGuidelines = Guidelines.ON_TOUCH;

    /**
     * The crop rectangle in picture pixels.
     */
    private final RectF mCropRect = new RectF();

    // picture → view: scale, then offset
    private final Matrix mImageMatrix = new Matrix();
    /**
     * Kept in step with mImageMatrix; the raw scale and offsets are stored because
     * updateCropViewRect and onTouchEvent need them directly.
     */
    private float mScale = 1f;
    private float mOffsetX, mOffsetY;
    /**
     * The picture's bounds on screen; empty when there is no bitmap or no room, which makes onDraw
     * and onTouchEvent do nothing.
     */
    private final RectF mImageViewRect = new RectF();
    /**
     * Screen copy of mCropRect, refreshed in onDraw and on ACTION_DOWN before hit testing; it is
     * never written back into mCropRect.
     */
    private final RectF mCropViewRect = new RectF();

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; while it is non-zero, MOVE events are
     * applied and ON_TOUCH guidelines are drawn.
     */
    private int mTouchTarget = TARGET_NONE;
    /**
     * Last finger position in view pixels; each MOVE applies only the change since the previous
     * event.
     */
    private float mLastX, mLastY;

    private final float mTouchRadius;
    /**
     * Smallest rectangle side in view pixels; dragBy converts it to picture pixels with the
     * current scale.
     */
    private final float mMinCropSize;
    private final float mCornerLength;
    private final float mCornerWidth;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once here from dp to pixels; getResources is usable because the super
        // constructor has already run.
        mTouchRadius = dp(24);
        mMinCropSize = dp(40);
        mCornerLength = dp(16);
        mCornerWidth = dp(4);

        mDimPaint.setColor(ContextCompat.getColor(context, R.color.crop_overlay_dim));
        mDimPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(ContextCompat.getColor(context, R.color.crop_border));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(2));
        mGuidelinePaint.setColor(ContextCompat.getColor(context, R.color.crop_guidelines));
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setStrokeWidth(dp(1));
        mCornerPaint.setColor(ContextCompat.getColor(context, R.color.crop_border));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(mCornerWidth);
    }

    /**
     * Shows bitmap and frames all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // A new picture resets the crop to its full extent, so a rectangle measured in an old
            // bitmap's pixels never carries over.
            mCropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            mCropRect.setEmpty();
        }
        // Recomputed here as well as in onSizeChanged, since the picture can arrive before or
        // after the view has a size.
        updateImageMatrix();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        // Null falls back to ON_TOUCH; invalidate redraws with the new rule at once.
        mGuidelines = guidelines == null ? Guidelines.ON_TOUCH : guidelines;
        invalidate();
    }

    /**
     * The framed part of the picture as a new bitmap, or null when there is no picture.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect rect = new Rect();
        // round gives integer bounds and intersect clips them to the bitmap, e.g. 0.4 to 800.6 on
        // an 800-wide picture rounds to 0..801 and is clipped to 0..800.
        mCropRect.round(rect);
        // If clipping leaves nothing, the whole picture is returned instead of an empty region,
        // which createBitmap would reject.
        if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || rect.isEmpty()) {
            rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size moves the picture on screen; mCropRect is in picture pixels, so it needs no
        // change.
        updateImageMatrix();
    }

    /**
     * Fits the picture inside the padded view, centred, keeping its proportions.
     */
    private void updateImageMatrix() {
        mImageMatrix.reset();
        mImageViewRect.setEmpty();
        if (mBitmap == null) {
            return;
        }
        float availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the view has size 0; leaving mImageViewRect empty keeps drawing and
        // touching off until onSizeChanged runs again.
        if (availWidth <= 0 || availHeight <= 0) {
            return;
        }
        // The smaller ratio makes the whole picture fit: 2000 by 1000 in a 1000 by 1000 area gets
        // min(0.5, 1) = 0.5 and fills 1000 by 500.
        mScale = Math.min(availWidth / mBitmap.getWidth(), availHeight / mBitmap.getHeight());
        // Half the unused space goes on each side: in that example the vertical offset is the top
        // padding plus (1000 - 500) / 2 = 250.
        mOffsetX = getPaddingLeft() + (availWidth - mBitmap.getWidth() * mScale) / 2f;
        mOffsetY = getPaddingTop() + (availHeight - mBitmap.getHeight() * mScale) / 2f;
        mImageMatrix.setScale(mScale, mScale);
        mImageMatrix.postTranslate(mOffsetX, mOffsetY);
        mImageViewRect.set(mOffsetX, mOffsetY, mOffsetX + mBitmap.getWidth() * mScale, mOffsetY + mBitmap.getHeight() * mScale);
    }

    private void updateCropViewRect() {
        // The same transform as mImageMatrix, applied by hand: view coordinate = offset + picture
        // coordinate * scale.
        mCropViewRect.set(mOffsetX + mCropRect.left * mScale, mOffsetY + mCropRect.top * mScale,
                mOffsetX + mCropRect.right * mScale, mOffsetY + mCropRect.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mImageViewRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mImageMatrix, mBitmapPaint);
        updateCropViewRect();
        RectF img = mImageViewRect;
        RectF crop = mCropViewRect;

        // dim what falls outside the rectangle
        canvas.drawRect(img.left, img.top, img.right, crop.top, mDimPaint);
        // The top and bottom bands span the full picture width while the side bands cover only the
        // rectangle's height, so the four never overlap and the dim stays even.
        canvas.drawRect(img.left, crop.bottom, img.right, img.bottom, mDimPaint);
        canvas.drawRect(img.left, crop.top, crop.left, crop.bottom, mDimPaint);
        canvas.drawRect(crop.right, crop.top, img.right, crop.bottom, mDimPaint);

        // In ON_TOUCH mode the thirds show only during a drag, since mTouchTarget is reset when
        // the finger lifts.
        if (mGuidelines == Guidelines.ON || (mGuidelines == Guidelines.ON_TOUCH && mTouchTarget != TARGET_NONE)) {
            float thirdW = crop.width() / 3f;
            float thirdH = crop.height() / 3f;
            canvas.drawLine(crop.left + thirdW, crop.top, crop.left + thirdW, crop.bottom, mGuidelinePaint);
            canvas.drawLine(crop.left + 2 * thirdW, crop.top, crop.left + 2 * thirdW, crop.bottom, mGuidelinePaint);
            canvas.drawLine(crop.left, crop.top + thirdH, crop.right, crop.top + thirdH, mGuidelinePaint);
            canvas.drawLine(crop.left, crop.top + 2 * thirdH, crop.right, crop.top + 2 * thirdH, mGuidelinePaint);
        }

        canvas.drawRect(crop, mBorderPaint);

        // corner handles, drawn just outside the border
        float o = mCornerWidth / 2f;
        float l = mCornerLength;
        // Each corner is two strokes that meet half a stroke width outside the border, so the
        // thick handle wraps the thin border rather than covering the framed picture.
        canvas.drawLine(crop.left - o, crop.top - o, crop.left + l, crop.top - o, mCornerPaint);
        canvas.drawLine(crop.left - o, crop.top - o, crop.left - o, crop.top + l, mCornerPaint);
        canvas.drawLine(crop.right + o, crop.top - o, crop.right - l, crop.top - o, mCornerPaint);
        canvas.drawLine(crop.right + o, crop.top - o, crop.right + o, crop.top + l, mCornerPaint);
        canvas.drawLine(crop.left - o, crop.bottom + o, crop.left + l, crop.bottom + o, mCornerPaint);
        canvas.drawLine(crop.left - o, crop.bottom + o, crop.left - o, crop.bottom - l, mCornerPaint);
        canvas.drawLine(crop.right + o, crop.bottom + o, crop.right - l, crop.bottom + o, mCornerPaint);
        canvas.drawLine(crop.right + o, crop.bottom + o, crop.right + o, crop.bottom - l, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture or no fitted area there is nothing to hit; returning false lets the
        // touch reach other views.
        if (!isEnabled() || mBitmap == null || mImageViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateCropViewRect();
                mTouchTarget = findTouchTarget(x, y);
                mLastX = x;
                mLastY = y;
                // A touch that reaches neither the rectangle nor its edges is declined on DOWN, so
                // this view receives no later events of that gesture.
                if (mTouchTarget == TARGET_NONE) {
                    return false;
                }
                // Stops a scrolling parent from taking over mid-drag; released again on UP or
                // CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchTarget != TARGET_NONE) {
                    // Finger deltas are in view pixels; dividing by mScale turns them into picture
                    // pixels, e.g. a 30-pixel drag at scale 0.5 moves the rectangle 60 picture
                    // pixels.
                    dragBy((x - mLastX) / mScale, (y - mLastY) / mScale);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchTarget = TARGET_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Corners win over edges, edges over the inside; a touch outside reaches nothing.
     */
    private int findTouchTarget(float x, float y) {
        RectF crop = mCropViewRect;
        boolean nearLeft = Math.abs(x - crop.left) <= mTouchRadius;
        boolean nearRight = Math.abs(x - crop.right) <= mTouchRadius;
        boolean nearTop = Math.abs(y - crop.top) <= mTouchRadius;
        boolean nearBottom = Math.abs(y - crop.bottom) <= mTouchRadius;
        // Hits are limited to the rectangle grown by the touch radius on every side; beyond that
        // nothing is chosen.
        boolean withinX = x >= crop.left - mTouchRadius && x <= crop.right + mTouchRadius;
        boolean withinY = y >= crop.top - mTouchRadius && y <= crop.bottom + mTouchRadius;
        if (!withinX || !withinY) {
            return TARGET_NONE;
        }
        int target = TARGET_NONE;
        // on a small rectangle both sides are near: take the closer one
        if (nearLeft && (!nearRight || Math.abs(x - crop.left) <= Math.abs(x - crop.right))) {
            // When both sides are within reach the closer one wins, e.g. 10 px from left and 30 px
            // from right picks LEFT; a tie goes to the left, and likewise to the top below.
            target |= TARGET_LEFT;
        } else if (nearRight) {
            target |= TARGET_RIGHT;
        }
        // The vertical edge is chosen independently, so near a corner one horizontal and one
        // vertical bit combine.
        if (nearTop && (!nearBottom || Math.abs(y - crop.top) <= Math.abs(y - crop.bottom))) {
            target |= TARGET_TOP;
        } else if (nearBottom) {
            target |= TARGET_BOTTOM;
        }
        // The inside counts as a move only when no edge is within reach, which is how edges win
        // over the inside.
        if (target == TARGET_NONE && crop.contains(x, y)) {
            target = TARGET_MOVE;
        }
        return target;
    }

    /**
     * Applies a drag of (dx, dy) picture pixels to the rectangle, keeping it inside the picture
     * and no smaller than the minimum size.
     */
    private void dragBy(float dx, float dy) {
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        if (mTouchTarget == TARGET_MOVE) {
            // A move is clamped so the rectangle stops at the picture's border at its full size:
            // with left at 10, a dx of -25 becomes -10.
            dx = Math.max(-mCropRect.left, Math.min(dx, width - mCropRect.right));
            dy = Math.max(-mCropRect.top, Math.min(dy, height - mCropRect.bottom));
            mCropRect.offset(dx, dy);
            return;
        }
        // Minimum size in picture pixels, capped at the picture's side so a picture smaller than
        // the minimum can still be framed.
        float minWidth = Math.min(mMinCropSize / mScale, width);
        float minHeight = Math.min(mMinCropSize / mScale, height);
        if ((mTouchTarget & TARGET_LEFT) != 0) {
            // Each edge is held between the picture border and the opposite edge less the minimum,
            // e.g. with right 300 and minWidth 80, left stops at 220.
            mCropRect.left = clamp(mCropRect.left + dx, 0, mCropRect.right - minWidth);
        }
        if ((mTouchTarget & TARGET_RIGHT) != 0) {
            // findTouchTarget sets at most one of LEFT and RIGHT, so only one horizontal edge
            // changes per drag.
            mCropRect.right = clamp(mCropRect.right + dx, mCropRect.left + minWidth, width);
        }
        if ((mTouchTarget & TARGET_TOP) != 0) {
            mCropRect.top = clamp(mCropRect.top + dy, 0, mCropRect.bottom - minHeight);
        }
        if ((mTouchTarget & TARGET_BOTTOM) != 0) {
            mCropRect.bottom = clamp(mCropRect.bottom + dy, mCropRect.top + minHeight, height);
        }
    }

    private static float clamp(float value, float min, float max) {
        // If min exceeds max, min wins because it is applied last.
        return Math.max(min, Math.min(value, max));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
