/*
 * Takes a ShotQuestionModel from the arguments. In onActivityCreated it fills the question text
 * and picks where the picture comes from: the prepared file under Shots/ShotsQ when it exists and
 * has content, otherwise the link itself. showImage hands that source to the app's shared image
 * loader. The loader's listeners show circleProgress while loading, move it toward 100 as bytes
 * arrive, and hide it on success, failure or cancel; the preview click is attached only on
 * success. The view fields are set once in onActivityCreated and read later by those callbacks.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.circleprogressview.CircleProgressView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * Shows an image question (question type 451): the question text and the picture that
 * PreparingShotsActivity downloaded to Shots/ShotsQ. When that file is missing the picture is
 * loaded from its link instead. A tap on the loaded picture opens it full screen.
 */
public class QuesImageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private TextView txtQuestionText;
    private ImageView imgQuestion;
    private CircleProgressView circleProgress;
    private ShotQuestionModel model;

    public QuesImageFragment() {
        // Required empty public constructor
    }

    public static QuesImageFragment newInstance(ShotQuestionModel param1) {
        QuesImageFragment fragment = new QuesImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // model must be present: the log line here and onActivityCreated both dereference it
            // without a null check.
            model = getArguments().getParcelable(ARG_PARAM1);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ques_image, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtQuestionText = (TextView) getView().findViewById(R.id.txtQuestionText);
        imgQuestion = (ImageView) getView().findViewById(R.id.imgQuestion);
        circleProgress = (CircleProgressView) getView().findViewById(R.id.circleProgress);

        String questionTextString = model.getQuestionText();
        if (TextUtils.isEmpty(questionTextString)) {
            txtQuestionText.setVisibility(View.GONE);
        } else {
            txtQuestionText.setVisibility(View.VISIBLE);
            txtQuestionText.setText(questionTextString);
        }

        // With no link there is no picture, so the image and its progress ring are both hidden and
        // nothing is loaded.
        String link = model.getQuesLink();
        if (TextUtils.isEmpty(link)) {
            imgQuestion.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            return;
        }
        // The prepared file has the link's last path segment as its name, as QuesAudioFragment
        // reads it.
        String imageUri = link;
        // For example, a link ending in /media/pic12.jpg makes the code look for pic12.jpg in the
        // prepared folder.
        String imgNameTemp = link.substring(link.lastIndexOf("/") + 1);
        // If createFolder throws an IOException, imageUri stays the link and the picture is loaded
        // remotely.
        try {
            File file = new File(FileUtils.createFolder(getActivity(), "Shots/ShotsQ"), imgNameTemp);
            // A zero-length file counts as missing, so a download that left an empty file falls
            // back to the link.
            if (file.exists() && file.length() > 0) {
                imageUri = "file://" + file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyLog.ShowELog("Question image", imageUri);
        showImage(imageUri);
    }

    private void showImage(final String imageUri) {
        ByDegreeApplication.getImageLoader().displayImage(imageUri, imgQuestion, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                // Progress goes back to 0 every time a load starts.
                circleProgress.setVisibility(View.VISIBLE);
                circleProgress.setProgress(0);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                circleProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // The ring is hidden on completion, on failure and on cancel alike, so it never
                // stays on screen after loading ends.
                circleProgress.setVisibility(View.GONE);
                // The preview opens only once the picture has loaded.
                imgQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ImagePreviewActivity takes a local path or a URL.
                        String path = imageUri.startsWith("file://") ? imageUri.substring("file://".length()) : imageUri;
                        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                        intent.putExtra("ImagePath", path);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
                circleProgress.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String uri, View view, int current, int total) {
                // When the total size is unknown (0 or less) no percentage is computed. For
                // example, current 512 and total 2048 give round(25.0) = 25, animated over 2000
                // ms.
                if (total > 0) {
                    circleProgress.setProgressWithAnimation(Math.round(current * 100.0F / total), 2000);
                }
            }
        });
    }
}
