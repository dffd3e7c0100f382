/*
 * Shows server search results for a text passed in the launching intent as a vertical list of
 * courses, and opens course details when one is tapped. onCreate inflates the layout into
 * BaseActivity's frame container and sets up the toolbar. initView binds the RecyclerView to
 * viewCoursesList and posts the search, and the reply is parsed into CoursesModel items appended
 * to that list. Clicks index back into the same list, so adapter positions must match it.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.SearchCourseAdapter;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCoursesActivity extends BaseActivity implements RecycleListener {

    private LinearLayoutManager mLayoutManager;
    private SearchCourseAdapter mAdapter;
    /**
     * Shared by the adapter and itemClicked; results are appended and the list is never cleared.
     */
    private List<CoursesModel> viewCoursesList = new ArrayList<>();
    protected RecyclerView recycle_viewCourses;
    /**
     * Search term taken from the searchText intent extra, which is null when the extra is absent.
     */
    private String searchText = "";

    /**
     * Both paths close the progress dialog opened by getViewAllCourserequest; the tag is ignored
     * because only one request is made here.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponseError(String response, String tag) {
            cancelDialog();
            Toast.makeText(SearchCoursesActivity.this, response, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void getResponse(String response, String tag) {
            cancelDialog();

            viewAllcoursesResult(response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into BaseActivity's container rather than calling setContentView, so the base
        // toolbar stays in place.
        getLayoutInflater().inflate(R.layout.activity_search_courses, getFrameContainer());

        searchText = getIntent().getStringExtra("searchText");
        getToolbarTitle().setText(searchText);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolBackContainer().setVisibility(View.VISIBLE);

        initView();
    }

    private void initView() {
        recycle_viewCourses = (RecyclerView) findViewById(R.id.recycle_viewCourses);
        // Tells RecyclerView that item changes do not resize the list view itself.
        recycle_viewCourses.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycle_viewCourses.setLayoutManager(mLayoutManager);

        mAdapter = new SearchCourseAdapter(viewCoursesList, this);
        recycle_viewCourses.setAdapter(mAdapter);
        // Item taps are delivered to this activity's itemClicked through RecycleListener.
        mAdapter.setClickListener(this);

        getViewAllCourserequest();
    }

    private void getViewAllCourserequest() {
        // The dialog stays up until responseListener receives a reply or an error.
        showDialog("Please wait...");

        ArrayList<RequestModel> list = new ArrayList<RequestModel>();
        list.add(new RequestModel(WebKeys.search_text, searchText));

        // Empty tag, since the listener does not branch on it.
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.CoursesSearch, list, responseListener);
    }

    private void viewAllcoursesResult(final String result) {
        try {
            // The reply may arrive off the UI thread, so list and adapter updates are posted to
            // it.
            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString(WebKeys.code);
                        String message = json.optString(WebKeys.message);
                        String res = json.optString(WebKeys.result);

                        if (code.equals(WebUrls.Code_Success)) {
                            JSONArray jArray = new JSONArray(res);

                            // An empty array leaves the list untouched and does not refresh the
                            // adapter.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jobj = jArray.getJSONObject(i);

                                    CoursesModel courseModel = new CoursesModel();

                                    courseModel.setCourseName(jobj.optString(WebKeys.name));
                                    courseModel.setCourseImg(jobj.optString(WebKeys.image));
                                    courseModel.setCourseId(jobj.optString(WebKeys.id));
                                    String descrip = jobj.optString(WebKeys.description);
                                    courseModel.setDescription(descrip);

                                    // The short description is capped at 170 characters: a
                                    // 200-character description keeps its first 170, and one of
                                    // 120 is kept whole; the full text stays in description.
                                    if (descrip.length() > 170) {
                                        descrip = descrip.substring(0, 170);
                                    }
                                    courseModel.setShortDesc(descrip);

                                    viewCoursesList.add(courseModel);
                                }
                                // The adapter is handed the same list instance that itemClicked
                                // indexes.
                                mAdapter.setItemList(viewCoursesList);
                            }
                        } else if (code.equals(WebUrls.Code_Error)) {
                            Toast.makeText(SearchCoursesActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        MyLog.ShowLog("itemClicked", position + "");

        // position indexes viewCoursesList directly, relying on the adapter showing that list in
        // the same order.
        CoursesModel coursesModel = viewCoursesList.get(position);
        // The course id is stored in the session and also passed as an extra alongside the image
        // and name.
        getSession().SaveStringPref(SessionKeys.clickedCourseId, coursesModel.getCourseId());
        Intent intent = new Intent(SearchCoursesActivity.this, CourseDetailsStructureActivity.class);
        intent.putExtra("courseId", coursesModel.getCourseId());
        intent.putExtra("imageUrl", coursesModel.getCourseImg());
        intent.putExtra("courseName", coursesModel.getCourseName());
        startActivity(intent);
    }
}
