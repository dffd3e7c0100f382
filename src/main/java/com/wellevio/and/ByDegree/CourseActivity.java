/*
 * Shows the course home screen: the user's active courses in a horizontal strip and, below it, one
 * horizontal row per course category, both fetched from the Courses endpoint for the selected
 * listing type. onCreate wires the toolbar search, the four type radio buttons and the event bus,
 * then calls makeCourserequest. The response listener hands the body to coursesResult, which
 * rebuilds the rows and posts each view change through runOnUiThread. courseType is the shared
 * state: each radio click sets it and requests again. With no network a retry bottom sheet
 * appears, and a matching InternetRetryMessage from the bus dismisses it and repeats the request.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellevio.and.Adapters.CourseAdapter;
import com.wellevio.and.Adapters.MyCoursesAdapter;
import com.wellevio.and.Adapters.MyCoursesPagerAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.ChatroomActivity;
import com.wellevio.and.CustomViews.CustomRecyclerview;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.CustomViews.SpacesItemDecoration;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.JsonParser;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseActivity implements RecycleListener, View.OnClickListener, MyCoursesAdapter.MyCourseViewListener {

    public static final int LOOPS = 1;

    private LinearLayout linroot, linRecyclers, lin_course_categories;
    private RecyclerView recycler_myCourse;
    private ArrayList<CoursesModel> myCrselist;
    /**
     * Listing type sent as WebKeys.type. It starts as featured and is replaced by onClick before
     * each new request.
     */
    private String courseType = WebKeys.featured;

    /**
     * Built anew only when a response lists at least one active course; myCourseClick calls
     * notifyDataSetChanged on it.
     */
    public MyCoursesAdapter myCrseadapter;

    private MyCoursesPagerAdapter adapter;
    private ImageView img_mycourse;
    public ViewPager pager;
    private MyDialog md;

    private RadioButton rdb_featured, rdb_new, rdb_categories;
    private RadioButton rdb_alphabet;
    public static int count = 10;
    public static int FIRST_PAGE = 1;
    private FrameLayout frame_myCourse;
    /**
     * Kept so the retry event handler can check that the latest sheet is still added before
     * dismissing it.
     */
    BottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen layout is inflated into the base activity's frame container rather than set
        // as the content view.
        getLayoutInflater().inflate(R.layout.activity_course_main, getFrameContainer());


        getCardToolSearch().setVisibility(View.VISIBLE);

        // The keyboard starts hidden and the search cursor stays hidden until the field is tapped,
        // as the click listener below handles.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getToolSearch().setCursorVisible(false);
        getToolSearch().setInputType(InputType.TYPE_CLASS_TEXT);
        // The label is registered under action id 86, the same id the editor listener accepts
        // alongside IME_ACTION_SEARCH.
        getToolSearch().setImeActionLabel("Search", 86);
        getToolSearch().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        getToolSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolSearch().setCursorVisible(true);
            }
        });
        getToolSearch().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // An Enter key-down event or the keyboard's search action starts a search. Anything
                // else returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 86
                        || ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))) {

                    String searchText = getToolSearch().getText().toString();
                    // The box is emptied before launching, so the query travels only as the
                    // searchText extra and the field is blank on return.
                    getToolSearch().setText("");

                    getToolSearch().setCursorVisible(false);
                    Intent i = new Intent(CourseActivity.this, SearchCoursesActivity.class);
                    i.putExtra("searchText", searchText);
                    startActivity(i);
                    return true;
                }
                return false;
            }


        });

        // Marks the courses entry of the base activity's bottom bar as the current one.
        img_change_course.setImageResource(R.drawable.courses_blue);
        txt_change_course.setTextColor(getResources().getColor(R.color.colorPrimary));

        linroot = (LinearLayout) findViewById(R.id.linroot);
        linRecyclers = (LinearLayout) findViewById(R.id.linRecyclers);
        img_mycourse = (ImageView) findViewById(R.id.img_mycourse);
        recycler_myCourse = (RecyclerView) findViewById(R.id.recycler_myCourse);
        lin_course_categories = (LinearLayout) findViewById(R.id.lin_course_categories);
        frame_myCourse = (FrameLayout) findViewById(R.id.frame_myCourse);

        rdb_featured = (RadioButton) findViewById(R.id.rdb_featured);
        rdb_new = (RadioButton) findViewById(R.id.rdb_new);
        rdb_categories = (RadioButton) findViewById(R.id.rdb_categories);
        rdb_alphabet = (RadioButton) findViewById(R.id.rdb_alphabet);

        rdb_featured.setOnClickListener(this);
        rdb_new.setOnClickListener(this);
        rdb_categories.setOnClickListener(this);
        rdb_alphabet.setOnClickListener(this);

        md = new MyDialog(this);

        // Registration lets getMessage receive retry events; onDestroy unregisters to match.
        GlobalBus.getBus().register(this);

        // The first load uses the default featured type.
        makeCourserequest();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CourseActivity.this);
        // Only warns with a toast; nothing else on the screen depends on this check.
        if (!notificationManagerCompat.areNotificationsEnabled()){
            Toaster.shortToast("Please turn on Notifications");
        }
    }

    /**
     * Sends the current courseType and the session user id as POST parameters, and the answer
     * arrives in responseListener. The progress dialog is shown only on the network path, so only
     * the listener's callbacks cancel it. Without a network nothing is sent and the retry sheet is
     * shown instead.
     */
    private void makeCourserequest() {

        if (CheckInternet.isNetwork(this)) {

            showDialog("Please wait");
            ArrayList<RequestModel> req = new ArrayList<>();
            req.add(new RequestModel(WebKeys.type, courseType));
            req.add(new RequestModel(WebKeys.user_id, getSession().getUserId()));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Courses, req, responseListener);
        }
        else
        {
            makeApiRetryBottomSheet();

        }
    }
    /**
     * A new sheet is created on each offline attempt and replaces the stored reference, so the
     * retry handler only sees the most recent one.
     */
    private void makeApiRetryBottomSheet()
    {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(),bottomSheetFragment.getTag());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalBus.getBus().unregister(this);

    }
    /**
     * Acts only when the status is 321 and the latest sheet is still attached; other statuses, or
     * a retry with no sheet showing, are ignored. The sheet is dismissed before the request is
     * made again, so a second offline failure opens a fresh sheet.
     */
    @Subscribe
    public void getMessage(Events.InternetRetryMessage object) {

        if (object.getStatus()==321 && bottomSheetFragment != null && bottomSheetFragment.isAdded())
        {
            bottomSheetFragment.dismiss();
            makeCourserequest();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both callbacks post their UI work with runOnUiThread, which runs it at once on the main
     * thread or queues it there from another thread.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String tag) {

            try {
                CourseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        cancelDialog();
                    }
                });
            } catch (Exception ex) {

            }

            // The body is parsed after the dialog cancel has been posted. coursesResult posts its
            // own view changes the same way.
            coursesResult(response);
        }

        @Override
        public void getResponseError(String error, String tag) {

            try {
                CourseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Every request error is reported to the user as a connection problem,
                        // whatever its cause.
                        Toaster.shortToast("Please check your Internet Connection");
                        cancelDialog();
                    }
                });
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Expects a JSON object with code, message and result, where result is JSON text holding
     * my_courses and all_courses. Only a code equal to Code_Success changes the screen. A parse
     * failure stops processing at that point and is printed. Example: a result with one active
     * course and two categories shows the strip and adds six views to linRecyclers.
     */
    private void coursesResult(String response) {

        try {
            JSONObject resObj = new JSONObject(response);
            String code = resObj.optString(WebKeys.code);
            String message = resObj.optString(WebKeys.message);
            String result = resObj.optString(WebKeys.result);
            // result is read as a string and parsed again; when the key is absent, optString gives
            // an empty string and this throws JSONException, so nothing is shown.
            JSONObject resultobj = new JSONObject(result);

            if (code.equals(WebUrls.Code_Success)) {
                String myCourses = resultobj.optString(WebKeys.my_courses);
                String allCourses = resultobj.optString(WebKeys.all_courses);

                JSONArray myCoursesArr = new JSONArray(myCourses);

                // When my_courses is empty the strip is left as it was: myCrselist, its adapter
                // and the frame visibility are not touched.
                if (myCoursesArr.length() > 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frame_myCourse.setVisibility(View.VISIBLE);
                        }
                    });

                    myCrselist = new ArrayList<>();

                    // The raw array is stored in the session under _activeCourses before
                    // JsonParser fills myCrselist from it.
                    getSession().SaveStringPref(SessionKeys._activeCourses, myCoursesArr + "");
                    JsonParser.parseActiveCoursesList(myCoursesArr, myCrselist);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The adapter gets the list, session, database and img_mycourse. Taps
                            // come back through setClickListener to myCourseClick.
                            myCrseadapter = new MyCoursesAdapter(myCrselist, CourseActivity.this, getSession(), getDb(), img_mycourse);
                            LinearLayoutManager cllinlayoutmanager = new LinearLayoutManager(CourseActivity.this);
                            cllinlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            recycler_myCourse.setHasFixedSize(true);
                            recycler_myCourse.setLayoutManager(cllinlayoutmanager);
                            recycler_myCourse.setAdapter(myCrseadapter);
                            recycler_myCourse.setItemAnimator(new DefaultItemAnimator());
                            myCrseadapter.setClickListener(CourseActivity.this);
                        }
                    });

                }


                JSONArray allCoursesArr = new JSONArray(allCourses);
                // The rows from the previous request are cleared even when all_courses is empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted before any row's addView runnable, so in queue order the old rows
                        // are removed before new ones are appended.
                        linRecyclers.removeAllViews();
                    }
                });
                if (allCoursesArr.length() > 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lin_course_categories.setVisibility(View.VISIBLE);
                        }
                    });

                    // Each category adds three children to linRecyclers in order: header, divider
                    // line, course row. Two categories give six children.
                    for (int i = 0; i < allCoursesArr.length(); i++) {

                        JSONObject jObjType = allCoursesArr.getJSONObject(i);
                        ArrayList<CoursesModel> allcourselist = new ArrayList<>();
                        // id holds the category's name field and courseTypeId its id field. Every
                        // course in this row is stamped with both.
                        String id = jObjType.optString(WebKeys.name);
                        String courseTypeId = jObjType.optString(WebKeys.id);
                        String viewAll = jObjType.optString(WebKeys.view_all);

                        // A category whose Course array is empty still gets a header, a divider
                        // and an empty row.
                        JSONArray dataArr = new JSONArray(jObjType.optString(WebKeys.Course));

                        if (dataArr.length() > 0) {
                            for (int j = 0; j < dataArr.length(); j++) {
                                JSONObject jObjCourse = dataArr.getJSONObject(j);
                                CoursesModel model = new CoursesModel();

                                model.setCourseType(id);
                                model.setCourseTypeId(courseTypeId);

                                model.setCourseName(jObjCourse.optString(WebKeys.name));
                                model.setCourseImg(jObjCourse.optString(WebKeys.image));
                                model.setCourseId(jObjCourse.optString(WebKeys.id));
                                allcourselist.add(model);

                            }
                        }

                        // Each row is its own horizontal CustomRecyclerview with a CourseAdapter,
                        // and taps on its items reach itemClicked.
                        final CustomRecyclerview recycler = new CustomRecyclerview(this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recycler.setHasFixedSize(true);
                        recycler.setLayoutManager(linearLayoutManager);
                        CourseAdapter adapter = new CourseAdapter(allcourselist, this);
                        recycler.setAdapter(adapter);
                        recycler.addItemDecoration(new SpacesItemDecoration(0));
                        recycler.setItemAnimator(new DefaultItemAnimator());
                        adapter.setClickListener(this);

                        LayoutInflater oInflater = LayoutInflater.from(this);
                        final View child = oInflater.inflate(R.layout.home_category_layout, null);

                        final CustomTextView courseCategoryName = (CustomTextView) child.findViewById(R.id.courseCategoryName);
                        final CustomTextView courseViewAll = (CustomTextView) child.findViewById(R.id.courseViewAll);
                        final View divider = (View) child.findViewById(R.id.divider);

                        // Only the exact string "0" hides the View all link. Any other value,
                        // including the empty string when the key is absent, leaves it as laid
                        // out.
                        if (viewAll.equals("0")) {
                            courseViewAll.setVisibility(View.GONE);
                        }


                        // Both texts take the category index as their view id, so the two texts in
                        // one header share the same id.
                        courseCategoryName.setId(i);
                        courseCategoryName.setText(jObjType.optString(WebKeys.name));

                        courseViewAll.setId(i);
                        // The tag carries the category id, then its name. The click handler reads
                        // them back as data[0] and data[1] for AllCoursesActivity.
                        courseViewAll.setTag(new String[]{jObjType.optString(WebKeys.id), jObjType.optString(WebKeys.name)});

                        courseViewAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String[] data = (String[]) view.getTag();
                                Intent i = new Intent(CourseActivity.this, AllCoursesActivity.class);
                                i.putExtra("categoryId", data[0]);
                                i.putExtra("CategoryName", data[1]);
                                startActivity(i);
                            }
                        });

                        // A text view 2 pixels high with the table_left colour serves as the
                        // separator, with margins of 10 on the left and 5 below.
                        final CustomTextView txtDividerLine = new CustomTextView(this);
                        txtDividerLine.setBackgroundColor(getResources().getColor(R.color.table_left));

                        txtDividerLine.setHeight(2);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 0, 5);
                        txtDividerLine.setLayoutParams(params);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linRecyclers.addView(child);
                                linRecyclers.addView(txtDividerLine);
                                linRecyclers.addView(recycler);
                            }
                        });

                    }
                }


                // The root is shown after all rows are posted, for any successful response, even
                // when both arrays are empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linroot.setVisibility(View.VISIBLE);
                    }
                });


            } else if (code.equals(WebUrls.Code_Error)) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        // Each button sets courseType and reloads; the response then replaces the category rows.
        switch (view.getId()) {
            case R.id.rdb_featured:
                courseType = WebKeys.featured;
                makeCourserequest();
                break;
            case R.id.rdb_new:
                courseType = WebKeys.cnew;
                makeCourserequest();
                break;
            case R.id.rdb_categories:
                courseType = WebKeys.categories;
                makeCourserequest();
                break;
            case R.id.rdb_alphabet:
                courseType = WebKeys.alphabet;
                makeCourserequest();
                break;

        }

    }

    /**
     * Relies on the adapter having tagged the clicked view with its CoursesModel. The course id is
     * saved as clickedCourseId, and the id, image and name go to CourseDetailsStructureActivity as
     * extras.
     */
    @Override
    public void itemClicked(View view, int position) {

        MyLog.ShowLog("itemClicked", "" + position);
        CoursesModel courseModel = (CoursesModel) view.getTag();

        getSession().SaveStringPref(SessionKeys.clickedCourseId, courseModel.getCourseId());

        Intent intent = new Intent(this, CourseDetailsStructureActivity.class);
        intent.putExtra("courseId", courseModel.getCourseId());
        intent.putExtra("imageUrl", courseModel.getCourseImg());
        intent.putExtra("courseName", courseModel.getCourseName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent);
        } else {

            startActivity(intent);
        }

    }

    /**
     * position indexes myCrselist, the list last built by coursesResult. The chosen course and its
     * chatroom are written to the session, and the faculty ids for that room are looked up in the
     * database and saved. The course image is shown in img_mycourse.
     */
    @Override
    public void myCourseClick(final int position) {

        CoursesModel model = myCrselist.get(position);

        String cid = model.getCourseId();
        String cname = model.getCourseName();

        String rid = model.getChatroomId();
        String rName = model.getChatroomName();

        String img = model.getCourseImg();

        getSession().SaveStringPref(SessionKeys.CourseId, cid);
        getSession().SaveStringPref(SessionKeys.CourseName, cname);

        getSession().SaveStringPref(SessionKeys.chatroom_id, rid);
        getSession().SaveStringPref(SessionKeys.chatroom_name, rName);

        ByDegreeApplication.getImageLoader().displayImage(img, img_mycourse, ByDegreeApplication.getImgOptions(), null, null);
        String fids = ByDegreeApplication.getDb().getFacultyIdByRoomId(rid);
        getSession().SaveStringPref(SessionKeys.facultyIds, fids);
        // Called only after all the session values above have been saved.
        myCrseadapter.notifyDataSetChanged();

        md.ShowProgressDialogWithText("Please wait...");

        // After 1500 ms ChatroomActivity starts with no extras, so the selection reaches it only
        // through the session preferences saved above; the progress dialog is cancelled after the
        // start call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CourseActivity.this, ChatroomActivity.class);
                startActivity(intent);
                md.CancelProgressDialog();
            }
        }, 1500);

    }

}
