/*
 * Records a video answer to a shot question and reports it to the host through GlobalBus. When the
 * view is ready, the answer text is read from the model's JSON and shown. The upload button tells
 * the host that the camera is opening, optionally posts a "Stop" message, and launches the
 * recorder with a fresh file path. On a successful result that path becomes mediaPath, and the
 * preview and play views replace the button. When the fragment is destroyed, the answer, including
 * the recorded file name, is posted as a status 346 message. The host activity must implement
 * OnAnsVideoFragmentInteractionListener or onAttach throws.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsVideoFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request code sent with the recorder launch and checked again in onActivityResult to
     * recognise its result.
     */
    private final int VIDEO_CAPTURE = 101;


    private String mParam1;
    private String mParam2;

    private ShotQuestionModel model;
    private String shotId = "";

    private ImageView imgVideoPreview;
    private Button btnUploadMedia;
    private ImageView imgPlayVideo;

    /**
     * Committed recording path; it stays null until a recording returns RESULT_OK, and it is what
     * gets played and reported.
     */
    private String mediaPath;
    /**
     * Path handed to the recorder that is still waiting for a result; it is copied into mediaPath
     * only on success.
     */
    private String pendingPath;

    private OnAnsVideoFragmentInteractionListener mListener;

    public AnsVideoFragment() {

    }


    /**
     * Packs the question model and shot id into the arguments Bundle so they are restored with the
     * fragment when the system recreates it.
     */
    public static AnsVideoFragment newInstance(ShotQuestionModel model, String shotId) {
        AnsVideoFragment fragment = new AnsVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, model);
        args.putString(ARG_PARAM2, shotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            MyLog.ShowELog("model",model.toString());
        }
        // Both paths are restored because the activity can be recreated while the recorder is in
        // front, and onActivityResult still needs pendingPath.
        if (savedInstanceState != null) {
            mediaPath = savedInstanceState.getString("mediaPath");
            pendingPath = savedInstanceState.getString("pendingPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mediaPath", mediaPath);
        outState.putString("pendingPath", pendingPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ans_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Answer text
        TextView txtAnswer = getView().findViewById(R.id.txtAnswerText);
        // The answer text must be a JSON object with a "text" field; if parsing fails, the
        // TextView keeps its layout text.
        String answerData = model.getAnswerText();
        try {
            JSONObject jsonObject = new JSONObject(answerData);
            txtAnswer.setText(jsonObject.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imgVideoPreview = getView().findViewById(R.id.videoPrevImg);
        btnUploadMedia = getView().findViewById(R.id.btnUploadMedia);
        imgPlayVideo = getView().findViewById(R.id.img_answer_video_play);

        btnUploadMedia.setOnClickListener(this);
        imgPlayVideo.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, after the final answer has been posted.
        GlobalBus.getBus().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when nothing was recorded; mediaPath is then null, so org.json drops the
        // "mediaPath" key and shotAnswer is "".
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }

    private void makeJsonAnswerPostToActivity() {
        try {
            String name = "";
            if (mediaPath != null) {
                // Keeps only the file name, e.g. ".../Shots/ShotsA/abc.mp4" becomes "abc.mp4".
                name = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("answer-code", model.getAnswerCode());
            jsonObject.put("question-id", model.getQuesId());
            jsonObject.put("question-type-code", model.getQuestion_type_code());
            jsonObject.put("mediaPath", mediaPath);
            jsonObject.put("shotAnswer", name);

            JSONArray array = new JSONArray();
            JSONObject jsonObjectChild = new JSONObject();
            try {
                jsonObjectChild.put("question_data_id", model.getQuesId());
                JSONArray anwerArray = new JSONArray();
                anwerArray.put(name);
                // The answer is sent as a one-element array holding the file name, keyed to the
                // question id.
                jsonObjectChild.put("answer_data_id", anwerArray);
                array.put(jsonObjectChild);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put("answer-data", array);

            MyLog.ShowELog("answer-data", "" + array);

            Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage();
            fragmentActivityMessage.setMsgObj(jsonObject);
            // Status 346 is the same code DropdownQuestionFragment uses for its final answer
            // message.
            fragmentActivityMessage.setStatus(346);
            GlobalBus.getBus().post(fragmentActivityMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadMedia:
                // The host is told before the recorder starts; if no listener is attached, the
                // call is skipped.
                sendInfoToActivityAboutCamera();
                // Only for question type code "453" are other listeners told to "Stop" (352) before
                // recording.
                if (model.getQuestion_type_code().equals("453")) {
                    Events.FragmentFragmentMessage fragmentFragmentMessage = new Events.FragmentFragmentMessage("Stop");
                    fragmentFragmentMessage.setStatus(352);
                    GlobalBus.getBus().post(fragmentFragmentMessage);
                }
                captureVideo();
                break;
            case R.id.img_answer_video_play:
                // The play icon does nothing until a recording has been committed to mediaPath.
                if (!TextUtils.isEmpty(mediaPath)) {
                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                    i.putExtra("videoUrl", mediaPath);
                    getActivity().startActivity(i);
                }
                break;
        }
    }

    private void cameraVideoOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA)
                    && PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE)) {
                captureVideo();
            }
        } else {
            captureVideo();
        }
    }

    /**
     * Opens the video recorder, writing the recording to a new file in the shots folder
     */
    private void captureVideo() {
        // Every call picks a new timestamped file; mediaPath is replaced only when the recorder
        // returns a recording. If the folder can't be created, the previous mediaPath is passed on.
        pendingPath = mediaPath;
        // If the folder can't be created, pendingPath keeps the old mediaPath, which may be null,
        // and the recorder is still launched.
        try {
            File videosFolder = FileUtils.createFolder(getActivity(), "Shots/ShotsA");
            pendingPath = videosFolder.getAbsolutePath();
            pendingPath = pendingPath + "/" + Utils.getUniqueTimestamp(getActivity()) + ".mp4";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), VideoRecordingActivity.class);
        intent.putExtra("filePath", pendingPath);
        // Started from the fragment, not the activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, VIDEO_CAPTURE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_CAPTURE) {
            // Cancelled or failed recordings leave mediaPath and the views unchanged; the unused
            // pendingPath is overwritten on the next capture.
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    mediaPath = pendingPath;
                    MyLog.ShowELog("video path", mediaPath);
                    imgVideoPreview.setVisibility(View.VISIBLE);
                    imgPlayVideo.setVisibility(View.VISIBLE);
                    // After one recording the upload button is hidden, so no new capture can be
                    // started from this view.
                    btnUploadMedia.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }


    //Tell the activity that the camera is being opened
    private void sendInfoToActivityAboutCamera() {
        boolean isCameraOpen = true;
        if (mListener != null) {
            mListener.onAnsVideoFragmentInteraction(isCameraOpen);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast here, when the fragment is
        // attached.
        if (context instanceof OnAnsVideoFragmentInteractionListener) {
            mListener = (OnAnsVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnAnsVideoFragmentInteractionListener {
        void onAnsVideoFragmentInteraction(boolean cameraOpen);
    }
}
