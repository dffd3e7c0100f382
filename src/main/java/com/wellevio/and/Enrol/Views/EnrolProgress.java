/*
 * Shows a horizontal row of indicator dots with a highlight that steps along the row every 350 ms.
 * Each step plays an inflated animator set on the next dot and the same set reversed on the
 * previous one. init builds the two animator sets, then the dots, then posts the loop, so the sets
 * exist before the first run. pos and oldPos are shared with the posted runnable and track the lit
 * dot. Setting isStopped ends the loop once the current run finishes.
 */
package com.wellevio.and.Enrol.Views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.wellevio.and.ByDegree.R;

public class EnrolProgress extends LinearLayout {

    CircleIndicatorView[] circleViews;
    private static final int CIRCLE_RADIUS = 20;
    /**
     * Number of dots; the loop wraps pos back to 0 when it reaches this count.
     */
    private int num_of_circles = 4;
    private int mIndicatorVerticalMargin = -1;
    private int mIndicatorHorizontalMargin = -1;

    /**
     * −1 means no dot is lit yet, so the first run skips the scale-down.
     */
    int oldPos = -1;
    int pos;
    /**
     * Each of these is one set shared by every dot, retargeted to a new view on each step.
     */
    private AnimatorSet animatorSetscaleUp, animatorSetscaleDown;
    /**
     * 300 + 50 = 350 ms between highlight steps.
     */
    long DURATION_DIFF=(long) 300 +50;
    /**
     * The runnable reads this after each step; once it is true, no further run is posted.
     * startLoader is only called from init, so the loop cannot be restarted.
     */
    public boolean isStopped;

    public EnrolProgress(Context context) {
        super(context);
        init();



    }



    public EnrolProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();


    }

    public EnrolProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        mIndicatorHorizontalMargin = 10;
        // floor(36) − 20 gives 16 px above and below each dot. The same 16 px replaces the 10 px
        // side margin at the outer edges of the row.
        mIndicatorVerticalMargin = (int) (Math.floor(36) - CIRCLE_RADIUS);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setScaleAnimationOfCircles();


        createCircleIndicators();

        startLoader();
    }
    private void createCircleIndicators(){
        // Clears any existing children so the row holds exactly num_of_circles dots.
        removeAllViews();
        circleViews = new CircleIndicatorView[num_of_circles];
        for (int i=0; i<num_of_circles; i++) {

            CircleIndicatorView dot = new CircleIndicatorView(getContext());
            // addView with a width and height builds LinearLayout's default layout params, so the
            // cast on the next line holds.
            addView(dot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutParams params = (LayoutParams)dot.getLayoutParams();
            params.leftMargin = mIndicatorHorizontalMargin;
            params.rightMargin = mIndicatorHorizontalMargin;
            params.topMargin = mIndicatorVerticalMargin;
            params.bottomMargin = mIndicatorVerticalMargin;

            // The first and last dots get the 16 px outer margin instead of 10 px.
            if (i == 0)
                params.leftMargin = mIndicatorVerticalMargin;
            if (i == num_of_circles-1)
                params.rightMargin = mIndicatorVerticalMargin;

            dot.setLayoutParams(params);
        }
    }

    /**
     * For a progress v in 0..1 this returns 1 − v (0.25 becomes 0.75), so an animator using it
     * plays from its end values back to its start values.
     */
    private class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float v) {
            return Math.abs(1.0f - v);
        }
    }


    private void setScaleAnimationOfCircles(){
        animatorSetscaleUp = scaleUpCircle();
        animatorSetscaleDown = scaleDownCircle();
    }
    private AnimatorSet scaleUpCircle(){

        // Each call inflates a new set, so the scale-up and scale-down sets are separate objects.
        AnimatorSet enrolAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.enrol_animator);
        for(Animator anim: enrolAnimation.getChildAnimations())
            if(anim instanceof ObjectAnimator){
                ObjectAnimator objAnim = (ObjectAnimator)anim;
                // Only the child animating the "color" property gets the two parsed colours.
                // ArgbEvaluator blends them channel by channel rather than treating the packed int
                // as one number.
                if(objAnim.getPropertyName().equals("color")){
                    objAnim.setIntValues(Color.parseColor("#3378be20"),Color.parseColor("#78be20"));
                    objAnim.setEvaluator(new ArgbEvaluator());
                }
            }

        return enrolAnimation;
    }

    private AnimatorSet scaleDownCircle(){
        AnimatorSet scaleDown = scaleUpCircle();
        // A set's interpolator is applied to each child animation, so every property runs in
        // reverse.
        scaleDown.setInterpolator(new EnrolProgress.ReverseInterpolator());
        return scaleDown;
    }

    private void startLoader(){
        // The Handler is bound to the constructing thread's looper, so the runnable and its
        // updates to pos and oldPos run on that thread.
        final Handler mHandler=new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Trace: the first run lights dot 0 and pos becomes 1. The next run dims dot 0 and
                // lights dot 1. After dot 3, pos wraps to 0.
                if(oldPos>-1) {
                    View view = getChildAt(oldPos);
                    scaleDown(view);
                }
                View view = getChildAt(pos);
                scaleUp(view);
                // Records the lit dot before pos advances, so the next run knows which dot to dim.
                oldPos = pos;


                // Increment pos
                pos++;
                // If index reaches maximum reset it
                if (pos >= num_of_circles)
                    pos = 0;

                // The runnable reposts itself while the loop is running.
                if(!isStopped)
                    mHandler.postDelayed(this, DURATION_DIFF);
            }
        });
    }

    private void scaleUp(View view) {

        // The one shared set is pointed at this view before each start.
        animatorSetscaleUp.setTarget(view);
        animatorSetscaleUp.start();
    }

    private void scaleDown(View view) {
        animatorSetscaleDown.setTarget(view);
        animatorSetscaleDown.start();

    }
}
