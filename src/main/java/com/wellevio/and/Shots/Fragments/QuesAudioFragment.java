/*
 * Shows an audio question: optional question text plus play and pause controls that play a locally
 * stored file through the shared MAudioPlayer. The play click finds the file in the Shots/ShotsQ
 * folder from the last segment of the question link and passes the player this fragment's views.
 * It also counts plays against the model's loop count and disables the controls once that count is
 * used up. Play and completion are announced on GlobalBus with statuses 351 and 350, and status
 * 352 from the bus stops playback. The bus registration lasts from onActivityCreated to onDestroy.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.FileUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public class QuesAudioFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View mPlayMedia;
    private View mPauseMedia;
    /**
     * Number of the current play, starting at 1. It is compared with the model's loop count to
     * decide whether play is enabled again after completion.
     */
    private int questionLoopCount;
    private SeekBar mMediaSeekBar;
    private TextView mRunTime;
    private TextView mTotalTime,txtQuestionText;
    private ShotQuestionModel model;
    /**
     * Local file path of the question audio. If the folder cannot be created, it keeps its
     * previous value, which is empty at first.
     */
    private String path="";


    private OnFragmentInteractionListener mListener;

    public QuesAudioFragment() {
        // Required empty public constructor
    }


    public static QuesAudioFragment newInstance(ShotQuestionModel param1) {
        QuesAudioFragment fragment = new QuesAudioFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Every later step reads model, so the arguments must carry it.
            model = getArguments().getParcelable(ARG_PARAM1);
            MyLog.ShowELog("model",model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ques_audio, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalBus.getBus().register(this);

        txtQuestionText=(TextView)getView().findViewById(R.id.txtQuestionText);
        String questionTextString=model.getQuestionText();
        // Empty or null question text hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(questionTextString)){
            txtQuestionText.setVisibility(View.GONE);
        }else
        {
            txtQuestionText.setVisibility(View.VISIBLE);
            txtQuestionText.setText(questionTextString);
        }
        mPlayMedia = getView().findViewById(R.id.play);
        mPauseMedia = getView().findViewById(R.id.pause);
        mMediaSeekBar = (SeekBar) getView().findViewById(R.id.media_seekbar);
        mRunTime = (TextView) getView().findViewById(R.id.run_time);
        mTotalTime = (TextView) getView().findViewById(R.id.total_time);
        // Reset to 1 each time the views are built.
        questionLoopCount=1;
        mPlayMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Status 351 is posted only while plays remain. A non-numeric loop count
                    // throws, the empty catch swallows it, and playback still starts without the
                    // message.
                    int maxloopCount=Integer.valueOf(model.getQuestion_loop_count());
                    if(questionLoopCount<=maxloopCount)
                    {
                        Events.FragmentFragmentMessage message = new Events.FragmentFragmentMessage();
                        message.setStatus(351);
                        GlobalBus.getBus().post(message);
                    }
                }catch (Exception ex){}

                String link=model.getQuesLink();
                // Takes the text after the last '/', so ".../audio/q12.mp3" gives "q12.mp3". With
                // no '/', lastIndexOf returns -1 and the whole link is used.
                String imgNameTemp=link.substring(link.lastIndexOf("/")+1);
                try {
                    path=FileUtils.createFolder(getActivity(),"Shots/ShotsQ")
                            .getAbsolutePath()+"/"+imgNameTemp;
                }catch (IOException e) {
                    e.printStackTrace();
                }
                Uri audioUri = Uri.fromFile(new File(path));
                MyLog.ShowELog("Audio uri",audioUri.getPath());
                // Passes the file uri and the control views to the singleton player through its
                // chained setters.
                MAudioPlayer.getInstance().init(getActivity(), audioUri)
                        .setPlayView(mPlayMedia)
                        .setPauseView(mPauseMedia)
                        .setSeekBar(mMediaSeekBar)
                        .setRuntimeView(mRunTime)
                        .setTotalTimeView(mTotalTime);
                // Both buttons are disabled once playback is set up; in this fragment only the
                // completion listener enables play again.
                mPlayMedia.setEnabled(false);
                mPauseMedia.setEnabled(false);
                mMediaSeekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //consume touches so the seek bar cannot be moved by the user
                        return true;
                    }
                });
                // Registered on each play click, after init. Example with loop count 2: the first
                // completion sees 1, enables play and moves the count to 2; the second completion
                // sees 2 and leaves both buttons disabled.
                MAudioPlayer.getInstance().getmMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyLog.ShowELog("getmMediaPlayer()","Completed");
                        try {
                            // If parsing fails here, the catch skips both branches and the buttons
                            // stay disabled.
                            int maxloopCount=Integer.valueOf(model.getQuestion_loop_count());
                            if(questionLoopCount==maxloopCount)
                            {
                                mPlayMedia.setEnabled(false);
                                mPauseMedia.setEnabled(false);

                            }
                            else {
                                mPlayMedia.setEnabled(true);
                                mPauseMedia.setEnabled(false);
                                questionLoopCount = questionLoopCount + 1;
                            }

                        }catch (Exception ex){}

                        // refreshOnComplete and the status 350 message run on every completion,
                        // whether or not plays remain.
                        MAudioPlayer.getInstance().refreshOnComplete();
                        Events.FragmentFragmentMessage message = new Events.FragmentFragmentMessage();
                        message.setStatus(350);
                        GlobalBus.getBus().post(message);
                    }
                });


            }
        });
        mPauseMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MAudioPlayer.getInstance().pause();
            }
        });
    }

    @Subscribe
    public void getMessage(Events.FragmentFragmentMessage message) {
        MyLog.ShowELog("QuesAudio","getMessage"+message.getMessage());
        switch (message.getStatus()) {
            // Status 352 stops the audio, drops its uri and disables both controls; other statuses
            // are ignored.
            case 352:
                MAudioPlayer.getInstance().pause();
                MAudioPlayer.getInstance().clearUri();
                mPlayMedia.setEnabled(false);
                mPauseMedia.setEnabled(false);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses and clears the shared player so audio does not keep going after the fragment is
        // destroyed, then leaves the bus.
        MAudioPlayer.getInstance().pause();
        MAudioPlayer.getInstance().clearUri();
        GlobalBus.getBus().unregister(this);
    }



//region OnFragmentInteractionListener not in use

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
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

//endregion
}
