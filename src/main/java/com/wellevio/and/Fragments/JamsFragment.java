/*
 * Shows a fixed layout with no logic of its own. onCreateView inflates fragment_jams without
 * attaching it and leaves that to the fragment manager.
 */
package com.wellevio.and.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;

public class JamsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jams, container, false);
    }
}
