/*
 * Chat hub screen with two tabs over one shared ListView: recent conversations read from the local
 * database, and a friend list fetched from the server. The launch intent's "Page" extra, the radio
 * buttons, onResume and bus events all lead to setLatestChats or setUsersList. Each of those
 * rebuilds the shared list field and installs a fresh adapter after a 100 ms delay. The friend tab
 * then sends a request, and parseListResult stores the reply in the database before filling the
 * list and the facilitator strip. The tabRequest field records the active tab and gates every
 * refresh, so a late result for the other tab is dropped.
 */
package com.wellevio.and.Chats;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.wellevio.and.Adapters.CometUsersAdapter;
import com.wellevio.and.Adapters.ImUsersAdapter;
import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IMActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    private MySession session;

    private DatabaseHandler db;
    private RadioGroup rgrp_tabs;
    private RadioButton rdb_chats, rdb_friendlist;
    private TextView txtHdrFacilitator;
    private LinearLayout lin_chat_detail, lin_list_Root;
    private String filePath = "", directoryPath = "";
    private File directory;
    /**
     * Backing data for whichever adapter is currently on users_recyclerview; both tabs clear and
     * refill this same instance, so onItemClick positions index the rows of the tab being shown.
     */
    private ArrayList<OnlinelIstModel> list = new ArrayList();
    private ListView users_recyclerview;
    /**
     * Active tab, "Im_Chats" or "Im_FriendList"; onResume, the bus handler and parseListResult all
     * compare against it, and any other Page value matches neither, so those refreshes do nothing.
     */
    private String tabRequest = "";
    private CometUsersAdapter adapter;
    private MyDialog md;
    private ImUsersAdapter mLastMsgadapter;
    /**
     * Set only by makeApiRetryBottomSheet; the retry handler checks isAdded, so an instance that
     * was already dismissed does not trigger a request.
     */
    BottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = ByDegreeApplication.getSession();
        db = ByDegreeApplication.getDb();
        md = new MyDialog(this);
        // Paired with the unregister in onDestroy, so the bus stops delivering events to this
        // instance once it is destroyed.
        GlobalBus.getBus().register(this);

        session.get(SessionKeys.ChatLoginCheck).equals("1");

        // Content goes into the base activity's frame, and the base toolbar becomes a titled bar
        // with a back button and the drawer locked shut.
        getLayoutInflater().inflate(R.layout.activity_im, getFrameContainer());
        getCardToolSearch().setVisibility(View.GONE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolbarTitle().setText("Chat");
        LinBaseMenu.setVisibility(View.GONE);
        getToolNavIcon().setVisibility(View.GONE);
        getToolBackContainer().setVisibility(View.VISIBLE);
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();

        // Must run after initViews because setPageData toggles the radio buttons found there.
        setPageData(getIntent());

        rdb_chats.setOnClickListener(this);
        rdb_friendlist.setOnClickListener(this);
    }

    /**
     * When this instance is reused for a new launch, for example with Page "Im_FriendList" while
     * chats are shown, it switches tabs without being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setPageData(intent);
    }

    /**
     * Only the two known Page values select a tab. toggle only changes the checked state and does
     * not run onClick, so the matching loader is called here directly.
     */
    void setPageData(Intent intent) {
        tabRequest = intent.getStringExtra("Page");
        if (tabRequest.equals("Im_Chats")) {
            rdb_chats.toggle();
            setLatestChats();
        } else if (tabRequest.equals("Im_FriendList")) {
            rdb_friendlist.toggle();
            rdb_friendlist.setSelected(true);
            setUsersList();
        }
    }


    /**
     * Adds one row per locally stored user of type "teacher" to lin_chat_detail, each row wrapped
     * in its own vertical LinearLayout, then shows the strip and its header. An exception stops
     * the loop and skips both visibility changes.
     */
    private void getFacilitator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<OnlinelIstModel> list = new ArrayList<>();
                    list.addAll(db.getImUsersByType("teacher"));
                    for (int i = 0; i < list.size(); i++) {
                        LinearLayout linearLayout = new LinearLayout(IMActivity.this);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        String userName = list.get(i).getUserName();
                        String userImage = list.get(i).getUserImage();
                        View v = getLayoutInflater().inflate(R.layout.jams_facilitator_list_view, null);
                        ImageView img_user_profile = (ImageView) v.findViewById(R.id.img_user_profile);
                        TextView txt_users_name = (TextView) v.findViewById(R.id.txt_users_name);
                        txt_users_name.setText(userName);
                        ByDegreeApplication.getImageLoader().displayImage(userImage, img_user_profile, ByDegreeApplication.getImgOptions(), null, null);
                        linearLayout.addView(v);
                        lin_chat_detail.addView(linearLayout);
                    }

                    lin_chat_detail.setVisibility(View.VISIBLE);
                    txtHdrFacilitator.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the chats tab is refreshed, so messages stored while another screen was in front
        // appear; the friend list is not fetched again here.
        if (tabRequest.equals("Im_Chats")) {
            setLatestChats();
        }
    }

    private void initViews() {
        rgrp_tabs = (RadioGroup) findViewById(R.id.rgrp_tabs);
        rdb_chats = (RadioButton) findViewById(R.id.rdb_chats);
        rdb_friendlist = (RadioButton) findViewById(R.id.rdb_friendlist);

        txtHdrFacilitator = (TextView) findViewById(R.id.txtHdrFacilitator);
        lin_chat_detail = (LinearLayout) findViewById(R.id.lin_chat_detail);
        lin_list_Root = (LinearLayout) findViewById(R.id.lin_list_Root);

        users_recyclerview = (ListView) findViewById(R.id.users_recyclerview);

        // Taps are handled by onItemClick, which reads the row from list.
        users_recyclerview.setOnItemClickListener(this);
    }


    /**
     * Friend tab loader. After 100 ms it empties list and the facilitator strip, installs a
     * CometUsersAdapter over the now-empty list, then starts the request that fills it.
     * parseListResult later notifies this adapter field.
     */
    private void setUsersList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set again inside the delayed task so the value matches the tab actually shown,
                // including when the call comes from setPageData.
                tabRequest = "Im_FriendList";

                list.clear();
                lin_chat_detail.removeAllViews();

                txtHdrFacilitator.setVisibility(View.VISIBLE);
                findViewById(R.id.txtHdrUsersList).setVisibility(View.VISIBLE);

                adapter = new CometUsersAdapter(list, getApplicationContext());
                users_recyclerview.setAdapter(adapter);

                makeFriendListRequest();
            }
        }, 100);
    }

    /**
     * Chats tab loader. After 100 ms it refills list from the database's latest-chat users, shows
     * them through a new ImUsersAdapter and hides both headers; no network call is made.
     */
    private void setLatestChats() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabRequest = "Im_Chats";

                list.clear();
                lin_chat_detail.removeAllViews();

                list.addAll(db.getImUsersByLatestChats());

                txtHdrFacilitator.setVisibility(View.GONE);
                findViewById(R.id.txtHdrUsersList).setVisibility(View.GONE);

                mLastMsgadapter = new ImUsersAdapter(list, getApplicationContext());
                users_recyclerview.setAdapter(mLastMsgadapter);
            }
        }, 100);
    }

    /**
     * When online, it shows a progress dialog and posts login_type_server "1" with the session
     * user id to the friend list URL, and responseListener handles the reply. When offline, it
     * opens the retry sheet, and the InternetRetryMessage handler calls this method again.
     */
    private void makeFriendListRequest() {
        boolean internetAvailable = CheckInternet.isNetwork(this);
        if (internetAvailable) {
            md.ShowProgressDialogWithText("Please wait");
            ArrayList<RequestModel> params = new ArrayList<RequestModel>();
            params.add(new RequestModel(WebKeys.login_type_server, "1"));
            params.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
            HttpRqst httpRqst = new HttpRqst();
            httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Friend_List, params, responseListener);
        } else {
            makeApiRetryBottomSheet();
        }
    }

    /**
     * Both outcomes close the progress dialog: parseListResult closes it first on success, and the
     * error branch closes it directly while leaving the list empty.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String API) {
            parseListResult(response);
        }

        @Override
        public void getResponseError(String error, String API) {
            md.CancelProgressDialog();
        }
    };

    /**
     * Creates a new sheet each time; the field keeps only the latest one for the retry handler.
     */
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
    public void getMessage(Events.ServiceActivityMessage serviceActivityMessage) {
        // Status 302 reloads the chats tab, and only while that tab is active.
        if (serviceActivityMessage.getStatus() == 302) {
            if (tabRequest.equals("Im_Chats")) {
                setLatestChats();
            }


        }
    }

    /**
     * Only while this screen's own sheet from makeApiRetryBottomSheet is up: the bus carries the
     * retry to every screen.
     */
    @Subscribe
    public void getMessage(Events.InternetRetryMessage internetRetryMsg) {
        if (internetRetryMsg.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeFriendListRequest();
        }
    }


    /**
     * Parses the friend list reply. On the success code, the result field is itself a JSON object
     * whose values are JSON strings, one per user; each becomes an OnlinelIstModel that is written
     * to the database and collected in fetched. A user entry that fails to parse is skipped while
     * the others continue, but a bad outer payload stops the whole parse. The error code shows the
     * server message as a toast, and any other code does nothing.
     */
    private void parseListResult(final String result) {
        md.CancelProgressDialog();
        try {
            JSONObject jsonObject_main = new JSONObject(result);
            String code = jsonObject_main.optString(WebKeys.code);
            final String msg = jsonObject_main.optString(WebKeys.message);
            String respResult = jsonObject_main.optString(WebKeys.result);

            if (code.equals(WebUrls.Code_Success)) {
                JSONObject myobj = new JSONObject(respResult);
                Iterator<String> keys = myobj.keys();
                final ArrayList<OnlinelIstModel> fetched = new ArrayList<>();

                while (keys.hasNext()) {
                    String obj = myobj.optString(keys.next());
                    try {
                        JSONObject mObj = new JSONObject(obj);
                        String userId = mObj.optString("id");
                        String userName = mObj.optString("n");
                        String userImage = mObj.optString("a");
                        String description = mObj.optString("d");
                        String status = mObj.optString("s");
                        String chatMode = mObj.optString("m");
                        String channel = mObj.optString("ch");
                        String userType = mObj.optString("flag");
                        // The image value is joined to the base URL, so "u/5.png" becomes
                        // BaseTestUrl + "/u/5.png".
                        userImage = WebUrls.BaseTestUrl + "/" + userImage;
                        final OnlinelIstModel onlinelIstModel = new OnlinelIstModel(userId, userName, userImage, description, status, chatMode, channel);
                        onlinelIstModel.setUserType(userType);
                        String isChat = mObj.optString("is_chat");
                        onlinelIstModel.setIsChat(isChat);

                        String chatDataStr = mObj.optString("chat_data");
                        // chat_data must parse as JSON; if it does not, the catch below drops this
                        // user before the insert.
                        JSONObject jsonObject2 = new JSONObject(chatDataStr);
                        String messageType = jsonObject2.optString("message_type");
                        // Type "10" shows the message text, and "12", "14", "16" and "17" show a
                        // media label; any other type leaves the last message unset.
                        if (messageType.equals("10")) {
                            onlinelIstModel.setLastMsg(jsonObject2.optString("message"));
                        } else if (messageType.equals("12")) {
                            onlinelIstModel.setLastMsg("image");
                        } else if (messageType.equals("14")) {
                            onlinelIstModel.setLastMsg("video");
                        } else if (messageType.equals("16")) {
                            onlinelIstModel.setLastMsg("audio");
                        } else if (messageType.equals("17")) {
                            onlinelIstModel.setLastMsg("file");
                        }

                        // The insert happens before the tab check below, so the database is
                        // updated even if the user has already left the friend tab.
                        db.insertChatOnlineUsers(onlinelIstModel);

                        fetched.add(onlinelIstModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The flag is set after any success code, even when every user entry failed to
                // parse.
                session.SaveStringPref(SessionKeys.isFriendsListApi, "1");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, if the user taps Chats while the request is in flight,
                        // tabRequest is "Im_Chats", so this returns and the chat rows in list are
                        // not replaced with friends.
                        if (!tabRequest.equals("Im_FriendList")) {
                            return;
                        }
                        list.clear();
                        list.addAll(fetched);
                        adapter.notifyDataSetChanged();
                        lin_list_Root.setVisibility(View.VISIBLE);
                        // Cleared before getFacilitator adds rows, so repeated loads do not stack
                        // duplicate facilitators.
                        lin_chat_detail.removeAllViews();
                        getFacilitator();
                    }
                });

            } else if (code.equals(WebUrls.Code_Error)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IMActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the one-to-one chat for the tapped row, sending user_id as a Long parsed from the
     * stored id string.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        MyLog.ShowLog("itemClicked", position + "");
        OnlinelIstModel onlinelIstModel = list.get(position);
        Intent intent = new Intent(this, CometChatActivity.class);
        intent.putExtra("user_id", Long.valueOf(onlinelIstModel.getUserId()));
        intent.putExtra("user_name", onlinelIstModel.getUserName());
        intent.putExtra("channel", onlinelIstModel.getChannel());
        intent.putExtra("imgUrl", onlinelIstModel.getUserImage());
        startActivity(intent);
    }

    /**
     * tabRequest is set at once, before the delayed loader runs, so a response or refresh arriving
     * in the 100 ms gap already sees the new tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rdb_chats:
                tabRequest = "Im_Chats";
                setLatestChats();
                break;

            case R.id.rdb_friendlist:
                tabRequest = "Im_FriendList";
                setUsersList();
                break;
        }
    }
}
