/*
 * Displays a static layout and holds no state. onCreateView inflates fragment_library_fragmant and
 * returns it unattached, so the hosting fragment manager adds it to the container.
 */
package com.wellevio.and.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;

public class LibraryFragmant extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_fragmant, container, false);
    }
}
