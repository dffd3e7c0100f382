package com.wellevio.and.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the horizontal course rows built in code on the home screens and of the chat
 * lists in activity_jams and activity_comet_chat. Callers use only RecyclerView methods.
 */
public class CustomRecyclerview extends RecyclerView {

    public CustomRecyclerview(Context context) {
        super(context);
    }

    public CustomRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
