/*
 * Holds one progress dialog per instance that callers show and later close, plus static helpers
 * for alert dialogs and for matching enter and exit animations. The progress dialog is created
 * once in the constructor and reused by both show methods and by CancelProgressDialog. It draws a
 * custom layout on a transparent window and ignores back presses, so CancelProgressDialog is the
 * only way shown here to close it. The alert helpers and animation builders keep no state.
 */
package com.wellevio.and.Dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.wellevio.and.ByDegree.R;

public class MyDialog {

    Context context;
    private ProgressDialog dialog;

    public MyDialog(Context context)
    {
        this.context= context;
        // Built once and reused, so repeated show and cancel calls work on the same dialog window.
        dialog = new ProgressDialog(context, R.style.AlertDialog);
    }


    public void ShowProgressDialog(){

        try {
            // The layout is set after show() because the dialog installs its own content when it
            // is first created, and that would replace a view set earlier.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.custom_progress_view);
            // The transparent window background leaves only the custom layout visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
        }catch (Exception ex)
        {
            // Any exception while showing is printed and swallowed, so the caller cannot tell
            // whether the dialog appeared.
            ex.printStackTrace();
        }
    }

    public void ShowProgressDialogWithText(String text){

        try {
            dialog.show();
            dialog.setContentView(R.layout.custom_progress_view);
            // The lookup works only after setContentView. If the layout lacks this id, setText
            // throws and the catch below absorbs it.
            TextView tvtext = dialog.findViewById(R.id.TxtRefPicname);
            tvtext.setText(text);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void CancelProgressDialog(){

        if(dialog!=null)
        dialog.dismiss();
    }

    /**
     * The button listener is empty, so a click only closes the dialog through the default
     * AlertDialog behaviour. AppCompat's AlertDialog needs a context with an AppCompat theme.
     */
    public static void ShowNegativeDialog(Context context,String title,String msg,String ok){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();

    }

    /**
     * Same as ShowNegativeDialog, except the single button sits in the positive slot.
     */
    public static void ShowPositiveDialog(Context context,String title,String msg,String ok){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();

    }

    /**
     * Both buttons only close the dialog, so the caller gets no signal about which one was
     * pressed.
     */
    public static void ShowSimpleDialog(Context context, String title, String msg, String ok, String cancel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                }
            });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Fades from 0 to 1 and grows from 0.6 to full size around the view's centre (pivot 0.5, 0.5
     * relative to itself). Both animations run together for 150 ms.
     */
    public static AnimationSet getInAnimationTest(Context context) {
        AnimationSet set2 = new AnimationSet(context,null);

        //fade_in
        AlphaAnimation fadeIn = new AlphaAnimation(0,(float) 1);
        fadeIn.setDuration(150);

        //scale_in
        ScaleAnimation scaleInAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(150);
        set2.addAnimation(fadeIn);
        set2.addAnimation(scaleInAnimation);
        return set2;
    }


    /**
     * Mirror of getInAnimationTest: fades from 1 to 0 and shrinks to 0.6 around the centre over
     * 150 ms.
     */
    public static AnimationSet getOutAnimationTest(Context context) {
        AnimationSet set1=new AnimationSet(context,null);
        //fade_out
        AlphaAnimation fadeOut = new AlphaAnimation((float) 1,0);
        fadeOut.setDuration(150);

        //scale_out
        ScaleAnimation scaleOutAnimation2 =
                new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOutAnimation2.setDuration(150);
        set1.addAnimation(fadeOut);
        set1.addAnimation(scaleOutAnimation2);
        return set1;
    }



}
