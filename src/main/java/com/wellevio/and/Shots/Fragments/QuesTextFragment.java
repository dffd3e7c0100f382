/*
 * Keeps the question in the fragment arguments and reads it back in onCreate. onCreateView
 * inflates fragment_ques_text, and once the activity exists the fragment shows the question text,
 * or hides the view when the text is empty.
 */
package com.wellevio.and.Shots.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;

/**
 * Shows a text question (question type 450). It has no answer of its own; the answer fragment
 * below it answers.
 */
public class QuesTextFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private TextView txtQuestionText;
    private ShotQuestionModel model;

    public QuesTextFragment() {
        // Required empty public constructor
    }

    public static QuesTextFragment newInstance(ShotQuestionModel param1) {
        QuesTextFragment fragment = new QuesTextFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // model is used right away by the log line and again in onActivityCreated, so the
            // fragment must be built with newInstance and a non-null question.
            model = getArguments().getParcelable(ARG_PARAM1);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ques_text, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is looked up here, after onCreateView has returned it, so getView() already
        // holds the inflated layout.
        txtQuestionText = (TextView) getView().findViewById(R.id.txtQuestionText);
        // An empty question text hides the view, as in the other question fragments.
        String questionTextString = model.getQuestionText();
        if (TextUtils.isEmpty(questionTextString)) {
            txtQuestionText.setVisibility(View.GONE);
        } else {
            txtQuestionText.setVisibility(View.VISIBLE);
            txtQuestionText.setText(questionTextString);
        }
    }
}
