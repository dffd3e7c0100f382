/*
 * Shows the bursts of the active course as one flat, searchable list that is fetched from the
 * server, saved to the local database and reloaded on pull-to-refresh, on a course switch, on a
 * retry event and on a result from another screen. Every reload goes through setBurstsData, which
 * empties the list and calls makeBurstsRequest, and the response is parsed by burstsResult into
 * the same list the adapter holds. Each parent burst becomes one header row, followed by one row
 * per child item. burstDataFromVideoScreen is sent with each request, and listScrollPos brings the
 * list back to where the user was.
 */
package com.wellevio.and.ByDegree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.Adapters.BurstAdapter;
import com.wellevio.and.Adapters.MyCoursesAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Fragments.MyCourseFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.util.AppUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BurstsActivity extends BaseActivity implements MyCourseFragment.OnFragmentListener, BurstAdapter.BurstAdapterListener {
    private RecyclerView viewBurstsList;
    private BurstAdapter mAdapter;
    /**
     * Handed to BurstAdapter by reference, so it must be changed in place with clear and add,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<BurstsModel> burstList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private EditText edtBurstSearch;
    private MyDialog md;
    private MySession session;
    private DatabaseHandler db;
    private ArrayList<CoursesModel> myCrselist = new ArrayList<>();
    public MyCoursesAdapter myCrseadapter;
    private FrameLayout frame_myCourse;
    private RecyclerView recycler_myCourse;
    JSONArray myCoursesArray = null;
    BottomSheetFragment bottomSheetFragment;
    private SwipeRefreshLayout swipe_refresh;
    private int activeCourseId;
    private String crntRoomid;
    private int listScrollPos = 0;
    /**
     * Sent as the data parameter of every burst request, as "[]" when empty. It is filled from a
     * screen result and emptied on pull-to-refresh.
     */
    private JSONArray burstDataFromVideoScreen = new JSONArray();
    private FolioReader folioReader;

    @Override
    public void onBackPressed() {
        // Finishes first and then overrides the transition, so the screen leaves with a slide-down
        // animation.
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        md = new MyDialog(this);
        // Registered before anything else so InternetRetryMessage events reach getMessage;
        // onDestroy unregisters it.
        GlobalBus.getBus().register(this);
        db = ByDegreeApplication.getDb();
        session = ByDegreeApplication.getSession();
        // The layout is inflated into the base activity's container before any findViewById below,
        // which would otherwise return null.
        getLayoutInflater().inflate(R.layout.activity_bursts, getFrameContainer());
        getToolbarTitle().setText(session.get(SessionKeys.CourseName));
        getToolbarTitle().setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_bursts);
        swipe_refresh.setColorSchemeResources(R.color.blue,
                R.color.red, R.color.brown);
        // A user with no course yet has an empty course id: it stays 0 here, and the request still
        // goes with the empty id, whose answer the screen shows like any other error.
        activeCourseId = session.getCourseId().isEmpty() ? 0 : Integer.valueOf(session.getCourseId());
        // Cached so courseSelected can tell whether the chat room in the session has changed since
        // this screen last loaded.
        crntRoomid = session.get(SessionKeys.chatroom_id);
        // Must run before setBurstsData, which uses mAdapter and swipe_refresh.
        initView();
        // Assigned before setBurstsData because that method clears this field's text.
        edtBurstSearch = (EditText) findViewById(R.id.edtBurstSearch);
        setBurstsData();
        try {
            // The active courses are stored as JSON text in the session. The drop-down arrow
            // appears only if the text parses to a non-empty array. If parsing fails, the
            // exception is printed, myCoursesArray stays null and no arrow is shown.
            myCoursesArray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            if (myCoursesArray.length() > 0) {
                getToolDropDownArrow().setVisibility(View.VISIBLE);
                getToolDropDownArrow().setImageResource(R.drawable.ic_expand_more);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tapping the title opens or closes the course panel.
        getToolbarTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMyCourseList();
            }
        });
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms, then clears the video-screen data, so a pulled refresh sends "[]"
                // before reloading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        burstDataFromVideoScreen = new JSONArray();
                        setBurstsData();
                        swipe_refresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        edtBurstSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the adapter's filter with the current text. It also fires with an empty
                // query when setBurstsData clears the field.
                mAdapter.getFilter().filter(editable.toString());
            }
        });
        viewBurstsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remember the first visible row so the list position can be restored after a reload
                try {
                    int firstVisibleItem = ((LinearLayoutManager) viewBurstsList.getLayoutManager()).findFirstVisibleItemPosition();
                    // -1 means no row is visible, as with an empty list, so the last good position
                    // is kept. Any exception here, such as a failed cast, is swallowed.
                    if (firstVisibleItem != -1) {
                        MyLog.ShowELog("Scroll view", "" + firstVisibleItem);
                        listScrollPos = firstVisibleItem;
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Shared reload path for every trigger on this screen. The old rows are removed and the
     * adapter told at once, so stale bursts vanish while the spinner runs.
     */
    private void setBurstsData() {
        // Clearing the search first also resets the adapter filter through the TextWatcher, so new
        // rows are not hidden by an old query.
        edtBurstSearch.setText("");
        burstList.clear();
        mAdapter.notifyDataSetChanged();
        md.CancelProgressDialog();
        swipe_refresh.setRefreshing(true);
        // The list was just cleared, so this check passes and a request is sent on every call.
        if (burstList.size() <= 0) {
            makeBurstsRequest();
        }
    }

    private void initView() {
        frame_myCourse = (FrameLayout) findViewById(R.id.frame_myCourse);
        frame_myCourse.setVisibility(View.GONE);
        // The Boolean tag records whether the course panel is open; setMyCourseList casts it and
        // depends on it being set here.
        frame_myCourse.setTag(false);
        burtsImg.setImageResource(R.drawable.burst_blue);
        burtsTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
        viewBurstsList = (RecyclerView) findViewById(R.id.viewBurstsList);
        viewBurstsList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewBurstsList.setLayoutManager(mLayoutManager);
        // The adapter receives this activity both as a constructor argument and as the click
        // listener, which is how epubViewClicked is reached.
        mAdapter = new BurstAdapter(burstList,this);
        mAdapter.setBurstItemClickListener(this);
        viewBurstsList.setAdapter(mAdapter);

    }

    /**
     * Flips the panel between shown and hidden, and the arrow icon with it. Called from the title
     * click and after a course change, so a switch also closes an open panel.
     */
    private void setMyCourseList() {
        if ((boolean) frame_myCourse.getTag()) {
            frame_myCourse.setVisibility(View.GONE);
            frame_myCourse.setTag(false);
            getToolDropDownArrow().setImageResource(R.drawable.ic_expand_more);
        } else {
            frame_myCourse.setVisibility(View.VISIBLE);
            frame_myCourse.setTag(true);
            getToolDropDownArrow().setImageResource(R.drawable.ic_expand_less);
        }
    }

    private void makeBurstsRequest() {
        // Offline, no request is made. The spinner stops and the retry sheet is shown instead, and
        // a later retry event leads back to setBurstsData.
        if (CheckInternet.isNetwork(BurstsActivity.this)) {
            final ArrayList<RequestModel> params = new ArrayList<>();
            params.add(new RequestModel(WebKeys.course_id, session.getCourseId()));
            params.add(new RequestModel(WebKeys.user_id, session.getUserId()));
            // The JSONArray is turned into its text form, for example "[]" or the array received
            // in onActivityResult.
            params.add(new RequestModel(WebKeys.data, burstDataFromVideoScreen + ""));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Burst, params, responseListener);
        } else {
            swipe_refresh.setRefreshing(false);
            makeApiRetryBottomSheet();
        }
    }

    /**
     * Both callbacks dismiss the progress dialog and stop the spinner, so the screen never stays
     * busy whether the call succeeds or fails.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String tag) {
            cancelDialog();
            md.CancelProgressDialog();
            burstsResult(result);
            swipe_refresh.setRefreshing(false);
        }

        @Override
        public void getResponseError(String error, String tag) {
            cancelDialog();
            md.CancelProgressDialog();
            swipe_refresh.setRefreshing(false);
            // The raw error string is shown to the user as it is.
            Toast.makeText(BurstsActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    private void makeApiRetryBottomSheet() {
        // A new sheet is made each time and kept in bottomSheetFragment, so getMessage can dismiss
        // the one currently shown.
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
        // Clears the FolioReader state used by epubViewClicked when the screen is destroyed.
        FolioReader.clear();
    }
    @Subscribe
    public void getMessage(Events.InternetRetryMessage msg) {
        // Reloads only for status 321 while the retry sheet is on screen; any other message, or a
        // message with no sheet, is ignored.
        if (msg.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            setBurstsData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 8001 is handled. The "videojson" extra becomes the
        // data sent with the reload that follows.
        if (requestCode == 8001 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            MyLog.ShowELog("bundle", bundle.getString("videojson"));
            try {
                // If the extra does not parse, the previous array is kept and the reload still
                // happens.
                burstDataFromVideoScreen = new JSONArray(bundle.getString("videojson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setBurstsData();
        }
    }

    private void burstsResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);
            // The result field holds the burst array as JSON text, which is parsed a second time
            // below. A missing field gives "", which throws and is caught at the end.
            result = jsonObject.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    // Parents and children go into one flat list in order. For example, two bursts
                    // with 3 and 0 children give five rows: P1, C, C, C, P2. Each row is also
                    // written to the database as it is added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        BurstsModel burstsModel = new BurstsModel();
                        String bname = object.optString(WebKeys.name);
                        String bno = object.optString(WebKeys.sno);
                        String bDatetime = object.optString(WebKeys.date_time);
                        String bid = object.optString(WebKeys.id);
                        burstsModel.setBurstName(bname);
                        burstsModel.setBurstSno(bno);
                        burstsModel.setBurstDateTime(bDatetime);
                        burstsModel.setBurstId(bid);
                        // Header rows take child id "0" and row false, so they can be told apart
                        // from child rows.
                        burstsModel.setBurstChildId("0");
                        burstsModel.setRow(false);
                        burstsModel.setCourseId(activeCourseId);
                        burstList.add(burstsModel);
                        db.insertBursts(burstsModel);
                        String datanode = object.optString(WebKeys.data);
                        // optString returns "" for a missing field, which is read as an empty
                        // array so the remaining entries are still parsed.
                        JSONArray childnode = datanode.isEmpty() ? new JSONArray() : new JSONArray(datanode);
                        if (childnode.length() > 0) {
                            for (int j = 0; j < childnode.length(); j++) {
                                JSONObject childobject = childnode.getJSONObject(j);
                                BurstsModel cusInfo = new BurstsModel();
                                // Each child copies its parent's id, name and number, so a child
                                // row can be tied back to its burst.
                                cusInfo.setBurstId(bid);
                                cusInfo.setBurstName(bname);
                                cusInfo.setBurstSno(bno);
                                cusInfo.setBurstType(childobject.optString(WebKeys.type));
                                cusInfo.setBurstLink(childobject.optString(WebKeys.link));
                                cusInfo.setDataName(childobject.optString(WebKeys.data_name));
                                cusInfo.setBurstPreviewImage(childobject.optString(WebKeys.priviewimage));
                                cusInfo.setBurstChildName(childobject.optString(WebKeys.name));
                                cusInfo.setProfileImage(childobject.optString(WebKeys.profile_image));
                                cusInfo.setBurstChildDateTime(childobject.optString(WebKeys.milisec_burst));
                                cusInfo.setBurstChildId(childobject.optString(WebKeys.id));
                                cusInfo.setBurstChildStatus(childobject.optString(WebKeys.status));
                                cusInfo.setText(childobject.optString("text"));
                                cusInfo.setRow(true);
                                cusInfo.setCourseId(activeCourseId);
                                String view_status = childobject.optString("status_text_name");
                                cusInfo.setViewStatus(view_status);
                                // Only the exact text "new" marks an item unread. Any other value,
                                // including an empty one, counts as read.
                                if (view_status.equals("new")) {
                                    cusInfo.setIsRead(0);
                                } else {
                                    cusInfo.setIsRead(1);
                                }
                                cusInfo.setItem_border_color(childobject.optString("item_border_color"));
                                cusInfo.setStatus_text_name(childobject.optString("status_text_name"));
                                cusInfo.setStatus_bg_color(childobject.optString("status_bg_color"));
                                cusInfo.setStatus_text_color(childobject.optString("status_text_color"));
                                burstList.add(cusInfo);
                                db.insertBursts(cusInfo);
                            }
                        }
                    }
                    // The adapter is refreshed and the saved scroll position restored only after
                    // every row is added. An empty array skips this, and the list stays as emptied
                    // by setBurstsData.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            viewBurstsList.scrollToPosition(listScrollPos);
                        }
                    });
                }
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches course only when the tapped course has a different chat room. The new course id
     * must be numeric for Integer.valueOf, and position must be inside myCrselist.
     */
    public void myCourseClick(int position) {
        String crntRoomId = session.get(SessionKeys.chatroom_id);
        CoursesModel courseModel = myCrselist.get(position);
        String newRoomId = courseModel.getChatroomId();
        if (!newRoomId.equals(crntRoomId)) {
            String newcrseId = courseModel.getCourseId();
            String newcrseName = courseModel.getCourseName();
            String newRoomName = courseModel.getChatroomName();
            // The course and room are saved to the session first, so the next request, which reads
            // the course id from the session, goes to the new course.
            session.SaveStringPref(SessionKeys.CourseId, newcrseId);
            session.SaveStringPref(SessionKeys.CourseName, newcrseName);
            session.SaveStringPref(SessionKeys.chatroom_id, newRoomId);
            session.SaveStringPref(SessionKeys.chatroom_name, newRoomName);
            String faculty_ids = ByDegreeApplication.getDb().getFacultyIdByRoomId(newRoomId);
            session.SaveStringPref(SessionKeys.facultyIds, faculty_ids);
            myCrseadapter.notifyDataSetChanged();
            setMyCourseList();
            getToolbarTitle().setText(newcrseName);
            activeCourseId = Integer.valueOf(newcrseId);
            setBurstsData();
            // The dialog is shown only when online, because offline the retry sheet appears
            // instead. It comes after setBurstsData, which would otherwise cancel it, and the
            // response callbacks close it.
            if (CheckInternet.isNetwork(BurstsActivity.this)) {
                md.ShowProgressDialogWithText("Please wait");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes the list rows each time the screen is paused.
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void courseSelected() {
        String crntRoomId = session.get(SessionKeys.chatroom_id);
        if (!crntRoomId.equals(crntRoomid)) {
            crntRoomid = crntRoomId;
            setMyCourseList();
            String newcrseName = session.get(SessionKeys.CourseName);
            String newcrseId = session.get(SessionKeys.CourseId);
            getToolbarTitle().setText(newcrseName);
            activeCourseId = Integer.valueOf(newcrseId);
            setBurstsData();
            if (CheckInternet.isNetwork(BurstsActivity.this)) {
                md.ShowProgressDialogWithText("Please wait");
            }
        }
    }
    @Override
    public void epubViewClicked(String path) {
        // Takes the saved reader config, or a new one if none is saved, and sets both scroll
        // directions, the app theme color and text-to-speech before opening the book at path.
        folioReader = FolioReader.get();
        Config config = AppUtil.getSavedConfig(getApplicationContext());
        if (config == null)
            config = new Config();
        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL)
                .setThemeColorRes(R.color.colorPrimary).setShowTts(true);
        folioReader.setConfig(config, true)
                .openBook(path);
    }
}
