/*
 * Shows a date picker inside an AlertDialog whose title and button labels come from the arguments
 * set in newInstance. Pressing either button reads the picker through getSelectedDate and passes
 * that day to the listener, if one is set. The positive and negative callbacks receive the same
 * kind of value; they differ only in which button was pressed.
 */
package com.wellevio.and.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog with a title and two labelled buttons. Both buttons hand the picked day to the
 * listener (at midnight, local time). The listener may be set after show(): it is read when a
 * button is pressed.
 */
public class DateDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positiveLabel";
    private static final String ARG_NEGATIVE = "negativeLabel";

    private OnButtonClickListener mListener;
    private DatePicker datePicker;

    public static DateDialogFragment newInstance(String title, String positiveLabel, String negativeLabel) {
        DateDialogFragment fragment = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveLabel);
        args.putString(ARG_NEGATIVE, negativeLabel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments an empty Bundle is used, so the title and both labels come out null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A picker built here starts on the current date, since nothing sets its initial day.
        datePicker = new DatePicker(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setView(datePicker);
        builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener the button only closes the dialog.
                if (mListener != null) {
                    mListener.onPositiveButtonClick(getSelectedDate());
                }
            }
        });
        builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegativeButtonClick(getSelectedDate());
                }
            }
        });
        return builder.create();
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the time fields, so the result falls at midnight rather than keeping the
        // current clock time. DatePicker's month is 0-based like Calendar.MONTH (March is 2 in
        // both), so it is passed through unchanged.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public interface OnButtonClickListener {
        /**
         * The negative button also receives the picked date, so the listener decides what a cancel
         * means.
         */
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }
}
