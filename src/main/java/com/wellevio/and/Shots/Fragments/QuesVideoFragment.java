/*
 * Reads the question model from the fragment arguments in onCreate, then fills the question text
 * in onActivityCreated and picks the video source. The link is the default source, and a non-empty
 * local file named after the link's last path segment replaces it. The chosen path or URL is kept
 * in videoUrl and passed to VideoPlayerActivity as the "videoUrl" extra when the play icon is
 * tapped. Use newInstance so the model argument exists, because onActivityCreated reads the model
 * without a null check.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a video question (question type 452): the question text and a play icon that opens the
 * video that PreparingShotsActivity downloaded to Shots/ShotsQ, or the link itself when that file
 * is missing.
 */
public class QuesVideoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private TextView txtQuestionText;
    private ShotQuestionModel model;
    /**
     * The source handed to the player; when it is empty or null, a tap on the play icon does
     * nothing.
     */
    private String videoUrl = "";

    public QuesVideoFragment() {
        // Required empty public constructor
    }

    public static QuesVideoFragment newInstance(ShotQuestionModel param1) {
        QuesVideoFragment fragment = new QuesVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ques_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtQuestionText = (TextView) getView().findViewById(R.id.txtQuestionText);
        ImageView videoPlayIcon = (ImageView) getView().findViewById(R.id.videoPlayIcon);

        String questionTextString = model.getQuestionText();
        // A null or empty text hides the view, so no blank line takes up space above the play
        // icon.
        if (TextUtils.isEmpty(questionTextString)) {
            txtQuestionText.setVisibility(View.GONE);
        } else {
            txtQuestionText.setVisibility(View.VISIBLE);
            txtQuestionText.setText(questionTextString);
        }

        String link = model.getQuesLink();
        // Starts as the remote link, so playback still works when no local copy is found or the
        // folder cannot be made.
        videoUrl = link;
        if (!TextUtils.isEmpty(link)) {
            // Same file naming as the other prepared question media: the link's last segment.
            String videoNameTemp = link.substring(link.lastIndexOf("/") + 1);
            try {
                // Example: a link ending in "/media/intro.mp4" gives intro.mp4 inside the
                // Shots/ShotsQ folder returned by FileUtils.createFolder.
                File file = new File(FileUtils.createFolder(getActivity(), "Shots/ShotsQ"), videoNameTemp);
                // A zero-length file is ignored, so an empty download falls back to the link.
                if (file.exists() && file.length() > 0) {
                    videoUrl = file.getAbsolutePath();
                }
            } catch (IOException e) {
                // When the folder cannot be created, videoUrl keeps the link.
                e.printStackTrace();
            }
        }
        MyLog.ShowELog("Question video", "" + videoUrl);

        videoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // videoUrl is read when the icon is tapped, so the listener sees the value chosen
                // above.
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    startActivity(intent);
                }
            }
        });
    }
}
