/*
 * Shows a time picker inside an AlertDialog whose title and button labels come from the arguments
 * set in newInstance. Pressing either button reads the picker through getSelectedTime, which puts
 * the chosen hour and minute on today's date, and passes the result to the listener, if one is
 * set. The two listener methods receive the same value and differ only in which button was
 * pressed.
 */
package com.wellevio.and.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker dialog with a title and two labelled buttons. Both buttons hand the picked time of
 * today to the listener. The listener may be set after show(): it is read when a button is
 * pressed.
 */
public class TimeDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positiveLabel";
    private static final String ARG_NEGATIVE = "negativeLabel";

    private OnTimeClickListener mListener;
    private TimePicker timePicker;

    public static TimeDialogFragment newInstance(String title, String positiveLabel, String negativeLabel) {
        TimeDialogFragment fragment = new TimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveLabel);
        args.putString(ARG_NEGATIVE, negativeLabel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnButtonClickListener(OnTimeClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments an empty Bundle is used, so the title and both labels come out null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        timePicker = new TimePicker(getActivity());
        // The picker shows a 12- or 24-hour clock to match the device's time format setting; the
        // value it returns is the same either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setView(timePicker);
        builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // With no listener the button only closes the dialog.
                    mListener.onPositiveButtonClick(getSelectedTime());
                }
            }
        });
        builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegativeButtonClick(getSelectedTime());
                }
            }
        });
        return builder.create();
    }

    private Date getSelectedTime() {
        // getInstance starts from the current moment, so the date stays today and only the time
        // fields are replaced. getCurrentHour returns 0 to 23 even in 12-hour view, which matches
        // HOUR_OF_DAY.
        Calendar calendar = Calendar.getInstance();
        // getCurrentHour/getCurrentMinute also work below API 23, where getHour/getMinute are
        // missing.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Seconds and milliseconds would otherwise keep the current clock's values. Picking 14:30
        // when the clock reads 09:12:45.678 gives today at 14:30:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public interface OnTimeClickListener {
        /**
         * The negative button also receives the picked time, so the listener decides what a cancel
         * means.
         */
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }
}
