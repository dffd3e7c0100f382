/*
 * Holds the drawing state for one step of a step indicator: the paints for the step and for its
 * connecting line, highlighted and done flags, colour strings for the highlighted and faded looks,
 * and an alpha value. It has no logic of its own; callers set and read every field.
 */
package com.wellevio.and.Enrol;

import android.graphics.Paint;

public class StepStateModel {
    private Paint paint, linePaint;
    private boolean isHighlighted = false;
    private boolean isDone = false;
    /**
     * Colours are kept as strings; nothing here parses or checks them.
     */
    private String highlightedStepColor, fadeStepColor, highlightedLineColor, fadeLineColor;
    /**
     * Starts at 1. As an int it holds whole numbers only, so callers decide its scale.
     */
    private int viewAlpha = 1;

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public String getHighlightedStepColor() {
        return highlightedStepColor;
    }

    public void setHighlightedStepColor(String highlightedStepColor) {
        this.highlightedStepColor = highlightedStepColor;
    }

    public String getFadeStepColor() {
        return fadeStepColor;
    }

    public void setFadeStepColor(String fadeStepColor) {
        this.fadeStepColor = fadeStepColor;
    }

    public String getHighlightedLineColor() {
        return highlightedLineColor;
    }

    public void setHighlightedLineColor(String highlightedLineColor) {
        this.highlightedLineColor = highlightedLineColor;
    }

    public String getFadeLineColor() {
        return fadeLineColor;
    }

    public void setFadeLineColor(String fadeLineColor) {
        this.fadeLineColor = fadeLineColor;
    }

    public int getViewAlpha() {
        return viewAlpha;
    }

    public void setViewAlpha(int viewAlpha) {
        this.viewAlpha = viewAlpha;
    }
}
