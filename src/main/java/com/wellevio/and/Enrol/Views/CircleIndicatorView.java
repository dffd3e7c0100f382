/*
 * Draws one filled, anti-aliased circle centred in the view, using a fixed radius and stroke
 * width. Measuring asks for a square just large enough for the circle plus padding, unless the
 * parent fixes the size. setColor changes the single shared paint and redraws.
 */
package com.wellevio.and.Enrol.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.wellevio.and.Logs.MyLog;

public class CircleIndicatorView extends View{

    /**
     * Radius 20 and stroke 3 set both the measured size and the drawn radius, which is 20 − 3 =
     * 17.
     */
    private float radius=20;
    private float strokeWidth=3;
    private Paint paint;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public CircleIndicatorView(Context context,@Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        // This one paint is reused on every draw, and setColor changes it in place.
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#3378be20"));
        paint.setStyle(Paint.Style.FILL);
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
            // With no padding this is 40 + 6 = 46 px. UNSPECIFIED takes 46, AT_MOST 30 yields 30,
            // and EXACTLY skips this block and keeps the parent's size.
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
            int defWidth = (int) (2 * radius) + getPaddingLeft() + getPaddingRight() + (int) (strokeWidth * 2);
            if(mode==MeasureSpec.AT_MOST) {
                size = Math.min(defWidth, size);
            }else
                size=defWidth;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is half the width and height, by shifting right one bit. In a 46 px view the
        // centre is 23 and the drawn radius is 17, leaving 6 px to each edge.
        canvas.drawCircle(getWidth()>>1, getHeight()>>1, radius-strokeWidth, paint);
        super.onDraw(canvas);
    }
}
