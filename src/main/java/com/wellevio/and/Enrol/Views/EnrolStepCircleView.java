/*
 * Draws one numbered step marker: a filled circle centred in the view, with text ("1" unless
 * changed) drawn in black and centred horizontally. Measuring asks for a square of twice the
 * radius plus stroke and padding, unless the parent fixes the size. setColor repaints the circle
 * in a new colour.
 */
package com.wellevio.and.Enrol.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.wellevio.and.Logs.MyLog;

public class EnrolStepCircleView extends View{

    /**
     * Radius 40 and stroke 3 give a default size of 80 + 6 = 86 px and a drawn radius of 37.
     */
    private float radius=40;
    private float strokeWidth=3;
    private Paint paint;
    String text="1";
    private Paint numbPaint;
    private Paint linePaint;

    public EnrolStepCircleView(Context context) {
        this(context, null);
    }

    public EnrolStepCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public EnrolStepCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.FILL);

        numbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CENTER alignment, the x passed to drawText marks the middle of the text, not its
        // left edge.
        numbPaint.setTextSize(32.0f);
        numbPaint.setColor(Color.BLACK);
        numbPaint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        numbPaint.getTextBounds(text, 0, text.length(), bounds);


        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#000000"));
        linePaint.setStrokeWidth(3);
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the raw packed measure specs on every measure pass.
        MyLog.ShowELog("widthMeasureSpec", widthMeasureSpec+" , heightMeasureSpec "+heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    protected int measureHeight(int ms){
        int mode= MeasureSpec.getMode(ms);
        int size= MeasureSpec.getSize(ms);
        if(mode!= MeasureSpec.EXACTLY) {
            // With no padding, UNSPECIFIED gives 86, while AT_MOST 60 gives 60. EXACTLY keeps the
            // parent's size.
            int defHeight = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + (int) (strokeWidth * 2);
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(defHeight, size);
            } else
                size = defHeight;
        }
        return size;
    }

    protected int measureWidth(int ms){
        int mode= MeasureSpec.getMode(ms);
        int size= MeasureSpec.getSize(ms);
        if(mode!= MeasureSpec.EXACTLY) {
            // Same rule as the height, using left and right padding: 86 px with no padding.
            int defWidth = (int) (2 * radius) + getPaddingLeft() + getPaddingRight() + (int) (strokeWidth * 2);
            if(mode==MeasureSpec.AT_MOST) {
                size = Math.min(defWidth, size);
            }else
                size =defWidth;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre coordinates are found by shifting the width and height right one bit, that is,
        // halving them.
        int x = getWidth() >> 1;
        int y = getHeight() >> 1;
        // In an 86 px view the centre is 43 and the radius is 37, leaving 6 px to each edge.
        canvas.drawCircle(x, y, radius-strokeWidth, paint);
        // Logs the top and bottom padding on every draw.
        MyLog.ShowELog("padding top",getPaddingTop()+"");
        MyLog.ShowELog("padding bottom",getPaddingBottom()+"");

        // The baseline sits below the centre. With height 86, y is 43, y / 2 is 21 by integer
        // division, and 21 + 43 − 6 puts the baseline at 58.
        canvas.drawText(text, x, y / 2 + y - (strokeWidth * 2), numbPaint);
        super.onDraw(canvas);
    }
}
