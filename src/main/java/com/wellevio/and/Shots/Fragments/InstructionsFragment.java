/*
 * Keeps the instruction text in the fragment arguments so the framework restores it when the
 * fragment is recreated. onCreate reads the text back, onCreateView inflates
 * fragment_instructions, and onActivityCreated fills txtInstruction once the view exists.
 */
package com.wellevio.and.Shots.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;

/**
 * The instruction phase of a question with time code 506: shown between the question and the
 * answer for the question's instruction_visible_time. The text may hold simple HTML.
 */
public class InstructionsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;

    public InstructionsFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the instruction text; param2 is not used (callers pass "").
     */
    public static InstructionsFragment newInstance(String param1, String param2) {
        InstructionsFragment fragment = new InstructionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and onActivityCreated treats that like empty text.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instructions, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView txtInstruction = (TextView) getView().findViewById(R.id.txtInstruction);
        // Null or empty text clears the view instead of being parsed as HTML.
        if (TextUtils.isEmpty(mParam1)) {
            txtInstruction.setText("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtInstruction.setText(Html.fromHtml(mParam1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtInstruction.setText(Html.fromHtml(mParam1));
        }
    }
}
