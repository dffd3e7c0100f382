/*
 * Shows the home screen's course lists and a toolbar search box, loading both lists with one POST
 * request and rebuilding the views from the JSON reply. Four filter buttons each set the shared
 * courseType field, move the highlight and call makeCourserequest, whose listener passes the reply
 * to coursesResult. coursesResult builds the "My Courses" strip only once, because
 * linMyCrseRecyclers is never cleared. It rebuilds the category rows inside linRecyclers, which is
 * emptied before every request. Taps on a course, a "view all" label or a search submit each open
 * another activity with extras.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellevio.and.Adapters.CourseAdapter;
import com.wellevio.and.Adapters.MyCoursesAdapter;
import com.wellevio.and.CustomViews.CustomRecyclerview;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.CustomViews.SpacesItemDecoration;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRequests;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four filter buttons and, through RecycleListener, for course
 * cards in each category row.
 */
public class MainActivity extends BaseActivity implements RecycleListener, View.OnClickListener{
    /**
     * linRecyclers holds the category rows and is cleared per request; linMyCrseRecyclers holds
     * the "My Courses" block and is only ever appended to.
     */
    private LinearLayout linRecyclers,linMyCrseRecyclers;
    private Button btnFeatured,btnNew,btnCategories,btnAlphabet;

    /**
     * Sent as the request's type value; it starts as featured, matching the first request made
     * from Initilization, and each filter button reassigns it.
     */
    private String courseType= WebKeys.featured;
    private ScrollView scrlmyCrse;
    /**
     * Created in Initilization and read later for the user id in requests and by the course
     * adapter, so it must exist before makeCourserequest runs.
     */
    private MySession mySession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the container supplied by BaseActivity rather than
        // set with setContentView, so the base toolbar stays around it.
        getLayoutInflater().inflate(R.layout.activity_main, getFrameContainer());

        getCardToolSearch().setVisibility(View.VISIBLE);
        // Keeps the keyboard from opening on launch, since the search field would otherwise take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Initilization();

        // The cursor stays hidden until the field is tapped and is hidden again after each search
        // submit.
        getToolSearch().setCursorVisible(false);
        getToolSearch().setInputType(InputType.TYPE_CLASS_TEXT);
        // 86 is used both as the IME action id here and as one of the ids the editor listener
        // accepts.
        getToolSearch().setImeActionLabel("Search", 86);
        getToolSearch().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        getToolSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToolSearch().setCursorVisible(true);
            }
        });

        getToolSearch().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // An Enter key-down event or the search IME action (the search action or the
                // label's id 86) starts a search. Other events return false and are left to
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 86 || (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))){
                    // The text is read before the field is cleared, so the typed query travels in
                    // the "searchText" extra while the box returns empty.
                    String strSearchText = getToolSearch().getText().toString();
                    getToolSearch().setText("");
                    getToolSearch().setCursorVisible(false);
                    Intent intSerachActivity = new Intent(MainActivity.this,SearchCoursesActivity.class);
                    intSerachActivity.putExtra("searchText",strSearchText);
                    startActivity(intSerachActivity);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Wires views and listeners, then starts the first load; it has to run after the layout is
     * inflated in onCreate, or the findViewById calls return null.
     */
    private void Initilization(){
        mySession = new MySession(this);

        // Marks the "change course" toolbar item as the current screen by tinting its icon and
        // label with the primary colour.
        img_change_course.setImageResource(R.drawable.change_course_blue);
        txt_change_course.setTextColor(getResources().getColor(R.color.colorPrimary));

        linRecyclers = (LinearLayout)findViewById(R.id.linRecyclers);
        linMyCrseRecyclers = (LinearLayout)findViewById(R.id.linMyCrseRecyclers);

        btnFeatured = (Button)findViewById(R.id.btnFeatured);
        btnNew = (Button)findViewById(R.id.btnNew);
        btnCategories = (Button)findViewById(R.id.btnCategories);
        btnAlphabet = (Button)findViewById(R.id.btnAlphabet);

        scrlmyCrse = (ScrollView)findViewById(R.id.scrlmyCrse);

        btnNew.setOnClickListener(this);
        btnFeatured.setOnClickListener(this);
        btnAlphabet.setOnClickListener(this);
        btnCategories.setOnClickListener(this);

        // With courseType still at its default, this first load fetches the featured list without
        // any button tap.
        makeCourserequest();
    }

    /**
     * Maps 0 to featured, 1 to new, 2 to categories and 3 to alphabet; the chosen button gets the
     * blue background and white text, and the other three get no background and black text. Any
     * other index changes nothing.
     */
    private void btnCategoriesSelection(int i){
         if(i==0){
            btnFeatured.setBackgroundResource(R.drawable.home_first_blue_bg);
            btnFeatured.setTextColor(getResources().getColor(R.color.white));
            btnNew.setBackgroundResource(0);
            btnNew.setTextColor(getResources().getColor(R.color.black));
            btnCategories.setBackgroundResource(0);
            btnCategories.setTextColor(getResources().getColor(R.color.black));
            btnAlphabet.setBackgroundResource(0);
            btnAlphabet.setTextColor(getResources().getColor(R.color.black));
        }
        else if(i==1){

            btnFeatured.setBackgroundResource(0);
            btnFeatured.setTextColor(getResources().getColor(R.color.black));
            btnNew.setBackgroundResource(R.drawable.home_first_blue_bg);
            btnNew.setTextColor(getResources().getColor(R.color.white));
            btnCategories.setBackgroundResource(0);
            btnCategories.setTextColor(getResources().getColor(R.color.black));
            btnAlphabet.setBackgroundResource(0);
            btnAlphabet.setTextColor(getResources().getColor(R.color.black));
        }
        else if(i==2){

            btnFeatured.setBackgroundResource(0);
            btnFeatured.setTextColor(getResources().getColor(R.color.black));
            btnNew.setBackgroundResource(0);
            btnNew.setTextColor(getResources().getColor(R.color.black));
            btnCategories.setBackgroundResource(R.drawable.home_first_blue_bg);
            btnCategories.setTextColor(getResources().getColor(R.color.white));
            btnAlphabet.setBackgroundResource(0);
            btnAlphabet.setTextColor(getResources().getColor(R.color.black));
        }
        else if(i==3){

            btnFeatured.setBackgroundResource(0);
            btnFeatured.setTextColor(getResources().getColor(R.color.black));
            btnNew.setBackgroundResource(0);
            btnNew.setTextColor(getResources().getColor(R.color.black));
            btnCategories.setBackgroundResource(0);
            btnCategories.setTextColor(getResources().getColor(R.color.black));
            btnAlphabet.setBackgroundResource(R.drawable.home_first_blue_bg);
            btnAlphabet.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Shows a wait dialog that only the response listener dismisses, on success or on error. For
     * example, after btnNew is tapped the POST carries type set to WebKeys.cnew and the session
     * user id.
     */
    private void makeCourserequest(){
        showDialog("Please wait");

        // Only the category area is emptied here; the "My Courses" area is left alone so its
        // one-time build in coursesResult survives filter changes.
        linRecyclers.removeAllViews();

        ArrayList<RequestModel> array = new ArrayList<>();
        array.add(new RequestModel(WebKeys.type,courseType));
        array.add(new RequestModel(WebKeys.user_id,mySession.getUserId()));

        // The listener is the field below; the request's result comes back only through its two
        // callbacks.
        new HttpRequests(WebUrls.Request_Method_Post, "", WebUrls.Courses, array, responseListener).execute();

    }

    /**
     * Both callbacks dismiss the dialog first. On error nothing else happens, so the category area
     * stays empty after the earlier removeAllViews.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String resCode) {

            cancelDialog();

            coursesResult(result);
        }

        @Override
        public void getResponseError(String result, String resCode) {
            cancelDialog();

        }
    };

    /**
     * Expects an object whose result value is a JSON object in string form holding my_courses and
     * all_courses arrays. All view changes go through runOnUiThread, so this method works
     * whichever thread delivers the callback.
     */
    private void coursesResult(String result){

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code =jsonObject.optString(WebKeys.code);
            jsonObject.optString(WebKeys.message);
            // The result value is read as a string and parsed again, so a reply without result
            // makes the next line throw and the catch below ends the parse with nothing added.
            String resultJson = jsonObject.optString(WebKeys.result);
            JSONObject resultobject = new JSONObject(resultJson);

            // Views are built only when the code matches WebUrls.Code_Success.
            if(code.equals(WebUrls.Code_Success)){
                String my_courses = resultobject.optString(WebKeys.my_courses);
                String all_courses = resultobject.optString(WebKeys.all_courses);

                //my courses
                if(linMyCrseRecyclers.getChildCount()==0) {
                    // This block runs only while linMyCrseRecyclers is empty, so later filter
                    // requests skip it even when their reply lists my_courses.
                    JSONArray arrayMyCourse = new JSONArray(my_courses);
                    // With an empty array the scroll view's visibility is not touched and no
                    // header is added.
                    if (arrayMyCourse.length() > 0) {

                        final ArrayList myCrselist = new ArrayList<>();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrlmyCrse.setVisibility(View.VISIBLE);
                            }
                        });

                        // Each personal course keeps its chatroom id and name as well as the name,
                        // image and id, unlike the category entries built further down.
                        for (int i = 0; i < arrayMyCourse.length(); i++) {
                            JSONObject jsonObject1 = arrayMyCourse.getJSONObject(i);

                            CoursesModel coursesModel = new CoursesModel();
                            coursesModel.setCourseName(jsonObject1.optString(WebKeys.name));
                            coursesModel.setCourseImg(jsonObject1.optString(WebKeys.image));
                            coursesModel.setChatroomId(jsonObject1.optString(WebKeys.chatroom_id));
                            coursesModel.setChatroomName(jsonObject1.optString(WebKeys.chatroom_name));
                            coursesModel.setCourseId(jsonObject1.optString(WebKeys.id));

                            myCrselist.add(coursesModel);
                        }

                        final CustomRecyclerview recycler = new CustomRecyclerview(MainActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is built inside the UI-thread runnable, using the
                                // session and the base activity's database handle.
                                MyCoursesAdapter adapter = new MyCoursesAdapter(myCrselist, MainActivity.this, mySession, getDb(), null);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
                                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                recycler.setHasFixedSize(true);
                                recycler.setLayoutManager(mLayoutManager);
                                recycler.setAdapter(adapter);
                                recycler.addItemDecoration(new SpacesItemDecoration(0));
                                recycler.setItemAnimator(new DefaultItemAnimator());
                            }
                        });


                        final CustomTextView txtHeader = new CustomTextView(MainActivity.this);
                        txtHeader.setTextSize(15f);
                        txtHeader.setTextColor(getResources().getColor(R.color.black));
                        txtHeader.setTypeface(Typeface.DEFAULT_BOLD);
                        txtHeader.setText("My Courses");
                        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pms.setMargins(10, 15, 0, 5);
                        txtHeader.setLayoutParams(pms);

                        final CustomTextView txtDividerLine = new CustomTextView(MainActivity.this);
                        txtDividerLine.setBackgroundColor(getResources().getColor(R.color.table_left));
                        txtDividerLine.setHeight(2);
                        LinearLayout.LayoutParams pms1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pms1.setMargins(10, 0, 0, 5);
                        txtDividerLine.setLayoutParams(pms1);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The order is header, then the horizontal list, then the divider
                                // line.
                                linMyCrseRecyclers.addView(txtHeader);
                                linMyCrseRecyclers.addView(recycler);
                                linMyCrseRecyclers.addView(txtDividerLine);
                            }
                        });
                    }
                }

                //all courses
                JSONArray arrayAllCourse = new JSONArray(all_courses);
                if (arrayAllCourse.length() > 0) {

                    for (int i = 0; i < arrayAllCourse.length(); i++) {
                        JSONObject jsonObject1 = arrayAllCourse.getJSONObject(i);
                        // A fresh list per category, so each row's adapter sees only that
                        // category's courses.
                        final ArrayList<CoursesModel> list = new ArrayList<>();
                        String type = jsonObject1.optString(WebKeys.name);
                        String typeId = jsonObject1.optString(WebKeys.id);
                        String viewAll = jsonObject1.optString(WebKeys.view_all);
                        String all_couse = jsonObject1.optString(WebKeys.Course);
                        JSONArray courseArray = new JSONArray(all_couse);
                        // A category with no courses still gets a header and an empty recycler
                        // added below.
                        if (courseArray.length() > 0) {
                            for (int x = 0; x < courseArray.length(); x++) {
                                JSONObject jsonObject2 = courseArray.getJSONObject(x);
                                CoursesModel coursesModel = new CoursesModel();
                                // Each course carries its category's name and id, copied from the
                                // outer entry.
                                coursesModel.setCourseType(type);
                                coursesModel.setCourseTypeId(typeId);
                                coursesModel.setCourseName(jsonObject2.optString(WebKeys.name));
                                coursesModel.setCourseImg(jsonObject2.optString(WebKeys.image));
                                coursesModel.setCourseId(jsonObject2.optString(WebKeys.id));

                                list.add(coursesModel);
                            }
                        }

                        final CustomRecyclerview recycler = new CustomRecyclerview(MainActivity.this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
                        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recycler.setHasFixedSize(true);
                        recycler.setLayoutManager(mLayoutManager);
                        CourseAdapter adapter = new CourseAdapter(list, MainActivity.this);
                        recycler.setAdapter(adapter);
                        recycler.addItemDecoration(new SpacesItemDecoration(0));
                        recycler.setItemAnimator(new DefaultItemAnimator());
                        // Card taps inside any row come back to itemClicked on this activity.
                        adapter.setClickListener(MainActivity.this);

                        final View convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.home_category_layout, null);
                        CustomTextView lblName = (CustomTextView) convertView.findViewById(R.id.courseCategoryName);
                        CustomTextView lblViewAll = (CustomTextView) convertView.findViewById(R.id.courseViewAll);
                        convertView.findViewById(R.id.divider);
                        // The "view all" label is hidden only when view_all is exactly "0"; any
                        // other value, including a missing key read as empty, leaves it visible.
                        if (viewAll.equals("0")) {
                            lblViewAll.setVisibility(View.GONE);
                        }
                        // Both labels in a row get the loop index as their view id, so row 2's
                        // labels both have id 2.
                        lblName.setId(i);
                        lblName.setText(jsonObject1.optString(WebKeys.name));
                        lblViewAll.setId(i);
                        // The category id and name ride on the label's tag, so the shared click
                        // handler can read them from the tapped view. For example, a tag of {id,
                        // name} becomes the categoryId and CategoryName extras.
                        lblViewAll.setTag(new String[]{jsonObject1.optString(WebKeys.id), jsonObject1.optString(WebKeys.name)});
                        lblViewAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] arrayVal = (String[]) v.getTag();
                                Intent intent = new Intent(MainActivity.this, AllCoursesActivity.class);
                                intent.putExtra("categoryId", arrayVal[0]);
                                intent.putExtra("CategoryName", arrayVal[1]);
                                startActivity(intent);
                            }
                        });

                        final CustomTextView txtDividerLine1 = new CustomTextView(MainActivity.this);
                        txtDividerLine1.setBackgroundColor(getResources().getColor(R.color.table_left));
                        txtDividerLine1.setHeight(2);
                        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pms.setMargins(10, 0, 0, 5);
                        txtDividerLine1.setLayoutParams(pms);

                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Rows are appended in reply order, each as header,
                                              // divider line, then course list.
                                              linRecyclers.addView(convertView);
                                              linRecyclers.addView(txtDividerLine1);
                                              linRecyclers.addView(recycler);
                                          }
                                      }

                        );

                    }
                }
            }else if(code.equals(WebUrls.Code_Error)){

            }

        } catch (JSONException e) {
            // A parse failure stops the loop at that entry, so views already queued for earlier
            // categories stay on screen.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemClicked(View v, int position) {
        MyLog.ShowLog("itemClicked" , "" + position);
        CoursesModel coursesModel = (CoursesModel)v.getTag();
        mySession.SaveStringPref(SessionKeys.clickedCourseId,coursesModel.getCourseId());
         Intent mainIntent = new Intent(this, CourseDetailsStructureActivity.class);
        mainIntent.putExtra("courseId",coursesModel.getCourseId());
        mainIntent.putExtra("imageUrl",coursesModel.getCourseImg());
        mainIntent.putExtra("courseName",coursesModel.getCourseName());
        startActivity(mainIntent);
    }

    @Override
    public void onClick(View view) {
        // Each case sets courseType before calling makeCourserequest, because the request reads
        // that field when it builds its parameters. A view id matching no case does nothing.
        switch (view.getId()){
            case R.id.btnAlphabet:
                courseType = WebKeys.alphabet;
                btnCategoriesSelection(3);
                makeCourserequest();
                break;
            case R.id.btnCategories:
                courseType= WebKeys.categories;
                btnCategoriesSelection(2);
                makeCourserequest();
                break;
            case R.id.btnNew:
                courseType = WebKeys.cnew;
                btnCategoriesSelection(1);
                makeCourserequest();
                break;
            case R.id.btnFeatured:
                courseType = WebKeys.featured;
                btnCategoriesSelection(0);
                makeCourserequest();
                break;
        }
    }
}
