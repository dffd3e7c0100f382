/*
 * Bottom sheet with a retry text. Tapping the text posts an InternetRetryMessage with status 321
 * on the shared GlobalBus. The fragment registers on the bus in onActivityCreated and unregisters
 * in onDestroy.
 */
package com.wellevio.and.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Singletons.GlobalBus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy, so each create adds one registration and each
        // destroy removes it.
        GlobalBus.getBus().register(this);

        TextView txtTapToRetry = getView().findViewById(R.id.txtTapToRetry);
        txtTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or posting the message is swallowed, and the tap
                // then has no effect.
                try {
                    Events.InternetRetryMessage message = new Events.InternetRetryMessage();
                    message.setStatus(321);
                    GlobalBus.getBus().post(message);
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }
}
