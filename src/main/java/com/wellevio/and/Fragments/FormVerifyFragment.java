/*
 * Shows the verification step of enrolment as a list of verification cards and lets the user
 * verify through a Google, Facebook or LinkedIn sign-in screen. Each time the page becomes
 * visible, makeformRequest posts the session's college, course, form data and user id, and
 * verifyResult fills verifyList from the reply and refreshes the adapter. Tapping a card opens the
 * matching sign-in activity. Its result comes back through onActivityResult, which posts the
 * social id and email with makeVerifyRequest. Both posts share responseListener, so a verification
 * reply redraws the list the same way. The Next button moves the enrolment pager to its third
 * page.
 */
package com.wellevio.and.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.FormVerifyAdapter;
import com.wellevio.and.ByDegree.EnrolActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.FormVerifyModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Social.FacebookActivity;
import com.wellevio.and.Social.GoogleActivity;
import com.wellevio.and.Social.LinkedinActivity;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the Next button and as the adapter's card listener, so both kinds
 * of tap arrive in this class.
 */
public class FormVerifyFragment extends Fragment implements View.OnClickListener, FormVerifyAdapter.FormVerifyListener {
    private Button btnNext;
    /**
     * Handed to the adapter once in initView and later cleared and refilled in place, never
     * replaced, so the adapter keeps reading the same list.
     */
    private List<FormVerifyModel> verifyList = new ArrayList<>();
    private RecyclerView recycle_verify;
    private LinearLayoutManager mLayoutManager;
    private FormVerifyAdapter mAdapter;
    private MySession session;

    /**
     * Both requests share this listener: the list fetch and every social verification post. Each
     * reply goes to verifyResult, so both endpoints must answer in the same code/message/result
     * shape. Errors are shown as a toast and the list stays as it is.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(final String result, String tag_json_obj) {
            verifyResult(result);
        }

        @Override
        public void getResponseError(String error, String tag_json_obj) {
            // getActivity returns null once the fragment is detached, so a late error reply is
            // dropped instead of shown.
            final Activity activity = getActivity();
            if (activity != null) {
                // Toasts must be shown from the UI thread, and posting here keeps that true on
                // whatever thread HttpRqst delivers the error.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Request codes for startActivityForResult, which onActivityResult compares to tell which
     * sign-in screen returned.
     */
    private int TAG_GOOGLE_REQUEST = 555;
    private int TAG_FACEBOOK_REQUEST = 556;
    private int TAG_LINKEDIN_REQUEST = 557;

    /**
     * Sent as social_type by makeVerifyRequest, and the same strings are the verification names
     * that verifyClicked matches.
     */
    private String TAG_GPLUS = "gplus";
    private String TAG_FACEBOOK = "facebook";
    private String TAG_LINKEDIN = "linkedin";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step2, container, false);
    }

    /**
     * When hosted in a ViewPager, this is called with true as the page becomes current, so the
     * list is fetched again on each visit rather than once. makeformRequest reads the session
     * field, which onActivityCreated assigns.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            MyLog.ShowELog("FormVerifyFragment setMenuVisibility", "" + visible);
            makeformRequest();                    // Request for get All Verification
        } else {
            MyLog.ShowELog("FormVerifyFragment setMenuVisibility", "" + visible);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both request builders read session, so it must be set before either one runs.
        session = ByDegreeApplication.getSession();
        initView();
    }

    /*
    * Intilize All View
    * */
    private void initView() {

        // getView is non-null only after onCreateView has returned, which is why the views are
        // looked up here.
        btnNext = getView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        recycle_verify = getView().findViewById(R.id.recycle_verify);
        recycle_verify.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recycle_verify.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to verifyList, so clearing, adding and calling
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new FormVerifyAdapter(verifyList, getContext());
        recycle_verify.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
    }

    /*
     * Sending form data to server to get the verifications
     * */
    private void makeformRequest() {
        ArrayList<RequestModel> reqList = new ArrayList<>();

        // TextUtils.isEmpty covers both null and empty, and either one falls back to college id 1.
        if (TextUtils.isEmpty(session.get(SessionKeys.college_id))) {
            reqList.add(new RequestModel(WebKeys.college_id, "1"));
        } else {
            reqList.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        }

        reqList.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        reqList.add(new RequestModel(WebKeys.type, "step2"));
        reqList.add(new RequestModel(WebKeys.login_type_server, "1"));
        reqList.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));

        // A user with an empty UserId is sent under the stored registration id instead.
        String UserId = session.get(SessionKeys.UserId);
        if (UserId.equals("")) {
            reqList.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        } else {
            reqList.add(new RequestModel(WebKeys.user_id, UserId));
        }

        HttpRqst httpRqst = new HttpRqst();
        // The reply arrives in responseListener and is handled by verifyResult.
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post,
                "",
                WebUrls.formJsonData,
                reqList,
                responseListener);
    }

    /*
    * Result and status of Form data
    * */
    private void verifyResult(final String result) {
        try {
            // Parsing and list changes run on the UI thread, where the adapter reads verifyList.
            // If getActivity is null, the resulting exception is caught by the outer handler and
            // the reply is dropped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyLog.ShowELog("verify", result);
                        JSONObject object = new JSONObject(result);
                        String code = object.optString(WebKeys.code);
                        String message = object.optString(WebKeys.message);

                        // Only a success code touches the list. Any other code shows the server's
                        // message as a toast.
                        if (code.equals(WebUrls.Code_Success)) {
                            String result = object.optString(WebKeys.result);
                            // Under org.json, optString turns an embedded array into its text, so
                            // result can arrive either as an array or as a string holding one.
                            JSONArray jsonArray = new JSONArray(result);
                            // An empty array leaves the old rows in place. For example, a reply
                            // with result [] after three rows still shows those three.
                            if (jsonArray.length() > 0) {
                                verifyList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String verificationid = jsonObject.optString(WebKeys.verificationID);
                                    String verificationname = jsonObject.optString(WebKeys.verificationName);
                                    String status = jsonObject.optString(WebKeys.status);
                                    String image = jsonObject.optString(WebKeys.image);

                                    FormVerifyModel verifyModel = new FormVerifyModel();
                                    verifyModel.setVerificationid(verificationid);
                                    verifyModel.setVerificationname(verificationname);
                                    verifyModel.setStatus(status);
                                    verifyModel.setImage(image);

                                    // Rows are appended here after the list was emptied above,
                                    // so they replace the previous rows.
                                    verifyList.add(verifyModel);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Moves to the next step when the next btn is clicked
    * */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNext) {
            // Page indexes are zero-based, so 2 selects the third page of the enrolment pager.
            EnrolActivity.viewPager.setCurrentItem(2);
        }
    }

    /*
     * Click Listener on particular card
     * */
    @Override
    public void verifyClicked(int position) {
        // The card's verification name picks the sign-in screen, and any other name does nothing.
        // For example, a row named facebook starts FacebookActivity with request code 556.
        String verificationName = verifyList.get(position).getVerificationname();
        if (verificationName.equals("gplus")) {
            Intent i = new Intent(getActivity(), GoogleActivity.class);
            startActivityForResult(i, TAG_GOOGLE_REQUEST);
        } else if (verificationName.equals("facebook")) {
            Intent i = new Intent(getActivity(), FacebookActivity.class);
            startActivityForResult(i, TAG_FACEBOOK_REQUEST);
        } else if (verificationName.equals("linkedin")) {
            Intent i = new Intent(getActivity(), LinkedinActivity.class);
            startActivityForResult(i, TAG_LINKEDIN_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.ShowELog("Form verify social code", requestCode + "");

        // Only a RESULT_OK reply is used, so a cancelled sign-in sends nothing. The extras must
        // carry id and email, which become social_id and user_email.
        if ((requestCode == TAG_GOOGLE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            Bundle b = data.getExtras();
            String id = b.getString("id");
            String name = b.getString("name");
            String email = b.getString("email");
            String imgUrl = b.getString("imgUrl");
            makeVerifyRequest(id, email, TAG_GPLUS);

        } else if ((requestCode == TAG_FACEBOOK_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            Bundle b = data.getExtras();
            String id = b.getString("id");
            String name = b.getString("name");
            String email = b.getString("email");
            String imgUrl = b.getString("imgUrl");
            makeVerifyRequest(id, email, TAG_FACEBOOK);

        } else if ((requestCode == TAG_LINKEDIN_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            Bundle b = data.getExtras();
            String id = b.getString("id");
            String name = b.getString("name");
            String email = b.getString("email");
            String imgUrl = b.getString("imgUrl");
            makeVerifyRequest(id, email, TAG_LINKEDIN);
        }
    }

    /*
   * Sending social verification via Google/Facebook/Linkedin to server
   * */
    private void makeVerifyRequest(String id, String email, String typeSocial) {
        // The rows stay until verifyResult replaces them with those of a successful reply.
        ArrayList<RequestModel> reqList = new ArrayList<>();
        // Uses the same college fallback as makeformRequest, so both posts name the same college.
        if (TextUtils.isEmpty(session.get(SessionKeys.college_id))) {
            reqList.add(new RequestModel(WebKeys.college_id, "1"));
        } else {
            reqList.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        }

        reqList.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        reqList.add(new RequestModel(WebKeys.type, "step2"));
        // Unlike makeformRequest, no user_id is added here. The social fields below are sent
        // instead.
        reqList.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
        reqList.add(new RequestModel(WebKeys.login_type_server, "1"));

        reqList.add(new RequestModel(WebKeys.user_email, email));
        reqList.add(new RequestModel(WebKeys.social_id, id));
        reqList.add(new RequestModel(WebKeys.social_type, typeSocial));

        HttpRqst httpRqst = new HttpRqst();
        // Posted to the Step2verify endpoint with the shared listener, so its reply goes through
        // verifyResult like the list fetch.
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post,
                "",
                WebUrls.Step2verify,
                reqList,
                responseListener);
    }
}
