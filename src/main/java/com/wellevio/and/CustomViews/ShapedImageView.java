/*
 * Clips an image view's picture to a circle or rounded rectangle and strokes a border along the
 * same outline. Each setter and each size change rebuilds two cached paths in updatePaths, which
 * also asks for a redraw. onDraw then clips the picture to clipPath and draws strokePath on top.
 * Until the view has a non-zero size, both paths stay empty and the picture is drawn unclipped.
 */
package com.wellevio.and.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that draws its picture inside a rounded rectangle (mode 1, the enrolment forms' photo
 * box) or a circle (mode 2), with an optional border in the stroke colour. Radius and stroke
 * width are in px.
 */
public class ShapedImageView extends AppCompatImageView {

    public static final int SHAPE_MODE_ROUND_RECT = 1;
    public static final int SHAPE_MODE_CIRCLE = 2;

    /**
     * Any value other than SHAPE_MODE_CIRCLE takes the rounded-rectangle branch in updatePaths,
     * and with the default radius of 0 that rectangle has square corners.
     */
    private int shapeMode = SHAPE_MODE_ROUND_RECT;
    private float shapeRadius = 0f;
    private float strokeWidth = 0f;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path strokePath = new Path();
    private final RectF rect = new RectF();

    public ShapedImageView(Context context) {
        super(context);
        init();
    }

    public ShapedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only the outline is stroked; with the default FILL style, drawPath would paint over the
        // whole picture.
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
        updatePaths();
    }

    public void setShapeRadius(float shapeRadius) {
        this.shapeRadius = shapeRadius;
        updatePaths();
    }

    public void setStrokeColor(int strokeColor) {
        // The paths do not depend on the colour, so a redraw is enough here.
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        updatePaths();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePaths();
    }

    /**
     * The picture is clipped to the view's bounds in the shape; the border is drawn on top, kept
     * half a stroke inside the bounds so none of it is cut off.
     */
    private void updatePaths() {
        clipPath.reset();
        strokePath.reset();
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            float half = strokeWidth / 2f;
            if (shapeMode == SHAPE_MODE_CIRCLE) {
                // A 100x60 view gives a circle of radius 30 centred at (50, 30); with a 4px stroke
                // the border circle has radius 28, so the stroke's outer edge meets the clip edge.
                float radius = Math.min(w, h) / 2f;
                clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
                strokePath.addCircle(w / 2f, h / 2f, Math.max(0f, radius - half), Path.Direction.CW);
            } else {
                rect.set(0, 0, w, h);
                clipPath.addRoundRect(rect, shapeRadius, shapeRadius, Path.Direction.CW);
                // For a 200x100 view with radius 16 and a 4px stroke, the border rectangle spans
                // 2..198 by 2..98 with 14px corners, following the clipped edge exactly.
                rect.inset(half, half);
                float inner = Math.max(0f, shapeRadius - half);
                strokePath.addRoundRect(rect, inner, inner, Path.Direction.CW);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty clip path means the view has not been sized yet, so the picture is drawn
        // without a shape.
        if (clipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Restoring to the saved count removes the clip before the border and anything drawn after
        // this view.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        // A stroke width of 0 would make Paint draw a one-pixel hairline, so a zero width skips
        // the border.
        if (strokeWidth > 0) {
            canvas.drawPath(strokePath, strokePaint);
        }
    }
}
