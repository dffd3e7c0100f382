package com.wellevio.and.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Page root of the "My Courses" carousel. The pager adapter shrinks and grows the pages as the
 * user swipes (0.5 to 0.8) through setScaleBoth; the page is scaled about its centre.
 */
public class CarouselLinearLayout extends LinearLayout {

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the page by the same factor in both directions. The default pivot is the view's
     * centre, and touch areas follow the scaled size.
     */
    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
