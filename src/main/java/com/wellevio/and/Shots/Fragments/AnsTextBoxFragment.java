/*
 * Shows one answer box that cannot take focus, so its text is edited in BdKeyboardActivity rather
 * than with the soft keyboard, and counts the words against the model's range. onActivityCreated
 * restores any saved answer, shows a zero word count and registers on GlobalBus. A tap starts the
 * keyboard activity with the current text and range. An ActivityFragmentMessage with status 354
 * replaces the text and updates the count. onDestroy posts the trimmed text as a one-entry
 * answer-data JSON object with status 346, saves it into the model for shots types "1505" and
 * "1506", and then unregisters.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.BdKeyboardActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsTextBoxFragment extends Fragment {
    /**
     * ARG_PARAM1 holds the model, ARG_PARAM2 the shot id and ARG_PARAM3 the shots type; the
     * two-argument factory leaves the type null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParam1;
    private String mParam2;
    private ShotQuestionModel model;
    private KeyboardView mKeyboardView;
    private InputMethodManager mgr;
    /**
     * Prefix of the counter text, which reads "Words count : n/range".
     */
    private String wordCountText = "Words count : ";
    /**
     * Maximum sent to the keyboard activity as InputRange and shown as the counter's denominator.
     */
    private Integer range;
    private TextView txtWordCount;
    private EditText edtAnswer;
    private InputFilter filter;
    private OnFragmentInteractionListener mListener;
    private String shots_type;
    private String shotId = "";
    private String userId = "";

    public AnsTextBoxFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnsTextBoxFragment.
     */
    public static AnsTextBoxFragment newInstance(ShotQuestionModel param1, String param2) {
        AnsTextBoxFragment fragment = new AnsTextBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnsTextBoxFragment newInstance(ShotQuestionModel param1, String param2, String param3) {
        AnsTextBoxFragment fragment = new AnsTextBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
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
            // model is used without a null check, so ARG_PARAM1 must be set.
            MyLog.ShowELog("model", model.toString());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ans_text_box, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId= ByDegreeApplication.getSession().get(SessionKeys.UserId);
        edtAnswer = (EditText) getView().findViewById(R.id.edtAnswer);
        mKeyboardView = (KeyboardView) getView().findViewById(R.id.keyboardview);
        edtAnswer.setLongClickable(false);
        edtAnswer.setSelected(false);
        edtAnswer.setTextIsSelectable(false);
        // The saved answer is a JSON object whose "answer" is the plain string written by
        // saveAnswerasJsonForNaviagtionReload. Malformed JSON is ignored and the box stays empty.
        String user_answer=model.getUser_answer();
        if (user_answer != null) {
            try {
                JSONObject filledanswer = new JSONObject(user_answer);
                edtAnswer.setText(filledanswer.optString("answer"));
            } catch (Exception e) {

            }
        }
        // Integer.valueOf throws NumberFormatException if getRange() is not a decimal integer
        // string.
        range = Integer.valueOf(model.getRange());
        txtWordCount = (TextView) getView().findViewById(R.id.txtWordCount);
        // The counter shows 0 even when a saved answer was restored; it changes only when a status
        // 354 reply arrives.
        txtWordCount.setText(wordCountText + "0/" + range);
        // Without focus, taps go to the click listener below instead of opening the system
        // keyboard.
        edtAnswer.setFocusable(false);
        edtAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(), BdKeyboardActivity.class);
                i.putExtra("InputRange",range);
                i.putExtra("InputText", edtAnswer.getText().toString());
                i.putExtra("InputDesc", "");
                getActivity().startActivity(i);
            }
        });
            // Registration comes last, after edtAnswer and txtWordCount exist, because getMessage
            // writes to both.
            GlobalBus.getBus().register(this);

        }
        @Subscribe
        public void getMessage (Events.ActivityFragmentMessage activityFragmentMessage){
        // Example: with range 50, the reply "  one two  three " is shown as "one two three" and
        // the counter reads "Words count : 3/50".
        if (activityFragmentMessage.getStatus() == 354) {
           edtAnswer.setText(activityFragmentMessage.getMessage().trim());
            // countWords trims and collapses runs of whitespace, so "a  b" and " a b" count 2.
            int value=countWords(activityFragmentMessage.getMessage());
            // An empty message shows 0 explicitly.
            if (TextUtils.isEmpty(activityFragmentMessage.getMessage())) {
                txtWordCount.setText(wordCountText + "0/" + range);
            }else{
                txtWordCount.setText(wordCountText + value + "/" + range);
            }
        }
    }
        @Override
        public void onResume () {
        super.onResume();
        // Keeps the soft keyboard hidden every time the fragment resumes, including on return from
        // BdKeyboardActivity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

        @Override
        public boolean onContextItemSelected (MenuItem item){
        // Copy and paste items are only logged; every item still goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.copy:
                MyLog.ShowELog("copy", "item");
                break;
            case android.R.id.paste:
                MyLog.ShowELog("paste", "item");
                break;
        }

        return super.onContextItemSelected(item);
    }

        /**
         * Returns 0 for a blank string, otherwise the number of tokens separated by whitespace.
         */
        private int countWords (String s){
        s = s.trim();
        if (s.isEmpty()) {
            return 0;
        }
        return s.split("\\s+").length;
    }

        /**
         * Replaces all of the EditText's filters with one LengthFilter of max characters and keeps
         * it in filter so that removeFilter can clear it.
         */
        private void setCharLimit (EditText et,int max){
        filter = new InputFilter.LengthFilter(max);
        et.setFilters(new InputFilter[]{filter});
    }

        private void removeFilter (EditText et){
        // Does nothing unless setCharLimit ran since the last removal.
        if (filter != null) {
            et.setFilters(new InputFilter[0]);
            filter = null;
        }
    }

        @Override
        public void onDestroy () {
        super.onDestroy();
        // The answer is posted before unregistering, from the text left in edtAnswer.
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }
        private void saveAnswerasJsonForNaviagtionReload(String value){
        // Writes only for shots types "1506" and "1505". Here "answer" is a plain string, matching
        // how onActivityCreated reads it back with optString.
        if (shots_type!=null && (shots_type.equals("1506") || shots_type.equals("1505"))) {
            JSONObject ansPojObj = new JSONObject();
            try {
                ansPojObj.put("answer-code", model.getAnswerCode());
                ansPojObj.put("question-id", model.getQuesId());
                ansPojObj.put("question-type-code", model.getQuestion_type_code());
                ansPojObj.put("answer", value);
                model.setUser_answer(ansPojObj + "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

        private void makeJsonAnswerPostToActivity () {
        try {
            // The same trimmed text feeds both the saved model answer and the posted payload.
            String str = edtAnswer.getText().toString().trim();
            saveAnswerasJsonForNaviagtionReload(str);
            JSONArray alll = new JSONArray();
            JSONObject objParentardData = new JSONObject();
            objParentardData.put("answer-code", model.getAnswerCode());
            objParentardData.put("question-id", model.getQuesId());
            objParentardData.put("question-type-code", model.getQuestion_type_code());
            JSONObject dataJson = new JSONObject();
            try {
                // There is a single field, so the question id itself serves as question_data_id.
                // The payload is {"answer-code", "question-id", "question-type-code",
                // "answer-data":[{"question_data_id":quesId, "answer_data_id":[text]}]}.
                dataJson.put("question_data_id", model.getQuesId());
                JSONArray answerDataId = new JSONArray();
                answerDataId.put(str);
                dataJson.put("answer_data_id", answerDataId);
                alll.put(dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            objParentardData.put("answer-data", alll);

            Events.FragmentActivityMessage fragMsg = new Events.FragmentActivityMessage();
            fragMsg.setMsgObj(objParentardData);
            fragMsg.setStatus(346);
            // Status 346 marks this as an answer payload. If any earlier step in the outer try
            // throws, nothing is posted.
            GlobalBus.getBus().post(fragMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        @Override
        public void onAttach (Context context){
        super.onAttach(context);
    }

        @Override
        public void onDetach () {
        super.onDetach();
        mListener = null;
    }

        public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    }
