package com.wellevio.and.CustomViews;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts an even gap of space px around every row: on both sides across the list, and once between
 * rows along it (the first row also gets one before it), so neighbours are space px apart rather
 * than twice that.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean isFirst = parent.getChildAdapterPosition(view) == 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean isHorizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;

        if (isHorizontal) {
            outRect.left = isFirst ? space : 0;
            outRect.right = space;
            outRect.top = space;
            outRect.bottom = space;
        } else {
            outRect.left = space;
            outRect.right = space;
            outRect.top = isFirst ? space : 0;
            outRect.bottom = space;
        }
    }
}
