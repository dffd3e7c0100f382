/*
 * Shows the payment step of an enrolment flow. A JSON response passed in by newInstance is turned
 * into label/value rows, and any payment buttons that the response enables are shown. The user can
 * apply promo or voucher codes. onActivityCreated wires the views and parses the arguments. Each
 * code click posts a request through HttpRqst, and responseListener routes the reply by its tag to
 * promoResult or voucherResult. Those handlers refill paymentList and overwrite the shared
 * U-prefixed fields that the PayU and PayPal buttons later read. The payment screens report back
 * through onActivityResult, and showPaymentSuccessfullDialog ends the flow by restarting into the
 * login or course screen.
 */
package com.wellevio.and.Enrol.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.FormPaymentAdapter;
import com.wellevio.and.ByDegree.CourseActivity;
import com.wellevio.and.ByDegree.LoginActivity;
import com.wellevio.and.ByDegree.PayUActivity;
import com.wellevio.and.ByDegree.PaypalActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Enrol.Views.EnrolProgress;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.FormPaymentModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolPayFragment extends Fragment {

    private static final String ARG_PARAM_SHOT_ID = "shotId";
    /**
     * Key under which newInstance stores the step-three JSON and onCreate reads it back.
     */
    private static final String ARG_STEP3_DATA = "step3Data";
    /**
     * This same list instance is handed to FormPaymentAdapter, so the result handlers clear and
     * refill it in place instead of replacing it; a new list would leave the adapter showing old
     * rows.
     */
    private List<FormPaymentModel> paymentList = new ArrayList<>();
    /**
     * The U-prefixed values mirror the latest server result and are overwritten by each successful
     * promo or voucher reply. shotId keeps its initial "0" within this class, so the code-request
     * builders take the clickedCourseId/FormData branch. msg holds the step-three message and is
     * reused when the amount is zero.
     */
    private String step3Data, UproductName ="", Uamount ="", UtxnId ="", Us_url ="", Uf_url ="",
            payment_fail_msg,payment_success_msg,shotId ="0",msg;
    private RecyclerView recycle_payment;
    private FormPaymentAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private CardView cardroot;
    private Button btnAddPromo,btnAddVoucher, btnPayu, btnPapypal;
    private EditText edtPromo,edtVoucher;
    /**
     * Holds only the most recent loader; cancelDialog dismisses this one, so each request must be
     * preceded by exactly one showLoader call.
     */
    private Dialog dialog;
    private MySession session;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EnrolPayFragment() {
        // Required empty public constructor
    }

    /**
     * The raw JSON string travels in the arguments Bundle, so the fragment can be recreated by the
     * system and still rebuild the same screen.
     */
    public static EnrolPayFragment newInstance(String step3Data) {
        EnrolPayFragment fragment = new EnrolPayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STEP3_DATA, step3Data);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            step3Data = getArguments().getString(ARG_STEP3_DATA);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enrol_pay, container, false);
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout that every findViewById
     * below depends on.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        session = ByDegreeApplication.getSession();

        // The card and both payment buttons start hidden; only a success code in step3Data makes
        // them visible further down.
        cardroot = (CardView) getView().findViewById(R.id.cardroot);
        cardroot.setVisibility(View.GONE);

        btnPayu = (Button)getView().findViewById(R.id.btnPayu);
        btnPayu.setVisibility(View.GONE);

        btnPapypal = (Button)getView().findViewById(R.id.btnPapypal);
        btnPapypal.setVisibility(View.GONE);

        // A single drawable instance is set as the background of both payment buttons.
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#5cb85c")); // Changes this drawbale to use a single color instead of a gradient
        gdDefault.setCornerRadius(25);

        btnPapypal.setBackground(gdDefault);
        btnPayu.setBackground(gdDefault);

        btnPayu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is compared as text, so only the exact string "0.0" skips payment.
                // For example, "0" or "0.00" would not match and would open PayUActivity instead
                // of the completion dialog.
                if (Uamount.equals("0.0")){
                    showPaymentSuccessfullDialog(msg);
                }else {
                    Intent intent = new Intent(getContext(), PayUActivity.class);
                    intent.putExtra("txnId", UtxnId);
                    // 9015 is the request code that onActivityResult matches to recognise the
                    // reply of either payment screen.
                    startActivityForResult(intent, 9015);
                }
            }
        });

        btnPapypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike PayU, this button has no zero-amount check; it always launches
                // PaypalActivity with the current UtxnId.
                Intent intent = new Intent(getContext(), PaypalActivity.class);
                intent.putExtra("txnId", UtxnId);
                startActivityForResult(intent,9015);
            }
        });

        // gd gives both code fields an outlined background; gdteam and gdrequest fill the promo
        // and voucher buttons.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(1, Color.parseColor("#CDD1D3"));
        gd.setCornerRadius(25);

        GradientDrawable gdteam = new GradientDrawable();
        gdteam.setColor(Color.parseColor("#337ab7")); // Changes this drawbale to use a single color instead of a gradient
        gdteam.setCornerRadius(25);

        GradientDrawable gdrequest = new GradientDrawable();
        gdrequest.setColor(Color.parseColor("#f0ad4e")); // Changes this drawbale to use a single color instead of a gradient
        gdrequest.setCornerRadius(25);

        edtPromo = (EditText)getView().findViewById(R.id.edtPromo);
        edtPromo.setBackground(gd);

        btnAddPromo = (Button)getView().findViewById(R.id.btnAddPromo);
        btnAddPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = edtPromo.getText().toString();
                // Empty input only shows a toast; no loader is shown and no request is sent.
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(getActivity(),"Please enter promo code", Toast.LENGTH_LONG).show();
                }else {
                    // The loader is shown before sending; responseListener dismisses it on both
                    // the reply and the error paths.
                    showLoader();
                    ArrayList<RequestModel> requestModels = new ArrayList<>();
                    // A non-"0" shotId sends the stored CourseId with empty data and the shot id
                    // as pay_id. Otherwise the clicked course and the saved form data go with an
                    // empty pay_id; the pay_code values are sent as given.
                    if (!shotId.equals("0")) {
                        requestModels.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
                        requestModels.add(new RequestModel(WebKeys.data, ""));
                        requestModels.add(new RequestModel("pay_code", "1402"));
                        requestModels.add(new RequestModel("pay_id", shotId));
                    } else {
                        requestModels.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
                        requestModels.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
                        requestModels.add(new RequestModel("pay_code", "1401"));
                        requestModels.add(new RequestModel("pay_id", ""));
                    }
                    // These fields are common to both branches and are appended after the
                    // branch-specific ones.
                    requestModels.add(new RequestModel(WebKeys.type, "step3"));
                    requestModels.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
                    requestModels.add(new RequestModel("login_type_server", "1"));
                    requestModels.add(new RequestModel("coupon_code", code));

                    HttpRqst httpRqst = new HttpRqst();
                    // The "Promo" tag is what responseListener checks to hand the reply to
                    // promoResult.
                    httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "Promo", WebUrls.PromoCode,
                            requestModels, responseListener);
                    // The field is cleared right after sending, before the reply arrives, so a
                    // failed code has to be typed again.
                    edtPromo.setText("");
                }
            }
        });
        // Removes any text transformation, such as a theme's all-caps, so the label shows as
        // written.
        btnAddPromo.setTransformationMethod(null);
        btnAddPromo.setBackground(gdteam);

        edtVoucher = (EditText)getView().findViewById(R.id.edtVoucher);
        edtVoucher.setBackground(gd);

        btnAddVoucher = (Button)getView().findViewById(R.id.btnAddVoucher);
        // Builds the same request as the promo button, differing only in the "Voucher" tag and the
        // VoucherCode endpoint.
        btnAddVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = edtVoucher.getText().toString();
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(getActivity(),"Please enter voucher code", Toast.LENGTH_LONG).show();
                }else {
                    showLoader();
                    ArrayList<RequestModel> requestModels = new ArrayList<>();
                    if (!shotId.equals("0")) {
                        requestModels.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
                        requestModels.add(new RequestModel(WebKeys.data, ""));
                        requestModels.add(new RequestModel("pay_code", "1402"));
                        requestModels.add(new RequestModel("pay_id", shotId));
                    } else {
                        requestModels.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
                        requestModels.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
                        requestModels.add(new RequestModel("pay_code", "1401"));
                        requestModels.add(new RequestModel("pay_id", ""));
                    }
                    requestModels.add(new RequestModel(WebKeys.type, "step3"));
                    requestModels.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
                    requestModels.add(new RequestModel("login_type_server", "1"));
                    requestModels.add(new RequestModel("coupon_code", code));

                    HttpRqst httpRqst = new HttpRqst();
                    httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "Voucher", WebUrls.VoucherCode,
                            requestModels, responseListener);

                    edtVoucher.setText("");
                }
            }
        });
        btnAddVoucher.setTransformationMethod(null);
        btnAddVoucher.setBackground(gdrequest);


        try {
            // Expected shape is {code, message, result}, where result holds an object whose data
            // array contains {left, right} pairs. optString returns result as text, which is
            // parsed again on the next lines.
            JSONObject jsonObject = new JSONObject(step3Data);
            String code = jsonObject.optString(WebKeys.code);
            msg  = jsonObject.optString(WebKeys.message);

            // Three outcomes: the success code builds the payment card; "104" goes straight to the
            // completion dialog with the server message; anything else only shows a toast of that
            // message.
            if (code.equals(WebUrls.Code_Success)) {
                String result = jsonObject.optString(WebKeys.result);

                JSONObject objectResult = new JSONObject(result);
                payment_fail_msg = objectResult.optString("payment_fail_msg");
                payment_success_msg = objectResult.optString("payment_success_msg");

                UproductName = objectResult.optString("productName").toString();
                Uamount = objectResult.optString("amount").toString();
                UtxnId = objectResult.optString("txnId").toString();
                Us_url = objectResult.optString("s_url").toString();
                Uf_url = objectResult.optString("f_url").toString();

                // Each gateway flag must be exactly "1" to show its button; a missing flag or any
                // other value leaves the button hidden.
                if (objectResult.optString("payu").equals("1")){
                    btnPayu.setVisibility(View.VISIBLE);
                }

                if (objectResult.optString("paypal").equals("1")){
                    btnPapypal.setVisibility(View.VISIBLE);
                }

                String data = objectResult.optString(WebKeys.data);

                // If data is absent, optString gives "", and new JSONArray("") throws
                // JSONException. The empty catch below then ends setup with the list and card left
                // hidden.
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String left = object.optString(WebKeys.left);
                        String right = object.optString(WebKeys.right);

                        FormPaymentModel model = new FormPaymentModel();
                        model.setLeft(left);
                        model.setRight(right);

                        paymentList.add(model);

                    }
                }

                // mAdapter is created only in this branch, so the promo and voucher handlers that
                // refresh it depend on this branch having run first.
                recycle_payment = (RecyclerView) getView().findViewById(R.id.recycle_payment);
                recycle_payment.setHasFixedSize(true);

                mLayoutManager = new LinearLayoutManager(getContext());
                recycle_payment.setLayoutManager(mLayoutManager);

                mAdapter = new FormPaymentAdapter(paymentList, getContext());
                recycle_payment.setAdapter(mAdapter);

                cardroot.setVisibility(View.VISIBLE);

            }else if (code.equals("104")){
                showPaymentSuccessfullDialog(msg);
            }else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainActivity", "request code " + requestCode + " resultcode " + resultCode);
        MyLog.ShowELog("Payment", "OnActivityResult");
        // Both PayU and PayPal are started with 9015, so this single branch handles either
        // gateway's result.
        if (requestCode == 9015) {
            getActivity();

            // payment screen returned OK
            if (resultCode == Activity.RESULT_OK) {
                // The payment screen must return a "Payment" extra of "Success" or "failure".
                // Other values, and any result that is not RESULT_OK, show nothing.
                String paymentmsg = data.getStringExtra("Payment");

                if (paymentmsg.equals("Success")){
                    // The messages come from the step-three result; a promo or voucher reply does
                    // not change these fields.
                    showPaymentSuccessfullDialog(payment_success_msg);
                }else if (paymentmsg.equals("failure")){
                    showPaymentSuccessfullDialog(payment_fail_msg);
                }

            }
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while a request is pending. The
     * transparent window leaves only the EnrolProgress view visible.
     */
    private void showLoader() {
        dialog = new Dialog(getContext());
        dialog.setCancelable(false);
        dialog.setContentView(new EnrolProgress(getContext()));
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    private void cancelDialog() {
        dialog.dismiss();
    }

    /**
     * Parses a reply with the same shape as step3Data and overwrites the U-prefixed fields, so a
     * later PayU or PayPal launch carries the new txnId. The local payment_success_msg shadows the
     * field: a zero-amount dialog shows this reply's message, while the field keeps the step-three
     * text.
     */
    private void promoResult(String response){
        try {
            MyLog.ShowELog("verify", response);

            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);

            if (code.equals(WebUrls.Code_Success)) {
                String result = jsonObject.optString(WebKeys.result);

                JSONObject objectResult = new JSONObject(result);
                String data = objectResult.optString(WebKeys.data);

                UproductName = objectResult.optString("productName").toString();
                Uamount = objectResult.optString("amount").toString();
                UtxnId = objectResult.optString("txnId").toString();
                Us_url = objectResult.optString("s_url").toString();
                Uf_url = objectResult.optString("f_url").toString();
                String payment_success_msg = objectResult.optString("payment_success_msg").toString();

                // The array is parsed before the list is cleared, so malformed data throws here
                // and the existing rows stay on screen.
                JSONArray jsonArray = new JSONArray(data);
                // Clearing and notifying first means an empty data array leaves the table visibly
                // empty rather than showing the old rows.
                paymentList.clear();
                mAdapter.notifyDataSetChanged();

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String left = object.optString(WebKeys.left);
                        String right = object.optString(WebKeys.right);

                        FormPaymentModel model = new FormPaymentModel();
                        model.setLeft(left);
                        model.setRight(right);

                        paymentList.add(model);

                    }
                    mAdapter.notifyDataSetChanged();

                }

                // For example, an amount of "0.0" after a full discount opens the completion
                // dialog at once, with no gateway step.
                if (Uamount.equals("0.0")){
                    showPaymentSuccessfullDialog(payment_success_msg);
                }
            }else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
        catch (RuntimeException re){
            re.printStackTrace();
        }
    }

    /**
     * Routes each reply by the tag given to MakeStrRequest. A tag other than "Promo" or "Voucher"
     * is ignored, but the loader is still dismissed.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String requestType) {
            if (requestType.equals("Promo")) {
                promoResult(response);
            } else if (requestType.equals("Voucher")) {
                voucherResult(response);
            }
            cancelDialog();
        }

        @Override
        public void getResponseError(String errorCode, String requestType) {
            // The server's errorCode is not shown; the user always sees the same retry message.
            cancelDialog();
            Toast.makeText(getContext(), "Could not apply the code, please try again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Mirrors promoResult step for step, including the in-place refill of paymentList and the
     * zero-amount shortcut; it differs only in the log of its own reply.
     */
    private void voucherResult(final String response) {
        try {
            MyLog.ShowELog("verify", response);

            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);

            if (code.equals(WebUrls.Code_Success)) {
                String result = jsonObject.optString(WebKeys.result);

                JSONObject objectResult = new JSONObject(result);
                String data = objectResult.optString(WebKeys.data);

                UproductName = objectResult.optString("productName");
                Uamount = objectResult.optString("amount");
                UtxnId = objectResult.optString("txnId");
                Us_url = objectResult.optString("s_url");
                Uf_url = objectResult.optString("f_url");
                String payment_success_msg = objectResult.optString("payment_success_msg");

                JSONArray jsonArray = new JSONArray(data);
                paymentList.clear();
                mAdapter.notifyDataSetChanged();

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String left = object.optString(WebKeys.left);
                        String right = object.optString(WebKeys.right);

                        FormPaymentModel model = new FormPaymentModel();
                        model.setLeft(left);
                        model.setRight(right);

                        paymentList.add(model);

                    }

                    mAdapter.notifyDataSetChanged();

                }

                if (Uamount.equals("0.0")){
                    showPaymentSuccessfullDialog(payment_success_msg);
                }
            }else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
        catch (RuntimeException re){
            re.printStackTrace();
        }
    }

    /*******************************************
     *                   Dialogs               *
     *******************************************/

    public void showPaymentSuccessfullDialog(String msg) {
        // Used for success, failure and "104" messages alike; the passed text is the only thing
        // that differs between them.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertView = getLayoutInflater().inflate(R.layout.payment_successfull_dialog, null);
        alertDialog.setView(alertView);

        TextView dialogText = (TextView) alertView.findViewById(R.id.dialogText);
        dialogText.setText(msg);

        Button btn_paymentDone = (Button) alertView.findViewById(R.id.btn_paymentDone);

        final AlertDialog ad = alertDialog.create();
        // Neither back nor an outside tap closes the dialog, so btn_paymentDone is the only way
        // out.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();

        btn_paymentDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();

                Intent intent;

                // An empty UserId sends the user to login; otherwise to the course list. Both
                // intents clear the task, so the enrolment screens are not kept behind the new
                // one.
                if (session.get(SessionKeys.UserId).equals("")){
                    intent=new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else {
                    intent=new Intent(getActivity(), CourseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                startActivity(intent);
                // Finishes the host activity after starting the next screen, so back does not
                // return to the payment step.
                ActivityCompat.finishAfterTransition(getActivity());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference when the fragment leaves its activity.
        mListener = null;
    }


    /**
     * Callback contract that a hosting activity can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
