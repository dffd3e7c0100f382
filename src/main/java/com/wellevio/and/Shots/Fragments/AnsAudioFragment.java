/*
 * Lets the user record one spoken answer to a shot question, play it back, and hand the result to
 * the host activity over the shared event bus. The question model and shot id come in through the
 * arguments, and the model's stored user_answer decides whether the screen opens ready to record
 * or already answered. Record, Stop and Play form a fixed sequence: each press disables its own
 * button and enables the next, and bus messages can switch Record on or off for question type
 * "453". On destroy the fragment stops the recorder and player, posts the answer JSON with status
 * 346, and leaves the bus it joined in onActivityCreated.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.Services.ShotDataService;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsAudioFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    private ShotQuestionModel model;
    private ImageButton btnRecord, btnPlay, btnStop;
    private String mediaPath, shotAnswer;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mp;
    private TextView txtRecord, txtPlay, txtStop;
    /**
     * shots_type stays null when the two-argument newInstance is used, and a null shots_type turns
     * off writing the answer back into the model on destroy.
     */
    private String shotId = "",shots_type;


    public static AnsAudioFragment newInstance(ShotQuestionModel param1, String param2) {
        AnsAudioFragment fragment = new AnsAudioFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this three-argument form passes shots_type, so only it can enable the user_answer
     * write-back.
     */
    public static AnsAudioFragment newInstance(ShotQuestionModel param1, String param2,String param3) {
        AnsAudioFragment fragment = new AnsAudioFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }
    public AnsAudioFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // model must be non-null, because the log line below and every later step call it
            // directly.
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            shots_type = getArguments().getString(ARG_PARAM3);

            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ans_audio, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView txtAnswer = (TextView) getView().findViewById(R.id.txtAnswerText);

        // answerText is a JSON object and its "text" field becomes the label; if it does not
        // parse, the label keeps its layout text.
        String answerText = model.getAnswerText();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(answerText);
            txtAnswer.setText(jsonObject.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        btnRecord = (ImageButton) getView().findViewById(R.id.btnRecord);
        btnPlay = (ImageButton) getView().findViewById(R.id.btnPlay);
        btnStop = (ImageButton) getView().findViewById(R.id.btnStop);

        txtRecord = (TextView) getView().findViewById(R.id.txtRecord);
        txtPlay = (TextView) getView().findViewById(R.id.txtPlay);
        txtStop = (TextView) getView().findViewById(R.id.txtStop);

        // A stored user_answer, as written by saveAnswerasJsonForNaviagtionReload, holds the
        // earlier recording's full path under "answer". The screen then opens with only Play
        // active, so the answer can be heard but not recorded again.
        String user_answer = model.getUser_answer();
        if (user_answer != null) {
            try {
                mediaPath = new JSONObject(user_answer).optString("answer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            btnRecord.setImageResource(R.drawable.record_grey);
            btnPlay.setImageResource(R.drawable.play_blue);
            btnRecord.setEnabled(false);
            btnPlay.setEnabled(true);
            btnStop.setEnabled(false);

            btnRecord.setAlpha(0.4f);
            btnPlay.setAlpha(1f);
            btnStop.setAlpha(0.4f);
        } else {
            // With no answer yet, Record keeps its layout state while Play and Stop start dimmed.
            btnPlay.setEnabled(false);
            btnStop.setEnabled(false);

            btnPlay.setAlpha(0.4f);
            btnStop.setAlpha(0.4f);
        }

        // For type "453", Record is disabled unless the time code is "505" or "506", and bus
        // statuses 350 and 351 can change it later. This check runs after the answered-state
        // block, so here it can only disable Record, never re-enable it.
        if(model.getQuestion_type_code().equals("453")) {
            String question_time_code = model.getQuestion_time_code();
            if (!question_time_code.equals("505") && !question_time_code.equals("506")) {
                btnRecord.setEnabled(false);
                btnRecord.setAlpha(0.4f);
            }
        }


        btnRecord.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // Registration pairs with the unregister in onDestroy, and getMessage receives events only
        // in between.
        GlobalBus.getBus().register(this);
    }

    @Subscribe
    public void getMessage(Events.FragmentFragmentMessage msg) {
        MyLog.ShowELog("FragmentFragmentMessage","AnsAudioFragment");

        // 350 enables Record and 351 disables it; any other status leaves the buttons unchanged.
        int status = msg.getStatus();
        if (status == 350) {

            btnRecord.setEnabled(true);
            btnRecord.setAlpha(1f);

        } else if (status == 351) {

            btnRecord.setEnabled(false);
            btnRecord.setAlpha(0.4f);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is stopped before the answer is posted, so the file named in mediaPath is
        // finished when the post goes out.
        stopAudioRecording();
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }

        makeJsonAnswerPostToActivity();

        GlobalBus.getBus().unregister(this);
    }

    /**
     * Only for shots_type "1505" or "1506", and only once something was recorded. This stores the
     * full media path as the model's user_answer, so a fragment rebuilt from the same model opens
     * in the answered state.
     */
    private void saveAnswerasJsonForNaviagtionReload(String media) {

        if(media != null && shots_type != null &&
            (shots_type.equals("1506") || shots_type.equals("1505"))) {

            JSONObject main_obj = new JSONObject();
            try {
                main_obj.put("answer-code", model.getAnswerCode());
                main_obj.put("question-id", model.getQuesId());
                main_obj.put("question-type-code", model.getQuestion_type_code());
                main_obj.put("answer", media);

                model.setUser_answer(main_obj + "");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the answer JSON and posts it to the activity with status 346. shotAnswer is the file
     * name after the last slash, so "/a/Shots/ShotsA/17.3gp" gives "17.3gp". A path with no slash
     * gives lastIndexOf -1, so the whole string is kept. With no recording shotAnswer is "", and
     * because JSONObject.put drops a key whose value is null, mainJson then has no mediaPath.
     */
    private void makeJsonAnswerPostToActivity() {
        try {
            if (mediaPath != null)
                shotAnswer = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
            else
                shotAnswer = "";

            saveAnswerasJsonForNaviagtionReload(mediaPath);

            // answer-data holds exactly one entry, which links the question id to a one-item array
            // containing the file name.
            JSONArray answerDataArray = new JSONArray();

            JSONObject mainJson = new JSONObject();
            mainJson.put("answer-code", model.getAnswerCode());
            mainJson.put("question-id", model.getQuesId());
            mainJson.put("question-type-code", model.getQuestion_type_code());
            mainJson.put("mediaPath", mediaPath);
            mainJson.put("shotAnswer", shotAnswer);
            JSONObject dataJson = new JSONObject();

            try {
                dataJson.put("question_data_id", model.getQuesId());
                JSONArray answerDataId = new JSONArray();
                answerDataId.put(shotAnswer);
                dataJson.put("answer_data_id", answerDataId);

                answerDataArray.put(dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mainJson.put("answer-data", answerDataArray);


            Events.FragmentActivityMessage msg = new Events.FragmentActivityMessage();
            msg.setMsgObj(mainJson);
            msg.setStatus(346);
            GlobalBus.getBus().post(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the answer with the session's user and college ids and shotId, then hands it to
     * ShotDataService as a JSON string plus separate extras. getString throws when answer-code or
     * answer_data_id is absent from mainJson, and the catch then skips starting the service.
     */
    private void sendAnswerToServer(JSONObject mainJson) {
        try {
            mainJson.put("answer_time", "");
            JSONObject json = new JSONObject();
            json.put("user_id", ByDegreeApplication.getSession().get(SessionKeys.UserId));
            json.put("college_id", ByDegreeApplication.getSession().get(SessionKeys.college_id));
            json.put("shot_id", shotId);

            JSONArray answerArray = new JSONArray();
            answerArray.put(mainJson);
            json.put("answer", answerArray);

            Intent i = new Intent(getActivity(), ShotDataService.class);
            i.putExtra("ShotJson", json + "");
            i.putExtra("answer-code", mainJson.getString("answer-code"));
            i.putExtra("answer_data", mainJson.getString("answer_data_id"));
            i.putExtra("mediaPath", mediaPath);
            getActivity().startService(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecord:

                // For type "453", a status 352 message goes out before recording starts.
                if (model.getQuestion_type_code().equals("453")) {
                    Events.FragmentFragmentMessage msg = new Events.FragmentFragmentMessage();
                    msg.setStatus(352);
                    GlobalBus.getBus().post(msg);
                }


                try {
                    // Each recording gets a new file in the Shots/ShotsA folder, named by a unique
                    // timestamp with a .3gp suffix to match the THREE_GPP format set in
                    // readyMicroRecorder.
                    mediaPath = FileUtils.createFolder(getActivity(), "Shots/ShotsA").getAbsolutePath();

                    mediaPath = mediaPath + "/" + Utils.getUniqueTimestamp(getActivity()) + ".3gp";
                } catch (IOException e) {
                    e.printStackTrace();
                }

                readyMicroRecorder();
                startAudioRecorder();

                // startAudioRecorder sets mediaPath to null when prepare or start fails. The
                // recorder is then released and the buttons are left as they were, so Record can
                // be pressed again.
                if (mediaPath == null) {
                    stopAudioRecording();
                    break;
                }

                btnRecord.setImageResource(R.drawable.record_grey);
                btnStop.setImageResource(R.drawable.stop_blue);

                btnRecord.setEnabled(false);
                btnStop.setEnabled(true);

                btnRecord.setAlpha(0.4f);
                btnStop.setAlpha(1f);

                break;

            case R.id.btnPlay:
                // Play stays disabled until the completion listener, or a failed start, turns it
                // back on.
                btnPlay.setEnabled(false);
                btnPlay.setImageResource(R.drawable.play_grey);

                playRecordedAudio();

                break;

            case R.id.btnStop:

                // Stopping finishes the file, after which Play becomes the active button. Record
                // is not re-enabled here.
                stopAudioRecording();

                txtRecord.setText("Recorded");

                btnStop.setImageResource(R.drawable.stop_grey);
                btnPlay.setImageResource(R.drawable.play_blue);

                btnStop.setEnabled(false);
                btnPlay.setEnabled(true);

                btnStop.setAlpha(0.4f);
                btnPlay.setAlpha(1f);

                break;
        }
    }

    private void playRecordedAudio() {
        // A new player is created for every playback, and the previous one is released.
        if (mp != null) {
            mp.release();
        }
        mp = new MediaPlayer();
        try {
            // mediaPath is a plain file path, so Uri.parse gives a URI with no scheme, which
            // MediaPlayer opens by its path.
            mp.setDataSource(getContext(), Uri.parse(mediaPath));
            // prepare is synchronous, so start runs only once the file is ready. Any failure lands
            // in the catch blocks, which turn Play back on.
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The player is stopped and reset but not released; release happens on the
                    // next play or in onDestroy.
                    mp.stop();
                    mp.reset();

                    btnPlay.setEnabled(true);
                    btnPlay.setImageResource(R.drawable.play_blue);
                }
            });
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
            btnPlay.setEnabled(true);
            btnPlay.setImageResource(R.drawable.play_blue);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            btnPlay.setEnabled(true);
            btnPlay.setImageResource(R.drawable.play_blue);
        }
    }

    // Stop AudioRecording
    public void stopAudioRecording() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    // MicRoRecorder
    private void readyMicroRecorder() {
        // The setters follow the order MediaRecorder requires: audio source, then output format,
        // then encoder and output file. All of them must run before prepare in startAudioRecorder.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(mediaPath);
    }

    // AudioRecorder
    private void startAudioRecorder() {
        try {
            // prepare must come before start. The "Recording" label is set only if start succeeds;
            // a failure clears mediaPath, so no missing file is posted as the answer.
            mediaRecorder.prepare();
            mediaRecorder.start();
            txtRecord.setText("Recording");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPath = null;
        } catch (Exception e) {
            e.printStackTrace();
            mediaPath = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



}
