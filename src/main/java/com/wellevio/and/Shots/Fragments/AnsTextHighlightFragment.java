/*
 * Lays out each word from the model's answer data as a tappable TextView in an
 * AutoSpacingViewLayout, and lets the user toggle words on and off. When destroyed, it posts the
 * selected words grouped into phrases. setAnswer sets each word's JSON object as its view tag with
 * an "isSelected" flag of "0" or "1", and the click handler flips that flag and the background.
 * makeJsonAnswerPostToActivity, run from onDestroy, walks the views in order, joins runs of
 * consecutive selected words, and posts the result on GlobalBus with status 346. This fragment
 * only posts to the bus and never registers for messages.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsTextHighlightFragment extends Fragment {
    /**
     * ARG_PARAM1 holds the model and ARG_PARAM2 the shot id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ShotQuestionModel model;
    private AutoSpacingViewLayout linAnswerroot;
    private OnFragmentInteractionListener mListener;
    private String shotId = "";

    public AnsTextHighlightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnsTextHighlightFragment.
     */
    public static AnsTextHighlightFragment newInstance(ShotQuestionModel param1, String param2) {
        AnsTextHighlightFragment fragment = new AnsTextHighlightFragment();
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
            // model.toString() is called without a check, so ARG_PARAM1 must be set.
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ans_text_highlight, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linAnswerroot = (AutoSpacingViewLayout) getView().findViewById(R.id.viewWords);
        // linAnswerroot must be found before setAnswer adds the word views to it.
        setAnswer();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Selection state is read from the tags of the views still held by linAnswerroot.
        makeJsonAnswerPostToActivity();
    }

    private void makeJsonAnswerPostToActivity() {
        try {
            JSONObject objParentardData = new JSONObject();
            try {
                objParentardData.put("answer-code", model.getAnswerCode());
                objParentardData.put("question-id", model.getQuesId());
                objParentardData.put("question-type-code", model.getQuestion_type_code());
                JSONArray alll = new JSONArray();
                 try {
                    JSONArray answerDataId = new JSONArray();
                    JSONObject dataJson = new JSONObject();
                    String smallWord="";
                    // question_data_id is always the fixed string "0", and every phrase goes into
                    // this one entry.
                    dataJson.put("question_data_id", "0");
                    // consecutive selected words are joined into one phrase
                    for (int i = 0; i < linAnswerroot.getChildCount(); i++) {
                        // Every child is cast to TextView with a JSONObject tag, as setAnswer
                        // builds them.
                        TextView pChild = (TextView) linAnswerroot.getChildAt(i);
                        JSONObject optObject = (JSONObject) pChild.getTag();
                        String element = optObject.optString("isSelected");
                        String answer_text = optObject.optString("answer_text");
                        // An unselected word closes the phrase being built, if one is open.
                        if (element.equals("0")) {
                            if(TextUtils.isEmpty(smallWord)){

                            }else{
                                answerDataId.put(smallWord.trim());
                                smallWord="";
                            }

                        } else {
                            // Example: for words A B C D flagged 1,1,0,1, "A B " is closed at C as
                            // "A B", and D, being the last child, is flushed as "D", so
                            // answer_data_id is ["A B","D"].
                            smallWord = smallWord.concat(answer_text);
                            smallWord+=" ";
                            // A phrase still open at the last child has no unselected word after
                            // it to close it, so it is flushed here.
                            if(i==(linAnswerroot.getChildCount()-1)){
                                answerDataId.put(smallWord.trim());
                            }
                        }
                    }

                    dataJson.put("answer_data_id", answerDataId);
                    alll.put(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objParentardData.put("answer-data", alll);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Events.FragmentActivityMessage fragMsg = new Events.FragmentActivityMessage();
            fragMsg.setMsgObj(objParentardData);
            fragMsg.setStatus(346);
            GlobalBus.getBus().post(fragMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAnswer() {
        // The answer data must be a JSON object whose values are arrays of {answer_text,
        // answer_id} objects. Words from all keys are added in iteration order.
        String answerText = model.getAnswerData();
        try {
            JSONObject js = new JSONObject(answerText);
            Iterator<String> i = js.keys();
            while (i.hasNext()) {
                String junk = i.next();
                JSONArray jsoA = (JSONArray) js.get(junk);
                if (jsoA.length() > 0) {
                    for (int a = 0; a < jsoA.length(); a++) {
                        JSONObject jor = jsoA.getJSONObject(a);
                        // Every word starts unselected. The flag lives in the same JSONObject used
                        // as the tag, so the click handler and the final walk share one state.
                        jor.put("isSelected", "0");
                        String answer_text = jor.optString("answer_text");
                        String answer_id = jor.optString("answer_id");
                        // A word with empty text gets no view and so can never be selected.
                        if (!TextUtils.isEmpty(answer_text)) {
                            TextView txt = new TextView(getActivity());
                            txt.setTextColor(getResources().getColor(R.color.black));
                            txt.setTextSize(12);
                            txt.setPadding(5, 5, 5, 5);
                            txt.setText(answer_text);
                            txt.setTag(jor);
                            linAnswerroot.addView(txt);
                            txt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        JSONObject jor = (JSONObject) view.getTag();
                                        // Toggle: "0" becomes "1" with the highlight fill and
                                        // stroke, and anything else becomes "0" with a white fill
                                        // and stroke.
                                        if (jor.optString("isSelected").equals("0")) {
                                            jor.put("isSelected", "1");
                                            GradientDrawable gd = new GradientDrawable();
                                            gd.setColor(Color.parseColor("#fff741"));
                                            gd.setStroke(3, Color.parseColor("#fff741"));
                                            txt.setBackground(gd);
                                        } else {
                                            jor.put("isSelected", "0");
                                            GradientDrawable gd = new GradientDrawable();
                                            gd.setColor(getResources().getColor(R.color.white));
                                            gd.setStroke(3, getResources().getColor(R.color.white));
                                            txt.setBackground(gd);
                                        }
                                        // The tag is set to the same object again; its flag was
                                        // already changed in place.
                                        txt.setTag(jor);

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (JSONException e) {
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
