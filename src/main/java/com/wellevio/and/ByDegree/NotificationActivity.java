/*
 * Shows the signed-in user's notification list from a server, keeps it current, and opens the
 * screen that a tapped notification points to. onResume and pull-to-refresh call
 * makeNotificationRequest, which posts the session's college and user ids. The shared
 * responseListener routes each reply by the tag passed as whichApi: "List" replies are parsed into
 * the list the adapter shows, and clear-all or read-all replies trigger a fresh fetch. GlobalBus
 * events insert pushed notifications at the top or retry the fetch once connectivity returns, so
 * the activity registers on the bus in onCreate and unregisters in onDestroy. Without a network,
 * every request except the single-read one shows a retry bottom sheet instead.
 */
package com.wellevio.and.ByDegree;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.Adapters.NotificationDtlAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.ShotsListActivity;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements RecycleListener {
    private RecyclerView recycler_notificaions;
    private NotificationDtlAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * The adapter is built over this exact instance, and parseListResult and the bus handler
     * change it in place; it is never reassigned in this class, so adapter positions and list
     * indexes stay in step.
     */
    private List<NotificationModel> list = new ArrayList<NotificationModel>();
    private MyDialog md;
    private DatabaseHandler db;

    public String Chat_Audio_Handle = "Chat_Audio_Handle", Chat_Audio_Play_Pause_Handle = "Chat_Audio_Play_Pause_Handle";
    /**
     * Holds the most recent retry sheet so the InternetRetryMessage handler can dismiss it. It
     * stays null until the first offline request.
     */
    BottomSheetFragment bottomSheetFragment;
    private BroadcastReceiver receiver;

    /**
     * Finishes without the default exit animation and uses a slide-down exit instead.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);

    }

    /**
     * Passes the endpoint URL as the tag so responseListener can recognise the reply. Any reply
     * then triggers a list fetch, and the dialog shown here stays up until that fetch's "List"
     * reply or an error cancels it.
     */
    private void makeNotificationClearAllRequest() {
        if (CheckInternet.isNetwork(NotificationActivity.this)) {
            showDialog("Please wait...");
            ArrayList<RequestModel> rqstdata = new ArrayList<RequestModel>();
            rqstdata.add(new RequestModel(WebKeys.college_id, ByDegreeApplication.getSession().get(SessionKeys.college_id)));
            rqstdata.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
            rqstdata.add(new RequestModel(WebKeys.login_type_server, "1"));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, WebUrls.Notifications_Clear_All, WebUrls.Notifications_Clear_All, rqstdata, responseListener);

        } else {
            makeApiRetryBottomSheet();
        }
    }

    /**
     * Follows the same flow as the clear-all request, but posts to Notifications_Read_All and uses
     * that URL as the reply tag.
     */
    private void makeNotificationReadALLRequest() {
        if (CheckInternet.isNetwork(NotificationActivity.this)) {
            showDialog("Please wait...");
            ArrayList<RequestModel> rqstdata = new ArrayList<RequestModel>();
            rqstdata.add(new RequestModel(WebKeys.college_id, ByDegreeApplication.getSession().get(SessionKeys.college_id)));
            rqstdata.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
            rqstdata.add(new RequestModel(WebKeys.login_type_server, "1"));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, WebUrls.Notifications_Read_All, WebUrls.Notifications_Read_All, rqstdata, responseListener);

        } else {
            makeApiRetryBottomSheet();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    /**
     * Returns true only for the clear-all and read-all items. Any other item returns false, so
     * normal menu handling continues for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_clear_all) {

            makeNotificationClearAllRequest();

            return true;
        }
        else if (id == R.id.action_read_all) {

            makeNotificationReadALLRequest();
            return true;
        }


        return false;
    }

    /**
     * The layout is inflated into the base activity's frame container rather than set with
     * setContentView. The toolbar delete icon is hidden, but its layout params are still aligned
     * left with a 5 px margin. Bus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getLayoutInflater().inflate(R.layout.activity_notification, getFrameContainer());
        getToolbarTitle().setText("Notifications");
        getToolbar().setVisibility(View.VISIBLE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolNavIcon().setVisibility(View.GONE);
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getToolbarDelete().setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getToolbarDelete().getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.setMargins(5, 0, 0, 0);
        md = new MyDialog(NotificationActivity.this);
        db = ByDegreeApplication.getDb();
        // This must happen before any bus event is expected; otherwise pushed notifications and
        // retry messages are not delivered to this instance.
        GlobalBus.getBus().register(this);
        imgMenuNotIcons.setImageResource(R.drawable.notification_blue);
        txt_not_text.setTextColor(getResources().getColor(R.color.colorPrimary));
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_notifications);
        swipe_refresh.setColorSchemeResources(R.color.blue, R.color.red, R.color.brown);
        recycler_notificaions = (RecyclerView) findViewById(R.id.recycler_notificaions);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_notificaions.setLayoutManager(mLayoutManager);
        // The adapter receives the same list object that the rest of the class mutates.
        mAdapter = new NotificationDtlAdapter(list, this);
        recycler_notificaions.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms before fetching. The refresh spinner keeps turning through the
                // delay until the reply, an error or the offline branch turns it off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeNotificationRequest();

                    }
                }, 1500);
            }
        });

    }

    /**
     * Refetches every time the activity returns to the front, so coming back from a notification's
     * target screen reloads the list with updated read state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        makeNotificationRequest();
    }

    /**
     * The literal tag "List" differs from the URL tags the other requests use, and that difference
     * is how responseListener tells the replies apart.
     */
    private void makeNotificationRequest() {
        if (CheckInternet.isNetwork(NotificationActivity.this)) {
            showDialog("Please wait...");
            ArrayList<RequestModel> rqstdata = new ArrayList<RequestModel>();
            rqstdata.add(new RequestModel(WebKeys.college_id, ByDegreeApplication.getSession().get(SessionKeys.college_id)));
            rqstdata.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
            rqstdata.add(new RequestModel(WebKeys.login_type_server, "1"));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "List", WebUrls.Get_Notification_List, rqstdata, responseListener);

        } else {
            // Stops the spinner here because no reply or error will arrive to do it.
            swipe_refresh.setRefreshing(false);
            makeApiRetryBottomSheet();
        }
    }

    /**
     * Creates a new sheet for every offline request and overwrites the previous reference.
     */
    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

    }

    /**
     * Acts only on status 321, and only while the sheet is still attached. Whichever request
     * opened the sheet, the retry performed here is the list fetch.
     */
    @Subscribe
    public void getMessage(Events.InternetRetryMessage event) {
        if (event.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeNotificationRequest();
        }
    }

    /**
     * Shared by all four request kinds. A Notification_Read reply matches neither branch, so it is
     * ignored. An error for any tag cancels the dialog and stops the spinner without changing the
     * list.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String whichApi) {

            if (whichApi.equals("List")) {
                cancelDialog();
                swipe_refresh.setRefreshing(false);
                parseListResult(response);

            } else if (whichApi.equals(WebUrls.Notifications_Clear_All) || whichApi.equals(WebUrls.Notifications_Read_All)) {
                makeNotificationRequest();
            }

        }

        @Override
        public void getResponseError(String error, String whichApi) {
            cancelDialog();
            swipe_refresh.setRefreshing(false);
        }
    };

    /**
     * Hides the empty-state text for every status, including statuses it does not handle. Statuses
     * 302 and 303 are handled identically: the carried NotificationModel takes the session's
     * notification colour and is put at index 0. The range change after the insert rebinds every
     * row so shifted positions redraw.
     */
    @Subscribe
    public void getMessage(Events.ServiceActivityMessage event) {

        TextView txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
        txtEmptyMessage.setVisibility(View.GONE);
        if (event.getStatus() == 302) {
            NotificationModel msgChat = (NotificationModel) event.getMsgObj();
            msgChat.setBg_color(ByDegreeApplication.getSession().get(SessionKeys.notification_color_code));
            list.add(0, msgChat);
            mAdapter.notifyItemInserted(0);
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            recycler_notificaions.scrollToPosition(0);

        } else if (event.getStatus() == 303) {
            NotificationModel msgChat = (NotificationModel) event.getMsgObj();
            msgChat.setBg_color(ByDegreeApplication.getSession().get(SessionKeys.notification_color_code));
            list.add(0, msgChat);
            mAdapter.notifyItemInserted(0);
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            recycler_notificaions.scrollToPosition(0);

        }
    }

    /**
     * Expects an object with code, message and result fields, where result is itself a JSON string
     * that is parsed a second time. A JSONException anywhere ends parsing silently and leaves the
     * list in whatever state it had reached.
     */
    private void parseListResult(String result) {


        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString(WebKeys.code);
            final String msg = jsonObject.optString(WebKeys.message);
            String res = jsonObject.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {
                JSONObject jsonObjres = new JSONObject(res);
                String notification_count = jsonObjres.optString("notification_count");
                // The count is saved to the session before setNotificationCounter is called, so
                // the counter runs after the new value is stored.
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.notification_count, notification_count);
                setNotificationCounter();

                TextView txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
                txtEmptyMessage.setVisibility(View.GONE);
                // The list is emptied and the recycled view pool dropped before repopulating, so
                // views bound to old rows are not reused for new data. An empty notification_data
                // array leaves the list empty with the empty-state text hidden.
                list.clear();
                recycler_notificaions.getRecycledViewPool().clear();
                mAdapter.notifyDataSetChanged();
                String notification_data = jsonObjres.optString("notification_data");
                JSONArray jsonArray = new JSONArray(notification_data);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        NotificationModel notificationModel = new NotificationModel();
                        String avatar = jsonObject1.optString("avatar");
                        notificationModel.setAvatar(avatar);
                        String right_html = jsonObject1.optString("right_html");
                        notificationModel.setRightHtml(right_html);
                        String background_color = jsonObject1.optString("background_color");
                        notificationModel.setBg_color(background_color);
                        String is_read = jsonObject1.optString("is_read");
                        // Expects is_read to hold an integer string, because Integer.valueOf
                        // parses it.
                        notificationModel.setIsRead(Integer.valueOf(is_read));
                        String notification_code = jsonObject1.optString("notification_code");
                        notificationModel.setNotification_code(notification_code);
                        String notification_data1 = jsonObject1.optString("notification_data");
                        notificationModel.setNotification_data(notification_data1);
                        String id = jsonObject1.optString("id");
                        notificationModel.setNotification_id(id);

                        String timestamp = jsonObject1.optString("timestamp");
                        notificationModel.setTimestamp(timestamp);

                        list.add(notificationModel);
                    }

                    // Hands the adapter the same list instance after the loop has filled it.
                    mAdapter.setItemList(list);
                    recycler_notificaions.scrollToPosition(0);


                }
            } else {

                // The empty-state update goes through runOnUiThread. msg is declared final so this
                // Runnable can read it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        recycler_notificaions.getRecycledViewPool().clear();
                        mAdapter.notifyDataSetChanged();
                        TextView txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
                        txtEmptyMessage.setVisibility(View.VISIBLE);
                        txtEmptyMessage.setText(msg);
                    }
                });

            }


        } catch (JSONException e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();


    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Unregisters the bus subscription made in onCreate so events stop reaching this destroyed
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);

    }

    /**
     * Unlike the other requests, this shows no dialog and no retry sheet when offline, and its
     * reply is ignored.
     */
    private void makeNotificationReadRequest(String notificationId) {
        if (CheckInternet.isNetwork(NotificationActivity.this)) {

            ArrayList<RequestModel> rqstdata = new ArrayList<RequestModel>();
            rqstdata.add(new RequestModel(WebKeys.college_id, ByDegreeApplication.getSession().get(SessionKeys.college_id)));
            rqstdata.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
            rqstdata.add(new RequestModel(WebKeys.login_type_server, "1"));
            rqstdata.add(new RequestModel(WebKeys.notification_id, notificationId));
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, WebUrls.Notification_Read, WebUrls.Notification_Read, rqstdata, responseListener);

        }
    }

    /**
     * Marks the notification read first, then routes by notification_code. Codes other than the
     * four handled ones only send the read request. For codes 1601, 1603 and 1604, course_id,
     * chatroom_id and course_name from notification_data are saved to the session before the
     * target activity starts. If parsing fails, the activity still starts with the earlier session
     * values.
     */
    @Override
    public void itemClicked(View view, int position) {
        // position indexes the same list the adapter displays, because both share one instance.
        NotificationModel model = list.get(position);
        makeNotificationReadRequest(model.getNotification_id());
        String notification_code = model.getNotification_code();
        if (notification_code.equals("1601")) {
            // course
            String notification_data = model.getNotification_data();
            try {
                JSONObject jsonObject = new JSONObject(notification_data);
                String course_id = jsonObject.optString("course_id");
                getSession().SaveStringPref(SessionKeys.CourseId, course_id);
                String chatroom_id = jsonObject.optString("chatroom_id");
                getSession().SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
                String course_name = jsonObject.optString("course_name");
                getSession().SaveStringPref(SessionKeys.CourseName, course_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent cchat = new Intent(NotificationActivity.this, JamsActivity.class);
            startActivity(cchat);

        } else if (notification_code.equals("1602")) {
            //chat
            String notification_data = model.getNotification_data();
            // If this JSON fails to parse, no chat activity is started. For example, data
            // {"id":"42","n":"x","ch":"c1","a":"/u/a.png"} yields extras user_id 42L, user_name
            // "x", channel "c1" and imgUrl BaseTestUrl + "/u/a.png".
            try {
                JSONObject jsonObject = new JSONObject(notification_data);
                Intent cchat = new Intent(NotificationActivity.this, CometChatActivity.class);
                // Parsed as a long because the chat activity receives user_id as a long extra.
                long id = Long.valueOf(jsonObject.optString("id"));
                cchat.putExtra("user_id", id);
                String name = jsonObject.optString("n");
                cchat.putExtra("user_name", name);
                String channel = jsonObject.optString("ch");
                cchat.putExtra("channel", channel);
                String avatar = WebUrls.BaseTestUrl + jsonObject.optString("a");
                cchat.putExtra("imgUrl", avatar);
                startActivity(cchat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (notification_code.equals("1603")) {
            //burst
            String notification_data = model.getNotification_data();
            try {
                JSONObject jsonObject = new JSONObject(notification_data);
                String course_id = jsonObject.optString("course_id");
                String chatroom_id = jsonObject.optString("chatroom_id");
                getSession().SaveStringPref(SessionKeys.CourseId, course_id);
                getSession().SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
                String course_name = jsonObject.optString("course_name");
                getSession().SaveStringPref(SessionKeys.CourseName, course_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent cchat = new Intent(NotificationActivity.this, BurstsActivity.class);
            startActivity(cchat);
        } else if (notification_code.equals("1604")) {
            //shot
            String notification_data = model.getNotification_data();
            try {
                JSONObject jsonObject = new JSONObject(notification_data);
                String course_id = jsonObject.optString("course_id");
                getSession().SaveStringPref(SessionKeys.CourseId, course_id);
                String chatroom_id = jsonObject.optString("chatroom_id");
                getSession().SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
                String course_name = jsonObject.optString("course_name");
                getSession().SaveStringPref(SessionKeys.CourseName, course_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent cchat = new Intent(NotificationActivity.this, ShotsListActivity.class);
            startActivity(cchat);
        }

    }
}
