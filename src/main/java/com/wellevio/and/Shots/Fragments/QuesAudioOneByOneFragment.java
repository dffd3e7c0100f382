package com.wellevio.and.Shots.Fragments;

import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.Models.AudioChatModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.FileUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an audio conversation question (question type 456) as chat bubbles built from the
 * question data: the learner's lines (data_self "1") on the right, the others on the left. Lines
 * with a data_url have a play button. The clips play one at a time and in order (a clip can be
 * played once every earlier clip has been played), each at most loop_count times. Like
 * QuesAudioFragment it tells the audio answer fragment to lock recording while a clip plays
 * (351) and to unlock it when the clip completes (350), and it stops when recording starts (352).
 */
public class QuesAudioOneByOneFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ShotQuestionModel model;
    private String shotId = "";
    private List<AudioChatModel> chatList = new ArrayList<>();
    private List<View> playViews = new ArrayList<>();
    private List<View> pauseViews = new ArrayList<>();
    /**
     * Index of the clip loaded in the player, or -1 when none is.
     */
    private int playingIndex = -1;
    private boolean isRegistered = false;

    public QuesAudioOneByOneFragment() {
        // Required empty public constructor
    }

    public static QuesAudioOneByOneFragment newInstance(ShotQuestionModel param1, String param2) {
        QuesAudioOneByOneFragment fragment = new QuesAudioOneByOneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ques_audio_one_by_one, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalBus.getBus().register(this);
        isRegistered = true;

        TextView txtQuestionText = (TextView) getView().findViewById(R.id.txtQuestionText);
        String questionTextString = model.getQuestionText();
        if (TextUtils.isEmpty(questionTextString)) {
            txtQuestionText.setVisibility(View.GONE);
        } else {
            txtQuestionText.setVisibility(View.VISIBLE);
            txtQuestionText.setText(questionTextString);
        }

        makeChatList();
        playViews.clear();
        pauseViews.clear();
        LinearLayout linAudioChat = (LinearLayout) getView().findViewById(R.id.linAudioChat);
        for (int i = 0; i < chatList.size(); i++) {
            linAudioChat.addView(makeChatRow(linAudioChat, i));
        }
        refreshPlayViews();
    }

    /**
     * question_data is a JSON array of {data_text, data_type, data_id, data_url, data_self,
     * loop_count}. A parse error keeps the items read before it.
     */
    private void makeChatList() {
        chatList.clear();
        try {
            JSONArray array = new JSONArray(model.getQuestionData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                AudioChatModel chatModel = new AudioChatModel();
                chatModel.setData_text(jsonObject.optString("data_text").trim());
                chatModel.setData_type(jsonObject.optString("data_type"));
                chatModel.setData_id(jsonObject.optString("data_id"));
                chatModel.setData_url(jsonObject.optString("data_url").trim());
                chatModel.setData_self(jsonObject.optString("data_self"));
                chatModel.setLoop_count(jsonObject.optString("loop_count"));
                chatList.add(chatModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View makeChatRow(ViewGroup parent, final int position) {
        AudioChatModel chatModel = chatList.get(position);
        View row = getLayoutInflater().inflate(R.layout.item_shot_audio_chat, parent, false);
        LinearLayout linChatRow = (LinearLayout) row.findViewById(R.id.linChatRow);
        LinearLayout linChatBubble = (LinearLayout) row.findViewById(R.id.linChatBubble);
        TextView txtChatText = (TextView) row.findViewById(R.id.txtChatText);
        ImageView imgChatPlay = (ImageView) row.findViewById(R.id.imgChatPlay);
        ImageView imgChatPause = (ImageView) row.findViewById(R.id.imgChatPause);

        boolean isSelf = "1".equals(chatModel.getData_self());
        linChatRow.setGravity(isSelf ? Gravity.END : Gravity.START);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(24);
        bubble.setColor(getResources().getColor(isSelf ? R.color.colorPrimary : R.color.colorGrey));
        linChatBubble.setBackground(bubble);
        txtChatText.setTextColor(getResources().getColor(isSelf ? R.color.white : R.color.black));

        if (TextUtils.isEmpty(chatModel.getData_text())) {
            txtChatText.setVisibility(View.GONE);
        } else {
            txtChatText.setText(chatModel.getData_text());
        }

        imgChatPause.setVisibility(View.GONE);
        if (TextUtils.isEmpty(chatModel.getData_url())) {
            imgChatPlay.setVisibility(View.GONE);
        } else {
            imgChatPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playChat(position);
                }
            });
            imgChatPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MAudioPlayer.getInstance().pause();
                }
            });
        }
        playViews.add(imgChatPlay);
        pauseViews.add(imgChatPause);
        return row;
    }

    /**
     * A clip may play when it has plays left, nothing else is loaded in the player and every
     * earlier clip has been played at least once. The loaded clip itself stays playable, so a
     * paused clip can be resumed.
     */
    private boolean isPlayable(int position) {
        AudioChatModel chatModel = chatList.get(position);
        if (TextUtils.isEmpty(chatModel.getData_url()) || !chatModel.isPlayedAllowed()) {
            return false;
        }
        if (playingIndex != -1) {
            return playingIndex == position;
        }
        for (int i = 0; i < position; i++) {
            AudioChatModel earlier = chatList.get(i);
            if (!TextUtils.isEmpty(earlier.getData_url()) && earlier.getTimes_audio_played() == 0) {
                return false;
            }
        }
        return true;
    }

    private void refreshPlayViews() {
        for (int i = 0; i < playViews.size(); i++) {
            boolean playable = isPlayable(i);
            playViews.get(i).setEnabled(playable);
            playViews.get(i).setAlpha(playable ? 1f : 0.4f);
        }
    }

    private void playChat(final int position) {
        if (!isPlayable(position)) {
            return;
        }
        final AudioChatModel chatModel = chatList.get(position);
        if (playingIndex != position) {
            // Locks the audio answer's recording while the clip plays.
            Events.FragmentFragmentMessage message = new Events.FragmentFragmentMessage();
            message.setStatus(351);
            GlobalBus.getBus().post(message);
        }
        playingIndex = position;
        refreshPlayViews();

        MAudioPlayer.getInstance().init(getActivity(), getChatUri(chatModel))
                .setPlayView(playViews.get(position))
                .setPauseView(pauseViews.get(position));
        MediaPlayer mediaPlayer = MAudioPlayer.getInstance().getmMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MyLog.ShowELog("QuesAudioOneByOne", "Completed " + position);
                    chatModel.setTimes_audio_played(chatModel.getTimes_audio_played() + 1);
                    // A loop count that is not a positive number puts no limit on the plays.
                    int maxLoopCount = 0;
                    try {
                        maxLoopCount = Integer.valueOf(chatModel.getLoop_count());
                    } catch (Exception ex) {
                        maxLoopCount = 0;
                    }
                    if (maxLoopCount > 0 && chatModel.getTimes_audio_played() >= maxLoopCount) {
                        chatModel.setPlayedAllowed(false);
                    }
                    MAudioPlayer.getInstance().refreshOnComplete();
                    playingIndex = -1;
                    refreshPlayViews();
                    Events.FragmentFragmentMessage message = new Events.FragmentFragmentMessage();
                    message.setStatus(350);
                    GlobalBus.getBus().post(message);
                }
            });
        }
    }

    /**
     * The file prepared in Shots/ShotsQ (named by the link's last segment), else the link.
     */
    private Uri getChatUri(AudioChatModel chatModel) {
        String url = chatModel.getData_url();
        String audioNameTemp = url.substring(url.lastIndexOf("/") + 1);
        try {
            File file = new File(FileUtils.createFolder(getActivity(), "Shots/ShotsQ"), audioNameTemp);
            if (file.exists() && file.length() > 0) {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(url);
    }

    @Subscribe
    public void getMessage(Events.FragmentFragmentMessage message) {
        // Status 352: the learner started recording the answer, so the clip stops.
        if (message.getStatus() == 352) {
            MAudioPlayer.getInstance().pause();
            MAudioPlayer.getInstance().clearUri();
            playingIndex = -1;
            refreshPlayViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MAudioPlayer.getInstance().pause();
        MAudioPlayer.getInstance().clearUri();
        if (isRegistered) {
            GlobalBus.getBus().unregister(this);
            isRegistered = false;
        }
    }
}
