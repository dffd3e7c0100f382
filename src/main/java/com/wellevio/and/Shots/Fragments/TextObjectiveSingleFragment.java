/*
 * Shows one single-choice question as radio buttons and, when the fragment is destroyed, posts the
 * chosen option as a JSON answer on GlobalBus. The factories put the question model, shot id and
 * optional shot type into the arguments, and onCreate reads them back. onActivityCreated registers
 * on the bus, builds a RadioGroup from the model's answer-text JSON and re-checks the option saved
 * in the model's user answer. onDestroy reads the checked button's tag from that same group and,
 * for shot types "1505" and "1506", saves it on the model so a later view shows it checked. It
 * then posts the message with status 346 and unregisters.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class TextObjectiveSingleFragment extends Fragment {

    /**
     * Argument keys: param1 holds the Parcelable question model, param2 the shot id and param3 the
     * shot type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String mParam1;
    private String mParam2;

    /**
     * Built in onActivityCreated and read again in onDestroy, which finds the chosen answer only
     * through this group's buttons.
     */
    private RadioGroup rg;
    private List<ObjectiveTypeModel> list = new ArrayList<ObjectiveTypeModel>();
    private TextView txtQuestion;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OnTextObjectiveSingleFragmentInteractionListener mListener;
    private String shotId = "";
    private ShotQuestionModel model;

    /**
     * Stays null when the two-argument factory is used, and then no answer is saved back onto the
     * model.
     */
    private String shots_type;

    public TextObjectiveSingleFragment() {
        // Required empty public constructor
    }

    public static TextObjectiveSingleFragment newInstance(ShotQuestionModel model, String shotId) {
        TextObjectiveSingleFragment fragment = new TextObjectiveSingleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, model);
        args.putString(ARG_PARAM2, shotId);
        fragment.setArguments(args);
        return fragment;
    }

    public static TextObjectiveSingleFragment newInstance(ShotQuestionModel model, String shotId, String shot_type) {
        TextObjectiveSingleFragment fragment = new TextObjectiveSingleFragment();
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
        // The model read here is used by every later step: building the buttons, saving the answer
        // and building the posted JSON.
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            shots_type = getArguments().getString(ARG_PARAM3);

            MyLog.ShowELog("model", model.toString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_text_objective_single, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Only for shot types "1506" and "1505": builds {"answer-code", "question-id",
     * "question-type-code", "answer"} and stores its text as the model's user answer.
     * onActivityCreated later reads the "answer" field back, so a checked tag "b" makes the button
     * tagged "b" start checked. Other types and a null type leave the model unchanged.
     */
    private void saveAnswerasJsonForNaviagtionReload(String checkedTag) {
        if (null != shots_type) {
            if (shots_type.equals("1506") || shots_type.equals("1505")) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("answer-code", model.getAnswerCode());
                    jsonObj.put("question-id", model.getQuesId());
                    jsonObj.put("question-type-code", model.getQuestion_type_code());
                    jsonObj.put("answer", checkedTag);
                    model.setUser_answer("" + jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects the checked option's tag and posts one answer message. Every exception, including
     * one from an rg that was never built, is printed and nothing is posted.
     */
    private void makeJsonAnswerPostToActivity() {
        try {
            String checkedTag = "";
            // A button's tag is its option id from the answer-text JSON; if no button is checked
            // the tag stays empty and that empty id is still sent.
            for (int i = 0; i < rg.getChildCount(); i++) {
                // The cast holds because onActivityCreated adds nothing but RadioButtons to this
                // group.
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                if(rb.isChecked()){
                    checkedTag = (String) rb.getTag();
                    saveAnswerasJsonForNaviagtionReload(checkedTag);
                }
            }

            // Payload shape: {"answer-code": c, "question-id": q, "question-type-code": t,
            // "answer-data": [{"question_data_id": q, "answer_data_id": [tag]}]}; for question
            // "12" with tag "b" the inner array is
            // [{"question_data_id":"12","answer_data_id":["b"]}].
            JSONArray arrAns = new JSONArray();
            JSONObject jsonObjOverall = new JSONObject();

            jsonObjOverall.put("answer-code", model.getAnswerCode());
            jsonObjOverall.put("question-id", model.getQuesId());
            jsonObjOverall.put("question-type-code", model.getQuestion_type_code());


            JSONObject json = new JSONObject();
            try {
                json.put("question_data_id", model.getQuesId());
                JSONArray arrAnsData = new JSONArray();
                arrAnsData.put(checkedTag);
                json.put("answer_data_id", arrAnsData);
                arrAns.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonObjOverall.put("answer-data", arrAns);

            final Events.FragmentActivityMessage fragementmessage = new Events.FragmentActivityMessage();
            fragementmessage.setMsgObj(jsonObjOverall);
            fragementmessage.setStatus(346);
            GlobalBus.getBus().post(fragementmessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalBus.getBus().register(this);
        RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.relObjectiveSingleroot);

        CardView cardObjectiveSingle = (CardView) getView().findViewById(R.id.cardObjectiveSingle);

        rg = new RadioGroup(getContext());

        // Answer text is a JSON object from option id to label; {"a":"Yes","b":"No"} gives two
        // buttons, tagged "a" and "b" and labelled "Yes" and "No", in the order the keys iterate.
        String jsonString = model.getAnswerText();
        String user_answer = model.getUser_answer();

        try {
            JSONObject object = new JSONObject(jsonString);
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.optString(key);
                ObjectiveTypeModel objectiveTypeModel = new ObjectiveTypeModel();
                objectiveTypeModel.setObjectiveTypeAnswer("" + value);
                objectiveTypeModel.setObjectiveTypeAnswerId(key);

                // Without a saved answer every option keeps its default unchecked state; with one,
                // only the key equal to its "answer" field is checked.
                if (user_answer != null) {
                    // A saved answer that is not valid JSON throws here, which ends the loop and
                    // leaves the group out of the card.
                    JSONObject usr_asswer_obj = new JSONObject(user_answer);
                    String answer = usr_asswer_obj.optString("answer");

                    if (answer.equals(key)) {
                        objectiveTypeModel.setChecked(true);

                    } else {
                        objectiveTypeModel.setChecked(false);
                    }
                }
                RadioButton rdbtn = new RadioButton(getContext());
                rdbtn.setChecked(objectiveTypeModel.isChecked());
                rdbtn.setText(objectiveTypeModel.getObjectiveTypeAnswer());
                rdbtn.setTag(objectiveTypeModel.getObjectiveTypeAnswerId());
                rg.addView(rdbtn);
            }
            // Added only after every option is built, so any JSONException above leaves the card
            // without a group.
            cardObjectiveSingle.addView(rg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching throws.
        if (context instanceof OnTextObjectiveSingleFragmentInteractionListener) {
            mListener = (OnTextObjectiveSingleFragmentInteractionListener) context;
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


    public interface OnTextObjectiveSingleFragmentInteractionListener {
        void onTextObjectiveSingleFragmentInteraction(Uri uri);
    }
}
