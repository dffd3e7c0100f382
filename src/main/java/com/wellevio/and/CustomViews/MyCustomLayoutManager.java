package com.wellevio.and.CustomViews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the one-to-one chat list. The chat sets it up with setOrientation and
 * setSmoothScrollbarEnabled and pages in older messages when
 * findFirstCompletelyVisibleItemPosition() reaches 0; all of that is LinearLayoutManager's own.
 */
public class MyCustomLayoutManager extends LinearLayoutManager {

    public MyCustomLayoutManager(Context context) {
        super(context);
    }
}
