/*
 * Shows the verification methods passed in at creation and lets the user complete each one. The
 * JSON array given to newInstance is parsed into FormVerifyModel rows for a RecyclerView. A row
 * click either launches a social sign-in activity, whose result is posted to the step-2 verify
 * endpoint, or opens an OTP dialog that requests and then submits a code. All server replies come
 * back through the one responseListener, which routes them by request tag to the three result
 * handlers. The list, the chosen row position and the countdown timer are shared across these
 * steps, and the host activity hears only Next and Skip clicks.
 */
package com.wellevio.and.Enrol.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.FormVerifyAdapter;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Internet.CheckInternet;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener (set in onActivityCreated), so verifyClicked receives the
 * position of the tapped row in verifyList.
 */
public class EnrolVerifyFragment extends Fragment implements FormVerifyAdapter.FormVerifyListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnEnrolVerifyFragmentListener mListener;
    /**
     * Holds the JSON array text of verification entries, read from the arguments in onCreate and
     * parsed in onActivityCreated.
     */
    private static final String ARG_STEP2_DATA = "step2Data";
    private String step2Data;
    private LinearLayout lin_verify_root;
    private Button btnNext;
    private RecyclerView recycle_verify;
    private LinearLayoutManager mLayoutManager;
    private FormVerifyAdapter mAdapter;
    /**
     * This is the backing list handed to mAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps reading the same list object.
     */
    private List<FormVerifyModel> verifyList = new ArrayList<>();
    /**
     * Distinct request codes let onActivityResult tell which sign-in activity has returned.
     */
    private int TAG_GOOGLE_REQUEST = 555;
    private int TAG_FACEBOOK_REQUEST = 556;
    private int TAG_LINKEDIN_REQUEST = 557;
    /**
     * Each tag is compared, case included, with a row's verification name in verifyClicked, and is
     * also sent as social_type in the verify request.
     */
    private String TAG_GPLUS = "gplus";
    private String TAG_FACEBOOK = "facebook";
    private String TAG_LINKEDIN = "linkedin";
    /**
     * Sent as txn_id with every OTP request.
     */
    private String txn_id = "";
    private static final String ARG_STEP2_Txn_Id = "txn_Id";
    private Dialog otpDialog;
    /**
     * Countdown length in milliseconds before resending is allowed, so the user waits 30 seconds.
     */
    private long OTP_Timer = 30000;
    private CountDownTimer cdtOtp;
    /**
     * Row whose OTP dialog is open, which otpResult marks active. It stays -1 until a mobile or
     * email row is tapped.
     */
    private int itemPos = -1;
    /**
     * Action ids passed to the host through OnEnrolVerifyFragmentInteraction.
     */
    public static final int Action_Fragment_Next_Clicked = 1456;
    public static final int Action_Fragment_Skip_Clicked = 1457;
    private MySession session;

    /**
     * Both values go into the arguments bundle so they survive the fragment being recreated
     * through the empty constructor.
     */
    public static EnrolVerifyFragment newInstance(String step2Data, String txn_ID) {
        EnrolVerifyFragment fragment = new EnrolVerifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STEP2_DATA, step2Data);
        args.putString(ARG_STEP2_Txn_Id, txn_ID);
        fragment.setArguments(args);
        return fragment;
    }

    public EnrolVerifyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, step2Data stays null and txn_id keeps its empty default.
        if (getArguments() != null) {
            step2Data = getArguments().getString(ARG_STEP2_DATA);
            txn_id = getArguments().getString(ARG_STEP2_Txn_Id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enrol_verify, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session supplies course and college ids for both request kinds, so it must be set
        // before any click can reach makeOtpRequest or makeVerifyRequest.
        session = ByDegreeApplication.getSession();

        TextView txtSkip = (TextView) getView().findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnEnrolVerifyFragmentInteraction(Action_Fragment_Skip_Clicked);
                }
            }
        });
        // The root stays hidden while the list is built and is shown only after the adapter is
        // attached.
        lin_verify_root = (LinearLayout) getView().findViewById(R.id.lin_verify_root);
        lin_verify_root.setVisibility(View.GONE);

        btnNext = (Button) getView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnEnrolVerifyFragmentInteraction(Action_Fragment_Next_Clicked);
                }
            }
        });


        // Clearing first means that when the view is created again the same entries are not added
        // a second time.
        verifyList.clear();
        try {

            // Each array element becomes one row, and optString yields an empty string for a
            // missing key. If parsing fails part way, the rows added before the failure are kept.
            JSONArray jArray = new JSONArray(step2Data);

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jobj = jArray.getJSONObject(i);
                    String verificationID = jobj.optString(WebKeys.verificationID);
                    String verificationName = jobj.optString(WebKeys.verificationName);
                    String verifStatus = jobj.optString(WebKeys.status);
                    String verifImage = jobj.optString(WebKeys.image);


                    FormVerifyModel verifyModel = new FormVerifyModel();
                    verifyModel.setVerificationid(verificationID);
                    verifyModel.setVerificationname(verificationName);
                    verifyModel.setStatus(verifStatus);
                    verifyModel.setImage(verifImage);

                    verifyList.add(verifyModel);
                }
            }


        } catch (JSONException e) {
        }

        recycle_verify = (RecyclerView) getView().findViewById(R.id.recycle_verify);
        recycle_verify.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recycle_verify.setLayoutManager(mLayoutManager);


        mAdapter = new FormVerifyAdapter(verifyList, getContext());
        recycle_verify.setAdapter(mAdapter);
        // The listener is set only after the adapter exists. Taps then arrive at verifyClicked.
        mAdapter.setClickListener(this);

        lin_verify_root.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnEnrolVerifyFragmentListener) {
            mListener = (OnEnrolVerifyFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means Next and Skip clicks after detaching are dropped by the null
        // checks.
        mListener = null;
    }

    @Override
    public void verifyClicked(int itemPosition) {

        // The position indexes verifyList directly, so it must match the adapter's current
        // contents.
        FormVerifyModel verifyModel = verifyList.get(itemPosition);

        String verificationName = verifyModel.getVerificationname();

        // Names are matched exactly, and a name matching none of the five branches does nothing.
        if (verificationName.equals(TAG_GPLUS)) {

            Intent googleIntent = new Intent(getActivity(), GoogleActivity.class);
            startActivityForResult(googleIntent, TAG_GOOGLE_REQUEST);

        } else if (verificationName.equals(TAG_FACEBOOK)) {

            Intent facebookIntent = new Intent(getActivity(), FacebookActivity.class);
            startActivityForResult(facebookIntent, TAG_FACEBOOK_REQUEST);

        } else if (verificationName.equals(TAG_LINKEDIN)) {

            Intent linkedinIntent = new Intent(getActivity(), LinkedinActivity.class);
            startActivityForResult(linkedinIntent, TAG_LINKEDIN_REQUEST);

        } else if (verificationName.equals("mobile")) {

            // The position is remembered because the OTP reply arrives asynchronously and
            // otpResult needs to know which row to mark.
            itemPos = itemPosition;
            otpDialog(verifyModel);


        } else if (verificationName.equals("email")) {

            itemPos = itemPosition;
            otpDialog(verifyModel);


        }

    }


    // Requests an OTP and shows the dialog for entering it
    private void otpDialog(final FormVerifyModel verifyModel) {

        // The code request is sent before the dialog is built. Its reply is only shown as a toast
        // by requestOtpResult.
        makeOtpRequest(verifyModel.getVerificationid(), "", "1", "RequestOTP");

        otpDialog = new Dialog(getContext(), R.style.Otp_Action_Dialog);
        otpDialog.setContentView(R.layout.view_otp_dialog);
        // Because the dialog is not cancelable, back and outside taps do not close it. Only the
        // cancel button or a successful OTP reply dismisses it.
        otpDialog.setCancelable(false);

        otpDialog.show();

        final TextView txtOtpTimer = (TextView) otpDialog.findViewById(R.id.txtOtpTimer);
        final TextView txtResendOtp = (TextView) otpDialog.findViewById(R.id.txtResendOtp);
        // Resend starts disabled and dimmed, and the countdown's onFinish enables it again at full
        // opacity.
        txtResendOtp.setEnabled(false);
        txtResendOtp.setAlpha(0.4f);

        final EditText edtOtp = (EditText) otpDialog.findViewById(R.id.edtOtp);

        Button btnSubmitOtp = (Button) otpDialog.findViewById(R.id.btnSubmitOtp);
        Button btnCancelOtp = (Button) otpDialog.findViewById(R.id.btnCancelOtp);

        timerForOtp(OTP_Timer, txtOtpTimer, txtResendOtp, true);

        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otpString = edtOtp.getText().toString();

                // An empty entry is rejected locally and no request is made.
                if (TextUtils.isEmpty(otpString)) {

                    Toast.makeText(getContext(), "Please enter otp !", Toast.LENGTH_SHORT).show();
                } else {

                    // A send_otp of "0" with the typed code submits it for checking. The reply is
                    // routed by the "OTP" tag to otpResult.
                    makeOtpRequest(verifyModel.getVerificationid(), otpString, "0", "OTP");

                }

            }
        });


        btnCancelOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpDialog.dismiss();
                // Stops the countdown held in cdtOtp so its callbacks no longer update the closed
                // dialog's views.
                timerForOtp(OTP_Timer, txtOtpTimer, txtResendOtp, false);

            }
        });


        txtResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                edtOtp.setText("");

                // The network is checked here as well as in makeOtpRequest, so the field, button
                // and timer are reset only when a request is actually sent.
                if (CheckInternet.isNetwork(getContext())) {

                    makeOtpRequest(verifyModel.getVerificationid(), "", "1", "RequestOTP");

                    txtResendOtp.setEnabled(false);
                    txtResendOtp.setAlpha(0.4f);
                    // Restarting stores a new timer in cdtOtp, replacing the reference to the
                    // earlier one.
                    timerForOtp(OTP_Timer, txtOtpTimer, txtResendOtp, true);
                } else {

                    Toast.makeText(getContext(), "Ugh! Something's not right with your internet.", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Posts one OTP call. A sendotp of "1" with an empty otp asks the server to send a code, while
     * "0" with the typed code verifies it. fromTag is passed through HttpRqst to responseListener,
     * which uses it to choose the handler. Without a network only a toast is shown and nothing is
     * sent.
     */
    private void makeOtpRequest(String verificationid, String otp, String sendotp, String fromTag) {
        if (CheckInternet.isNetwork(getContext())) {
            ArrayList<RequestModel> requestParamList = new ArrayList<>();

            requestParamList.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
            requestParamList.add(new RequestModel(WebKeys.txn_id, txn_id));
            requestParamList.add(new RequestModel(WebKeys.login_type_server, "1"));
            requestParamList.add(new RequestModel(WebKeys.otp, otp));
            requestParamList.add(new RequestModel(WebKeys.verificationID, verificationid));
            requestParamList.add(new RequestModel(WebKeys.send_otp, sendotp));


            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, fromTag, WebUrls.OTP, requestParamList, responseListener);


        } else {
            Toast.makeText(getContext(), "Ugh! Something's not right with your internet.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * With startTimer true, this starts a new countdown ticking once per second and keeps it in
     * cdtOtp. With false, it cancels the one kept there, if any.
     */
    private void timerForOtp(long Otptimer, final TextView txtOtpTimer,
                             final TextView txtResendOtp, boolean startTimer) {

        if (startTimer) {
            cdtOtp = new CountDownTimer(Otptimer, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    try {
                        // Worked example for 25000 ms left: toMinutes gives 0, then "0" is
                        // appended, then 25000/1000%60 = 25 is padded to two digits, giving
                        // "00:25".
                        txtOtpTimer.setText("" + TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + "0" +
                                ":" + String.format("%02d", millisUntilFinished / 1000 % 60));
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        txtOtpTimer.setText("00:00");

                        txtResendOtp.setEnabled(true);
                        txtResendOtp.setAlpha(1f);

                    } catch (Exception ex) {
                    }
                }
            }.start();
        } else {
            if (cdtOtp != null) {
                cdtOtp.cancel();
            }
        }
    }


    /**
     * One listener serves every request in this fragment. Any tag other than RequestOTP and OTP,
     * including the empty tag used by makeVerifyRequest, is handled as a verify reply.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String fromTag) {
            if (fromTag.equals("RequestOTP")) {
                requestOtpResult(response);
            } else if (fromTag.equals("OTP")) {
                otpResult(response);
            } else {
                verifyResult(response);
            }

        }

        @Override
        public void getResponseError(String error, String fromTag) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.ShowELog("Form verify social code", "" + requestCode);

        // A request is made only when one of the three request codes returns with RESULT_OK. A
        // cancelled sign-in produces no request.
        if (requestCode == TAG_GOOGLE_REQUEST && resultCode == getActivity().RESULT_OK) {

            // The id and email extras, together with the matching provider tag, are passed to
            // makeVerifyRequest.
            Bundle bundle = data.getExtras();
            String googleId = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String avatar = bundle.getString("imgUrl");
            makeVerifyRequest(googleId, email, TAG_GPLUS);

        } else if (requestCode == TAG_FACEBOOK_REQUEST && resultCode == getActivity().RESULT_OK) {

            Bundle bundle = data.getExtras();
            String facebookId = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String avatar = bundle.getString("imgUrl");
            makeVerifyRequest(facebookId, email, TAG_FACEBOOK);
        } else if (requestCode == TAG_LINKEDIN_REQUEST && resultCode == getActivity().RESULT_OK) {

            Bundle bundle = data.getExtras();
            String linkedinId = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String avatar = bundle.getString("imgUrl");
            makeVerifyRequest(linkedinId, email, TAG_LINKEDIN);
        }

    }

    private void makeVerifyRequest(String socialId, String email, String socialType) {
        // The list is emptied and refilled only by verifyResult, and only on a success code with
        // a parsable result array. This way the rows shown come wholly from the server reply
        // rather than being appended to the old ones.
        ArrayList<RequestModel> requestParamList = new ArrayList<>();

        // An empty or missing college id in the session falls back to "1".
        if (TextUtils.isEmpty(session.get(SessionKeys.college_id))) {

            requestParamList.add(new RequestModel(WebKeys.college_id, "1"));
        } else {

            requestParamList.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        }

        requestParamList.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        // The request carries type step2 and the form data saved in the session, plus the social
        // id, email and provider tag.
        requestParamList.add(new RequestModel(WebKeys.type, "step2"));
        requestParamList.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
        requestParamList.add(new RequestModel(WebKeys.login_type_server, "1"));
        requestParamList.add(new RequestModel(WebKeys.user_email, email));
        requestParamList.add(new RequestModel(WebKeys.social_id, socialId));
        requestParamList.add(new RequestModel(WebKeys.social_type, socialType));


        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Step2verify, requestParamList, responseListener);

    }


    /**
     * Shows the server's message as a toast whatever the code, and leaves the dialog and timer as
     * they are.
     */
    private void requestOtpResult(String response) {

        try {

            JSONObject jobj = new JSONObject(response);
            String code = jobj.optString(WebKeys.code);
            String message = jobj.optString(WebKeys.message);

            Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();


        } catch (JSONException e) {

        }

    }


    private void otpResult(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            String code = jobj.optString(WebKeys.code);
            String message = jobj.optString(WebKeys.message);

            // On success the dialog closes and only the row at itemPos is set to active and
            // redrawn; no new list is fetched.
            if (code.equals(WebUrls.Code_Success)) {

                otpDialog.dismiss();

                Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();

                verifyList.get(itemPos).setStatus("active");
                mAdapter.notifyDataSetChanged();

            } else {

                Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {

        }


    }


    /**
     * Replaces the rows with the result array from a successful verify reply. On a failure code
     * only the message is shown and the rows stay as they were.
     */
    private void verifyResult(String response) {

        try {

            MyLog.ShowELog("verify", response);

            JSONObject jobj = new JSONObject(response);
            String code = jobj.optString(WebKeys.code);
            String message = jobj.optString(WebKeys.message);

            if (code.equals(WebUrls.Code_Success)) {

                String result = jobj.optString(WebKeys.result);

                JSONArray jArray = new JSONArray(result);
                // The list is cleared only after the result text has parsed as an array, so an
                // unparsable result keeps the old rows. The adapter is told at once, so an empty
                // result leaves an empty list on screen.
                verifyList.clear();
                mAdapter.notifyDataSetChanged();

                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jObj = jArray.getJSONObject(i);
                        String verificationID = jObj.optString(WebKeys.verificationID);
                        String verificationName = jObj.optString(WebKeys.verificationName);
                        String verifStatus = jObj.optString(WebKeys.status);
                        String verifImage = jObj.optString(WebKeys.image);


                        FormVerifyModel verifyModel = new FormVerifyModel();
                        verifyModel.setVerificationid(verificationID);
                        verifyModel.setVerificationname(verificationName);
                        verifyModel.setStatus(verifStatus);
                        verifyModel.setImage(verifImage);

                        verifyList.add(verifyModel);

                    }


                    mAdapter.notifyDataSetChanged();
                }


            } else {

                //Failed
                Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (RuntimeException e) {
            // A RuntimeException raised while handling the reply is also caught here and only
            // printed.
            e.printStackTrace();
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnEnrolVerifyFragmentListener {
        /**
         * actionId is either Action_Fragment_Next_Clicked or Action_Fragment_Skip_Clicked.
         */
        void OnEnrolVerifyFragmentInteraction(int actionId);
    }
}
