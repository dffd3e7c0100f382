package com.wellevio.and.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/**
 * Card that holds the question and the answer blocks of a shot. Callers set the elevation and
 * layout params themselves.
 */
public class CustomCardview extends CardView {

    public CustomCardview(Context context) {
        super(context);
    }

    public CustomCardview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
