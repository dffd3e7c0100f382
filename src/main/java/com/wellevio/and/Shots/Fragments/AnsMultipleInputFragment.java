/*
 * Builds one bordered answer field for each entry of the model's answer-text JSON object, fills
 * each field from a saved user answer when one exists, and hands the editing to BdKeyboardActivity
 * instead of the soft keyboard. Tapping a field stores it in the edtA field and starts the
 * keyboard activity. The edited text comes back over GlobalBus as an ActivityFragmentMessage with
 * status 354 and goes into whichever field was tapped last. The fragment registers on the bus in
 * onActivityCreated and unregisters in onDestroy. Before unregistering, it walks the built views
 * to collect every field's text into an answer-data JSON object and posts it with status 346.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.BdKeyboardActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.squareup.otto.Subscribe;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsMultipleInputFragment extends Fragment {
    /**
     * Bundle keys: ARG_PARAM1 holds the parcelable ShotQuestionModel, ARG_PARAM2 the shot id, and
     * ARG_PARAM3 the shots type that decides whether answers are written back into the model.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParam1;
    private String mParam2;
    private ShotQuestionModel model;
    private LinearLayout linAnswerroot;
    /**
     * The field most recently tapped. getMessage writes returned keyboard text only into this
     * view, so with several fields a reply always targets the last one clicked, and a reply before
     * any tap is ignored.
     */
    private TextView edtA;
    private KeyboardView mKeyboardView;
    private OnFragmentInteractionListener mListener;
    private String shots_type;
    private String shotId = "";

    public AnsMultipleInputFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnsMultipleInputFragment.
     */
    public static AnsMultipleInputFragment newInstance(ShotQuestionModel param1, String param2) {
        // ARG_PARAM3 is left unset here, so shots_type stays null and
        // saveAnswerasJsonForNaviagtionReload writes nothing into the model for fragments made
        // this way.
        AnsMultipleInputFragment fragment = new AnsMultipleInputFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnsMultipleInputFragment newInstance(ShotQuestionModel param1, String param2, String param3) {
        AnsMultipleInputFragment fragment = new AnsMultipleInputFragment();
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
        // model.toString() is called without a check, so ARG_PARAM1 must hold a non-null model
        // whenever arguments are present.
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            shots_type = getArguments().getString(ARG_PARAM3);
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ans_multiple_input, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on getMessage can receive bus events; the matching unregister is in onDestroy.
        GlobalBus.getBus().register(this);
        linAnswerroot = (LinearLayout) getView().findViewById(R.id.linAnswerroot);
        mKeyboardView = (KeyboardView) getView().findViewById(R.id.keyboardview);
        // setAnswer appends every card to linAnswerroot, so that view must be found first.
        setAnswer();
    }

    private void setAnswer() {
       // answerText must be a JSON object mapping each question data id to its prompt. A non-null
       // user_answer is a JSON object whose "answer" is an array of {question_data_id,
       // answer_data_id:[text]} entries, the shape that saveAnswerasJsonForNaviagtionReload
       // writes.
       String answerText=model.getAnswerText();
       String user_answer=model.getUser_answer();
        try {
            JSONObject js=new JSONObject(answerText);
            // One card is built per key, in the order js.keys() yields them. The key is set as the
            // tag on both the prompt and the field, so the collected answers can be matched back
            // to their questions.
            Iterator<String> i=js.keys();
            while(i.hasNext()){
                String questionDataId=i.next();
                String question=js.optString(questionDataId);
                CardView crdAnswerOption = new CardView(getActivity());
                crdAnswerOption.setCardElevation(10f);
                crdAnswerOption.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout linOptions = new LinearLayout(getActivity());
                linOptions.setBackgroundColor(getResources().getColor(R.color.white));
                linOptions.setPadding(7, 7, 7, 7);
                linOptions.setOrientation(LinearLayout.VERTICAL);
                TextView txtQuestion = new TextView(getActivity());
                txtQuestion.setText("\u2022 " + question);
                txtQuestion.setTag(questionDataId);
                txtQuestion.setTextColor(getResources().getColor(R.color.black));
                txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // This local shadows the edtA field; the field is only assigned when a click
                // happens.
                final TextView edtA=new TextView(getActivity());
                edtA.setLongClickable(false);
                edtA.setSelected(false);
                edtA.setTextIsSelectable(false);
                edtA.setTag(questionDataId);
                edtA.setHint("Answer");
                edtA.setPadding(5, 5, 5, 5);
                GradientDrawable border = new GradientDrawable();
                // Stroke width in pixels for the field's outline.
                int length = 2;
                border.setStroke(length, getResources().getColor(R.color.dark_gray));
                edtA.setBackground(border);
                // Example: for key "7" and a saved answer of
                // {"answer":[{"question_data_id":"7","answer_data_id":["12"]}]}, this field is
                // filled with "12". Any parse error is swallowed and the field stays empty.
                if (user_answer != null) {
                    try {
                        JSONObject filledanswer = new JSONObject(user_answer);
                        JSONArray alll = new JSONArray(filledanswer.optString("answer"));
                        if (alll.length() > 0) {
                            for (int ii = 0; ii < alll.length(); ii++) {
                                JSONObject optObject = alll.getJSONObject(ii);
                                if (optObject.optString("question_data_id").equals(questionDataId)) {
                                    // Only the first element of answer_data_id is shown, and the
                                    // search stops at the first entry that matches.
                                    edtA.setText(new JSONArray(optObject.optString("answer_data_id")).getString(0));
                                    break;
                                }
                            }
                        }
                    }catch(Exception e){

                    }
                }
                // Child order is relied on elsewhere. The field must stay at index 2 of linOptions
                // because makeJsonAnswerPostToActivity reads index 2, and the click handler reads
                // the prompt at index 0.
                linOptions.addView(txtQuestion);
                linOptions.addView(makedividerBetweenOptions(5, getResources().getColor(R.color.white)));
                linOptions.addView(edtA);
                linOptions.addView(makedividerBetweenOptions(10, getResources().getColor(R.color.white)));
                linOptions.addView(makedividerBetweenOptions(10, getResources().getColor(R.color.white)));
                crdAnswerOption.addView(linOptions);
                linAnswerroot.addView(crdAnswerOption);
                edtA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnsMultipleInputFragment.this.edtA=(TextView) view;
                        String answer_id=(String) AnsMultipleInputFragment.this.edtA.getTag();
                        Intent i=new Intent(getActivity(), BdKeyboardActivity.class);
                        // InputRange is 0 for these fields. InputDesc carries the prompt text,
                        // including its leading bullet, read from child 0 of the tapped field's
                        // row.
                        i.putExtra("InputRange",0);
                        i.putExtra("InputText", AnsMultipleInputFragment.this.edtA.getText().toString());
                        i.putExtra("InputDesc", ((TextView)((LinearLayout)AnsMultipleInputFragment.this.edtA.getParent()).getChildAt(0)).getText().toString());
                        getActivity().startActivity(i);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Subscribe
    public void getMessage(Events.ActivityFragmentMessage activityFragmentMessage) {
        // Only status 354 is acted on, and the reply is trimmed before it is shown.
        if (activityFragmentMessage.getStatus() == 354 && edtA != null) {
           edtA.setText(activityFragmentMessage.getMessage().trim());
        }
    }
    /**
     * Returns an empty spacer row at least value pixels tall, filled with the given color.
     */
    private LinearLayout makedividerBetweenOptions(int value,int color) {
        LinearLayout lay = new LinearLayout(getActivity());
        lay.setMinimumHeight(value);
        lay.setPadding(5, 5, 5, 5);
        lay.setBackgroundColor(color);
        return lay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers must be collected before unregistering. This reads the views that setAnswer
        // built.
        makeJsonAnswerPostToActivity();
        GlobalBus.getBus().unregister(this);
    }
    private void saveAnswerasJsonForNaviagtionReload(JSONArray alll){
        // This runs only for shots types "1506" and "1505"; a null type skips it. "answer" is
        // stored as an array, and setAnswer reads it back with optString("answer") and parses it
        // again.
        if (shots_type!=null && (shots_type.equals("1506") || shots_type.equals("1505"))) {
            JSONObject ansPojObj = new JSONObject();
            try {
                ansPojObj.put("answer-code", model.getAnswerCode());
                ansPojObj.put("question-id", model.getQuesId());
                ansPojObj.put("question-type-code", model.getQuestion_type_code());
                ansPojObj.put("answer", alll);
                model.setUser_answer(ansPojObj + "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Posts {"answer-code", "question-id", "question-type-code",
     * "answer-data":[{"question_data_id":tag, "answer_data_id":[text]}, ...]} with one entry per
     * card in view order. Empty fields are included with "" as their text.
     */
    private void makeJsonAnswerPostToActivity() {
        try {
            JSONObject objParentardData = new JSONObject();
            try {
                objParentardData.put("answer-code", model.getAnswerCode());
                objParentardData.put("question-id", model.getQuesId());
                objParentardData.put("question-type-code", model.getQuestion_type_code());
                JSONArray alll = new JSONArray();
                try {
                    for (int i = 0; i < linAnswerroot.getChildCount(); i++) {
                        View pChild = linAnswerroot.getChildAt(i);
                        JSONObject dataJson = new JSONObject();
                        JSONArray answerDataId = new JSONArray();
                        // A child that is not a CardView, LinearLayout and TextView at the
                        // expected positions is skipped without an entry.
                        if (pChild instanceof CardView) {
                            View cChild = ((CardView) pChild).getChildAt(0);
                            if (cChild instanceof LinearLayout) {
                                // the answer view sits at index 2 of each option row
                                View ccChild = ((LinearLayout) cChild).getChildAt(2);
                                if (ccChild instanceof TextView) {
                                    TextView option = (TextView)ccChild;
                                    answerDataId.put(option.getText().toString());
                                    // Concatenating with "" turns a null tag into the string
                                    // "null".
                                    dataJson.put("question_data_id", option.getTag()+ "");
                                    dataJson.put("answer_data_id", answerDataId);
                                    alll.put(dataJson);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objParentardData.put("answer-data", alll);
                // The same array is both posted and saved into the model, so the two always agree.
                saveAnswerasJsonForNaviagtionReload(alll);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The message is posted with status 346 even if building the JSON threw partway, and
            // it carries whatever was put before the exception.
            Events.FragmentActivityMessage fragMsg = new Events.FragmentActivityMessage();
            fragMsg.setMsgObj(objParentardData);
            fragMsg.setStatus(346);
            GlobalBus.getBus().post(fragMsg);
        } catch (Exception e) {
            e.printStackTrace();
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
