/*
 * Shows the chat groups of the user's current course. On each resume it posts the user type, user
 * id and course id to the group-list endpoint, then parses the reply into a parent room shown on a
 * card and sub-rooms shown in a RecyclerView, storing each parent through the database handler. A
 * missing network, a transport error or a JSON parse failure opens a retry bottom sheet, and a
 * retry event on the shared bus sends the request again. Tapping the card or a row writes the
 * chosen room into the session before opening the chat screen, while sponsored rows open a detail
 * screen instead.
 */
package com.wellevio.and.Chats;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.Adapters.JamsGroupsAdapter;
import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.SponsoredDetailActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Fragments.MyCourseFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from the adapter through RecycleListener and course-picker callbacks through
 * OnFragmentListener; both paths read and write the same session keys.
 */
public class ChatroomActivity extends BaseActivity implements RecycleListener, MyCourseFragment.OnFragmentListener {
    private CardView cardCourseRoot;
    private MyDialog md;
    private MySession session;
    private RecyclerView recycler_jams;
    BottomSheetFragment bottomSheetFragment;
    private JamsGroupsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RadioButton rdb_subGroups, rdb_posts;
    private FrameLayout frame_myCourse;
    /**
     * list is what the adapter is given, while postlist collects sub-rooms during a parse and is
     * copied into list only after every entry has been read.
     */
    private ArrayList<Chatroom> roomlist = new ArrayList<>(), postlist = new ArrayList<>(), list = new ArrayList<>();
    BottomSheetDialog dialog;
    /**
     * Parsed from the session's active-courses string in onCreate; only its length is used, to
     * decide whether the toolbar shows the drop-down arrow.
     */
    JSONArray myCoursesArray = null;
    private DatabaseHandler db;
    /**
     * Room id from the session at the last resume or course change; courseSelected compares the
     * session's current value against it to decide whether a reload is needed.
     */
    private String crntRoomId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ByDegreeApplication.getSession();
        db = ByDegreeApplication.getDb();
        md = new MyDialog(ChatroomActivity.this);
        // Registered here and unregistered in onDestroy, so getMessage can receive retry events
        // for the activity's whole life.
        GlobalBus.getBus().register(this);

        getLayoutInflater().inflate(R.layout.activity_chatroom, getFrameContainer());


        getCardToolSearch().setVisibility(View.GONE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        LinBaseMenu.setVisibility(View.VISIBLE);
        getToolNavIcon().setVisibility(View.VISIBLE);

        jamsImg.setImageResource(R.drawable.james_blue);
        jamsTxt.setTextColor(getResources().getColor(R.color.colorPrimary));

        cardCourseRoot = findViewById(R.id.cardCourseRoot);
        cardCourseRoot.setVisibility(View.GONE);


        recycler_jams = findViewById(R.id.recycler_jams);
        recycler_jams.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_jams.setLayoutManager(mLayoutManager);

        // The adapter starts with the empty list and reports row taps back to itemClicked through
        // setClickListener.
        mAdapter = new JamsGroupsAdapter(list, this);
        recycler_jams.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

        frame_myCourse = findViewById(R.id.frame_myCourse);
        frame_myCourse.setVisibility(View.GONE);
        // The tag holds the panel's open state as a Boolean; it must be set before setMyCourseList
        // runs, because that method casts the tag without a null check.
        frame_myCourse.setTag(false);

        // If the stored string isn't a JSON array the exception is only logged and the arrow keeps
        // its layout state; an empty array also leaves it unchanged.
        try {
            myCoursesArray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            if (myCoursesArray.length() > 0) {
                getToolDropDownArrow().setVisibility(View.VISIBLE);
                getToolDropDownArrow().setImageResource(R.drawable.ic_expand_more);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        getToolbarTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMyCourseList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Title, room id and list are refreshed on every resume, so returning from a chat screen
        // re-sends the request.
        getToolbarTitle().setText(session.get(SessionKeys.CourseName));
        crntRoomId = session.get(SessionKeys.chatroom_id);
        makeChatroomListRequest();

    }

    /**
     * Flips the panel between shown and hidden using the Boolean tag and swaps the arrow icon to
     * match; two calls bring it back to where it started.
     */
    private void setMyCourseList() {
        if ((Boolean) frame_myCourse.getTag()) {
            frame_myCourse.setVisibility(View.GONE);
            frame_myCourse.setTag(false);
            getToolDropDownArrow().setImageResource(R.drawable.ic_expand_more);
        } else {
            frame_myCourse.setVisibility(View.VISIBLE);
            frame_myCourse.setTag(true);
            getToolDropDownArrow().setImageResource(R.drawable.ic_expand_less);
        }

    }

    private void makeChatroomListRequest() {

        // Without a network nothing is sent and the retry sheet opens instead; with one, the card
        // stays hidden until a successful parse shows it again.
        if (CheckInternet.isNetwork(this)) {
            md.ShowProgressDialogWithText("Please wait");
            cardCourseRoot.setVisibility(View.GONE);

            ArrayList<RequestModel> rmodel = new ArrayList<>();
            // All fields but the first are read from the session at call time, so a changed course
            // id is picked up on the next request.
            rmodel.add(new RequestModel(WebKeys.login_type_server, "1"));
            rmodel.add(new RequestModel(WebKeys.user_type, session.get(SessionKeys.userType)));
            rmodel.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
            rmodel.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));

            HttpRqst hrqst = new HttpRqst();
            hrqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Post_Groups_List_Ads, rmodel, responseListener);

        } else {
            makeApiRetryBottomSheet();
        }

    }

    /**
     * A new sheet is created on each call and kept in bottomSheetFragment, which getMessage checks
     * before dismissing.
     */
    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Both callbacks close the progress dialog first; a transport error goes straight to the retry
     * sheet without parsing anything.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String method) {
            md.CancelProgressDialog();
            parseListResult(response);
        }

        @Override
        public void getResponseError(String error, String method) {
            md.CancelProgressDialog();
            makeApiRetryBottomSheet();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalBus.getBus().unregister(this);
    }

    /**
     * Acts only when the event carries status 321 and the current retry sheet is attached, so an
     * event arriving while no sheet is shown does nothing.
     */
    @Subscribe
    public void getMessage(Events.InternetRetryMessage message) {
        if (message.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeChatroomListRequest();
        }
    }

    private void parseListResult(String response) {

        try {
            JSONObject mainObj = new JSONObject(response);

            final String code = mainObj.optString(WebKeys.code);
            final String msg = mainObj.optString(WebKeys.message);
            String result = mainObj.optString(WebKeys.result);

            // The lists are cleared before the code is checked, so an error code or a parse
            // failure leaves them empty rather than holding the previous course's rooms.
            list.clear();
            roomlist.clear();
            postlist.clear();

            // Only a success code builds rooms; an error code shows the server message as a toast,
            // and any other code does nothing further.
            if (code.equals(WebUrls.Code_Success)) {

                JSONArray result_arr = new JSONArray(result);
                if (result_arr.length() > 0) {

                    for (int k = 0; k < result_arr.length(); k++) {
                        JSONObject obj = result_arr.getJSONObject(k);

                        final String roomId = obj.optString("chatroom_id");
                        final String roomName = obj.optString("chatroom_name");
                        final String roomPass = obj.optString("parent_password");
                        String detail = obj.optString("parent_detail");
                        String courseId = obj.optString("parent_course_id");
                        String courseName = obj.optString("course_name");
                        final String roomPic = obj.optString("parent_pic");
                        String facultyId = obj.optString("faculty_id");

                        // Faculty ids are stored comma-wrapped, e.g. ",12,34,"
                        String facultyIds = ",";
                        // faculty_id must itself be a JSON array string: an empty array leaves
                        // facultyIds as a single comma, and a missing or malformed value throws,
                        // sending the whole reply to the catch block.
                        JSONArray array = new JSONArray(facultyId);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                facultyIds = facultyIds + array.get(i) + ",";
                            }
                        }

                        String sub_posts = obj.optString("posts");

                        Chatroom chatroom = new Chatroom();
                        chatroom.setCourseId(courseId);
                        chatroom.setCourseName(courseName);
                        chatroom.setFacultyIds(facultyIds);
                        chatroom.setChatroomId(roomId);
                        chatroom.setChatroomName(roomName);
                        chatroom.setRoomPass(roomPass);
                          chatroom.setRoomPic(roomPic);
                        chatroom.setSubject(detail);
                        chatroom.setIsParent("1");
                        chatroom.setParentId("");

                        // The value returned for the stored parent becomes the parentId of every
                        // sub-room built from this entry below.
                        long id = db.insertChatrooms(chatroom);
                        // Each parent entry posts its own update to the same card views, so with
                        // several parents the card ends up showing the last one queued.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The room id travels on the view tag and is read back from the
                                // tapped view, while name and password come from this entry's
                                // captured locals.
                                findViewById(R.id.txt_course_roomName).setTag(roomId);
                                findViewById(R.id.relMainCourse).setTag(roomId);

                                ((TextView) findViewById(R.id.txt_course_roomName)).setText(roomName);

                                Glide.with(ChatroomActivity.this).load(roomPic)
                                        .thumbnail(0.5f)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                                ((ImageView) findViewById(R.id.img_course_room)).setImageResource(R.drawable.user_icon);

                                                return true;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                                // Returning false lets Glide place the loaded image
                                                // into the view itself.
                                                return false;
                                            }
                                        })
                                        .apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.img_course_room)));

                                findViewById(R.id.relMainCourse).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String roomId = (String) v.getTag();
                                        session.SaveStringPref(SessionKeys.chatroom_id, roomId);
                                        session.SaveStringPref(SessionKeys.chatroom_name, roomName);
                                        session.SaveStringPref(SessionKeys.chatroom_pass, roomPass);
                                        Intent intent = new Intent(ChatroomActivity.this, JamsActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });

                        // posts is parsed like faculty_id: an empty array adds no rows, and a
                        // missing or malformed value aborts the whole parse.
                        JSONArray post_arr = new JSONArray(sub_posts);
                        if (post_arr.length() > 0) {
                            for (int l = 0; l < post_arr.length(); l++) {
                                JSONObject sub_obj = post_arr.getJSONObject(l);

                                String sub_id = sub_obj.optString("sub_id");
                                String subject = sub_obj.optString("subject");
                                String sub_name = sub_obj.optString("sub_chatroom_name");
                                String sub_roomPass = sub_obj.optString("password");
                                String sub_detail = sub_obj.optString("detail");
                                String color_code = sub_obj.optString("color_code");
                                String child_pic = sub_obj.optString("child_pic");
                                String last_user_name = sub_obj.optString("last_user_name");
                                String last_user_message = sub_obj.optString("last_user_message");
                                String last_user_avatar = sub_obj.optString("last_user_avatar");
                                String last_user_time = sub_obj.optString("last_user_time");
                                String chatroom_type = sub_obj.optString("chatroom_type");


                                Chatroom _chatroom = new Chatroom();
                                _chatroom.setCourseId(courseId);
                                _chatroom.setCourseName(courseName);
                                _chatroom.setFacultyIds(facultyIds);
                                _chatroom.setChatroomId(sub_id);
                                _chatroom.setChatroomName(sub_name);
                                _chatroom.setRoomPass(sub_roomPass);
                                _chatroom.setRoomPic(child_pic);
                                _chatroom.setSubject(subject);
                                _chatroom.setDetail(sub_detail);
                                _chatroom.setColorCode(color_code);
                                _chatroom.setIsParent("0");
                                _chatroom.setParentId(String.valueOf(id));
                                _chatroom.setLast_user_name(last_user_name);
                                _chatroom.setLast_user_message(last_user_message);
                                _chatroom.setLast_user_avatar(last_user_avatar);
                                _chatroom.setChatroom_type(chatroom_type);

                                try {
                                    // last_user_time must be a numeric timestamp string; an empty
                                    // or non-numeric value makes Long.valueOf throw, which is only
                                    // logged, and the room is still added without a formatted
                                    // time.
                                    _chatroom.setLast_user_time(Utils.convertTimestampToJamsFormat(Long.valueOf(last_user_time)));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }


                                postlist.add(_chatroom);

                            }
                        }

                    }

                }

                // Only sub-rooms become rows; parents appear through the card and the database.
                list.addAll(postlist);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The card reappears only here, after a successful parse, because
                        // makeChatroomListRequest hid it before sending.
                        mAdapter.setItemList(list);
                        cardCourseRoot.setVisibility(View.VISIBLE);
                    }
                });

            } else if (code.equals(WebUrls.Code_Error)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatroomActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }


        } catch (JSONException e) {
            // list is filled only after the loop, so it is still empty here and the adapter is
            // handed an empty list before the retry sheet opens.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setItemList(list);
                    makeApiRetryBottomSheet();
                }
            });
        }
    }

    @Override
    public void itemClicked(View v, int position) {
        // position indexes list directly, so it relies on the adapter's rows matching list's
        // order.
        Chatroom rmodel = list.get(position);

        String chatroomId = rmodel.getChatroomId();
        String chatroomName = rmodel.getChatroomName();
        String room_pass = rmodel.getRoomPass();
        String chatroom_type = rmodel.getChatroom_type();
        String faculty_id = rmodel.getFacultyIds();

        // chatroom_type comes from optString, which gives an empty string rather than null for a
        // missing key; only the exact value Sponsored takes the detail path.
        if (chatroom_type.equals("Sponsored")) {
            Intent intent = new Intent(this, SponsoredDetailActivity.class);
            intent.putExtra("sub_id",chatroomId);
            intent.putExtra("sub_pic",rmodel.getLast_user_avatar());
            intent.putExtra("subject",rmodel.getSubject());
            startActivity(intent);
        } else {
            // Unlike the card's click handler, this path also stores the comma-wrapped faculty id
            // string, such as ",12,34,", alongside the room id, name and password.
            session.SaveStringPref(SessionKeys.chatroom_id, chatroomId);
            session.SaveStringPref(SessionKeys.chatroom_name, chatroomName);
            session.SaveStringPref(SessionKeys.chatroom_pass, room_pass);
            session.SaveStringPref(SessionKeys.facultyIds, faculty_id);

            startActivity(new Intent(this, JamsActivity.class));
        }

    }

   @Override
    public void courseSelected() {
       // Compares the session's room id with the one seen at the last resume or course change;
       // when they match nothing happens, so picking the same course again doesn't reload.
       String crntRoomId1 = session.get(SessionKeys.chatroom_id);

       if(!crntRoomId1.equals(crntRoomId)){

           crntRoomId = crntRoomId1;
           String name = session.get(SessionKeys.CourseName);
           getToolbarTitle().setText(name);
           list.clear();
           postlist.clear();
           roomlist.clear();
           // Both stored sub-group and post values are emptied, and the adapter is told its data
           // changed right after list is cleared, before the new request is sent.
           session.SaveStringPref(SessionKeys._roomsubGroups,"");
           session.SaveStringPref(SessionKeys._roomposts,"");
           mAdapter.notifyDataSetChanged();
           // Toggles the picker panel once, reversing its state before the reload starts.
           setMyCourseList();

           makeChatroomListRequest();

       }
    }
}
