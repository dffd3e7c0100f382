/*
 * Replaces the system soft keyboard for one EditText with an in-app KeyboardView whose key layouts
 * come from XML resources. Setup runs setContext first, then setKeyboardView, setEditView and
 * setUpKeyboardFunc. setKeyboardLayout only takes effect if it is called after setContext, which
 * resets the layout, and before setUpKeyboardFunc. Touches on the field go through onTouch to a
 * GestureDetector whose callbacks keep the system input method hidden, while focus changes and
 * clicks show or hide the KeyboardView. Key presses arrive in onKey, which edits the field's
 * Editable, moves the cursor or focus, or rebuilds the keyboard with another layout.
 */
package com.wellevio.and.Keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wellevio.and.ByDegree.R;

public class CustomKeyboard extends GestureDetector.SimpleOnGestureListener implements KeyboardView.OnKeyboardActionListener , View.OnFocusChangeListener,
        View.OnClickListener, View.OnTouchListener{
    /**
     * Custom key codes for cursor, focus and clear keys. onKey matches them against the codes the
     * XML layouts assign to keys.
     */
    private static final int CodePrev = 55000;
    private static final int CodeAllLeft = 55001;
    private static final int CodeLeft = 55002;
    private static final int CodeRight = 55003;
    private static final int CodeAllRight = 55004;
    private static final int CodeNext = 55005;
    private static final int CodeClear = 55006;
    /**
     * Negative codes switch layouts, delete or close the keyboard. onKey inserts any code not
     * listed here as a character.
     */
    private static final int CodeCaps = -2;
    private static final int CodeNormal = -3;
    private static final int CodeSingleCaps = -1;
    private static final int CodeDelete = -5;
    private static final int CodeAlpha = -6;
    private static final int CodeDone = -4;
    // Keyboard
    private Keyboard mKeyboard;
    /**
     * Resource id of the key layout XML that setUpKeyboardFunc loads. onKey changes it when a
     * layout key is pressed.
     */
    private int mKeyboardLayout;

    /**
     * Set by the single-caps key and cleared after the next typed character, which also switches
     * back to the normal layout.
     */
    private boolean isSingleCapsOn = false;

    private EditText edtView;
    private KeyboardView mKeyboardView;
    private Activity mContext;
    /**
     * Built in setContext with this object as its listener, so the touches onTouch passes in reach
     * the gesture overrides below.
     */
    private GestureDetector gd;
    private InputMethodManager mgr;

    /**
     * Does nothing itself. Most methods dereference mContext, mKeyboardView or edtView, so
     * setContext, setKeyboardView and setEditView must run first.
     */
    public CustomKeyboard() { }
    public void setContext(Activity context) {
        mContext = context;
        // Cached for the many hideSoftInputFromWindow calls in the gesture and key handlers.
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Resets the layout to normal, so any earlier setKeyboardLayout call is overwritten.
        mKeyboardLayout = R.xml.normalkeyboard;
        gd = new GestureDetector(context, this);
    }
    public void setEditView(EditText view) {
        edtView = view;
        // Stops the system keyboard opening when the field gains focus. Touches and clicks are
        // routed to this object.
        edtView.setShowSoftInputOnFocus(false);
        edtView.setOnTouchListener(this);
        edtView.setOnClickListener(this);
    }
    public void setUpFocusChange() {
        // Focus changes show or hide the KeyboardView only after this call.
        edtView.setOnFocusChangeListener(this);
    }
    /**
     * setUpKeyboardFunc replaces this with a Keyboard it builds from mKeyboardLayout.
     */
    public void setKeyboard(Keyboard keyboard) { mKeyboard = keyboard;}
    public void setKeyboardView(KeyboardView keyboardView) {
        mKeyboardView = keyboardView;
    }
    public void setKeyboardLayout(int keyboardLayout) { mKeyboardLayout = keyboardLayout; }

    public void setUpKeyboardFunc() {
        // Builds a new Keyboard from the current layout id on every call. onKey calls this after
        // each layout switch so that the view shows the new keys.
        mKeyboard = new Keyboard(mContext, mKeyboardLayout);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setPreviewEnabled(true);
        mKeyboardView.setOnKeyboardActionListener(this);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }
    /**
     * Uses v's window token to hide the system input method. Passing null only shows the
     * KeyboardView.
     */
    public void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        if( v!=null ) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    @Override
    public boolean onContextClick(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        return false;
    }

    /**
     * Places the cursor at the tapped character and keeps the system keyboard hidden.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        Layout layout = edtView.getLayout();
        float x = e.getX() + edtView.getScrollX();
        // Text offset nearest the tap. The raw coordinates are passed, while x above adds the
        // horizontal scroll for the line-width test.
        int offsetForHorizontal = edtView
                .getOffsetForPosition(e.getX(), e.getY());
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Offset 0 leaves the selection unchanged. A tap past the first line's width puts the
        // cursor at the offset; otherwise it goes one before. For example, offset 3 inside the
        // text selects 2.
        if(offsetForHorizontal>0)
            if (x > layout.getLineMax(0))
                edtView.setSelection(offsetForHorizontal);     // touch was at end of text
            else
                edtView.setSelection(offsetForHorizontal - 1);

        edtView.setCursorVisible(true);
        edtView.setLongClickable(false);
        edtView.setTextIsSelectable(false);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        super.onShowPress(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (!isCustomKeyboardVisible()) {
            showCustomKeyboard(edtView);
        }
        int inType = edtView.getInputType();       // Backup the input type
        edtView.setSelected(false);
        edtView.setTextIsSelectable(false);
        edtView.setLongClickable(false);
        // Lets the field handle the down event itself for focus and cursor placement. Selection
        // and long-click are turned off on both sides of this call.
        edtView.onTouchEvent(e);

        edtView.setInputType(inType);              // Restore input type
        edtView.setSelected(false);
        edtView.setTextIsSelectable(false);
        edtView.setLongClickable(false);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);

        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        return false;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // NOTE We can say '<Key android:codes="49,50" ... >' in the xml
        // file; all codes come in keyCodes, the first in this list in
        // primaryCode
        // Get the EditText and its Editable
        mgr.hideSoftInputFromWindow(edtView.getWindowToken(), 0);
        Editable editable = edtView.getText();
        int start = edtView.getSelectionStart();
        if (primaryCode == CodeDelete) {
            // Removes the character before the cursor. For example, "abcd" with the cursor at 3
            // becomes "abd". Nothing happens at position 0.
            if(editable!=null && start>0) editable.delete(start - 1, start);
        } else if(primaryCode == CodeClear) {
            if(editable!=null) editable.clear();
        } else if(primaryCode == CodeLeft) {
            if(start>0) edtView.setSelection(start - 1);
        } else if(primaryCode == CodeRight) {
            // Moves right only while the cursor is before the end, so it never passes the text
            // length.
            if(start<edtView.length ()) edtView.setSelection(start + 1);
        } else if(primaryCode == CodeAllLeft) {
            edtView.setSelection(0);
        } else if(primaryCode == CodeAllRight) {
            edtView.setSelection(edtView .length());
        } else if(primaryCode == CodePrev) {
            // Focus moves to the nearest focusable view on the left, or on the right for CodeNext.
            // If none exists, focus stays.
            View focusNew= edtView.focusSearch(View.FOCUS_LEFT);
            if(focusNew!=null) focusNew.requestFocus();
        } else if(primaryCode == CodeNext) {
            View focusNew= edtView.focusSearch(View.FOCUS_RIGHT);
            if(focusNew!=null) focusNew.requestFocus();
        } else if(primaryCode == CodeCaps) {
            // The caps, normal, single-caps and alpha keys each set a layout and rebuild. Only
            // single caps leaves isSingleCapsOn true.
            mKeyboardLayout = R.xml.capskeyboard;
            setUpKeyboardFunc();
            //Capitalize Everything
            isSingleCapsOn = false;
        } else if(primaryCode == CodeNormal) {
            mKeyboardLayout = R.xml.normalkeyboard;
            setUpKeyboardFunc();
            //Lower Everything
            isSingleCapsOn = false;
        } else if(primaryCode == CodeSingleCaps) {
            mKeyboardLayout = R.xml.singlecapskeyboard;
            setUpKeyboardFunc();
            //Capitalize First letter
            isSingleCapsOn = true;
        } else if(primaryCode == CodeAlpha) {
            mKeyboardLayout = R.xml.alphakeyboard;
            setUpKeyboardFunc();
            isSingleCapsOn = false;
        } else if(primaryCode == CodeDone) {
            hideCustomKeyboard();
        } else {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()){
                // Vibrates for 30 ms as key feedback, using VibrationEffect on API 26 and above
                // and the older duration overload below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(30);
                }
            }
            // The key code becomes a single UTF-16 character, so code 65 inserts "A" at the
            // selection start.
            editable.insert(start, Character.toString((char) primaryCode));
            // Single caps lasts for one character, then the normal layout is rebuilt.
            if (isSingleCapsOn){
                isSingleCapsOn = false;
                mKeyboardLayout = R.xml.normalkeyboard;
                setUpKeyboardFunc();
            }
        }
    }

    /**
     * These key-listener callbacks and the four swipe methods below are required by the interface
     * and do nothing here.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }


    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void swipeDown() {

    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (hasFocus) {
            showCustomKeyboard(v);
        } else {
            hideCustomKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        edtView.setShowSoftInputOnFocus(false);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!isCustomKeyboardVisible()) {
            showCustomKeyboard(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        edtView.setShowSoftInputOnFocus(false);
        return gd.onTouchEvent(event);
    }
}
