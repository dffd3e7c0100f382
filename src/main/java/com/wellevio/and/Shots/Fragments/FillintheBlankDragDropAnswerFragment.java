/*
 * Builds a fill-in-the-blank question in which answer chips are dragged onto blanks, and posts the
 * chosen pairs on the global bus when the fragment is destroyed. setAnswer fills the answer pool
 * from the model's answer data and sets the blank width. setQuestion then lays out the question
 * words and the blanks. The drag and click listeners move answers between the pool and the blanks.
 * answerMap is the shared state: placed answers are left out whenever the pool is rebuilt, and it
 * is the source of the JSON sent at the end.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.Views.AutoSpacingViewLayout;
import com.wellevio.and.Singletons.GlobalBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillintheBlankDragDropAnswerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ShotQuestionModel model;
    /**
     * Maps a placed answer's answer_id to the data_id of the blank holding it. A key present here
     * means that answer sits in a blank, so setAnswer skips it when it rebuilds the pool.
     */
    private Map<String, String> answerMap = new HashMap<String, String>();
    private AutoSpacingViewLayout linAnswerroot;
    private OnFragmentInteractionListener mListener;
    /**
     * Pixel width given to every blank. setAnswer computes it from the longest answer text, so
     * setAnswer has to run before setQuestion creates the blanks.
     */
    int maxAnsViewWidth = 0;
    private String shotId="";


    public FillintheBlankDragDropAnswerFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the question model as a parcelable and the shot id as a string in the arguments, so
     * onCreate can restore them when the system recreates the fragment.
     */
    public static FillintheBlankDragDropAnswerFragment newInstance(ShotQuestionModel param1,String shotId) {
        FillintheBlankDragDropAnswerFragment fragment = new FillintheBlankDragDropAnswerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, shotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Every later step reads model, so the arguments must carry it.
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId=getArguments().getString(ARG_PARAM2);
            MyLog.ShowELog("model",model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fillinthe_blank_drag_drop_answer, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with the bus before building views; onDestroy unregisters only after posting
        // the answer.
        GlobalBus.getBus().register(this);
        // Order matters: setAnswer computes maxAnsViewWidth, which setQuestion then applies to
        // each blank it creates.
        setAnswer();
        setQuestion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the answer before unregistering, so a result is sent even when no blank was
        // filled; in that case answer-data is an empty array.
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }

    //Make Json for the complete answer
    private void makeJsonAnswerPostToActivity() {

        //Set Value in Fragment Message and Post to main Activity
        try{
            // The result holds answer-code, question-id and question-type-code from the model,
            // plus answer-data with one object per answerMap entry. A JSONException while adding
            // fields is only printed, and the event is still posted with whatever was added before
            // it.
            JSONObject answerData=new JSONObject();

            try {
                answerData.put("answer-code", model.getAnswerCode());
                answerData.put("question-id", model.getQuesId());
                answerData.put("question-type-code", model.getQuestion_type_code());

                JSONArray tempQuestionAnswer=new JSONArray();
                try {
                    JSONArray tempAnswerData=new JSONArray();
                    // Iterates a HashMap, so the order of answer-data entries is not fixed.
                    // Example: answerMap {a7=q3} yields [{question_data_id: q3, answer_data_id:
                    // [a7]}].
                    for (Map.Entry<String, String> entry : answerMap.entrySet())
                    {
                        String answer_id=entry.getKey();
                        String blank_data_id=answerMap.get(answer_id);
                        tempAnswerData.put(answer_id);

                        JSONObject tempAnswerObject=new JSONObject();
                        tempAnswerObject.put("question_data_id",blank_data_id);
                        tempAnswerObject.put("answer_data_id",tempAnswerData);
                        tempQuestionAnswer.put(tempAnswerObject);
                        // A fresh array per entry keeps each answer_data_id list to the single
                        // answer placed in that blank.
                        tempAnswerData=new JSONArray();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answerData.put("answer-data", tempQuestionAnswer);

            }catch (JSONException e) {
                e.printStackTrace();
            }
            Events.FragmentActivityMessage event= new Events.FragmentActivityMessage();
            event.setMsgObj(answerData);
            event.setStatus(346);
            // Posted on the shared GlobalBus with status 346, the same bus this fragment
            // registered with in onActivityCreated and still holds at this point.
            GlobalBus.getBus().post(event);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Uses the flag-taking Html.fromHtml on API 24 and later and the single-argument form below
     * it, giving legacy parsing on both.
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
    //Set Question from the data body
    private void setQuestion() {
        // Each word and each blank is added as a separate child of linQuestionroot, in the order
        // they occur in the question data.
        AutoSpacingViewLayout linQuestionroot=(AutoSpacingViewLayout) getView().findViewById(R.id.linQuestionroot);
        try {

            String questionString = model.getQuestionData();
            // questionData is a JSON array of parts, each with data_text, data_type and data_id. A
            // part may add text, a blank, or both, with the text placed first.
            JSONArray questionData =new JSONArray(questionString);
            if (questionData.length() > 0) {

                for (int i = 0; i < questionData.length(); i++) {
                    JSONObject question = questionData.getJSONObject(i);
                    String data_text = question.optString("data_text");
                    data_text=data_text.trim();
                    String data_type = question.optString("data_type");
                    String data_id = question.optString("data_id");
                    if(!TextUtils.isEmpty(data_text)) {
                        try {
                            // Splitting on single spaces gives one view per word, so the container
                            // can place words one by one. For example, "The cat sat" gives three
                            // TextViews, while "cat" alone takes the else branch with wider
                            // padding.
                            String[] wordList=data_text.split(" ");
                            if (wordList.length>1)
                            {
                                for (int j=0;j<wordList.length;j++)
                                {
                                    TextView txtQues = new TextView(getActivity());
                                    txtQues.setTextColor(getResources().getColor(R.color.black));
                                    txtQues.setPadding(1,1,1,1);
                                    txtQues.setText(wordList[j]);
                                    // Tag -1 marks plain text views. Blank views carry their
                                    // JSONObject as tag instead, which the listeners cast back.
                                    txtQues.setTag(-1);
                                    txtQues.setTextSize(12F);
                                    linQuestionroot.addView(txtQues);
                                }
                            }else
                            {
                                TextView txtQues = new TextView(getActivity());
                                txtQues.setTextColor(getResources().getColor(R.color.black));
                                txtQues.setPadding(5,5,5,5);
                                txtQues.setText(data_text);
                                txtQues.setTag(-1);
                                txtQues.setTextSize(12F);
                                linQuestionroot.addView(txtQues);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    // data_type "1" marks a blank; any other value adds no drop target.
                    if (data_type.equals("1"))
                    {
                        //Set Question View
                        final TextView txtQues = new TextView(getActivity());
                        txtQues.setOnDragListener(new MyDragListener());
                        txtQues.setFocusable(false);
                        txtQues.setTextColor(getResources().getColor(R.color.black));
                        txtQues.setTextSize(12F);
                        // The part's own JSONObject becomes the blank's tag, with answer_text and
                        // answer_id starting empty. The drop handler fills them in place, and
                        // data_id links the blank to answerMap.
                        question.put("answer_text","");
                        question.put("answer_id","");
                        txtQues.setTag(question);
                        txtQues.setWidth(maxAnsViewWidth);
                        txtQues.setBackground(getResources().getDrawable(R.drawable.view_bottom_stroke));
                        txtQues.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping a filled blank empties it: the answer's id is removed
                                // from answerMap, the cancel icon is cleared and the pool is
                                // rebuilt, so setAnswer shows that answer again. Tapping an empty
                                // blank does nothing.
                                String strAnswer=txtQues.getText().toString();
                                if(!TextUtils.isEmpty(strAnswer)) {

                                    try {
                                        JSONObject tagJson = (JSONObject) txtQues.getTag();
                                        String answerKey = tagJson.optString("answer_id");
                                        // Clears the blank only when its answer_id is still a key
                                        // in answerMap.
                                        if (answerMap.get(answerKey) != null) {
                                            txtQues.setText("");
                                            tagJson.put("answer_text","");
                                            tagJson.put("answer_id","");
                                            txtQues.setTag(tagJson);
                                            answerMap.remove(answerKey);
                                            // The pool is cleared before setAnswer because
                                            // setAnswer only adds views and would otherwise
                                            // duplicate every unplaced answer.
                                            linAnswerroot.removeAllViews();
                                            txtQues.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                            setAnswer();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        linQuestionroot.addView(txtQues);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Set Answer from the data body
    private void setAnswer() {
        String answerText=model.getAnswerData();
        linAnswerroot=(AutoSpacingViewLayout)getView().findViewById(R.id.linAnswerroot);
        try {

            // answerData is a JSON object whose values are arrays of answers with answer_text and
            // answer_id; every array under every key joins the same pool.
            JSONObject jsonAnswerData = new JSONObject(answerText);
            Iterator<?> keys = jsonAnswerData.keys();
            // lenght is reset on each call, so each rebuild takes the longest of the answers still
            // in the pool. Blanks already made keep the width from the first call, because
            // setQuestion runs only once.
            int lenght=0;
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                JSONArray answerData = (JSONArray) jsonAnswerData.get(key);
                if (answerData.length() > 0) {

                    for (int i = 0; i < answerData.length(); i++) {
                        JSONObject answer = answerData.getJSONObject(i);
                        String answer_text = answer.optString("answer_text");
                        String answer_id = answer.optString("answer_id");
                        String answerKey =answer_id;
                        // Skips answers already placed (their id is a key in answerMap) and those
                        // with empty text, so a rebuild lists only answers still to be placed.
                        if (answerMap.get(answerKey) == null && !TextUtils.isEmpty(answer_text)) {
                            TextView txtAns = new TextView(getActivity());
                            txtAns.setOnTouchListener(new MyTouchListener());
                            txtAns.setTextColor(getResources().getColor(R.color.white));
                            txtAns.setTextSize(12F);
                            txtAns.setPadding(10,10,10,10);
                            txtAns.setText(answer_text);
                            // The answer's JSONObject is stored on the view as its tag; the drop
                            // handler reads it through the drag's local state.
                            txtAns.setTag(answer);
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(getResources().getColor(R.color.colorPrimary));
                            drawable.setStroke(3, getResources().getColor(R.color.colorPrimary));
                            txtAns.setBackground(drawable);
                            linAnswerroot.addView(txtAns);
                            // The longest answer is measured in characters, not pixels, so a
                            // longer text made of narrow letters still wins.
                            if (answer_text.length()>lenght) {
                                String maxWord=txtAns.getText().toString();
                                lenght = answer_text.length();
                                // The view has not been laid out yet, so this measured width is
                                // replaced a few lines below.
                                maxAnsViewWidth = txtAns.getMeasuredWidth();
                                MyLog.ShowELog("word attrs", lenght + " , " + maxAnsViewWidth + " , " + maxWord);
                                Paint textPaint = new Paint();
                                Rect boundText= new Rect();
                                textPaint.getTextBounds(maxWord, 0, maxWord.length(), boundText);
                                MyLog.ShowELog("word attrs", lenght + " , " + boundText.width() + " , " + maxWord);
                                // Width is twice the text bounds measured with a default Paint,
                                // plus 60 px. For example, bounds 45 px wide give a 150 px blank.
                                // The bounds come from the default Paint, not from the TextView's
                                // 12sp text.
                                maxAnsViewWidth =boundText.width()*2+60 ;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Starts the drag when the view is touched and hides the touched view.
     * The ClipData will be empty here. The shadow that moves with the touch is the view that was touched.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // The touched view itself is passed as local state; MyDragListener gets it back
                // from getLocalState on drop to read its tag and detach it.
                view.startDrag(data, shadowBuilder, view, 0);
                // The view is hidden, not removed, while dragging. If the drop misses every blank,
                // the DRAG_ENDED rebuild replaces it with a fresh visible view.
                view.setVisibility(View.INVISIBLE);
                return true;
            } else {
                // Other actions are not consumed, so only the first touch starts a drag.
                return false;
            }
        }
    }

    /**
     * On drop, frees any answer already placed in the blank, puts the dragged answer into the blank,
     * records it in the answer map and removes the dragged view from its parent.
     * When the drag ends, the answer list is rebuilt.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                case DragEvent.ACTION_DROP:
                    View dragView = (View) event.getLocalState();
                    ViewGroup owner = (ViewGroup) dragView.getParent();
                    TextView container = (TextView) view;

                    String strQueText=container.getText().toString();
                    // If the target blank already holds an answer, that answer is released to the
                    // pool first. This keeps each blank to at most one entry in answerMap.
                    if(!TextUtils.isEmpty(strQueText)) {
                        try {
                            JSONObject tagJson = (JSONObject) container.getTag();
                            String answerKey = tagJson.optString("answer_id");
                            if (answerMap.get(answerKey) != null) {
                                answerMap.remove(answerKey);
                                linAnswerroot.removeAllViews();
                                container.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                setAnswer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        JSONObject tagJson = (JSONObject) dragView.getTag();
                        String answer_text=tagJson.optString("answer_text");
                        String answer_id=tagJson.optString("answer_id");
                        // Copies the dragged answer's text into the blank and adds the cancel icon
                        // at the end. The click listener needs this text to be non-empty before it
                        // allows clearing.
                        container.setText(answer_text);
                        container.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_cancel_light_blue_900_18dp), null);

                        // temp is the blank's existing tag object. It is updated in place with the
                        // answer, so a later drop or tap can find the answer_id.
                        JSONObject temp=(JSONObject) container.getTag();

                        //Set answer tag and make complete answer keyValue Inside Tag
                        temp.put("answer_text",answer_text);
                        temp.put("answer_id",answer_id);
                        container.setTag(temp);

                        dragView.setVisibility(View.VISIBLE);

                        String keyAnswer = temp.optString("data_id");
                        // The key is the answer id and the value is the blank's data_id;
                        // makeJsonAnswerPostToActivity later turns these into answer-data pairs.
                        answerMap.put(answer_id,keyAnswer);
                        owner.removeView(dragView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // DRAG_ENDED reaches every blank that accepted DRAG_STARTED, so the pool is
                // rebuilt once per blank. Each rebuild yields the same views: it restores answers
                // hidden by a missed drop and leaves out the one just placed.
                case DragEvent.ACTION_DRAG_ENDED:
                    linAnswerroot.removeAllViews();
                    setAnswer();
                    break;
            }

            // Returning true for every event, including DRAG_STARTED, is what lets Android deliver
            // DROP and DRAG_ENDED to this blank.
            return true;
        }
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
