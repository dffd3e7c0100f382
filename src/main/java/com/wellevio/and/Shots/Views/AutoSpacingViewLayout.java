/*
 * Measures and places children in two passes that must agree. onMeasure walks the visible children
 * to find the rows, the widest row and the total height. onLayout repeats the same wrapping rule
 * to place them. Both passes share the pixel gaps, computed once from the screen density in init,
 * and both skip GONE children and cut any child wider than the row down to the row width.
 * checkLayoutParams accepts any non-null params, so children keep plain ViewGroup.LayoutParams.
 */
package com.wellevio.and.Shots.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right like words in a line, and starts a new row when the next
 * child does not fit in the width left. Used for question texts split into words, with blanks,
 * drop-down slots and answer chips among them; children are added in code (without layout params,
 * so each is wrap_content) and removed again while the user drags answers around.
 */
public class AutoSpacingViewLayout extends ViewGroup {

    /**
     * Gaps between children in a row and between rows, in dp.
     */
    private static final int HORIZONTAL_SPACING_DP = 4;
    private static final int VERTICAL_SPACING_DP = 6;

    private int horizontalSpacing;
    private int verticalSpacing;

    public AutoSpacingViewLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoSpacingViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoSpacingViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 2.0: 4 dp becomes 8 px and 6 dp becomes 12 px.
        horizontalSpacing = Math.round(HORIZONTAL_SPACING_DP * density);
        verticalSpacing = Math.round(VERTICAL_SPACING_DP * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit everything goes in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        // Children may be as wide as the row but no wider, unless their own params ask for an
        // exact size.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxRowWidth), MeasureSpec.AT_MOST);
        // Height is unlimited, so each child takes its natural height and a row is as tall as its
        // tallest child.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int widestRow = 0;
        int totalHeight = 0;
        boolean rowHasChild = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(childWidthSpec, 0, lp.width),
                    getChildMeasureSpec(childHeightSpec, 0, lp.height));
            // Clamps a child wider than the row to the row width, so one long word cannot make the
            // row wider than the space given.
            int childWidth = Math.min(child.getMeasuredWidth(), Math.max(0, maxRowWidth));
            int childHeight = child.getMeasuredHeight();

            // Example with 300 px rows and 8 px spacing: widths 100 and 120 need 228 and share a
            // row; a third child of 90 would need 326, so it wraps.
            int needed = rowHasChild ? rowWidth + horizontalSpacing + childWidth : childWidth;
            // The first child of a row never wraps, so a child as wide as the row still gets a row
            // of its own.
            if (rowHasChild && needed > maxRowWidth) {
                // Wraps: the finished row adds its height, and this child opens the next row.
                widestRow = Math.max(widestRow, rowWidth);
                totalHeight += rowHeight + verticalSpacing;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth = needed;
                rowHeight = Math.max(rowHeight, childHeight);
            }
            rowHasChild = true;
        }
        // The last row is counted only here; with no visible child, the height is just the
        // padding.
        if (rowHasChild) {
            widestRow = Math.max(widestRow, rowWidth);
            totalHeight += rowHeight;
        }

        int width = widestRow + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize uses the exact size under an EXACTLY spec and caps the computed size under
        // AT_MOST.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view, so the right limit is its own width minus the
        // right padding.
        int maxRight = (r - l) - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int x = left;
        int rowHeight = 0;
        boolean rowHasChild = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The same clamp as in onMeasure; maxRight - left is the row width that onMeasure used
            // when the final width equals the measured width.
            int childWidth = Math.min(child.getMeasuredWidth(), Math.max(0, maxRight - left));
            int childHeight = child.getMeasuredHeight();
            int start = rowHasChild ? x + horizontalSpacing : x;
            // The same wrapping test as in onMeasure, so rows break before the same children and
            // the measured height fits.
            if (rowHasChild && start + childWidth > maxRight) {
                top += rowHeight + verticalSpacing;
                start = left;
                // The new row's height starts from this child alone.
                rowHeight = 0;
            }
            child.layout(start, top, start + childWidth, top + childHeight);
            x = start + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            rowHasChild = true;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added in code without params get wrap_content from here.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p != null;
    }
}
