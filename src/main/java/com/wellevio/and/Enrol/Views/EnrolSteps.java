/*
 * Draws a horizontal step tracker: stepCount numbered circles spread across the width, each
 * followed by a connecting line. Each step holds its own circle and line paints in a
 * StepStateModel. The current and earlier steps are opaque and later ones faint; nextStep makes
 * the finished step's line and the next circle opaque. onMeasure computes the circle centres and
 * line endpoints that onDraw reads, so drawing needs a measure pass with the current stepCount.
 * setSteps rebuilds everything and requests a new layout.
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

import com.wellevio.and.Enrol.StepStateModel;
import com.wellevio.and.Logs.MyLog;

import java.util.ArrayList;
import java.util.List;

public class EnrolSteps extends View {

    private Paint paint;
    /**
     * One model per step. init appends to this list, so setSteps clears it first.
     */
    private List<StepStateModel> steps=new ArrayList<>();

    private int mIndicatorVerticalMargin = -1;
    /**
     * init sets this to 10 px; it is read only as the gap between circles in the default width.
     */
    private int mIndicatorHorizontalMargin = -1;

    public int stepCount =3;

    private int radius=30;
    private float strokeWidth=3;

    String text="1";
    private Paint numbPaint;
    private Paint linePaint;

    /**
     * Circle centres are filled by onMeasure. Slot i of the line arrays holds the line after
     * circle i.
     */
    int[] circleXVals;
    int startLineXVals[];
    int endLineXVals[];
    /**
     * Index of the current step, from 0 to stepCount − 1; only nextStep moves it.
     */
    private int pos=0;

    public EnrolSteps(Context context) {
        super(context);
        // The position arrays are sized from stepCount (3 until setSteps), and onDraw indexes
        // them up to stepCount.
        circleXVals= new int[stepCount];
        startLineXVals= new int[stepCount];
        endLineXVals= new int[stepCount];
        init();



    }



    public EnrolSteps(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circleXVals= new int[stepCount];
        startLineXVals= new int[stepCount];
        endLineXVals= new int[stepCount];
        init();


    }

    public EnrolSteps(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleXVals= new int[stepCount];
        startLineXVals= new int[stepCount];
        endLineXVals= new int[stepCount];
        init();
    }


    /**
     * Appends stepCount models without clearing the list first.
     */
    public void init(){
        mIndicatorHorizontalMargin = 10;



        for (int i=0; i<stepCount; i++) {

            StepStateModel  step = new StepStateModel();
            // Only the first step starts opaque (alpha 255) and the rest start at 100 of 255.
            if(i==0) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(255);

                step.setPaint(paint);
            }else{
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.parseColor("#FFFFFF"));
                // setColor also sets alpha from the colour, so setAlpha must come after it for the
                // faint value to stick.
                paint.setAlpha(100);
                paint.setStyle(Paint.Style.FILL);

                step.setPaint(paint);
            }


            // Each step gets its own faint line paint; the linePaint field ends up referring to
            // the last one created.
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.parseColor("#FFFFFF"));
            linePaint.setAlpha(100);

            step.setLinePaint(linePaint);




            steps.add(step);
        }





        // One text paint is shared by every step number.
        numbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numbPaint.setTextSize(32.0f);
        numbPaint.setColor(Color.BLACK);
        numbPaint.setTextAlign(Paint.Align.CENTER);


    }

    public void nextStep(){
        if (pos<stepCount-1)
        {
            steps.get(pos).getLinePaint().setAlpha(255);
            pos++;
            steps.get(pos).getPaint().setAlpha(255);
            invalidate();

        }
    }
    public int getCurrentPos() {
        return pos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // Centres are recomputed on each measure so they follow width changes. getLineXValues
        // reads circleXVals, so it must run after this line.
        circleXVals= getCircleXValues();
        getLineXValues();
    }

 private   int[] getCircleXValues(){
        int circleXValues[] = new int[stepCount];
        // The first centre sits one radius inside the left padding and the last one radius inside
        // the right padding. With a single step both writes hit index 0 and the right-hand
        // position wins.
        circleXValues[0] = getPaddingLeft()+radius;
        circleXValues[stepCount -1] = getMeasuredWidth()-getPaddingRight()-radius;
        // For width 300, no padding and radius 30, the end circles sit at 30 and 270. The gap is
        // 240 / 2 = 120, putting the middle circle at 150. Integer division drops any remainder.
        // A single step has no gap to divide.
        int diff = (circleXValues[circleXValues.length-1] - circleXValues[0])/Math.max(1, circleXValues.length-1);
        for (int iterator=1; iterator<circleXValues.length-1; iterator++)
            circleXValues[iterator] = circleXValues[iterator-1]+diff;
        return circleXValues;
    }
private void getLineXValues(){
            for (int iterator = 1; iterator < stepCount; iterator++) {
                // With centres 30, 150 and 270 and radius 30, the lines run from 60 to 120 and
                // from 180 to 240. The last slot of each array is never written and keeps its
                // default of 0.
                startLineXVals[iterator - 1] = circleXVals[iterator - 1]+radius;
                endLineXVals[iterator - 1] = circleXVals[iterator] - radius;
            }
    }
    protected int measureHeight(int ms){
        int mode= MeasureSpec.getMode(ms);
        int size= MeasureSpec.getSize(ms);
        if(mode!= MeasureSpec.EXACTLY) {
            // With radius 30 and stroke 3 the wanted height is 60 + 6 = 66 px plus padding.
            int defHeight = 2 * radius + getPaddingTop() + getPaddingBottom() + (int) (strokeWidth * 2);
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
            // stepCount circles with a line of mIndicatorHorizontalMargin between each two.
            int defWidth = 2 * radius * stepCount + mIndicatorHorizontalMargin * (stepCount - 1)
                    + getPaddingLeft() + getPaddingRight() + (int) (strokeWidth * 2);
            // With 3 steps and no padding the wanted width is 180 + 20 + 6 = 206 px. AT_MOST caps
            // it at the parent's limit.
            if(mode==MeasureSpec.AT_MOST) {
                size = Math.min(defWidth, size);
            }else
                size =defWidth;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception thrown while drawing is caught and ignored, which skips the rest of that
        // frame.
        try {
            int x, y;
            for (int i = 0; i < stepCount; i++) {
                x = getWidth() >> 1;
                // Circles, numbers and lines all share this vertical centre.
                y = getHeight() >> 1;
                MyLog.ShowELog("x",x+"");
                MyLog.ShowELog("y",y+"");


                // Each step's own paint sets the circle's colour and alpha; the drawn radius is 30
                // − 3 = 27.
                canvas.drawCircle(circleXVals[i], y, radius-strokeWidth, steps.get(i).getPaint());




                Rect bound=new Rect();
                String step = i+1+"";
                numbPaint.getTextBounds(step,0,step.length(),bound);
                // The number is centred on the circle's x. With height 66 and no padding its
                // baseline is 33 − 6 = 27.
                canvas.drawText(step, circleXVals[i], y + getPaddingTop() - (strokeWidth * 2), numbPaint);




                // For the last step both endpoints hold 0, so the line runs from 0 to 0.
                canvas.drawLine(startLineXVals[i], y, endLineXVals[i], y, steps.get(i).getLinePaint());
            }
        }catch(Exception e){

        }
        super.onDraw(canvas);
    }

    public void setSteps(int steps) {
        // The count must be at least 1. A negative count throws when the arrays are allocated, and
        // zero makes the next measure fail on index 0.
        stepCount = steps;
        // The positions and the step list are sized again from the new count.
        circleXVals= new int[stepCount];
        startLineXVals= new int[stepCount];
        endLineXVals= new int[stepCount];
        this.steps.clear();
        init();
        // The new layout runs onMeasure, which fills the freshly allocated positions before the
        // redraw reads them.
        requestLayout();
        invalidate();
    }
}
