/*
 * Builds a form at runtime from a JSON field list, keeps each field's value as a JSON array
 * string, and passes the collected values to the host activity. onActivityCreated sends the form
 * request, and responseListener hands the reply to formResult. formResult creates one FormElement
 * per field, adds its row to linForm and stores it in formMap by numeric id. Row listeners, the
 * date and time pickers, the pincode lookup and the image flow all write back into those elements.
 * Next serializes formMap, checks required fields, saves the result to the session and notifies
 * the listener.
 */
package com.wellevio.and.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.CustomViews.ShapedImageView;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionFragment;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MarshmallowPermissions.SinglePermissionCallback;
import com.wellevio.and.Models.FormElement;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.Upload;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PermissionFragment so it can use requestPermissions and requestPermission for image
 * rows. It is also the click listener for the Next button and the terms link.
 */
public class FormFieldsFragment extends PermissionFragment implements View.OnClickListener
{
    private View view;
    private MySession session;
    private LinearLayout linForm, lin_fields_root;
    private Button btnNext;

    private MyDialog myDialog;
    private CheckBox check_tc;
    private TextView txt_tc;

    /**
     * Set from the bus message in getMessage and used there for display and upload. handleCrop
     * declares its own local of the same name, which does not touch this field.
     */
    private String mediaPath;
    private ShapedImageView imageView;

    /**
     * Both dialog fields are looked up and shown under the one TAG_DATETIME_FRAGMENT tag, so an
     * existing dialog under that tag is reused instead of a new one being created.
     */
    private DateDialogFragment dateTimeFragment;
    private TimeDialogFragment timeDialogFragment;
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    /**
     * Element of the image row whose upload button was tapped most recently. handleCrop and
     * getMessage write into it, so it stays null until some upload button has been tapped.
     */
    private FormElement clickFormElement;

    private OnEnrolFieldsFragmentListener mListener;
    /**
     * Set by the chooser dialog so that, after an asynchronous permission grant, the callback
     * knows which action to resume. No code in this class resets either flag, and the callback
     * tests clickCamera first.
     */
    private boolean clickCamera=false, clickGallery=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without being attached. Child views are looked up later through
        // getView in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_step1, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException, so mListener is non-null for every attached instance.
        if (context instanceof OnEnrolFieldsFragmentListener)
        {
            mListener = (OnEnrolFieldsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The session supplies the course id and user ids that both request builders send.
        session = ByDegreeApplication.getSession();
        linForm = (LinearLayout) getView().findViewById(R.id.linForm);
        lin_fields_root = (LinearLayout) getView().findViewById(R.id.lin_fields_root);
        // The field area stays hidden until responseListener receives a non-pincode reply. It is
        // shown whatever the reply code, but it is not shown on the error path.
        lin_fields_root.setVisibility(View.GONE);

        btnNext = (Button) getView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnNext = (Button) getView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnNext = (Button) getView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        myDialog =  new MyDialog(getContext());
        txt_tc = (TextView) getView().findViewById(R.id.txt_tc);
        check_tc = (CheckBox) getView().findViewById(R.id.check_tc);
        // The underline flag is ORed into the current flags, so paint flags already set on the
        // view are kept.
        txt_tc.setPaintFlags(txt_tc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_tc.setOnClickListener(this);

        // The form request is sent before the bus registration. getMessage can only receive
        // image-path messages after register runs, and onDestroy unregisters.
        makeformRequest();
        GlobalBus.getBus().register(this);
    }
    @Override
    public void onDestroy()
    {
        // Matches the registration in onActivityCreated, so a destroyed fragment no longer
        // receives bus messages.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }
    /**
     * Posts the course id, type "step1", login type "1" and a user id. The empty request id makes
     * responseListener send the reply to formResult.
     */
    private void makeformRequest()
    {
        ArrayList<RequestModel> params = new ArrayList<>();
        params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        params.add(new RequestModel(WebKeys.type, "step1"));
        params.add(new RequestModel(WebKeys.login_type_server, "1"));
        String userId = session.get(SessionKeys.UserId);
        // An empty stored user id means no user id is known. The stored _messageRegistrationId is
        // sent in its place, and makePincodeAddressRequest follows the same rule.
        if (userId.equals(""))
        {
            params.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        }
        else
        {
            params.add(new RequestModel(WebKeys.user_id, userId));
        }
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.formJsonData, params, responseListener);
    }

    /**
     * Parses a pincode reply on a new thread. Each returned {heading, value} pair fills the first
     * EditText in linForm whose FormElement heading matches it. Only EditText children are
     * checked, so spinner, radio, checkbox, date and image rows are never filled from this reply.
     */
    private synchronized void pincodeResult(final String result)
    {
        new Thread()
        {
            @Override
            public synchronized void run()
            {
                super.run();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString(WebKeys.code);
                    jsonObject.optString(WebKeys.message);
                    String resultData = jsonObject.optString(WebKeys.result);
                    // A non-success code adds nothing, and so does an empty result array. A JSON
                    // error anywhere is swallowed by the catch below, which also ends the rest of
                    // the loop.
                    if (code.equals(WebUrls.Code_Success))
                    {
                        final JSONArray dataJsonArray = new JSONArray(resultData);
                        if (dataJsonArray.length() > 0)
                        {
                            for (int i = 0; i < dataJsonArray.length(); i++)
                            {
                                JSONObject jsonObject1 = dataJsonArray.getJSONObject(i);
                                jsonObject1.optString("id");
                                String heading = jsonObject1.optString("heading");
                                String value = jsonObject1.optString("value");
                                JSONArray valueJsonArray;
                                // fill the field whose heading matches the returned one
                                for (int j = 0; j < linForm.getChildCount(); j++)
                                {
                                    View view = linForm.getChildAt(j);
                                    if (view instanceof EditText)
                                    {
                                        final EditText edt = (EditText) view;
                                        final FormElement formElement = (FormElement) edt.getTag();
                                        if (formElement.getElementHeading().equals(heading))
                                        {
                                            // The value must itself be JSON array text. For
                                            // example, value "[\"A\"]" stores "[\"A\"]" as the
                                            // element value and shows "A" in the field. Non-array
                                            // text throws and ends processing.
                                            valueJsonArray = new JSONArray(value);
                                            formElement.setElementValue("" + valueJsonArray);
                                            final String value2 = valueJsonArray.optString(0);
                                            Activity activity = getActivity();
                                            // If the fragment has been detached, the whole thread
                                            // returns and any remaining result pairs are not
                                            // applied.
                                            if (activity == null)
                                            {
                                                return;
                                            }
                                            activity.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    edt.setText(value2);
                                                    // setText fires the row's TextWatcher from
                                                    // makeEditTextRow. That watcher replaces the value
                                                    // stored a few lines up with a one-element array of
                                                    // the shown text and puts the element into formMap.
                                                    edt.setTag(formElement);
                                                }
                                            });
                                            // Only the first field with a matching heading is
                                            // filled for each returned pair.
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e)
                {

                }
            }
        }.start();
    }
    /**
     * One listener serves both requests, and the request id chosen by the sender decides the
     * branch.
     */
    ResponseListener responseListener = new ResponseListener()
    {
        @Override
        public void getResponse(String response, String requestId)
        {
            // "Pincode" is the request id that makePincodeAddressRequest passes. Every other
            // reply, including the "" of makeformRequest, is treated as the form definition.
            if(requestId.equals("Pincode"))
            {
                pincodeResult(response);
            }
            else
            {
                formResult(response);
                lin_fields_root.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    // The same Action_Fragment_Json_Loaded code is sent on success and on error,
                    // so the listener learns that loading finished either way but cannot tell
                    // which.
                    mListener.OnEnrolFieldsFragmentInteraction(Action_Fragment_Json_Loaded);
                }
            }
        }

        @Override
        public void getResponseError(String cause, String requestId)
        {
            if (mListener != null) {
                mListener.OnEnrolFieldsFragmentInteraction(Action_Fragment_Json_Loaded);
            }
        }
    };

    /**
     * Parses the reply and builds the rows on the UI thread. Each field object is read into a
     * FormElement, sent by type to a row builder, and then stored in formMap. Each field has its
     * own try, so a field that throws is left out of formMap. Its row may already have been added
     * to linForm by then.
     */
    private void formResult(final String result)
    {
        try
        {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString(WebKeys.code);
                        jsonObject.optString(WebKeys.message);
                        String resultData = jsonObject.optString(WebKeys.result);
                        // Only the success code builds anything. Code_Error and any other code
                        // leave linForm empty.
                        if (code.equals(WebUrls.Code_Success))
                        {
                            final JSONArray dataJsonArray = new JSONArray(resultData);
                            if (dataJsonArray.length() > 0)
                            {
                                for (int i = 0; i < dataJsonArray.length(); i++)
                                {
                                try
                                    {
                                        JSONObject jsonObject1 = dataJsonArray.getJSONObject(i);
                                        String id = jsonObject1.optString(WebKeys.id);
                                        String heading = jsonObject1.optString(WebKeys.heading);
                                        String type = jsonObject1.optString(WebKeys.type);
                                        String validation = jsonObject1.optString(WebKeys.validation);
                                        String minRange = jsonObject1.optString(WebKeys.minRange);
                                        String maxRange = jsonObject1.optString(WebKeys.maxRange);
                                        String dataType = jsonObject1.optString(WebKeys.dataType);
                                        String Editable = jsonObject1.optString(WebKeys.Editable);
                                        // getJSONArray throws when "value" is missing or is not an
                                        // array, and the catch below then skips the whole field.
                                        JSONArray jsonArray = jsonObject1.getJSONArray(WebKeys.value);

                                        FormElement formElement = new FormElement();
                                        // The result is true only when the text equals "on"
                                        // ignoring case. For example, "ON" gives true, while
                                        // "off", "" or any other text gives false.
                                        boolean EditableBoolien = !Editable.equalsIgnoreCase("off") && Editable.equalsIgnoreCase("on");
                                        formElement.setElementId(id);
                                        formElement.setElementHeading(heading);
                                        formElement.setElementType(type);
                                        formElement.setElementValidation(validation);
                                        formElement.setElementMinRange(minRange);
                                        formElement.setElementMaxRange(maxRange);
                                        formElement.setElementDataType(dataType);
                                        formElement.setElementEditable(EditableBoolien);
                                        // The raw array text is stored. Each row builder reads its
                                        // first item or all items from it.
                                        formElement.setElementValue(jsonArray.toString());

                                        // Types are compared exactly and case-sensitively. A type
                                        // matching none of the branches builds no row, but the
                                        // element is still put into formMap below and is therefore
                                        // still submitted.
                                        if (type.equals(Type_Text))
                                        {
                                            makeEditTextRow(formElement);
                                        }
                                        else if (type.equals(Type_OptionValue))
                                        {
                                            // The option, radio and checkbox branches all read an
                                            // options object that maps keys to display labels,
                                            // which the row builders iterate.
                                            String elementOptions = jsonObject1.optString(WebKeys.optionValue);
                                            formElement.setElementOptions(elementOptions);
                                            makeSpinnerRow(formElement);
                                        }
                                        else if (type.equals(Type_Radio))
                                        {
                                            String elementOptions = jsonObject1.optString(WebKeys.optionValue);
                                            formElement.setElementOptions(elementOptions);
                                            makeRadioRow(formElement);
                                        }
                                        else if (type.equals(Type_Checkbox))
                                        {
                                            String elementOptions = jsonObject1.optString(WebKeys.optionValue);
                                            formElement.setElementOptions(elementOptions);
                                            makeCheckBoxRow(formElement);
                                        }
                                        else if (type.equals(Type_DateTime))
                                        {
                                            // The dateTime, date and time branches all build the
                                            // same label row. Only the click handler in
                                            // makeTextView tells them apart.
                                            String dateTimeFormate = jsonObject1.optString(WebKeys.DateTimeFormate);
                                            formElement.setElementDateTimeFormate(dateTimeFormate);
                                            makeTextView(formElement);
                                        }
                                        else if (type.equals(Type_Date))
                                        {
                                            String dateTimeFormate = jsonObject1.optString(WebKeys.DateTimeFormate);
                                            formElement.setElementDateTimeFormate(dateTimeFormate);
                                            makeTextView(formElement);
                                        }
                                        else if (type.equals(Type_Time))
                                        {
                                            String dateTimeFormate = jsonObject1.optString(WebKeys.DateTimeFormate);
                                            formElement.setElementDateTimeFormate(dateTimeFormate);
                                            makeTextView(formElement);
                                        }
                                        else if (type.equals(Type_Image))
                                        {
                                            makeImageView(formElement);
                                        }
                                        // Integer.valueOf throws on a non-numeric id, which skips
                                        // the entry. A repeated id overwrites the earlier element.
                                        // HashMap order means makeJsonDataAndNextStep submits
                                        // fields in no fixed relation to screen order.
                                        formMap.put(Integer.valueOf(id), formElement);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                        }
                        else if (code.equals(WebUrls.Code_Error))
                        {

                        }
                        else
                        {
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds the bold 14sp label placed above every row. The colorPrimary set later replaces the
     * black set first, and the margins are raw pixels.
     */
    private TextView makeHeading(String heading)
    {
        TextView txtlabel = new TextView(getContext());
        txtlabel.setText(heading);
        txtlabel.setTextColor(getContext().getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 15, 0, 15);
        txtlabel.setLayoutParams(layoutParams);
        txtlabel.setTypeface(Typeface.DEFAULT_BOLD);
        txtlabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        txtlabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return txtlabel;
    }

    /**
     * A one-pixel dark_gray divider that makeTextView places under each date or time row.
     */
    private View makeLine()
    {
        View v = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(5, 0, 0, 5);
        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(getContext().getResources().getColor(R.color.dark_gray));
        return v;
    }
    /**
     * Builds a heading plus a horizontal row holding a preview and an upload button. The preview
     * loads BaseTestUrl plus the first value item through Glide with a circle crop, or shows the
     * default drawable when that item is empty.
     */
    private void makeImageView(FormElement formElement)
    {
        final DisplayImageOptions options;  // DisplayImageOptions is a setting of ImageLoader
        final ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        LinearLayout layout = new LinearLayout(getContext());
        // All sizes here are raw pixels: a 140 px tall row, a 100x100 preview, and a 300x80 button
        // below.
        LinearLayout.LayoutParams layFullParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layFullParam);

        LinearLayout.LayoutParams layImageParam = new LinearLayout.LayoutParams(100, 100);
        layImageParam.setMargins(20, 10, 0, 0);
        layImageParam.gravity = Gravity.CENTER_VERTICAL;

        imageView = new ShapedImageView(getContext());
        // The element id must be a numeric string, because it becomes the view id. imageView holds
        // the most recently built image row until an upload button is tapped, then that button's
        // row; handleCrop and getMessage draw into that view.
        final ShapedImageView rowImageView = imageView;
        // A NumberFormatException here escapes to formResult's per-field catch before anything is
        // added to linForm, so such a field gets neither a row nor a formMap entry.
        imageView.setId(Integer.parseInt(formElement.getElementId()));
        imageView.setLayoutParams(layImageParam);
        imageView.setShapeMode(1);
        imageView.setShapeRadius(5);
        imageView.setStrokeColor(getContext().getResources().getColor(R.color.green_teal));
        imageView.setStrokeWidth(2);
        try
        {
            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            String imageurl=jsonArray.optString(0);
            // optString returns "" both for an empty first item and for "[]", so both show the
            // default picture.
            if(imageurl.equalsIgnoreCase(""))
            {
                imageView.setImageResource(R.drawable.user);
            }
            else
            {
                Glide.with(getActivity())
                        .load(WebUrls.BaseTestUrl+imageurl)
                        .thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // fall back to the default picture
                                imageView.setImageResource(R.drawable.user);
                                // Returning true tells Glide the failure has been handled, so
                                // Glide does not apply its own failure handling to the target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // Returning false lets Glide set the loaded drawable on the target
                                // as usual.
                                return false;
                            }
                        })
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }

        }
        catch (JSONException e)
        {
            // If the stored value is not a JSON array, the preview is left blank, but the button
            // and heading are still added.
            e.printStackTrace();
        }


        LinearLayout.LayoutParams layButParam = new LinearLayout.LayoutParams(300, 80);
        layButParam.setMargins(10, 10, 0, 0);
        layButParam.gravity = Gravity.CENTER;
        Button uploadImage = new Button(getContext());
        uploadImage.setLayoutParams(layButParam);
        uploadImage.setText("Upload Image");
        // Clearing the transformation method shows the caption in its written case rather than the
        // button's default transformed form.
        uploadImage.setTransformationMethod(null);
        uploadImage.setTextSize(13);
        uploadImage.setPadding(10, 0, 10, 0);
        uploadImage.setTextColor(getContext().getResources().getColor(R.color.white));
        uploadImage.setBackgroundResource(R.drawable.view_round_blue);
        uploadImage.setGravity(Gravity.CENTER);
        // The element rides on the button's tag, so the shared click handler can recover which
        // field was tapped.
        uploadImage.setTag(formElement);

        uploadImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Records the target element and preview before opening the chooser. Every later
                // step of the image flow writes into these two fields, so another upload tap
                // before the flow ends redirects it.
                clickFormElement = (FormElement) view.getTag();
                imageView = rowImageView;
                showDialog();
            }
        });

        layout.addView(imageView);
        layout.addView(uploadImage);

        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(layout);
    }
    /**
     * Builds a label for date, time and dateTime fields that shows the first value item. Tapping
     * it opens a date or time dialog, which writes the chosen text back into the label, the
     * element and formMap.
     */
    private void makeTextView(final FormElement formElement)
    {
        final TextView txtlabel = new TextView(getContext());
        try {
            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            txtlabel.setText(jsonArray.optString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtlabel.setTextColor(getContext().getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 45);
        layoutParams.setMargins(5, 10, 0, 5);
        txtlabel.setLayoutParams(layoutParams);
        // The dark_gray color set here replaces the black set a few lines earlier.
        txtlabel.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
        txtlabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // A disabled view does not run its click listener, so a non-editable date or time field
        // never opens a picker.
        if (formElement.isElementEditable())
        {
            txtlabel.setFocusable(true);
            txtlabel.setEnabled(true);
        }
        else
        {
            txtlabel.setFocusable(false);
            txtlabel.setEnabled(false);
            txtlabel.setBackgroundColor(Color.TRANSPARENT);
        }
        txtlabel.setTag(formElement);
        txtlabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FormElement formElement = (FormElement) v.getTag();
                // Both dateTime and date open the date dialog. Only time uses the time dialog, and
                // any other type does nothing on tap.
                if (formElement.getElementType().equals(Type_DateTime))
                {
                    setUpDateFragment(formElement, txtlabel);

                }
                else if (formElement.getElementType().equals(Type_Date))
                {
                    setUpDateFragment(formElement, txtlabel);
                }
                else if (formElement.getElementType().equals(Type_Time))
                {
                    setUpTimeFragment(formElement, txtlabel);
                }
            }
        });
        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(txtlabel);
        linForm.addView(makeLine());
    }

    /**
     * Builds a text field for the first value item and chooses its keyboard from the data type. A
     * watcher keeps the element's value and formMap current on every edit.
     */
    private void makeEditTextRow(final FormElement formElement)
    {
        final EditText edtField = new EditText(getContext());
        ArrayList<String> listValidations = new ArrayList<>();
        try
        {
            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            String myvalue = jsonArray.optString(0);
            edtField.setText(myvalue);
            // Replaces the array text with the bare first item, so an untouched field holds plain
            // text. For example, "[\"abc\"]" becomes "abc", which makeJsonDataAndNextStep later
            // wraps back into ["abc"].
            formElement.setElementValue("" + myvalue);

            String validations = formElement.getElementValidation();
            // The validation text must be a JSON array. When it is not, the exception is only
            // logged, and the text set above stays in place.
            JSONArray array = new JSONArray(validations);
            for (int i = 0; i < array.length(); i++)
            {
                listValidations.add(array.getString(i));
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        edtField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        edtField.setTag(formElement);

        // The editable branch turns on focus, input and cursor for the field.
        if (formElement.isElementEditable())
        {
            edtField.setFocusable(true);
            edtField.setEnabled(true);
            edtField.setCursorVisible(true);
        }
        else
        {
            edtField.setFocusable(false);
            edtField.setEnabled(false);
            edtField.setCursorVisible(false);
            // The non-editable branch removes the key listener, so typing has no effect even if
            // the field somehow gains focus.
            edtField.setKeyListener(null);
            edtField.setBackgroundColor(Color.TRANSPARENT);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        edtField.setLayoutParams(layoutParams);
        listValidations.contains(WebKeys.Range);

        // Data types matching none of these branches keep the EditText's default input type.
        if (formElement.getElementDataType().equals(WebKeys.Email))
        {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if (formElement.getElementDataType().equals(WebKeys.SimpleText))
        {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        else if (formElement.getElementDataType().equals(WebKeys.Password))
        {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edtField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else if (formElement.getElementDataType().equals(WebKeys.TextArea))
        {
            edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edtField.setGravity(Gravity.TOP | Gravity.LEFT);

        }
        else if (formElement.getElementDataType().equals(WebKeys.Number))
        {
            edtField.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtField.setGravity(Gravity.TOP | Gravity.LEFT);

        }

        // Each change stores the full text as a one-element array, for example typing "411" stores
        // "[\"411\"]". The element is then put into formMap, so fields that have been edited are
        // always present at submit time.
        edtField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                MyLog.ShowELog("Edit", "length : " + editable.length());
                FormElement tag = (FormElement) edtField.getTag();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(editable.toString());
                MyLog.ShowELog("eArray", "" + jsonArray.length());
                formElement.setElementValue("" + jsonArray);
                edtField.setTag(formElement);
                formMap.put(Integer.valueOf(tag.getElementId()), formElement);
                // The heading must match this exact text. Every text change in that field, each
                // keystroke included, sends a new pincode request.
                if(tag.getElementHeading().equals("Pin Code / Postal Code"))
                {
                    makePincodeAddressRequest(editable.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });
        edtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(edtField);
    }
    /**
     * Posts the pin code with the course id, login type "1" and the same user id fallback as
     * makeformRequest. The "Pincode" request id makes responseListener send the reply to
     * pincodeResult.
     */
    private void makePincodeAddressRequest(String pincode)
    {
        ArrayList<RequestModel> params = new ArrayList<>();
        params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        params.add(new RequestModel(WebKeys.login_type_server, "1"));
        params.add(new RequestModel(WebKeys.pin_code,pincode));
        String userId = session.get(SessionKeys.UserId);
        if (userId.equals(""))
        {
            params.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        }
        else
        {
            params.add(new RequestModel(WebKeys.user_id, userId));
        }
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Pincode", WebUrls.GET_PINCODE, params, responseListener);
    }

    /**
     * Builds a spinner from the options object. Labels and keys are collected into parallel lists
     * in the object's iteration order, so a position indexes both lists.
     */
    private void makeSpinnerRow(final FormElement formElement)
    {
        final Spinner spinField = new Spinner(getContext());
        final ArrayList<String> spinList = new ArrayList<>();
        final ArrayList<String> spinKeyList = new ArrayList<>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 68);
        layoutParams.setMargins(5, 10, 0, 0);
        spinField.setLayoutParams(layoutParams);
        try
        {
            JSONObject jsonObject = new JSONObject(formElement.getElementOptions());

            Iterator<String> keyCollection = jsonObject.keys();
            while (keyCollection.hasNext())
            {
                String key = keyCollection.next();
                String value = jsonObject.optString(key);
                spinList.add(value);
                spinKeyList.add(key);
            }



            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            String myValue = jsonArray.optString(0);

            // The initial selection is found by matching the stored value against labels. For
            // example, with options {"1":"Male"}, the value ["Male"] selects position 0, while
            // ["1"] is not found and gives -1.
            int mySelPos = spinList.indexOf(myValue);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, spinList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spinField.setAdapter(adapter);
            spinField.setSelection(mySelPos);

            // A Spinner also reports its initial selection once laid out. That can rewrite the
            // element value to the key of the preselected item before the user touches it.
            spinField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    String seleValue = parent.getItemAtPosition(position).toString();
                    // The key, not the label, is stored. Picking "Male" from {"1":"Male"} stores
                    // "[\"1\"]" and puts the element into formMap.
                    String seleValueId = spinKeyList.get(position);
                    JSONArray array = new JSONArray();
                    array.put(seleValueId);
                    formElement.setElementValue("" + array);
                    spinField.setTag(formElement);
                    formMap.put(Integer.valueOf(formElement.getElementId()), formElement);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        linForm.addView(makeHeading(formElement.getElementHeading()));
        linForm.addView(spinField);

    }
    /**
     * Adds one checkbox per option, checked when its key is in the stored array. Toggling a box
     * adds or removes its key, then rewrites the value as an array of the selected keys.
     */
    private void makeCheckBoxRow(final FormElement formElement)
    {
        linForm.addView(makeHeading(formElement.getElementHeading()));

        try
        {
            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            List<String> selectedList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                selectedList.add(jsonArray.getString(i));
            }

            JSONObject jsonObject = new JSONObject(formElement.getElementOptions());
            Iterator<String> keyCollection = jsonObject.keys();
            while (keyCollection.hasNext())
            {
                String key = keyCollection.next();
                String value = jsonObject.optString(key);
                final CheckBox chkBox = new CheckBox(getContext());
                chkBox.setText(value);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(10, 0, 0, 0);
                chkBox.setLayoutParams(layoutParams1);
                // Keys are compared with the stored items as strings, so a stored label or a key
                // with different case leaves the box unchecked.
                if (selectedList.contains(key))
                {
                    chkBox.setChecked(true);
                }
                else
                {

                    chkBox.setChecked(false);
                }
                chkBox.setTag(key);

                chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        String seleValueId = (String) buttonView.getTag();
                        String seleValue = buttonView.getText().toString();
                        if (isChecked)
                        {
                            selectedList.add(seleValueId);
                        }
                        else
                        {
                            selectedList.remove(seleValueId);
                        }
                        // The keys are kept in the order they were selected. For example, stored
                        // ["a"] followed by checking "b" gives "[\"a\",\"b\"]".
                        JSONArray array = new JSONArray();
                        for (String s : selectedList)
                        {
                            array.put(s);
                        }
                        formElement.setElementValue("" + array);
                        formMap.put(Integer.valueOf(formElement.getElementId()), formElement);
                    }
                });
                linForm.addView(chkBox);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a vertical radio group with one button per option, checking the button whose key is in
     * the stored array. Any change in the group stores the single checked key.
     */
    private void makeRadioRow(final FormElement formElement)
    {
        linForm.addView(makeHeading(formElement.getElementHeading()));
        final RadioGroup radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        try
        {
            String elementValue = formElement.getElementValue();
            JSONArray jsonArray = new JSONArray(elementValue);
            final List<String> selectedList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                selectedList.add(jsonArray.getString(i));
            }

            JSONObject jsonObject = new JSONObject(formElement.getElementOptions());
            Iterator<String> keyCollection = jsonObject.keys();
            while (keyCollection.hasNext())
            {
                String key = keyCollection.next();
                String value = jsonObject.optString(key);
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(value);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(10, 0, 0, 0);
                radioButton.setLayoutParams(layoutParams1);
                // The key is tagged before the button is checked, so the group listener reads it.
                radioButton.setTag(key);
                // Adding the button to the group before checking it lets the group enforce that
                // only one button stays checked.
                radioGroup.addView(radioButton);
                if (selectedList.contains(key))
                {
                    radioButton.setChecked(true);
                }
                else
                {
                    radioButton.setChecked(false);
                }
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        RadioButton rb = (RadioButton) buttonView;
                    }
                });

                // This listener is set anew on each pass, and every version shares the same list
                // and element. A button checked during setup after the first pass fires the
                // listener set on the pass before it, which rewrites the value to that button's
                // key.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
                    {
                        // The checked button is found by the id the group reports and is looked up
                        // within the group.
                        RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        String groupId = (String) group.getTag();
                        String radioId = (String) rb.getTag();

                        if (rb != null)
                        {
                            rb.setChecked(true);
                            String radiovalue = rb.getText().toString();

                            // The list is cleared before adding, so it always holds exactly one
                            // key. For example, ["x"] followed by choosing "y" gives "[\"y\"]".
                            selectedList.clear();
                            selectedList.add(radioId);

                            JSONArray array = new JSONArray();
                            for (String s : selectedList)
                            {
                                array.put(s);
                            }

                            formElement.setElementValue("" + array);
                            formMap.put(Integer.valueOf(formElement.getElementId()), formElement);
                        }
                    }
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        linForm.addView(radioGroup);
    }

    /**
     * Reuses a dialog already registered under the shared tag, or creates one with the picker
     * labels. The dialog is then shown for this element and label.
     */
    private void setUpDateFragment(final FormElement formElement, final TextView textView)
    {
        dateTimeFragment = (DateDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);
        if (dateTimeFragment == null)
        {
            dateTimeFragment = DateDialogFragment.newInstance(getString(R.string.label_datetime_dialog), getString(R.string.positive_button_datetime_picker), getString(R.string.negative_button_datetime_picker));
        }
        dateTimeFragment.show(getActivity().getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);

        // show only schedules the fragment transaction, so the listener attached right after it is
        // in place before any button can be pressed.
        dateTimeFragment.setOnButtonClickListener(new DateDialogFragment.OnButtonClickListener()
        {
            @Override
            public void onPositiveButtonClick(Date date)
            {
                // Any exception from the date utilities is caught and dropped below, leaving both
                // the label and the element value unchanged.
                try
                {

                    Utils.getDateMiliSecond(date, formElement.getElementDateTimeFormate());
                    Utils.getDateMiliSecond(new Date(), formElement.getElementDateTimeFormate());

                    // The date is formatted with the element's own format string. The same text is
                    // shown in the label and stored as a one-element array in formMap.
                    String slectd = Utils.getDelectedDateToString(date, formElement.getElementDateTimeFormate());

                    textView.setText(slectd+"");
                    JSONArray array = new JSONArray();
                    array.put(slectd);
                    formElement.setElementValue("" + array);
                    formMap.put(Integer.valueOf(formElement.getElementId()), formElement);

                }
                catch (Exception e)
                {
                    String message = e.getMessage();
                }

            }

            @Override
            public void onNegativeButtonClick(Date date)
            {
            }
        });
    }

    /**
     * Works like setUpDateFragment but with the time dialog, and it looks up the same shared tag.
     */
    private void setUpTimeFragment(final FormElement formElement, final TextView textView)
    {

        timeDialogFragment = (TimeDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);
        if (timeDialogFragment == null)
        {
            timeDialogFragment = TimeDialogFragment.newInstance(getString(R.string.label_datetime_dialog), getString(R.string.positive_button_datetime_picker), getString(R.string.negative_button_datetime_picker));
        }
        timeDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);

        timeDialogFragment.setOnButtonClickListener(new TimeDialogFragment.OnTimeClickListener()
        {
            @Override
            public void onPositiveButtonClick(Date date) {

                // The time is formatted with the element's format string. The same text is shown
                // in the label and stored as a one-element array.
                String slectd = Utils.getTimeToString(date, formElement.getElementDateTimeFormate());

                textView.setText(slectd + "");
                JSONArray array = new JSONArray();
                array.put(slectd);
                formElement.setElementValue("" + array);
                formMap.put(Integer.valueOf(formElement.getElementId()), formElement);

            }

            @Override
            public void onNegativeButtonClick(Date date)
            {

            }
        });

    }

    /**
     * Shows a chooser with camera, gallery and cancel, and each choice dismisses the dialog first.
     * On Marshmallow and later, both camera and gallery go ahead only when camera, write and read
     * storage are all granted. Otherwise they request all three.
     */
    public void showDialog()
    {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the chooser, so cancel is the only way out
        // without choosing.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);

        CustomTextView chhoseimage_title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        chhoseimage_title.setText("Image");
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);

        ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);

        cameraView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is set before any permission request, because the grant callback runs
                // later and decides from it whether to capture or pick.
                clickCamera=true;
                if (PermissionUtils.isMarshmallowOrHigher())
                {
                    if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA))
                    {
                        if (PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE))
                            {
                                captureImage();
                            } else
                            {
                                checkMarshmallowPermission();
                            }
                        } else
                        {
                            checkMarshmallowPermission();
                        }

                    } else
                    {
                        checkMarshmallowPermission();
                    }
                } else
                {
                    captureImage();
                }
            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clickGallery=true;
                if (PermissionUtils.isMarshmallowOrHigher())
                {
                    if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA))
                    {
                        if (PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE))
                            {
                                // Gallery also demands the camera permission here, so a user who
                                // refuses the camera cannot pick from the gallery either.
                                CropImage.startPickImageActivity(getActivity());
                            } else
                            {
                                checkMarshmallowPermission();
                            }
                        } else
                        {
                            checkMarshmallowPermission();
                        }

                    } else
                    {
                        checkMarshmallowPermission();
                    }
                } else
                {
                    CropImage.startPickImageActivity(getActivity());
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void checkMarshmallowPermission()
    {
        // Requests all three permissions at once. The callback checks them again one by one,
        // because the grant list alone does not say which one is still missing.
        requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE},
                new MultiplePermissionCallback()
                {
                    @Override
                    public void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions)
                    {
                        if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA))
                        {
                            if (PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE))
                            {
                                if (PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE))
                                {
                                    // Once all three are granted, the flagged action resumes. With
                                    // neither flag set, nothing happens.
                                    if(clickCamera)
                                    {
                                        captureImage();
                                    }
                                    else if(clickGallery)
                                    {
                                        CropImage.startPickImageActivity(getActivity());
                                    }

                                } else
                                {
                                    // When one permission is still missing, a single request is
                                    // made for the first missing one, in the order camera, write,
                                    // then read. That request's callback does nothing, so the user
                                    // has to tap again.
                                    ReadExternalStorage();
                                }
                            } else
                            {
                                WriteExternalStorage();
                            }

                        } else
                        {
                            CameraPermission();
                        }
                    }

                    @Override
                    public void onPermissionDenied(final List<Permission> permissionDeniedList, List<Permission> permissionForeverDeniedList)
                    {
                        // Denials, including permanent ones, are only logged, and the image flow
                        // simply stops.
                        for (Permission permission : permissionDeniedList) {
                            Log.d("Form Fields Fragment", "Denied permissions " + permission);
                        }
                        for (Permission permission : permissionForeverDeniedList) {
                            Log.d("Form Fields Fragment", "Forever denied permissions" + permission);
                        }

                    }
                });

    }

    private void CameraPermission()
    {
        requestPermission(Permission.CAMERA, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean permissionGranted, boolean permissionForeverDenied)
            {

            }
        });
    }
    private void WriteExternalStorage()
    {
        requestPermission(Permission.WRITE_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean permissionGranted, boolean permissionForeverDenied)
            {

            }
        });
    }
    private void ReadExternalStorage()
    {
        requestPermission(Permission.READ_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean permissionGranted, boolean permissionForeverDenied)
            {

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Picker and camera results both go to the cropper, and a crop result either fills the row
        // or shows a toast. A cancelled result and any other request code fall through without
        // action.
        super.onActivityResult(requestCode, resultCode, data);
        // 200: image picker, 203: crop screen, 204: crop error
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);
            startCropImageActivity(imageUri);
        }
        else if (requestCode == REQUEST_CAPTURE && resultCode == getActivity().RESULT_OK)
        {
            // REQUEST_CAPTURE matches the code used by captureImage, and the cropper helper reads
            // the image URI from the camera's result data.
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);
            startCropImageActivity(imageUri);
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // The crop result is read before the result code is checked. A cancelled crop matches
            // neither branch below and is ignored.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == getActivity().RESULT_OK)
            {
                handleCrop(result.getUri());
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Toaster.shortToast("Cropping failed: " + result.getError());
            }
        }
    }
    private void startCropImageActivity(Uri imageUri)
    {
        // The cropper starts on the host activity with guidelines shown. Its result comes back as
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .start(getActivity());
    }
    private void captureImage()
    {
        Intent imgIntent = new Intent(getActivity(), CameraActivity.class);
        imgIntent.putExtra("Folder", "Enrol");
        // startActivityForResult runs on the activity, not on this fragment, so the result reaches
        // the activity's onActivityResult. This fragment's override sees REQUEST_CAPTURE only when
        // the result is passed on to it.
        getActivity().startActivityForResult(imgIntent, REQUEST_CAPTURE);
    }
    /**
     * Decodes the cropped image, saves a copy under the "Enrol" folder, and shows it in the
     * current imageView. It records the local path and flags on clickFormElement but leaves the
     * element value unchanged. The value is set and uploaded only when getMessage receives a path.
     */
    private void handleCrop(Uri cropResultUri)
    {
        try
        {

            Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cropResultUri);
            Uri finalUri = ImageUtility.saveCropPicture(getActivity(), bm, "Enrol");
            imageView.setImageURI(finalUri);
            String mediaPath = (new File(finalUri.getPath())).getAbsolutePath();
            String img_name = finalUri.getLastPathSegment();
            clickFormElement.setLocalImagePath(mediaPath);
            clickFormElement.setImageUpload(false);
            clickFormElement.setImageCapture(true);
            // Writing the element back keeps it in formMap even when formResult could not store it
            // earlier.
            formMap.put(Integer.valueOf(clickFormElement.getElementId()), clickFormElement);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    @Subscribe
    public void getMessage(Events.ActivityFragmentMessage message) {
        try
        {
            // The bus message must be JSON with a "mediaPath" string, and getString throws when
            // that key is missing.
            JSONObject jsonObject = new JSONObject(message.getMessage());
            mediaPath = jsonObject.getString("mediaPath");
            // Only a path that Utils.isUrlValid rejects, such as a local file path, is shown and
            // uploaded. A URL is ignored.
            if (!Utils.isUrlValid(mediaPath))
            {
                ByDegreeApplication.getImageLoader().displayImage("file://" + mediaPath, imageView, ByDegreeApplication.getImgOptions(), null, null);
                imageView.setVisibility(View.VISIBLE);

                JSONArray array = new JSONArray();
                array.put(mediaPath);
                // The value first holds the local path. The upload task replaces it with the
                // server URL if the upload succeeds, and otherwise the local path is what gets
                // submitted.
                clickFormElement.setElementValue("" + array);
                clickFormElement.setLocalImagePath(mediaPath);
                clickFormElement.setImageUpload(false);
                clickFormElement.setImageCapture(true);
                new uploadFormImage(clickFormElement).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilt from scratch on each Next press in makeJsonDataAndNextStep.
     */
    private JSONArray dataArray = new JSONArray();
    /**
     * The single store of submitted fields, keyed by element id. Row builders and callbacks put
     * the same FormElement objects into it, so later changes to an element are seen at submit
     * time.
     */
    Map<Integer, FormElement> formMap = new HashMap<>();
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNext)
        {
            // The terms box must be ticked before any validation or submission runs.
            if(check_tc.isChecked())
            {
                makeJsonDataAndNextStep();
            }
            else
            {
                Toaster.longToast("You have to agree with terms & conditions");
            }
        }
        else if (id == R.id.txt_tc)
        {
            // After a 100 ms delay, WebviewActivity opens on the page under BaseTestUrl, passing
            // the URL mode and address as extras.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("Webview_Type", "Webview_Url");
                    intent.putExtra("WebView", WebUrls.BaseTestUrl + "/enrolment-policies");
                    startActivity(intent);
                }
            }, 100);
        }
    }

    /**
     * These type names are compared with equals against the server's type text, so case matters,
     * including the capital in "Image".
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
     * Shows a progress dialog before a background step that returns null without doing any work,
     * then cancels the dialog.
     */
    class UpdateFormDetails extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myDialog.ShowProgressDialogWithText("Updating form..");
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            myDialog.CancelProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }
    }
    private void makeJsonDataAndNextStep()
    {
        Map<String,String> missingFields = new HashMap<>();
        // A new array replaces the previous one, so pressing Next again never appends to an
        // earlier result.
        dataArray = null;
        dataArray = new JSONArray();
        // Each entry becomes {"id", "heading", "value"}, and each field with a "required"
        // validation is then checked against the first value item.
        for (Map.Entry<Integer, FormElement> entry : formMap.entrySet())
        {
            FormElement formElement = entry.getValue();
            String elementId = formElement.getElementId();
            String elementHeading = formElement.getElementHeading();
            String elementValue = formElement.getElementValue();
            MyLog.ShowELog("Enrol Form", "Heading : " + elementHeading);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = null;
            try
            {
                jsonObject.put("id", elementId);
                jsonObject.put("heading", elementHeading);
                try
                {
                    // The value is submitted as the array's text rather than as a nested array,
                    // for example "value":"[\"abc\"]".
                    jsonArray = new JSONArray(elementValue);
                    jsonObject.put("value", "" + elementValue);
                }
                catch (JSONException je)
                {
                    // plain values are wrapped into a one-element array
                    jsonArray = new JSONArray();
                    jsonArray.put(elementValue);
                    // Plain text such as "abc", left by an untouched text row, is submitted as
                    // "[\"abc\"]".
                    jsonObject.put("value", "" + jsonArray);
                }
                dataArray.put(jsonObject);
                MyLog.ShowELog("Enrol dataArray", "" + dataArray.length());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            try
            {

                String elementValidation = formElement.getElementValidation();
                if(!TextUtils.isEmpty(elementValidation))
                {
                    JSONArray jsonArray1 = new JSONArray(elementValidation);
                    if(jsonArray1.length()>0)
                    {
                        for(int i=0;i<jsonArray1.length();i++)
                        {
                            String value = jsonArray1.getString(i);
                            // The validation name is compared ignoring case, and any other
                            // validation names are not checked here.
                            if (value.equalsIgnoreCase(WebKeys.Require))
                            {
                                {
                                    // An empty first item counts as missing, so both "[]" and
                                    // "[\"\"]" fail. Each failing field shows its own centered
                                    // toast.
                                    if(TextUtils.isEmpty(jsonArray.optString(0)))
                                    {
                                        Toast toast= Toast.makeText(getActivity(),
                                                elementHeading+" is required", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        missingFields.put(elementHeading,"false");
                                    }

                                }


                            }
                        }
                    }
                }

            }
            catch (Exception e)
            {
                // A validation text that is not a JSON array lands here, so that field's checks
                // are skipped and it counts as passing.
                e.printStackTrace();
            }
        }
        // missingFields only receives the headings of required fields that are empty, so any entry
        // blocks the next step. It is keyed by heading, so two failing fields with the same heading
        // count once.
        if(missingFields.size()<=0)
        {
            // Nothing is saved unless a listener is present. When one is, the serialized fields
            // are stored under FormData before the Next action is sent.
            if (mListener != null)
            {
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.FormData,""+dataArray);
                mListener.OnEnrolFieldsFragmentInteraction(Action_Fragment_Next_Clicked);
            }
        }
        // The missing-field map is logged whether or not the step advanced.
        MyLog.ShowELog("form validation", ""+missingFields.toString());

    }
    /**
     * Uploads the element's local image file off the UI thread with a progress dialog shown. On
     * success it sets the element value to the returned image_url.
     */
    class uploadFormImage extends AsyncTask<Void, Void, String>
    {

        /**
         * This is the same object held in formMap, so the URL written in onPostExecute is what
         * makeJsonDataAndNextStep submits.
         */
        FormElement formElement;

        public uploadFormImage(FormElement formElement1)
        {
            this.formElement = formElement1;
        }

        @Override
        protected void onPreExecute()
        {
            myDialog.ShowProgressDialogWithText("Uploading Image.");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String path = formElement.getLocalImagePath();
            // The upload reply text is returned to onPostExecute unchanged.
            return new Upload(path).uploadMedia();
        }

        @Override
        protected void onPostExecute(String s)
        {
            myDialog.CancelProgressDialog();
            super.onPostExecute(s);
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString(WebKeys.code);
                jsonObject.optString(WebKeys.message);
                String resultJson = jsonObject.optString(WebKeys.result);
                // A non-success code leaves the value as the local path set in getMessage, and so
                // does a reply that is not JSON, whose exception is swallowed.
                if (code.equals(WebUrls.Code_Success))
                {
                    // The result field is itself JSON object text that carries "image_url".
                    jsonObject=new JSONObject(resultJson);
                    String image_url = jsonObject.optString("image_url");
                    JSONArray array = new JSONArray();
                    array.put(image_url);
                    // The URL is stored as a one-element array, for example "[\"/img/a.jpg\"]",
                    // matching the shape used by every other row.
                    formElement.setElementValue("" + array);
                }
            } catch (JSONException e)
            {

            }
        }
    }
    /**
     * The host activity implements this interface and receives one of the Action_ codes below.
     */
    public interface OnEnrolFieldsFragmentListener
    {
        public void OnEnrolFieldsFragmentInteraction(int action);
    }

    /**
     * Sent through OnEnrolFieldsFragmentInteraction: the first code after the form request
     * finishes, successfully or not, and the second after a Next press that passes validation.
     */
    public static final int Action_Fragment_Json_Loaded=1455;
    public static final int Action_Fragment_Next_Clicked=1456;
    /**
     * Request code that captureImage passes for the camera screen and that onActivityResult
     * matches to send the photo to the cropper.
     */
    public static final int REQUEST_CAPTURE = 100;
}
