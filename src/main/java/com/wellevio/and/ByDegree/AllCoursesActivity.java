/*
 * Shows the courses of one category in a three-column grid. onCreate sets up the shared toolbar
 * and search field, registers with the event bus and calls initView, which attaches the adapter
 * and fetches the courses. The reply is parsed on the UI thread into CoursesModel rows and handed
 * to the adapter, and a tap on a row opens that course's details. Without a network a retry bottom
 * sheet is shown, and a retry event from the bus dismisses it and fetches again.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.ViewAllCourseAdapter;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesActivity extends BaseActivity implements RecycleListener {
    protected RecyclerView viewAllCourses;
    private ViewAllCourseAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the grid, shared with the adapter; itemClicked indexes it by adapter
     * position, so the two stay in step only while the adapter shows this list.
     */
    private List<CoursesModel> viewAllCoursesList = new ArrayList<>();
    private String categoryId = "";
    private String categoryName = "";
    /**
     * Set only when the retry sheet is shown; getMessage checks it for null before use.
     */
    BottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_all_courses, getFrameContainer());
        getToolNavIcon().setVisibility(View.GONE);
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getToolImgSearch().setVisibility(View.VISIBLE);
        getToolBackContainer().setVisibility(View.VISIBLE);
        // Tapping the search icon swaps it for the search card and turns the card's icon into a
        // cancel button; cancelling hides the keyboard and the card and restores both icons.
        getToolImgSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCardToolSearch().setVisibility(View.VISIBLE);
                getToolImginEdtSearch().setBackgroundResource(0);
                getToolImginEdtSearch().setImageResource(R.drawable.ic_cancel_black);
                getToolImginEdtSearch().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(AllCoursesActivity.this, AllCoursesActivity.this);
                        getCardToolSearch().setVisibility(View.GONE);

                        getToolImginEdtSearch().setImageResource(R.drawable.ic_search);
                        getToolImgSearch().setVisibility(View.VISIBLE);
                    }
                });
                getToolImgSearch().setVisibility(View.GONE);
                // The cursor stays hidden until the field itself is tapped.
                getToolSearch().setCursorVisible(false);
                getToolSearch().setInputType(InputType.TYPE_CLASS_TEXT);
                getToolSearch().setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
                getToolSearch().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getToolSearch().setCursorVisible(true);
                    }
                });
            }
        });
        // The category id arrives under "categoryId" and is sent to the server under
        // WebKeys.course_id in getViewAllCourserequest.
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("CategoryName");
        getToolbarTitle().setText(categoryName);
        getToolbarTitle().setVisibility(View.VISIBLE);
        // Matched by the unregister in onDestroy; without this registration getMessage would
        // receive no retry events.
        GlobalBus.getBus().register(this);
        initView();
    }

    private void initView() {

        viewAllCourses = findViewById(R.id.viewAllCoursesList);
        viewAllCourses.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, so it fits the field's declared type; 3
        // is the column count.
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        viewAllCourses.setLayoutManager(mLayoutManager);

        mAdapter = new ViewAllCourseAdapter(viewAllCoursesList, this);
        viewAllCourses.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
        getViewAllCourserequest();
    }

    /**
     * Shows a progress dialog before the POST, and responseListener closes it on both success and
     * error. With no network nothing is sent and the retry sheet appears instead.
     */
    private void getViewAllCourserequest() {
        if (CheckInternet.isNetwork(this)) {
            showDialog("Please wait...");
            ArrayList<RequestModel> requestModelArrayList = new ArrayList<RequestModel>();
            requestModelArrayList.add(new RequestModel(WebKeys.course_id, categoryId));
            HttpRqst httpRqst = new HttpRqst();
            httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.ViewAllCourses, requestModelArrayList, responseListener);
        } else {
            makeApiRetryBottomSheet();
        }

    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String value, String Tag) {
            cancelDialog();
            viewAllcoursesResult(value);
        }

        @Override
        public void getResponseError(String value, String Tag) {
            // On error only the dialog closes, and the grid keeps whatever it already held.
            cancelDialog();

        }
    };

    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Events.InternetRetryMessage event) {
        // Only an event with status 321 acts, and only while the sheet is attached; it then
        // dismisses the sheet and repeats the request.
        if (event.getStatus()==321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            getViewAllCourserequest();
        }
    }

    private void viewAllcoursesResult(final String result) {
        try {
            // Parsing and the adapter update are posted to the UI thread, since a RecyclerView
            // adapter must be changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.optString(WebKeys.code);
                        String message = object.optString(WebKeys.message);
                        String resultStr = object.optString(WebKeys.result);
                        if (code.equals(WebUrls.Code_Success)) {
                            JSONArray resultData = new JSONArray(resultStr);
                            // An empty array leaves the adapter untouched; otherwise every entry
                            // is appended to the existing list, which is not cleared first, and
                            // the adapter gets the whole list once after the loop.
                            if (resultData.length() > 0) {
                                for (int pos = 0; pos < resultData.length(); pos++) {
                                    JSONObject jsonObject = resultData.getJSONObject(pos);
                                    CoursesModel coursesModel = new CoursesModel();
                                    coursesModel.setCourseName(jsonObject.optString(WebKeys.name));
                                    coursesModel.setCourseImg(jsonObject.optString(WebKeys.image));
                                    coursesModel.setCourseId(jsonObject.optString(WebKeys.id));
                                    viewAllCoursesList.add(coursesModel);
                                }
                                mAdapter.setItemList(viewAllCoursesList);
                            }
                        } else if (code.equals(WebUrls.Code_Error)) {
                        }
                    } catch (JSONException e) {
                        // A parse failure is printed and the grid stays as it was.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Passes the tapped course's id, image URL and name to CourseDetailsStructureActivity as
     * extras.
     */
    @Override
    public void itemClicked(View v, int position) {
        MyLog.ShowLog("itemClicked", "" + position);
        CoursesModel item = viewAllCoursesList.get(position);
        Intent coursesIntent = new Intent(AllCoursesActivity.this, CourseDetailsStructureActivity.class);
        coursesIntent.putExtra("courseId", item.getCourseId());
        coursesIntent.putExtra("imageUrl", item.getCourseImg());
        coursesIntent.putExtra("courseName", item.getCourseName());
        startActivity(coursesIntent);
    }
}
