/*
 * Shows a course's structure page: a syllabus preview with a More/Less toggle, enrol and login
 * buttons, and course headers each followed by burst cards. initViews reads the session to show
 * login when there is no user id and to hide enrol when the clicked course is among the active
 * courses. The structure is fetched by POST through HttpRqst, either when the page first becomes
 * visible or in onResume, with oneTime deciding which. The response is parsed on the UI thread
 * into structureList, a flat list of Header and Child models, and setupCourseData inflates one
 * item view per entry into linbursts. Failures hide the page spinner and show an error dialog.
 */
package com.wellevio.and.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.EnrolActivity;
import com.wellevio.and.ByDegree.LoginActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomScrollview;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.CourseStructureModel;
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

public class CourseStructureFragment extends Fragment implements RecycleListener, View.OnClickListener {

    private Button btnLogin, btnEnrol;
    private CustomScrollview scroll;
    private TextView txtSyllabus;
    private LinearLayout linSyllabus;
    private LinearLayout linSyllabusMore;
    private ImageView aboutMore;
    private TextView aboutMoreTxt;
    private LinearLayout layoutStucture;
    private LinearLayout linbursts;
    private MySession mySession;
    private MyDialog myDialog;
    /**
     * Read from a successful response and passed to EnrolActivity as the "steps" extra; it stays
     * null until such a response arrives.
     */
    private String steps;
    private ProgressBar progress_page;
    /**
     * Becomes false when the first request goes out while the page is visible. After that, each
     * onResume makes one more request.
     */
    private boolean oneTime = true;
    /**
     * True while the full syllabus is shown; each tap on a syllabus row flips it.
     */
    private boolean viewAll = false;

    private String courseName = "";
    private String courseImgUrl = "";
    private String syllabus = "";
    /**
     * Ordered flat list where each Header is followed by its Child entries, e.g. course A with
     * bursts x and y and course B with none gives [A Header, A/x Child, A/y Child, B Header].
     */
    private List<CourseStructureModel> structureList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_structure, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        scroll = getView().findViewById(R.id.scroll);
        btnEnrol = (Button) getView().findViewById(R.id.btnEnrol);
        btnLogin = (Button) getView().findViewById(R.id.btnLogin);
        txtSyllabus = (TextView) getView().findViewById(R.id.txtSyllabus);
        linSyllabus = (LinearLayout) getView().findViewById(R.id.linSyllabus);
        linSyllabus.setOnClickListener(this);
        linSyllabusMore = (LinearLayout) getView().findViewById(R.id.linSyllabusMore);
        aboutMore = (ImageView) getView().findViewById(R.id.aboutMore);
        aboutMoreTxt = (TextView) getView().findViewById(R.id.aboutMoreTxt);
        linbursts = (LinearLayout) getView().findViewById(R.id.linbursts);
        layoutStucture = (LinearLayout) getView().findViewById(R.id.layoutStucture);

        btnEnrol.setOnClickListener(this);

        progress_page = (ProgressBar) getView().findViewById(R.id.progress_page);

        mySession = ByDegreeApplication.getSession();
        myDialog = new MyDialog(getActivity());

        // An empty stored user id counts as logged out, so the login button is shown and opens
        // LoginActivity.
        if (TextUtils.isEmpty(mySession.get(SessionKeys.UserId))) {
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            btnLogin.setVisibility(View.GONE);
        }

        // to check that course is enrol or not
        String strCourseId = mySession.get(SessionKeys.clickedCourseId);
        try {
            // The stored value must be a JSON array of objects with an "id" field; a match hides
            // the enrol button. A string that does not parse lands in the catch, and the button
            // keeps its layout visibility.
            JSONArray jsonArray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String id = obj.optString("id");
                    if (id.equals(strCourseId)) {
                        btnEnrol.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first time the page becomes visible triggers a request. Before the views
            // exist, onResume makes it instead.
            if (oneTime && mySession != null) {
                // Cleared before the request so that later visibility changes do not repeat it.
                oneTime = false;
                makeCourseStructurerequest();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Old item views are removed before a new response can add its own, so the rebuilt list is
        // not appended to the previous one.
        linbursts.removeAllViews();
        // On the first resume while hidden (oneTime true, hint false) no request goes out, and
        // setUserVisibleHint makes it later. A first resume while visible requests at once.
        if (!oneTime || getUserVisibleHint()) {
            oneTime = false;
            makeCourseStructurerequest();
        }
    }

    private void makeCourseStructurerequest() {
        if (CheckInternet.isNetwork(getActivity())) {

            ArrayList<RequestModel> requestModelArrayList = new ArrayList<>();
            requestModelArrayList.add(new RequestModel(WebKeys.type, "structure"));
            requestModelArrayList.add(new RequestModel(WebKeys.course_id, mySession.get(SessionKeys.clickedCourseId)));

            String userId = mySession.get(SessionKeys.UserId);
            // With no logged-in user, the stored message registration id is sent as user_id
            // instead.
            if (userId.equals("")) {
                requestModelArrayList.add(new RequestModel(WebKeys.user_id, mySession.get(SessionKeys._messageRegistrationId)));
            } else
                requestModelArrayList.add(new RequestModel(WebKeys.user_id, userId));

            HttpRqst httpRqst = new HttpRqst();
            // POSTs the form fields to the course details URL; the reply or error goes to
            // responseListener with an empty tag.
            httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.CoursesDetails,
                    requestModelArrayList, responseListener);
        } else {
            // No request is sent without a network; only this dialog appears.
            MyDialog.ShowPositiveDialog(getActivity(), "No internet Connection", "Ugh! Something's not right with your internet.", "Try Again");
        }
    }

    /**
     * getResponse hands the raw body to courseStructureResult, which does its own switch to the UI
     * thread.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String Tag) {
            courseStructureResult(result);
        }

        @Override
        public void getResponseError(String error, String Tag) {
            // The progress dialog is cancelled, the page spinner is hidden and a message is shown.
            myDialog.CancelProgressDialog();
            // getActivity is null once the fragment is detached; no UI update is attempted then.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError();
                    }
                });
            }
        }
    };

    private void showLoadError() {
        progress_page.setVisibility(View.GONE);
        MyDialog.ShowPositiveDialog(getActivity(), "Something went wrong", "We couldn't load this course. Please try again.", "OK");
    }

    /**
     * Expects JSON with code, message and result, where result is itself a JSON string parsed a
     * second time. Only the success code updates the page. A parse failure inside the UI runnable
     * shows the load error.
     */
    private void courseStructureResult(final String result) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseObject = new JSONObject(result);

                        String code = responseObject.optString(WebKeys.code);
                        String msg = responseObject.optString(WebKeys.message);
                        String mData = responseObject.optString(WebKeys.result);

                        if (code.equalsIgnoreCase(WebUrls.Code_Success)) {
                            JSONObject objData = new JSONObject(mData);

                            syllabus = objData.optString(WebKeys.syllabus);
                            courseName = objData.optString("name");
                            courseImgUrl = objData.optString("image");

                            // The preview holds at most 150 characters: a 400-character syllabus
                            // shows characters 0 to 149, and a 120-character one is shown whole.
                            if (syllabus.length() > 150) {
                                txtSyllabus.setText(syllabus.substring(0, 150));
                            } else {
                                txtSyllabus.setText(syllabus);
                            }

                            steps = objData.optString("steps");

                            // If the course key is missing or not an array, courseArr is null; the
                            // resulting exception is caught below, which shows the load error.
                            JSONArray courseArr = objData.optJSONArray(WebKeys.course);
                            // Only a non-empty array replaces the previous list and its views.
                            if (courseArr.length() > 0) {
                                structureList.clear();
                                linbursts.removeAllViews();
                                for (int i = 0; i < courseArr.length(); i++) {
                                    JSONObject object = courseArr.getJSONObject(i);
                                    // This local courseName shadows the field set above; every
                                    // Child built in the inner loop carries its Header's name.
                                    String courseName = object.optString(WebKeys.course_name);

                                    CourseStructureModel courseStructureModel = new CourseStructureModel();
                                    courseStructureModel.setCourseName(courseName);
                                    courseStructureModel.setType("Header");

                                    structureList.add(courseStructureModel);

                                    JSONArray burstArray = object.optJSONArray(WebKeys.burst);
                                    if (burstArray != null && burstArray.length() > 0) {
                                        for (int j = 0; j < burstArray.length(); j++) {
                                            JSONObject burstObject = burstArray.getJSONObject(j);
                                            String burstName = burstObject.optString(WebKeys.burstname);
                                            String burstDetails = burstObject.optString(WebKeys.detail);

                                            CourseStructureModel burstStructureModel = new CourseStructureModel();
                                            burstStructureModel.setCourseName(courseName);
                                            burstStructureModel.setBurstName(burstName);
                                            burstStructureModel.setBurstDetails(burstDetails);
                                            // The change name gets the same value as the burst
                                            // name, and the item view shows it as the card title.
                                            burstStructureModel.setBurstChangeName(burstName);
                                            burstStructureModel.setType("Child");

                                            structureList.add(burstStructureModel);
                                        }
                                    }
                                }
                            }
                            // Runs on every success code, even when the course array was empty.
                            setupCourseData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadError();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the item views in list order, so headers appear above their bursts, and hides the page
     * spinner after the last one.
     */
    private void setupCourseData() {
        for (int i = 0; i < structureList.size(); i++) {
            setCourseDataOnPage(i);
        }
        progress_page.setVisibility(View.GONE);
    }

    private void setCourseDataOnPage(int position) {
        final CourseStructureModel structureModel = structureList.get(position);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // later gives it default LinearLayout parameters.
        View viewMain = inflater.inflate(R.layout.item_course_structure, null);

        LinearLayout layutHeader = (LinearLayout) viewMain.findViewById(R.id.layutHeader);
        CustomTextView txtBurstDetails = (CustomTextView) viewMain.findViewById(R.id.txtburstdetail);
        CardView cardView = (CardView) viewMain.findViewById(R.id.layoutValue);
        CustomTextView txtburst = (CustomTextView) viewMain.findViewById(R.id.txtburst);
        final ImageView img_burst_more = (ImageView) viewMain.findViewById(R.id.img_burst_more);
        final CustomTextView txtBurstDetailsChange = (CustomTextView) viewMain.findViewById(R.id.txtBurstDetails);

        // Header rows show only the course name. Child rows show a card with the burst name and
        // details, which start in the layout's default visibility.
        if (structureModel.getType().equalsIgnoreCase("Header")) {
            layutHeader.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
            txtBurstDetails.setText(structureModel.getCourseName());
        } else if (structureModel.getType().equalsIgnoreCase("Child")) {
            layutHeader.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            txtburst.setText(structureModel.getBurstChangeName());
            txtBurstDetailsChange.setText(structureModel.getBurstDetails());

            // The arrow and the card toggle the same details view. setRotation sets an absolute
            // angle, so 180 marks expanded and 360 looks the same as 0.
            img_burst_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (txtBurstDetailsChange.getVisibility() == View.VISIBLE) {
                        txtBurstDetailsChange.setVisibility(View.GONE);
                        img_burst_more.setRotation(360);
                    } else {
                        img_burst_more.setRotation(180);
                        txtBurstDetailsChange.setVisibility(View.VISIBLE);
                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (txtBurstDetailsChange.getVisibility() == View.VISIBLE) {
                        txtBurstDetailsChange.setVisibility(View.GONE);
                        img_burst_more.setRotation(360);
                    } else {
                        img_burst_more.setRotation(180);
                        txtBurstDetailsChange.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The structure section becomes visible only once at least one item is added, so an empty
        // list leaves it hidden.
        layoutStucture.setVisibility(View.VISIBLE);
        linbursts.addView(viewMain);
    }

    @Override
    public void itemClicked(View view, int position) {
    }

    @Override
    public void onClick(View view) {
        // The linSyllabusMore and linSyllabus branches toggle the same way, so viewAll stays
        // consistent whichever row is tapped; collapsing restores the 150-character preview.
        if (view.getId() == R.id.linSyllabusMore) {
            if (!viewAll) {
                viewAll = true;
                aboutMore.setRotation(180);
                aboutMoreTxt.setText("Less");
                txtSyllabus.setText(syllabus);
            } else {
                viewAll = false;
                aboutMoreTxt.setText("More");
                aboutMore.setRotation(360);
                if (syllabus.length() > 150) {
                    txtSyllabus.setText(syllabus.substring(0, 150));
                } else {
                    txtSyllabus.setText(syllabus);
                }
            }
        } else if (view.getId() == R.id.btnEnrol) {
            // steps is null if no successful response has arrived yet, and the extra is then null.
            Intent intent = new Intent(getContext(), EnrolActivity.class);
            intent.putExtra("steps", steps);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.linSyllabus) {
            if (!viewAll) {
                viewAll = true;
                aboutMore.setRotation(180);
                aboutMoreTxt.setText("Less");
                txtSyllabus.setText(syllabus);
            } else {
                viewAll = false;
                aboutMoreTxt.setText("More");
                aboutMore.setRotation(360);
                if (syllabus.length() > 150) {
                    txtSyllabus.setText(syllabus.substring(0, 150));
                } else {
                    txtSyllabus.setText(syllabus);
                }
            }
        }
    }
}
