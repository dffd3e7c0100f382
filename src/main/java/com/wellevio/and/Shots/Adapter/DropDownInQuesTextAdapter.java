/*
 * Turns a list of DropDownQuestionModel options into rows of one layout, used both for the closed
 * spinner and for its open list. getView and getDropDownView both call makeRow, which reuses the
 * recycled view when one is given and otherwise inflates the layout id passed to the constructor.
 */
package com.wellevio.and.Shots.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Shots.Models.DropDownQuestionModel;

import java.util.List;

/**
 * Options of one drop-down slot of a question text. The closed spinner and the open list both show
 * each option's answer text in the given row layout, whose TextView is txtDropDownItem.
 */
public class DropDownInQuesTextAdapter extends ArrayAdapter<DropDownQuestionModel> {

    private final int resource;
    private final LayoutInflater inflater;

    public DropDownInQuesTextAdapter(Context context, int resource, List<DropDownQuestionModel> items) {
        super(context, resource, items);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return makeRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeRow(position, convertView, parent);
    }

    private View makeRow(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing false for attachToRoot lets the spinner add the row itself while the row
            // still takes the parent's layout params.
            view = inflater.inflate(resource, parent, false);
        }
        TextView txtDropDownItem = (TextView) view.findViewById(R.id.txtDropDownItem);
        DropDownQuestionModel model = getItem(position);
        // A null item shows as an empty row rather than throwing.
        txtDropDownItem.setText(model == null ? "" : model.getAnswerText());
        return view;
    }
}
