/*
 * Builds an enrolment form at runtime from a field list returned by the server. Once the host
 * activity exists, onActivityCreated looks up the form containers, and makeformRequest posts the
 * course, step and user ids. The reply reaches responseListener, which hands it to formResult.
 * formResult turns each field into a FormElement and passes it to the row builder for its type,
 * and each builder appends a heading and an input view to linForm. The text, spinner, radio and
 * checkbox builders write user changes back into the element's value as a JSON array string. The
 * host is told through OnEnrolFieldsFragmentListener when the request ends, whether it succeeded
 * or failed.
 */
package com.wellevio.and.Enrol.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.ShapedImageView;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.FormElement;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EnrolFieldsFragment.OnEnrolFieldsFragmentListener} interface
 * to handle interaction events.
 */
public class EnrolFieldsFragment extends Fragment {
    /**
     * Action code sent to the host when the form request has finished; the success path and the
     * error path both send this same value.
     */
    public static final int Action_Fragment_Json_Loaded = 101;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments bundle in onCreate; stays null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so every callback checks it for null
     * before use.
     */
    private OnEnrolFieldsFragmentListener mListener;
    /**
     * linForm receives every generated heading and input row; both layouts are looked up in
     * onActivityCreated and are null before that.
     */
    private LinearLayout linForm, lin_fields_root;
    /**
     * Fetched in onActivityCreated before makeformRequest runs, because the request reads the
     * course and user ids from it.
     */
    private MySession session;
    /**
     * Reassigned by each image row, so with several image fields only the last thumbnail stays
     * referenced here.
     */
    private ShapedImageView imageView;
    /**
     * Element whose Upload Image button was pressed most recently, taken from the button's tag.
     */
    private FormElement clickFormElement;

    /**
     * Field type strings compared with case-sensitive equals against each field's type key; note
     * that the image type is capitalised. A type that matches none of these gets no row at all.
     */
    private String Type_Text = "text";
    private String Type_OptionValue = "optionValue";
    private String Type_Radio = "radio";
    private String Type_Checkbox = "checkbox";
    private String Type_DateTime = "dateTime";
    private String Type_Date = "date";
    private String Type_Time = "time";
    private String Type_Image = "Image";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EnrolFieldsFragment.
     */
    public static EnrolFieldsFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle so that they survive the system recreating
        // the fragment; onCreate reads them back out.
        EnrolFieldsFragment fragment = new EnrolFieldsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so parameters must
     * travel through setArguments rather than through constructor arguments.
     */
    public EnrolFieldsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the constructor instead of
        // newInstance; the parameter fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enrol_fields, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView is non-null here. The session must be assigned
        // before makeformRequest reads ids from it.
        session = ByDegreeApplication.getSession();
        linForm = (LinearLayout) getView().findViewById(R.id.linForm);
        lin_fields_root = (LinearLayout) getView().findViewById(R.id.lin_fields_root);
        // The request is sent each time this runs, so a recreated view fetches the form again and
        // builds its rows into the new linForm.
        makeformRequest();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive interaction callbacks, so later code can
        // use mListener without casting.
        if (context instanceof OnEnrolFieldsFragmentListener) {
            mListener = (OnEnrolFieldsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Posts four parameters: the clicked course id, type fixed to step1, login_type_server fixed
     * to 1, and a user id. When the session's UserId is the empty string, the message registration
     * id is sent as user_id instead; otherwise the stored user id is sent.
     */
    private void makeformRequest() {
        ArrayList<RequestModel> requestModels = new ArrayList<>();
        requestModels.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        requestModels.add(new RequestModel(WebKeys.type, "step1"));
        requestModels.add(new RequestModel(WebKeys.login_type_server, "1"));
        String userId = session.get(SessionKeys.UserId);
        if (userId.equals("")) {
            requestModels.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        } else {
            requestModels.add(new RequestModel(WebKeys.user_id, userId));
        }
        HttpRqst httpRqst = new HttpRqst();
        // The call is asynchronous. Rows are only added later, when responseListener.getResponse
        // runs with the reply body.
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.formJsonData, requestModels, responseListener);
    }

    /**
     * Expects a JSON object whose code equals WebUrls.Code_Success and whose result is a JSON
     * array of field objects. Rows are appended in array order, so they appear top to bottom in
     * the server's order. A JSONException ends the loop at the failing field, and rows already
     * added stay on screen.
     */
    private void formResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);
            String result = jsonObject.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {
                // result is read as a string and then reparsed, which accepts both an inline array
                // and a string that contains array JSON.
                JSONArray resultArray = new JSONArray(result);
                if (resultArray.length() > 0) {
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject fieldObj = resultArray.getJSONObject(i);
                        // The id is later parsed as an int for image rows, so image fields need
                        // numeric ids.
                        String id = fieldObj.optString(WebKeys.id) + "";
                        String heading = fieldObj.optString(WebKeys.heading);
                        String elementType = fieldObj.optString(WebKeys.type);
                        String elementValidation = fieldObj.optString(WebKeys.validation);
                        String elementMinRange = fieldObj.optString(WebKeys.minRange);
                        String elementMaxRange = fieldObj.optString(WebKeys.maxRange);
                        String elementDataType = fieldObj.optString(WebKeys.dataType);
                        String elementEditable = fieldObj.optString(WebKeys.Editable);
                        // getJSONArray throws when value is missing or is not an array, which
                        // stops the loop and skips every later field.
                        JSONArray jsonArray = fieldObj.getJSONArray(WebKeys.value);
                        // Any Editable value other than on or off (case-insensitive), including a
                        // missing key, leaves the field read-only.
                        boolean editable = false;
                        if (elementEditable.equalsIgnoreCase("off")) {
                            editable = false;
                        } else if (elementEditable.equalsIgnoreCase("on")) {
                            editable = true;
                        }

                        FormElement formElement = new FormElement();
                        formElement.setElementId(id);
                        formElement.setElementHeading(heading);
                        formElement.setElementType(elementType);
                        formElement.setElementValidation(elementValidation);
                        formElement.setElementMinRange(elementMinRange);
                        formElement.setElementMaxRange(elementMaxRange);
                        formElement.setElementDataType(elementDataType);
                        formElement.setElementEditable(editable);
                        // The raw value array is stored as text; each row builder parses it again
                        // and reads the entries it needs.
                        formElement.setElementValue(jsonArray.toString());

                        // Option types also copy the optionValue object, whose keys the builders
                        // treat as option ids and whose values as labels. Date and time types copy
                        // the format string instead.
                        if (elementType.equals(Type_Text)) {
                            makeEditTextRow(formElement);
                        } else if (elementType.equals(Type_OptionValue)) {
                            formElement.setElementOptions(fieldObj.optString(WebKeys.optionValue));
                            makeSpinnerRow(formElement);
                        } else if (elementType.equals(Type_Radio)) {
                            formElement.setElementOptions(fieldObj.optString(WebKeys.optionValue));
                            makeRadioRow(formElement);
                        } else if (elementType.equals(Type_Checkbox)) {
                            formElement.setElementOptions(fieldObj.optString(WebKeys.optionValue));
                            makeCheckBoxRow(formElement);
                        } else if (elementType.equals(Type_DateTime)) {
                            formElement.setElementDateTimeFormate(fieldObj.optString(WebKeys.DateTimeFormate));
                            makeTextView(formElement);
                        } else if (elementType.equals(Type_Date)) {
                            formElement.setElementDateTimeFormate(fieldObj.optString(WebKeys.DateTimeFormate));
                            makeTextView(formElement);
                        } else if (elementType.equals(Type_Time)) {
                            formElement.setElementDateTimeFormate(fieldObj.optString(WebKeys.DateTimeFormate));
                            makeTextView(formElement);
                        } else if (elementType.equals(Type_Image)) {
                            makeImageView(formElement);
                        }

                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds a bold 14sp heading label. The later setTextColor call decides the colour, so the
     * heading shows colorPrimary.
     */
    private TextView makeHeading(String heading) {
        TextView txt_heading = new TextView(getContext());
        txt_heading.setText(heading);
        txt_heading.setTextColor(getContext().getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in raw pixels, so the actual spacing depends on screen density.
        layoutParams.setMargins(5, 15, 0, 15);
        txt_heading.setLayoutParams(layoutParams);
        txt_heading.setTypeface(Typeface.DEFAULT_BOLD);
        txt_heading.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        txt_heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return txt_heading;
    }

    /**
     * Builds a row that holds a thumbnail and an Upload Image button. The first entry of the value
     * array is the image URL. An empty entry shows the bundled user drawable; otherwise Universal
     * Image Loader loads the URL with memory and disk caching.
     */
    private void makeImageView(FormElement formElement) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        LinearLayout lin_root = new LinearLayout(getContext());
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 140);
        lin_root.setOrientation(LinearLayout.HORIZONTAL);
        lin_root.setLayoutParams(p3);

        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                100, 100);
        p1.setMargins(20, 10, 0, 0);
        p1.gravity = Gravity.CENTER_VERTICAL;

        imageView = new ShapedImageView(getContext());
        // The field id becomes the view id, so a non-numeric id throws NumberFormatException here
        // and the row is not built.
        imageView.setId(Integer.parseInt(formElement.getElementId()));
        imageView.setLayoutParams(p1);
        imageView.setShapeMode(1);
        imageView.setShapeRadius(5f);
        imageView.setStrokeColor(getContext().getResources().getColor(R.color.green_teal));
        imageView.setStrokeWidth(2f);

        try {
            String imgUrl = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(imgUrl);
            // optString(0) returns an empty string for an empty array, so an empty value takes the
            // placeholder branch.
            imgUrl = jsonArray.optString(0);
            if (imgUrl.equalsIgnoreCase("")) {
                imageView.setImageResource(R.drawable.user);
            } else {
                imageLoader.displayImage(imgUrl, imageView, defaultOptions, null, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                300, 80);

        p2.setMargins(10, 10, 0, 0);
        p2.gravity = Gravity.CENTER;
        Button btn_upload_image = new Button(getContext());
        btn_upload_image.setLayoutParams(p2);
        btn_upload_image.setText("Upload Image");
        btn_upload_image.setTextSize(13);
        btn_upload_image.setPadding(10, 0, 10, 0);
        btn_upload_image.setTextColor(getContext().getResources().getColor(R.color.white));
        btn_upload_image.setBackgroundResource(R.drawable.view_round_blue);
        btn_upload_image.setGravity(Gravity.CENTER);
        // The tag carries the element so that the click handler can tell which field the pressed
        // button belongs to.
        btn_upload_image.setTag(formElement);
        btn_upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFormElement = (FormElement) view.getTag();

            }
        });

        lin_root.addView(imageView);
        lin_root.addView(btn_upload_image);

        // The heading is added before the row, the same heading-then-input order used by the other
        // builders.
        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(lin_root);
    }

    /**
     * Used for date, dateTime and time fields. It shows the first value entry as plain text and
     * enables the view only when the field is editable. The element is stored in the tag so the
     * click handler can branch on its type.
     */
    private void makeTextView(FormElement formElement) {
        TextView txt_date = new TextView(getContext());
        try {
            String dateVal = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(dateVal);
            // An empty value array yields an empty string here, so the label starts out blank.
            dateVal = jsonArray.optString(0);
            txt_date.setText(dateVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txt_date.setTextColor(getContext().getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 45);
        layoutParams.setMargins(5, 10, 0, 5);
        txt_date.setLayoutParams(layoutParams);
        // This second colour call wins, so the text is shown in dark_gray.
        txt_date.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
        txt_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (formElement.isElementEditable()) {
            txt_date.setFocusable(true);
            txt_date.setEnabled(true);
        } else {
            txt_date.setFocusable(false);
            txt_date.setEnabled(false);
            // Read-only fields drop their background so they look like plain text.
            txt_date.setBackgroundColor(Color.TRANSPARENT);
        }
        txt_date.setTag(formElement);
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormElement element = (FormElement) view.getTag();
                if (element.getElementType().equals(Type_DateTime)) {

                } else if (element.getElementType().equals(Type_Date)) {

                } else if (element.getElementType().equals(Type_Time)) {

                }

            }
        });

        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(txt_date);

    }

    /**
     * Adds one checkbox per option, ticked when its key appears in the stored value array.
     * selectedList is shared by all the checkbox listeners of this field, and every toggle
     * rebuilds the element value from it. Example: stored ["2"] with options 1 and 2 ticks only
     * box 2; ticking box 1 then stores ["2","1"].
     */
    private void makeCheckBoxRow(FormElement formElement) {
        TextView textView = makeHeading(formElement.getElementHeading());
        linForm.addView(textView);
        try {
            String fElmnt = formElement.getElementValue();
            JSONArray jsonValues = new JSONArray(fElmnt);
            final List<String> selectedList = new ArrayList<>();
            for (int i = 0; i < jsonValues.length(); i++) {
                selectedList.add(jsonValues.getString(i));
            }
            JSONObject objOption = new JSONObject(formElement.getElementOptions());
            Iterator<String> iterator = objOption.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                String optionVal = objOption.optString(key);
                final CheckBox cb_ = new CheckBox(getContext());
                cb_.setText(optionVal);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 0, 0);
                cb_.setLayoutParams(layoutParams);

                // The starting state is set before the listener is attached, so it does not change
                // selectedList or the stored value.
                if (selectedList.contains(key)) {
                    cb_.setChecked(true);
                } else {
                    cb_.setChecked(false);
                }
                cb_.setTag(key);
                cb_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        String oId = (String) compoundButton.getTag();
                        String cId = cb_.getText().toString();
                        if (b) {
                            // Keys are added when ticked and removed when unticked, so the list
                            // keeps the order in which boxes were ticked.
                            selectedList.add(oId);
                        } else {
                            selectedList.remove(oId);
                        }
                        // The value is rebuilt from the whole list on every change, so newly
                        // ticked keys go at the end.
                        JSONArray jsonArray = new JSONArray();
                        for (String id : selectedList) {
                            jsonArray.put(id);
                        }
                        formElement.setElementValue(jsonArray.toString());
                    }
                });

                linForm.addView(cb_);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a RadioGroup with one button per option, all below a heading. The starting selection
     * comes from the stored value array, and the group listener replaces the element value with
     * the key of the checked button.
     */
    private void makeRadioRow(FormElement formElement) {
        TextView textView = makeHeading(formElement.getElementHeading());
        linForm.addView(textView);
        RadioGroup radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        try {
            String fElmnt = formElement.getElementValue();
            JSONArray jsonValues = new JSONArray(fElmnt);
            final List<String> selectedList = new ArrayList<>();
            for (int i = 0; i < jsonValues.length(); i++) {
                selectedList.add(jsonValues.getString(i));
            }
            JSONObject objOption = new JSONObject(formElement.getElementOptions());
            Iterator<String> iterator = objOption.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String optionVal = objOption.optString(key);
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(optionVal);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 0, 0);
                radioButton.setLayoutParams(layoutParams);

                // The key is tagged before the button is checked, so the group listener reads it.
                // The button is added to the group before it is checked, so the group tracks it
                // and unchecks the others.
                radioButton.setTag(key);
                radioGroup.addView(radioButton);
                // Every button whose key is stored gets checked, and the group unchecks the one
                // checked before it, so when several stored keys match, the last of them stays
                // selected.
                if (selectedList.contains(key)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        RadioButton rb = (RadioButton) compoundButton;
                    }
                });

                // Each pass replaces the group's previous listener, so one listener remains at the
                // end. From the second option on, a listener is already attached when a stored
                // button is checked, so that initial check also writes its key as the value.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                        RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        String oId = (String) radioGroup.getTag();
                        String cId = (String) rb.getTag();
                        if (rb != null) {
                            rb.setChecked(true);
                            String cValue = rb.getText().toString();
                            // A radio field keeps a single choice, so the list is cleared and the
                            // value becomes a one-entry array such as ["3"].
                            selectedList.clear();
                            selectedList.add(cId);
                            JSONArray jsonArray = new JSONArray();
                            for (String id : selectedList) {
                                jsonArray.put(id);
                            }
                            formElement.setElementValue(jsonArray.toString());
                        }
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The group is added after all its buttons have been built, so the options appear directly
        // below their heading.
        linForm.addView(radioGroup);

    }

    /**
     * Lists option labels in key iteration order and keeps the matching keys in spinKeyList at the
     * same positions, so a selected position maps back to its key. The starting position is the
     * label equal to the first stored entry; indexOf returns -1 when no label matches. A selection
     * stores the key: with options {"1":"Male"}, picking Male stores ["1"].
     */
    private void makeSpinnerRow(FormElement formElement) {
        Spinner spinner = new Spinner(getContext());
        ArrayList<String> optionList = new ArrayList<>();
        final ArrayList<String> spinKeyList = new ArrayList<>();
        LinearLayout.LayoutParams lpSpinner = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 68);
        lpSpinner.setMargins(5, 10, 0, 0);
        spinner.setLayoutParams(lpSpinner);
        try {
            JSONObject objOption = new JSONObject(formElement.getElementOptions());
            Iterator<String> iterator = objOption.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String optionValue = objOption.optString(key);
                optionList.add(optionValue);
                spinKeyList.add(key);
            }
            String fElmnt = formElement.getElementValue();
            JSONArray jsonValues = new JSONArray(fElmnt);

            String value = jsonValues.optString(0);
            int index = optionList.indexOf(value);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, optionList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(index);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = adapterView.getItemAtPosition(i).toString();
                    String oId = spinKeyList.get(i);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(oId);
                    formElement.setElementValue(jsonArray.toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(spinner);
    }

    /**
     * Shows the first value entry in an EditText. From the first edit onward, the element value
     * holds a one-entry array of the current text. The element's data type chooses the keyboard,
     * and the editable flag decides whether the field takes input.
     */
    private void makeEditTextRow(FormElement formElement) {
        final EditText edtField = new EditText(getContext());
        ArrayList<String> elementedtValidation = new ArrayList<>();
        try {
            String orElmnt = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(orElmnt);
            String fElmnt = jsonArray.optString(0);

            edtField.setText(fElmnt);
            // From here until the first edit, the element value holds the bare text rather than a
            // JSON array.
            formElement.setElementValue(fElmnt + "");

            // validation must be a JSON array of rule names; if parsing fails, the list stays
            // empty and the remaining setup continues outside the try.
            String validate = formElement.getElementValidation();
            JSONArray jsonValues = new JSONArray(validate);
            for (int i = 0; i < jsonValues.length(); i++) {
                elementedtValidation.add(jsonValues.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        edtField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        edtField.setTag(formElement);
        if (formElement.isElementEditable()) {
            edtField.setFocusable(true);
            edtField.setEnabled(true);
            edtField.setCursorVisible(true);
        } else {
            edtField.setFocusable(false);
            edtField.setEnabled(false);
            edtField.setCursorVisible(false);
            // Clearing the key listener blocks keyboard input even if the view receives focus
            // again.
            edtField.setKeyListener(null);
            edtField.setBackgroundColor(Color.TRANSPARENT);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        edtField.setLayoutParams(layoutParams);
        if (elementedtValidation.contains(WebKeys.Range)) {

        }
        // An unknown data type keeps the EditText's default input type.
        if (formElement.getElementDataType().equals(WebKeys.Email)) {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formElement.getElementDataType().equals(WebKeys.SimpleText)) {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        } else if (formElement.getElementDataType().equals(WebKeys.Password)) {
            edtField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            // The transformation masks the characters on screen, working together with the
            // password input type.
            edtField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (formElement.getElementDataType().equals(WebKeys.TextArea)) {
            edtField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
            edtField.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (formElement.getElementDataType().equals(WebKeys.Number)) {
            edtField.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtField.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        edtField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each change replaces the value with a one-entry array; for example, typing abc
            // stores ["abc"].
            @Override
            public void afterTextChanged(Editable editable) {
                // Password input is kept out of the log
                boolean isSecret = formElement.getElementDataType().equals(WebKeys.Password);
                if (!isSecret) {
                    MyLog.ShowELog("Edit", editable.toString());
                }
                FormElement element = (FormElement) edtField.getTag();
                JSONArray eArray = new JSONArray();
                eArray.put(editable.toString());
                if (!isSecret) {
                    MyLog.ShowELog("eArray", eArray + "");
                }
                formElement.setElementValue(eArray + "");

            }
        });


        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(edtField);

    }

    /**
     * Clearing the listener keeps late callbacks from reaching a detached host; responseListener
     * checks it for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnEnrolFieldsFragmentListener {
        /**
         * Called with action codes such as Action_Fragment_Json_Loaded.
         */
        void OnEnrolFieldsFragmentInteraction(int action);
    }

    /**
     * Callbacks for the form request. Only a successful reply builds rows, but success and error
     * both notify the host with the same action code, so the code alone does not tell the host
     * whether the form loaded.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String tag) {
            // A reply after detach has no context to build rows with, and no host to tell.
            if (getContext() == null) {
                return;
            }
            formResult(response);
            if (mListener != null) {
                mListener.OnEnrolFieldsFragmentInteraction(Action_Fragment_Json_Loaded);
            }
        }

        @Override
        public void getResponseError(String response, String tag) {
            // Error replies skip formResult and add no rows, but the host is still told that
            // loading has ended.
            if (mListener != null) {
                mListener.OnEnrolFieldsFragmentInteraction(Action_Fragment_Json_Loaded);
            }
        }
    };


}
