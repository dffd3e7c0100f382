/*
 * Renders a question whose text is interleaved with dropdown menus and reports the chosen answer
 * ids when the fragment is destroyed. The model's answer data is read first into answerMap, which
 * maps data ids to arrays of options. The question data is then walked in order, adding word
 * TextViews and spinners to linQuestionroot. Each spinner keeps its selection in quesAnswerMap. In
 * onDestroy that map is turned into an "answer-data" array and posted on GlobalBus with status
 * 346.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.Adapter.DropDownInQuesTextAdapter;
import com.wellevio.and.Shots.Models.DropDownQuestionModel;
import com.wellevio.and.Shots.Views.AutoSpacingViewLayout;
import com.wellevio.and.Singletons.GlobalBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropdownQuestionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private String shotId = "";

    private ShotQuestionModel model;

    //store answers of spinners
    private Map<String, JSONArray> answerMap = new HashMap<>();
    //final ans list
    private Map<String, String> quesAnswerMap = new HashMap<>();

    private OnFragmentInteractionListener mListener;

    public DropdownQuestionFragment() {
        // Required empty public constructor
    }


    public static DropdownQuestionFragment newInstance(ShotQuestionModel model, String shotId) {
        DropdownQuestionFragment fragment = new DropdownQuestionFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dropdown_question, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setAnswer must run before setQuestion, because setQuestion looks up each dropdown's
        // options in answerMap.
        GlobalBus.getBus().register(this);
        setAnswer();
        setQuestion();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted before unregistering; if no spinner was built, answer-data is an empty array.
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }

    private void makeJsonAnswerPostToActivity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("answer-code", model.getAnswerCode());
            jsonObject.put("question-id", model.getQuesId());
            jsonObject.put("question-type-code", model.getQuestion_type_code());

            JSONArray array = new JSONArray();
            JSONObject jsonObjectChild = null;
            try {
                JSONArray anwerArray =null;
                //for each question in map
                for (Map.Entry<String, String> entry : quesAnswerMap.entrySet()) {
                    //get question id
                    String quesKeyId = entry.getKey();
                    //get the answer array of selected ans id
                    anwerArray = new JSONArray();
                    // Each answer_data_id array holds exactly one id, either the chosen answer_id
                    // or the default "0".
                    anwerArray.put(quesAnswerMap.get(quesKeyId));
                    //json
                    jsonObjectChild = new JSONObject();
                    jsonObjectChild.put("question_data_id", quesKeyId);
                    jsonObjectChild.put("answer_data_id", anwerArray);
                    array.put(jsonObjectChild);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put("answer-data", array);
            Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage();
            fragmentActivityMessage.setMsgObj(jsonObject);
            fragmentActivityMessage.setStatus(346);
            GlobalBus.getBus().post(fragmentActivityMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setQuestion() {
        AutoSpacingViewLayout linQuestionroot =getView(). findViewById(R.id.linQuestionroot);
        String questions = model.getQuestionData();
        JSONArray questionArray = null;
        try {
            // Each element is an object with data_text, data_type and data_id; a parse failure
            // stops the whole layout from being built.
            questionArray = new JSONArray(questions);
            if (questionArray.length() > 0) {
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject jsonObject = questionArray.getJSONObject(i);
                    String dropQuesText = jsonObject.optString("data_text").trim();
                    String quesPart = jsonObject.optString("data_type");
                    String quesId = jsonObject.optString("data_id");

                    //if dropQuesText is not empty then show to TextView
                    if (TextUtils.isEmpty(dropQuesText) == false) {
                        //if dropQuesText include spaces then split with it and add each value in textview and add as id white space
                        try {
                            // Splitting on single spaces gives each word its own view, e.g. "Pick
                            // the" becomes two TextViews with padding 1,5,1,1; a single word gets
                            // padding 5 on every side.
                            String[] words = dropQuesText.split(" ");
                            if(words.length>1){
                                for(int j=0; j<words.length; j++) {
                                    TextView textView = new TextView(getActivity());
                                    textView.setTextColor(getResources().getColor(R.color.black));
                                    textView.setPadding(1, 5, 1, 1);
                                    textView.setText(words[j]);
                                    textView.setGravity(Gravity.CENTER_VERTICAL);
                                    textView.setTextSize(12);
                                    linQuestionroot.addView(textView);
                                }
                            }else {
                                TextView textView = new TextView(getActivity());
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                textView.setTextColor(getResources().getColor(R.color.black));
                                textView.setPadding(5, 5, 5, 5);
                                textView.setText(dropQuesText);
                                textView.setTextSize(12);
                                linQuestionroot.addView(textView);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    //if we have spinner option
                    if (quesPart.equals("1")) {
                        // The spinner is built only when answerMap holds a non-empty option array
                        // for this data_id; otherwise the slot adds nothing.
                        if(answerMap.get(quesId) != null){
                            List<DropDownQuestionModel> models = new ArrayList<DropDownQuestionModel>();
                            DropDownQuestionModel selectModel = new DropDownQuestionModel();
                            // Placeholder at position 0, so spinner positions are one higher than
                            // the indexes in the option array.
                            selectModel.setAnswerId("0");
                            selectModel.setAnswerText("Select");
                            models.add(selectModel);
                            //get answer for current question
                            JSONArray answerPartArray = answerMap.get(quesId);
                            if (answerPartArray.length() > 0) {
                                for (int k = 0; k < answerPartArray.length(); k++) {
                                    JSONObject jsonObjectAnswer = answerPartArray.getJSONObject(k);
                                    String answerText = jsonObjectAnswer.optString("answer_text");
                                    String answer_id = jsonObjectAnswer.optString("answer_id");
                                    DropDownQuestionModel model = new DropDownQuestionModel();
                                    model.setAnswerId(answer_id);
                                    model.setAnswerText(answerText);
                                    models.add(model);
                                }

                                DropDownInQuesTextAdapter spinAnswerQuestionAdapter = new DropDownInQuesTextAdapter(getActivity(),R.layout.shots_drop_down_in_ques_view, models);
                                //inflate spinner to linear layout
                                final View spinnerItem = getLayoutInflater().inflate(R.layout.view_shots_ques_spinner_item, null);
                                final Spinner spinQues = spinnerItem.findViewById(R.id.spin_shot_ques);
                                //assign ques id to spinner tag
                                spinQues.setTag(quesId);
                                //put a default answer in quesAnswerMap
                                //so that when user not select any option there should be default answer there
                                JSONArray spinAnswerArray = answerMap.get(quesId);
                                try {
                                    // The parsed object is not used; the default "0" is stored
                                    // only if the first option parses as a JSON object.
                                    JSONObject jsonObject1 = new JSONObject(spinAnswerArray.getString(0));
                                    //defult answer id
                                    quesAnswerMap.put(quesId,"0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                spinQues.setAdapter(spinAnswerQuestionAdapter);
                                linQuestionroot.addView(spinnerItem);

                                spinQues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Position 0 is the "Select" placeholder and leaves
                                        // quesAnswerMap as it is. For example, position 2 reads
                                        // answerArray index 1 and stores that option's answer_id.
                                        if(i != 0){
                                            //get question id
                                            String keyQuesId = (String) spinQues.getTag();
                                            //get the answer array of that question
                                            JSONArray answerArray = answerMap.get(keyQuesId);
                                            //get the selected answered from answerArray
                                            int ansIndex = i-1;
                                            try {

                                                // Each option is read back as a string and parsed
                                                // again into a JSON object to get its answer_id.
                                                JSONObject jsonObject1 = new JSONObject(answerArray.getString(ansIndex));
                                                //set the answer id in map
                                                quesAnswerMap.put(keyQuesId,jsonObject1.optString("answer_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }

                    }

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    private void setAnswer() {
        // get json array
        String answerData = model.getAnswerData();
        try {
            // The answer data must be a JSON object; if parsing fails, answerMap stays empty and
            // no spinners are built.
            JSONObject jsonObject = new JSONObject(answerData);
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value is cast to JSONArray, so each key is expected to map to an array of
                // options.
                JSONArray valueArray = (JSONArray) jsonObject.get(key);
                // Underscores are stripped, e.g. "_12" becomes "12"; setQuestion looks options up
                // by the raw data_id, so only the stripped form matches.
                key = key.replace("_", "");
                answerMap.put(key, valueArray);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * No listener is bound here, so mListener stays null for the life of the fragment.
     */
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
