/*
 * Inflates the fragment_course_im layout without attaching it to the container and adds no
 * behaviour of its own.
 */
package com.wellevio.and.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;

public class CourseIMFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_im, container, false);
    }
}
