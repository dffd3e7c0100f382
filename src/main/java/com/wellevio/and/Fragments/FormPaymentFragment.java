/*
 * Runs the payment step of a course form. On creation it posts a form request whose parameters
 * depend on whether a shot id other than "0" was passed. It fills a list of left/right rows from
 * the reply and keeps the payment fields the reply returns. The promo and voucher buttons post the
 * same base parameters plus a coupon code, and the server's new rows replace the list; one shared
 * ResponseListener routes all three replies by tag. The PayU and PayPal buttons start activities
 * with the stored txnId under request code 9015, and several outcomes open a success dialog whose
 * Done button returns to LoginActivity.
 */
package com.wellevio.and.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.FormPaymentAdapter;
import com.wellevio.and.ByDegree.LoginActivity;
import com.wellevio.and.ByDegree.PayUActivity;
import com.wellevio.and.ByDegree.PaypalActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Dialogs.MyDialog;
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

/**
 * Acts as the click listener for its four buttons and for the Done button inside the success
 * dialog, which onClick tells apart by view id.
 */
public class FormPaymentFragment extends Fragment  implements View.OnClickListener {
    /**
     * Bundle key used by getInstance to store the shot id and by onActivityCreated to read it
     * back.
     */
    private static final String ARG_PARAM_Shot_Id = "shotId";
    private Button btnPayu,btnPapypal,btnAddPromo,btnAddVoucher;
    private EditText edtPromo,edtVoucher;
    private CardView cardroot;
    private FrameLayout frameroot;
    private ProgressBar progress_page;
    /**
     * The rows the RecyclerView shows. The code fills or clears this list and then calls
     * notifyDataSetChanged on the adapter it was handed to in initView, so the list and the
     * adapter have to stay paired.
     */
    private List<FormPaymentModel> paymentList = new ArrayList<>();
    private RecyclerView recycle_payment;
    private LinearLayoutManager mLayoutManager;
    private FormPaymentAdapter mAdapter;
    /**
     * Progress dialog for the promo and voucher requests. It is built in initView and closed by
     * promoResult, voucherResult or getResponseError.
     */
    private MyDialog md;
    /**
     * Progress dialog for the form request. It is created in makeformRequest and dismissed at the
     * top of every response callback, whatever the tag.
     */
    private ProgressDialog pd;
    private MySession session;
    /**
     * Payment fields copied from the reply's result object on each successful form, promo or
     * voucher reply. Each one is "" until then, and optString also yields "" for any key the reply
     * leaves out.
     */
    private String hashkey="",Uphone="",UproductName="",UfirstName="",Uamount="",UMerchantId="",
            Uemail="",UtxnId="",Ukey="",Us_url="",Uf_url="";

    /**
     * "0" makes each request builder use the clicked course id and the saved form data. Any other
     * value, set through getInstance, sends the session's CourseId and passes this id as pay_id.
     */
    private String shotId="0";

    /**
     * Set each time showPaymentSuccessfullDialog runs, and dismissed by the Done button's branch
     * in onClick.
     */
    private AlertDialog alertDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in onActivityCreated and initView,
        // once getView() returns this layout.
        return inflater.inflate(R.layout.fragment_step3, container, false);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // Both branches log the same value; visibility changes here trigger no loading.
        super.setMenuVisibility(visible);
        if (visible) {
            MyLog.ShowELog("setMenuVisibility", "" + visible);
        } else {
            MyLog.ShowELog("setMenuVisibility", "" + visible);
        }
    }

    /**
     * Stores the shot id in the arguments Bundle rather than in a field, so the framework restores
     * it when it recreates the fragment.
     */
    public static FormPaymentFragment getInstance(String shotId) {
        FormPaymentFragment fragment = new FormPaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_Shot_Id, shotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session must be set before makeformRequest, which reads course, college and user ids
        // from it.
        session = ByDegreeApplication.getSession();
        frameroot = (FrameLayout)getView().findViewById(R.id.linroot);
        cardroot = (CardView)getView().findViewById(R.id.cardroot);
        // The card stays hidden until verifyResult gets a success code from the form request.
        cardroot.setVisibility(View.GONE);

        progress_page = (ProgressBar)getView().findViewById(R.id.progress_page);
        // Without arguments shotId keeps its default "0", so the clicked-course parameter set is
        // used.
        if (getArguments() != null) {
            shotId = getArguments().getString(ARG_PARAM_Shot_Id);
        }
        // verifyResult appends rows without clearing, so clearing here keeps a reused fragment
        // instance from showing the rows twice.
        paymentList.clear();
        // initView must run before the request, because the reply handlers use mAdapter and md,
        // which it creates.
        initView();
        makeformRequest();
        MyLog.ShowELog("uservisible",""+getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; nothing is reloaded on resume.
        if (isAdded() && isVisible() && getUserVisibleHint()) {

            MyLog.ShowELog("uservisiblee", "" + getUserVisibleHint());
        }
    }

    /**
     * Looks up the buttons, edit texts and list, styles them and attaches this fragment as their
     * click listener. It also creates the adapter over paymentList and the promo/voucher progress
     * dialog.
     */
    private void initView() {
         btnPayu = (Button)getView().findViewById(R.id.btnPayu);
         btnPapypal = (Button)getView().findViewById(R.id.btnPapypal);
         btnPayu.setOnClickListener(this);
         btnPapypal.setOnClickListener(this);
         // A null transformation method shows the button text exactly as written instead of in the
         // default all-caps style.
         btnPayu.setTransformationMethod(null);
         btnPapypal.setTransformationMethod(null);

        // The same drawable instance is set on both payment buttons; edtDrawable is likewise
        // shared by both edit texts.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.parseColor("#5cb85c"));
        gd1.setCornerRadius(25);
        btnPapypal.setBackground(gd1);
        btnPayu.setBackground(gd1);

        GradientDrawable edtDrawable = new GradientDrawable();
        edtDrawable.setStroke(1, Color.parseColor("#CDD1D3"));
        edtDrawable.setCornerRadius(25);

        GradientDrawable gdpromo = new GradientDrawable();
        gdpromo.setColor(Color.parseColor("#337ab7"));
        gdpromo.setCornerRadius(25);

        GradientDrawable gdvoucher = new GradientDrawable();
        gdvoucher.setColor(Color.parseColor("#f0ad4e"));
        gdvoucher.setCornerRadius(25);

        edtPromo = (EditText)getView().findViewById(R.id.edtPromo);
        edtPromo.setBackground(edtDrawable);
        btnAddPromo = (Button)getView().findViewById(R.id.btnAddPromo);
        btnAddPromo.setOnClickListener(this);
        btnAddPromo.setTransformationMethod(null);
        btnAddPromo.setBackground(gdpromo);

        edtVoucher = (EditText)getView().findViewById(R.id.edtVoucher);
        edtVoucher.setBackground(edtDrawable);
        btnAddVoucher = (Button)getView().findViewById(R.id.btnAddVoucher);
        btnAddVoucher.setOnClickListener(this);
        btnAddVoucher.setTransformationMethod(null);
        btnAddVoucher.setBackground(gdvoucher);

        recycle_payment = (RecyclerView)getView().findViewById(R.id.recycle_payment);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recycle_payment.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recycle_payment.setLayoutManager(mLayoutManager);
        mAdapter = new FormPaymentAdapter(paymentList,getContext());
        recycle_payment.setAdapter(mAdapter);
        // Created here so it exists before any promo or voucher click calls ShowProgressDialog.
        md = new MyDialog(getActivity());

    }

    /**
     * Builds the form request and posts it under the tag "Form", so its reply reaches
     * verifyResult. The progress dialog shown here is closed by whichever callback answers.
     */
    private void makeformRequest() {
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        pd.show();
        ArrayList<RequestModel> params = new ArrayList<RequestModel>();

        // With a shot id the request sends the session's CourseId, empty data and the shot id as
        // pay_id. With "0" it sends clickedCourseId, the saved FormData and an empty pay_id. The
        // pay_code differs between the two sets.
        if(!shotId.equals("0"))
        {
            params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
            params.add(new RequestModel(WebKeys.data, ""));
            params.add(new RequestModel("pay_code", "1402"));
            params.add(new RequestModel("pay_id", shotId));
        }else
        {
            params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
            params.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
            params.add(new RequestModel("pay_code", "1401"));
            params.add(new RequestModel("pay_id", ""));
        }


        params.add(new RequestModel(WebKeys.type, "step3"));
        params.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id) ));
        params.add(new RequestModel("login_type_server", "1"));
        String user_id=  session.get(SessionKeys.UserId);
        // A user with no stored UserId is identified by the stored registration id instead, so
        // user_id is always sent.
        if(user_id.equals("")){
            params.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        }else {
            params.add(new RequestModel(WebKeys.user_id, user_id));
        }
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Form", WebUrls.formJsonData, params, responseListener);


    }

    /**
     * One listener serves the "Form", "Promo" and "Voucher" requests. The tag passed back is the
     * one given to MakeStrRequest, and it picks the parser.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String Tag) {
            // Dismissing a dialog that is not showing does nothing, so this is harmless for promo
            // and voucher replies, where pd was shown earlier for the form.
            pd.dismiss();
            if (Tag.equals("Form")) {
                verifyResult(response);
            }else if(Tag.equals("Promo")){
                promoResult(response);
            }else if(Tag.equals("Voucher")){
                voucherResult(response);
            }

        }

        @Override
        public void getResponseError(String error, String resTag) {
            // Both progress indicators are closed here whichever request failed; a failed promo or
            // voucher request also says so.
            pd.dismiss();
            MyLog.ShowELog("error", error);
            md.CancelProgressDialog();
            progress_page.setVisibility(View.GONE);
            if (resTag.equals("Promo") || resTag.equals("Voucher")) {
                Toast.makeText(getContext(), "Could not apply the code, please try again", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Parses the form reply on the UI thread. A success code stores the payment fields, appends
     * one row per data entry and shows the card. Code "104" opens the success dialog instead of
     * the form, and any other code shows the server's message.
     */
    private void verifyResult(final String response) {

        try {
            // runOnUiThread runs the block at once when already on the UI thread, and otherwise
            // posts it. The outer catch handles getActivity() being null after the fragment
            // detaches.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString(WebKeys.code);
                        String message = jsonObject.optString(WebKeys.message);

                        if (code.equals(WebUrls.Code_Success)) {

                            // optString turns a nested object into its JSON text, so re-parsing
                            // works whether result arrives as an object or a string. A missing
                            // result gives "", which makes the parse throw; that is caught below
                            // and the card stays hidden.
                            String resultdata = jsonObject.optString(WebKeys.result);
                            JSONObject rstObj= new JSONObject(resultdata);

                            hashkey = rstObj.optString("hash_key");
                            Uphone= rstObj.optString("phone");
                            UproductName = rstObj.optString("productName");
                            UfirstName = rstObj.optString("firstName");
                            Uamount = rstObj.optString("amount");
                            UMerchantId= rstObj.optString("MerchantId");
                            Uemail = rstObj.optString("email");
                            UtxnId = rstObj.optString("txnId");
                            Ukey = rstObj.optString("key");
                            Us_url = rstObj.optString("s_url");
                            Uf_url = rstObj.optString("f_url");

                            String data = rstObj.optString(WebKeys.data);

                            // data must be a JSON array of objects with left and right keys. For
                            // example, [{"left":"Fee","right":"100"}] becomes one row with left
                            // "Fee" and right "100".
                            JSONArray jArraydata = new JSONArray(data);
                            // An empty array adds no rows, but the card is still shown below.
                            if (jArraydata.length() > 0) {
                                for (int i = 0; i < jArraydata.length(); i++) {

                                    JSONObject object = jArraydata.getJSONObject(i);
                                    String left = object.optString(WebKeys.left);
                                    String right = object.optString(WebKeys.right);

                                    FormPaymentModel model = new FormPaymentModel();
                                    model.setLeft(left);
                                    model.setRight(right);
                                    paymentList.add(model);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            cardroot.setVisibility(View.VISIBLE);

                        } else if(code.equals("104"))
                        {
                            showPaymentSuccessfullDialog();
                        }else{
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Parse failures are only printed; the card stays hidden and no message is
                        // shown.
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The page spinner is hidden whatever code the reply carries.
            progress_page.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnAddPromo:

                // Both coupon branches send the base parameters from makeformRequest except
                // user_id, plus coupon_code. They post under their own tags, so promoResult or
                // voucherResult handles the reply.
                String promoCode =  edtPromo.getText().toString();
                // Empty input is rejected locally with a toast, and no request or progress dialog
                // is started.
                if(TextUtils.isEmpty(promoCode))
                {
                    Toast.makeText(getActivity(),"Please enter promo code", Toast.LENGTH_LONG).show();;
                }else {
                    md.ShowProgressDialog();
                    ArrayList<RequestModel> params = new ArrayList<RequestModel>();

                    if(!shotId.equals("0"))
                    {
                        params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
                        params.add(new RequestModel(WebKeys.data, ""));
                        params.add(new RequestModel("pay_code", "1402"));
                        params.add(new RequestModel("pay_id", shotId));
                    }else
                    {
                        params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
                        params.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
                        params.add(new RequestModel("pay_code", "1401"));
                        params.add(new RequestModel("pay_id", ""));
                    }



                    params.add(new RequestModel(WebKeys.type, "step3"));
                    params.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id) ));
                    params.add(new RequestModel("login_type_server", "1"));
                    params.add(new RequestModel("coupon_code",promoCode));
                    new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Promo", WebUrls.PromoCode, params, responseListener);
                    // The field is cleared as soon as the request is sent, so a failed code has to
                    // be typed again.
                    edtPromo.setText("");
                }
                break;
            case R.id.btnAddVoucher:
                String voucherCode =  edtVoucher.getText().toString();

                // Same check as for promo: an empty voucher code stops before any request.
                if(TextUtils.isEmpty(voucherCode))
                {
                    Toast.makeText(getActivity(),"Please enter voucher code", Toast.LENGTH_LONG).show();;
                }else
                {
                    md.ShowProgressDialog();
                    ArrayList<RequestModel> params1 = new ArrayList<RequestModel>();
                    if(!shotId.equals("0"))
                    {
                        params1.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
                        params1.add(new RequestModel(WebKeys.data, ""));
                        params1.add(new RequestModel("pay_code", "1402"));
                        params1.add(new RequestModel("pay_id", shotId));
                    }else
                    {
                        params1.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
                        params1.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
                        params1.add(new RequestModel("pay_code", "1401"));
                        params1.add(new RequestModel("pay_id", ""));
                    }

                    params1.add(new RequestModel(WebKeys.type, "step3"));
                    params1.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id) ));
                    params1.add(new RequestModel("login_type_server", "1"));
                    params1.add(new RequestModel("coupon_code",voucherCode));
                    new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Voucher", WebUrls.VoucherCode, params1, responseListener);
                    // Cleared right after sending, as for the promo field.
                    edtVoucher.setText("");
                }
                break;
            case R.id.btnPapypal:
                // PayPal is launched with whatever txnId is stored. Before a successful form reply
                // that is "", and the amount is not checked on this path.
                Intent ipaypal = new Intent(getContext(),PaypalActivity.class);
                ipaypal.putExtra("txnId",UtxnId);
                // Request code 9015 is the one value onActivityResult handles, so its result can
                // open the success dialog.
                startActivityForResult(ipaypal,9015);
                break;
            case R.id.btnPayu:
                // An exact text match, so "0" or "0.00" does not take this branch. Nothing to
                // pay shows the success dialog instead of launching PayU.
                if(Uamount.equals("0.0"))
                {
                    showPaymentSuccessfullDialog();
                }else {
                Intent iPay = new Intent(getContext(),PayUActivity.class);
                // The PayU activity also receives only the txnId and returns under the same
                // request code as PayPal.
                iPay.putExtra("txnId",UtxnId);
                startActivityForResult(iPay,9015);
                }

                break;
            case R.id.btn_paymentDone:

                // This id belongs to the success dialog's layout, and the listener is set in
                // showPaymentSuccessfullDialog, so alertDialog has been assigned by the time this
                // runs.
                alertDialog.dismiss();

                // Opens LoginActivity on its "Courses" page and finishes the host activity, so
                // back does not return to this payment screen.
                Intent in = new Intent(getActivity(), LoginActivity.class);
                in.putExtra("Page","Courses");
                startActivity(in);
                ActivityCompat.finishAfterTransition(getActivity());
                break;
            default:
                break;
        }


    }


    /**
     * Handles the return from either payment activity. Only request code 9015 with RESULT_OK is
     * acted on, and only the Payment extra "Success" opens the success dialog; other values,
     * including "failure", leave the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.d("MainActivity", "request code " + requestCode + " resultcode " + resultCode);
        MyLog.ShowELog("Payment","OnActivityResult");
        switch (requestCode) {
            case 9015:
                if (resultCode == Activity.RESULT_OK) {
                    String result = imageReturnedIntent.getStringExtra("Payment");
                    if(result.equals("Success"))
                    {
                        showPaymentSuccessfullDialog();
                    }else if(result.equals("failure"))
                    {
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Parses a promo reply on the UI thread. A success code replaces the payment fields and the
     * rows with the server's values; other codes show the server's message. md is closed on every
     * path, including parse errors and a null activity.
     */
    private void promoResult(final String response) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyLog.ShowELog("verify", response);
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString(WebKeys.code);
                        String message = jsonObject.optString(WebKeys.message);

                        if (code.equals(WebUrls.Code_Success)) {

                            String resultdata = jsonObject.optString(WebKeys.result);
                            JSONObject rstObj= new JSONObject(resultdata);

                            String data = rstObj.optString(WebKeys.data);
                            hashkey = rstObj.optString("hash_key");
                            Uphone= rstObj.optString("phone");
                            UproductName = rstObj.optString("productName");
                            UfirstName = rstObj.optString("firstName");
                            // A new amount changes what the PayU button does next; for example, an
                            // amount of "0.0" will open the success dialog instead of launching
                            // PayU.
                            Uamount = rstObj.optString("amount");
                            UMerchantId= rstObj.optString("MerchantId");
                            Uemail = rstObj.optString("email");
                            UtxnId = rstObj.optString("txnId");
                            Ukey = rstObj.optString("key");
                            Us_url = rstObj.optString("s_url");
                            Uf_url = rstObj.optString("f_url");

                            JSONArray jArraydata = new JSONArray(data);
                            // The rows are cleared and the adapter notified before refilling, so
                            // an empty data array leaves the list empty rather than keeping the
                            // old rows.
                            paymentList.clear();
                            mAdapter.notifyDataSetChanged();
                            if (jArraydata.length() > 0) {

                                for (int i = 0; i < jArraydata.length(); i++) {

                                    JSONObject object = jArraydata.getJSONObject(i);
                                    String left = object.optString(WebKeys.left);
                                    String right = object.optString(WebKeys.right);

                                    FormPaymentModel model = new FormPaymentModel();
                                    model.setLeft(left);
                                    model.setRight(right);
                                    paymentList.add(model);
                                }
                                mAdapter.notifyDataSetChanged();
                                md.CancelProgressDialog();
                            }else {

                                md.CancelProgressDialog();
                            }

                        } else{
                            // A failure code keeps the current rows and payment fields and only
                            // shows the server's message.
                            md.CancelProgressDialog();
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        md.CancelProgressDialog();
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        md.CancelProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            md.CancelProgressDialog();
        }
    }

    /**
     * Parses a voucher reply the same way promoResult parses a promo reply: on success the payment
     * fields and rows are replaced, otherwise the server message is shown. The progress dialog is
     * closed on every path.
     */
    private void voucherResult(final String response) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyLog.ShowELog("verify", response);
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString(WebKeys.code);
                        String message = jsonObject.optString(WebKeys.message);

                        if (code.equals(WebUrls.Code_Success)) {

                            String resultdata = jsonObject.optString(WebKeys.result);
                            JSONObject rstObj= new JSONObject(resultdata);

                            String data = rstObj.optString(WebKeys.data);

                            hashkey = rstObj.optString("hash_key");
                            Uphone= rstObj.optString("phone");
                            UproductName = rstObj.optString("productName");
                            UfirstName = rstObj.optString("firstName");
                            Uamount = rstObj.optString("amount");
                            UMerchantId= rstObj.optString("MerchantId");
                            Uemail = rstObj.optString("email");
                            UtxnId = rstObj.optString("txnId");
                            Ukey = rstObj.optString("key");
                            Us_url = rstObj.optString("s_url");
                            Uf_url = rstObj.optString("f_url");

                            JSONArray jArraydata = new JSONArray(data);
                            // As with promo codes, the old rows are dropped before the new ones
                            // are added, so the list shows only the server's latest breakdown.
                            paymentList.clear();
                            mAdapter.notifyDataSetChanged();
                            if (jArraydata.length() > 0) {

                                for (int i = 0; i < jArraydata.length(); i++) {

                                    JSONObject object = jArraydata.getJSONObject(i);
                                    String left = object.optString(WebKeys.left);
                                    String right = object.optString(WebKeys.right);

                                    FormPaymentModel model = new FormPaymentModel();
                                    model.setLeft(left);
                                    model.setRight(right);
                                    paymentList.add(model);
                                }
                                mAdapter.notifyDataSetChanged();
                                md.CancelProgressDialog();
                            }else {

                                md.CancelProgressDialog();
                            }

                        } else{
                            // On a failure code the earlier rows and amount stay as they were.
                            md.CancelProgressDialog();
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        md.CancelProgressDialog();
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        md.CancelProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            md.CancelProgressDialog();
        }
    }

    /**
     * Builds and shows the completion dialog. It opens for form reply code "104", for a PayU click
     * with amount "0.0", and for a "Success" result from either payment activity. Each call
     * creates a new dialog and overwrites alertDialog.
     */
    public void showPaymentSuccessfullDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.payment_successfull_dialog, null);
        builder.setView(dialog_layout);
        Button btnDone = (Button)dialog_layout.findViewById(R.id.btn_paymentDone);
        alertDialog = builder.create();
        // With both cancel options off, neither back nor an outside touch closes the dialog; only
        // its Done button leaves it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The Done button is routed to this fragment's onClick, where its id leads to
        // LoginActivity.
        btnDone.setOnClickListener(this);
    }

}
