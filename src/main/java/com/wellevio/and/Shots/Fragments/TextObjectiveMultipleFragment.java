/*
 * Builds check boxes in onActivityCreated from the keys of answer_text. Keys found in the model's
 * saved user answer are checked at the start. The fragment registers with GlobalBus at that point.
 * On destroy it reads the boxes themselves to collect the tags of the checked ones, saves them on
 * the model for shot types 1505 and 1506, posts them as a status-346 message and unregisters. The
 * model's user_answer links these steps: the JSON written by saveAnswerasJsonForNaviagtionReload
 * is the format parsed back when the view is created again. The host activity must implement the
 * interaction listener.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.Models.ObjectiveTypeModel;
import com.wellevio.and.Singletons.GlobalBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one multiple-choice question (answer code 402) as check boxes built from the model's
 * answer text. The checked answers are posted on the bus when the fragment is destroyed.
 */
public class TextObjectiveMultipleFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private LinearLayout linOptions;
    /**
     * Records each box's starting state only; later taps change the boxes, not these models, and
     * makeJsonAnswerPostToActivity reads the boxes.
     */
    private List<ObjectiveTypeModel> list = new ArrayList<ObjectiveTypeModel>();
    private OnTextObjectiveMultipleFragmentInteractionListener mListener;
    private String shotId = "";
    private ShotQuestionModel model;

    private String shots_type;

    public TextObjectiveMultipleFragment() {
        // Required empty public constructor
    }

    /**
     * Without a shot type, shots_type stays null, so the checked answers are never written back
     * onto the model.
     */
    public static TextObjectiveMultipleFragment newInstance(ShotQuestionModel model, String shotId) {
        TextObjectiveMultipleFragment fragment = new TextObjectiveMultipleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, model);
        args.putString(ARG_PARAM2, shotId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only shot types "1506" and "1505" store the checked answers on the model, so they can be
     * restored when the user navigates back.
     */
    public static TextObjectiveMultipleFragment newInstance(ShotQuestionModel model, String shotId, String shot_type) {
        TextObjectiveMultipleFragment fragment = new TextObjectiveMultipleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, model);
        args.putString(ARG_PARAM2, shotId);
        args.putString(ARG_PARAM3, shot_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            shots_type = getArguments().getString(ARG_PARAM3);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_objective_multiple, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The answer is built and posted before unregistering from the bus.
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Stores the checked keys as {"answer-code","question-id","question-type-code","answer":[keys]}
     * in the model's user answer; onActivityCreated re-checks them from its "answer" array.
     */
    private void saveAnswerasJsonForNaviagtionReload(JSONArray checkedTags) {
        // Any other or missing shot type leaves user_answer unchanged, so an earlier saved
        // selection is not overwritten.
        if (null != shots_type) {
            if (shots_type.equals("1506") || shots_type.equals("1505")) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("answer-code", model.getAnswerCode());
                    jsonObj.put("question-id", model.getQuesId());
                    jsonObj.put("question-type-code", model.getQuestion_type_code());
                    jsonObj.put("answer", checkedTags);
                    // Example: with keys "12" and "15" checked, the stored text holds
                    // "answer":["12","15"] next to the three codes.
                    model.setUser_answer("" + jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends status 346 with the shape
     * {"answer-code","question-id","question-type-code","answer-data":[{"question_data_id","answer_data_id":[checked keys]}]}.
     * With nothing checked the array of keys is empty.
     */
    private void makeJsonAnswerPostToActivity() {
        // linOptions is null when onActivityCreated never ran; then nothing is saved or posted.
        if (linOptions == null) {
            return;
        }
        try {
            JSONArray checkedTags = new JSONArray();
            for (int i = 0; i < linOptions.getChildCount(); i++) {
                // The cast holds because onActivityCreated adds only CheckBox children to
                // linOptions.
                CheckBox cb = (CheckBox) linOptions.getChildAt(i);
                if (cb.isChecked()) {
                    // The tag is the answer_text key set in onActivityCreated, so the array
                    // follows the order of the boxes.
                    checkedTags.put((String) cb.getTag());
                }
            }
            // Saved before the message is built, so the model keeps the selection even if building
            // the message fails.
            saveAnswerasJsonForNaviagtionReload(checkedTags);

            JSONArray arrAns = new JSONArray();
            JSONObject jsonObjOverall = new JSONObject();
            jsonObjOverall.put("answer-code", model.getAnswerCode());
            jsonObjOverall.put("question-id", model.getQuesId());
            jsonObjOverall.put("question-type-code", model.getQuestion_type_code());

            JSONObject json = new JSONObject();
            json.put("question_data_id", model.getQuesId());
            json.put("answer_data_id", checkedTags);
            arrAns.put(json);
            jsonObjOverall.put("answer-data", arrAns);

            final Events.FragmentActivityMessage fragementmessage = new Events.FragmentActivityMessage();
            fragementmessage.setMsgObj(jsonObjOverall);
            fragementmessage.setStatus(346);
            GlobalBus.getBus().post(fragementmessage);
        } catch (Exception ex) {
            // Any failure here drops the message, leaving only a stack trace.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        GlobalBus.getBus().register(this);

        CardView cardObjectiveMultiple = (CardView) getView().findViewById(R.id.cardObjectiveMultiple);

        // Each key of the answer text JSON becomes one check box: the key is the tag and the
        // value is the label, in the order the keys iterate.
        linOptions = new LinearLayout(getContext());
        linOptions.setOrientation(LinearLayout.VERTICAL);

        // Keys checked earlier, parsed from the format saveAnswerasJsonForNaviagtionReload writes;
        // a missing, malformed or array-less answer leaves this empty, so every box starts
        // unchecked.
        List<String> savedAnswers = new ArrayList<>();
        String user_answer = model.getUser_answer();
        if (user_answer != null) {
            try {
                JSONArray answers = new JSONObject(user_answer).optJSONArray("answer");
                if (answers != null) {
                    for (int i = 0; i < answers.length(); i++) {
                        savedAnswers.add(answers.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject object = new JSONObject(model.getAnswerText());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ObjectiveTypeModel objectiveTypeModel = new ObjectiveTypeModel();
                objectiveTypeModel.setObjectiveTypeAnswer(object.optString(key));
                objectiveTypeModel.setObjectiveTypeAnswerId(key);
                // contains compares whole strings: a saved ["2"] checks the key "2" but not "12".
                objectiveTypeModel.setChecked(savedAnswers.contains(key));
                list.add(objectiveTypeModel);

                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setChecked(objectiveTypeModel.isChecked());
                checkBox.setText(objectiveTypeModel.getObjectiveTypeAnswer());
                checkBox.setTag(objectiveTypeModel.getObjectiveTypeAnswerId());
                linOptions.addView(checkBox);
            }
        } catch (JSONException e) {
            // When answer_text is not a JSON object no boxes are made, and the empty container is
            // still added below.
            e.printStackTrace();
        }
        // Added even when empty, so makeJsonAnswerPostToActivity still posts an answer with an
        // empty key array.
        cardObjectiveMultiple.addView(linOptions);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnTextObjectiveMultipleFragmentInteractionListener) {
            mListener = (OnTextObjectiveMultipleFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTextObjectiveMultipleFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    public interface OnTextObjectiveMultipleFragmentInteractionListener {
        void onTextObjectiveMultipleFragmentInteraction(Uri uri);
    }
}
