/*
 * Builds the list once in onActivityCreated and draws one row per item into linRearrangeList. Each
 * row's arrows swap that item with its neighbour through moveItem, which then redraws every row.
 * itemList is the only place the order lives: the rows are rebuilt from it and the answer JSON is
 * read from it. onDestroy turns that order into a status-346 message on GlobalBus. It skips this
 * when the view was never set up or the question has no id. The host must implement
 * OnRearrangeListInteractionListener, but this code never calls the stored listener.
 */
package com.wellevio.and.Shots.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.Models.ObjectiveTypeModel;
import com.wellevio.and.Singletons.GlobalBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A put-in-order answer (answer code 409): the items are listed in the order the server sends
 * them, and the up and down arrows of a row move it one place. The ids in the user's order are
 * posted on the bus when the fragment is destroyed.
 */
public class RearrangeListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String shotId = "";
    private ShotQuestionModel model;
    /**
     * The current user order; its indices match the rows shown and the position captured by each
     * row's arrow listeners.
     */
    private List<ObjectiveTypeModel> itemList = new ArrayList<>();
    private LinearLayout linRearrangeList;
    private OnRearrangeListInteractionListener mListener;

    public RearrangeListFragment() {
        // Required empty public constructor
    }

    public static RearrangeListFragment newInstance(ShotQuestionModel model, String shotId) {
        RearrangeListFragment fragment = new RearrangeListFragment();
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
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rearrange_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linRearrangeList = (LinearLayout) getView().findViewById(R.id.linRearrangeList);
        // makeItemList clears the list first, so a second onActivityCreated neither doubles the
        // items nor keeps an earlier reordering; showItems needs the list filled before it draws.
        makeItemList();
        showItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so each destruction sends the order the user has at that moment.
        makeJsonAnswerPostToActivity();
    }

    /**
     * The items come from answer_text as a key to label object, as for the objective answers, or,
     * when that gives none, from answer_data as an object of [{answer_id, answer_text}] arrays.
     */
    private void makeItemList() {
        // Clearing first means each call starts again from the server's order.
        itemList.clear();
        try {
            JSONObject object = new JSONObject(model.getAnswerText());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // Nested objects or arrays are skipped, so only plain key-to-text pairs become
                // items; for example {"a":"Red","b":{"x":1}} gives only the item a with label Red.
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    continue;
                }
                addItem(key, object.optString(key));
            }
        } catch (JSONException e) {
            MyLog.ShowELog("RearrangeList", "answer_text is not an object: " + e.getMessage());
        }
        // answer_data is tried only when answer_text gave no items, also after a parse error, so
        // items from the two sources are never mixed.
        if (!itemList.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(model.getAnswerData());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                // Keys whose value is not an array are skipped.
                JSONArray array = object.optJSONArray(keys.next());
                if (array == null) {
                    continue;
                }
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object; that stops the whole
                    // parse and keeps the items added so far.
                    JSONObject answer = array.getJSONObject(i);
                    // optString turns a missing field into an empty string, so an item is still
                    // added.
                    addItem(answer.optString("answer_id"), answer.optString("answer_text"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addItem(String id, String text) {
        ObjectiveTypeModel item = new ObjectiveTypeModel();
        item.setObjectiveTypeAnswerId(id);
        item.setObjectiveTypeAnswer(text);
        itemList.add(item);
    }

    /**
     * Rebuilds the rows in the current order; the first row has no up arrow, the last no down.
     */
    private void showItems() {
        linRearrangeList.removeAllViews();
        for (int i = 0; i < itemList.size(); i++) {
            // Copied into a final variable for the listeners; the captured position stays correct
            // because every move rebuilds all rows.
            final int position = i;
            View row = getLayoutInflater().inflate(R.layout.item_rearrange_list, linRearrangeList, false);
            TextView txtRearrangeItem = (TextView) row.findViewById(R.id.txtRearrangeItem);
            ImageView imgMoveUp = (ImageView) row.findViewById(R.id.imgMoveUp);
            ImageView imgMoveDown = (ImageView) row.findViewById(R.id.imgMoveDown);

            txtRearrangeItem.setText((position + 1) + ". " + itemList.get(position).getObjectiveTypeAnswer());
            // INVISIBLE rather than GONE keeps the arrow's space, so every row keeps the same
            // layout.
            imgMoveUp.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            imgMoveDown.setVisibility(position < itemList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            imgMoveUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveItem(position, position - 1);
                }
            });
            imgMoveDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveItem(position, position + 1);
                }
            });
            linRearrangeList.addView(row);
        }
    }

    private void moveItem(int from, int to) {
        // Guards both ends: up on row 0 asks for index -1 and down on the last row asks for index
        // size, and both are ignored.
        if (from < 0 || to < 0 || from >= itemList.size() || to >= itemList.size()) {
            return;
        }
        // Example: with A, B, C, tapping down on row 0 swaps indices 0 and 1 to give B, A, C, and
        // the rows are redrawn renumbered.
        Collections.swap(itemList, from, to);
        showItems();
    }

    /**
     * Sends status 346 with the shape
     * {"answer-code","question-id","question-type-code","answer-data":[{"question_data_id","answer_data_id":[ids in order]}]}.
     */
    private void makeJsonAnswerPostToActivity() {
        // linRearrangeList is null when onActivityCreated never ran, so nothing is sent for a view
        // that was never shown.
        if (linRearrangeList == null || TextUtils.isEmpty(model.getQuesId())) {
            return;
        }
        try {
            JSONArray orderedIds = new JSONArray();
            for (ObjectiveTypeModel item : itemList) {
                // The ids keep the list order, and that order is the answer itself.
                orderedIds.put(item.getObjectiveTypeAnswerId());
            }
            JSONObject jsonObjOverall = new JSONObject();
            jsonObjOverall.put("answer-code", model.getAnswerCode());
            jsonObjOverall.put("question-id", model.getQuesId());
            jsonObjOverall.put("question-type-code", model.getQuestion_type_code());

            JSONObject json = new JSONObject();
            json.put("question_data_id", model.getQuesId());
            json.put("answer_data_id", orderedIds);
            JSONArray arrAns = new JSONArray();
            arrAns.put(json);
            jsonObjOverall.put("answer-data", arrAns);

            Events.FragmentActivityMessage message = new Events.FragmentActivityMessage();
            message.setMsgObj(jsonObjOverall);
            // 346 is the same status TextObjectiveMultipleFragment posts for its answer.
            message.setStatus(346);
            GlobalBus.getBus().post(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnRearrangeListInteractionListener) {
            mListener = (OnRearrangeListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRearrangeListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    public interface OnRearrangeListInteractionListener {
        void onRearrangeListInteraction(Uri uri);
    }
}
