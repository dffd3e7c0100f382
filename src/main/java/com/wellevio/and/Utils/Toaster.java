/*
 * Shows toast messages built from the application context, so callers need no Activity. The plain
 * overloads pick a short or long duration and show the toast at its default position. The
 * overloads taking a View and a Window find the view's position within the visible display frame
 * and place a short toast just below it. The string resource overloads resolve the text first and
 * then delegate to the String ones.
 */
package com.wellevio.and.Utils;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.wellevio.and.ByDegreeApplication;

public class Toaster {

    /**
     * The toast's top offset is the view's y in the window, minus the visible frame's top, plus
     * the view's height. For example, a view at y 300 with the frame top at 60 and a height of 48
     * gives an offset of 288.
     */
    public static void shortToast(View myViewToLocateOver, Window window, @StringRes int strResId){
        Toast toast = makeToast(ByDegreeApplication.getInstance().getString(strResId), Toast.LENGTH_SHORT);

        Rect gvr = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(gvr);

        int[] location = new int[2];
        myViewToLocateOver.getLocationInWindow(location);

        int xPossition = location[0];
        int yPossition = location[1] - gvr.top;  // y relative to the visible display frame

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        int widthSpec;
        widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightSpec;
        heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        // getView can return null, so the toast is only measured when it has a view.
        if (toast.getView() != null) {
            toast.getView().measure(widthSpec, heightSpec);
        }

        int toOffsetX = 0; //Center Align


        // Now finally setting the toast position
        toast.setGravity(Gravity.TOP, toOffsetX, yPossition+myViewToLocateOver.getHeight());

        toast.show();
    }

    /**
     * Uses the same placement as the resource-id overload, but takes the message as text.
     */
    public static void shortTextToast(View myViewToLocateOver, Window window, String message){
        Toast toast = makeToast(message, Toast.LENGTH_SHORT);

        Rect gvr = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(gvr);

        int[] location = new int[2];
        myViewToLocateOver.getLocationInWindow(location);

        int xPossition = location[0];
        int yPossition = location[1] - gvr.top;  // y relative to the visible display frame

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        int widthSpec;
        widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightSpec;
        heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        if (toast.getView() != null) {
            toast.getView().measure(widthSpec, heightSpec);
        }

        int toOffsetX = 0; //Center Align


        // Now finally setting the toast position
        toast.setGravity(Gravity.TOP, toOffsetX, yPossition+myViewToLocateOver.getHeight());

        toast.show();
    }

    public static void shortToast(@StringRes int strResId) {
        shortToast(ByDegreeApplication.getInstance().getString(strResId));
    }

    public static void shortToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void longToast(@StringRes int strResId) {
        longToast(ByDegreeApplication.getInstance().getString(strResId));
    }

    public static void longToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    /**
     * The ToastLength annotation limits duration to the two Toast length constants.
     */
    private static android.widget.Toast makeToast(String message, @ToastLength int duration) {
        return  Toast.makeText(ByDegreeApplication.getInstance (), message, duration) ;
    }
    private static void show(String message, @ToastLength int duration) {
        makeToast(message, duration).show();
    }

    /**
     * Lint-level constraint marking int parameters that must be LENGTH_SHORT or LENGTH_LONG.
     */
    @IntDef({
            Toast.LENGTH_SHORT,
            Toast.LENGTH_LONG
    })
    private @interface ToastLength
    {
    }
}
