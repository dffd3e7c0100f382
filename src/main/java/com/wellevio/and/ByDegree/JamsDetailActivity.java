/*
 * Shows the members of the chat room whose id is stored in the session, as a full member list plus
 * facilitator and contributor sections. onCreate builds the screen inside the base activity's
 * frame and sends one POST through makeJamsUsersRequest. Without a network it shows a retry bottom
 * sheet instead, and a bus retry event dismisses that sheet and repeats the request.
 * parseJamsUsersResult saves each member to the local database, fills the RecyclerView from the
 * database, and inflates one row per facilitator and contributor into two LinearLayouts. Tapping a
 * member saves that user as an online chat contact and opens CometChatActivity for them.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.Adapters.JamsDetailAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.CustomViews.SpacesItemDecoration;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ChatroomUsersModel;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RecycleListener so the adapter can report row taps back through itemClicked.
 */
public class JamsDetailActivity extends BaseActivity implements RecycleListener {
    private RecyclerView recycler_users;
    private DatabaseHandler db;
    private JamsDetailAdapter adapter;
    /**
     * The same list instance is handed to the adapter and read by itemClicked, so a tapped
     * position indexes the rows on screen; in this class it is filled only from the database in
     * parseJamsUsersResult.
     */
    private ArrayList<ChatroomUsersModel> list = new ArrayList<>();
    private MySession session;
    private MyDialog md;
    /**
     * Room whose members are requested, read from the session in onCreate and later parsed with
     * Long.valueOf, so it must hold a numeric id.
     */
    private String roomId;
    private TextView txtHdrFacilitator,txtHdrContributors;
    private LinearLayout lin_facilitator_detail,lin_Contributors_detail;
    /**
     * Kept in a field so the retry handler can dismiss the same sheet it showed; it stays null
     * until the first offline attempt.
     */
    BottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ByDegreeApplication.getSession();
        md = new MyDialog(JamsDetailActivity.this);
        db =  ByDegreeApplication.getDb();
        roomId = session.get(SessionKeys.chatroom_id);
        // Registration here is paired with the unregister in onDestroy, so getMessage receives
        // retry events only while this activity is alive.
        GlobalBus.getBus().register(JamsDetailActivity.this);

        // The layout goes into the base activity's frame container rather than being set as the
        // content view, which keeps the shared toolbar; the next lines hide its search card and
        // base menu and show the title and back button.
        getLayoutInflater().inflate(R.layout.activity_jams_detail, getFrameContainer());
        getCardToolSearch().setVisibility(View.GONE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolBackContainer().setVisibility(View.VISIBLE);
        LinBaseMenu.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        txtHdrFacilitator = findViewById(R.id.txtHdrFacilitator);
        lin_facilitator_detail = findViewById(R.id.lin_facilitator_detail);

        txtHdrContributors = findViewById(R.id.txtHdrContributors);
        lin_Contributors_detail = findViewById(R.id.lin_Contributors_detail);

        recycler_users = findViewById(R.id.recycler_users);
        recycler_users.setHasFixedSize(true);

        // The adapter wraps the list field itself, so adding to list and calling
        // notifyDataSetChanged is what makes rows appear.
        adapter = new JamsDetailAdapter(list,getApplicationContext());
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_users.setLayoutManager(linearlayoutmanager);

        recycler_users.setAdapter(adapter);
        recycler_users.addItemDecoration(new SpacesItemDecoration(0));
        recycler_users.setItemAnimator(new DefaultItemAnimator());
        adapter.setClickListener(JamsDetailActivity.this);

        // The request starts only after the adapter is attached, because the response handler adds
        // to list and notifies adapter.
        makeJamsUsersRequest();
    }

    private void makeJamsUsersRequest(){
        // Offline, neither a request nor a progress dialog is started; the bottom sheet waits for
        // a retry event handled in getMessage.
        if (CheckInternet.isNetwork(JamsDetailActivity.this)){
            md.ShowProgressDialogWithText("Please wait");
            ArrayList<RequestModel> list = new ArrayList<>();
            list.add(new RequestModel(WebKeys.chatroom_id,roomId));
            list.add(new RequestModel(WebKeys.user_id,session.get(SessionKeys.UserId)));

            // Posts chatroom_id and user_id; the reply comes back through responseListener, which
            // either parses it or just closes the progress dialog.
            new HttpRqst().MakeStrRequest(
                    WebUrls.Request_Method_Post, "", WebUrls.Jams_users_list_New, list, responseListener);

        }else {
            makeApiRetryBottomSheet();
        }
    }

    private void makeApiRetryBottomSheet(){
        // A new sheet is created on each offline attempt and replaces the one stored in the field.
        bottomSheetFragment =  new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(JamsDetailActivity.this);
    }

    @Subscribe
    public void getMessage(Events.InternetRetryMessage internetRetryMessage){
        // A new request starts only for a retry event whose status is 321 while the sheet is still
        // attached; other statuses, or a sheet already gone, are ignored.
        if (internetRetryMessage.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()){
            bottomSheetFragment.dismiss();
            makeJamsUsersRequest();
        }
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String apiType) {
            parseJamsUsersResult(response);
        }

        @Override
        public void getResponseError(String error, String apiType) {
            // On a transport error only the spinner is closed; no message is shown and the list
            // stays as it was.
            md.CancelProgressDialog();
        }
    };

    private void parseJamsUsersResult(String jsonString) {
        // The dialog is closed before parsing, so it disappears on every outcome, including a JSON
        // failure.
        md.CancelProgressDialog();
        try {
            JSONObject job = new JSONObject(jsonString);
            String code = job.optString(WebKeys.code);
            String msg = job.optString(WebKeys.message);
            String result = job.optString(WebKeys.result);

            // Only the success code fills the screen; the error code shows the server's message,
            // and any other code does nothing beyond closing the dialog.
            if (code.equals(WebUrls.Code_Success)) {
                // The result field is itself an object holding three arrays in string form:
                // allusers, ft and contributors. A missing key gives an empty string from
                // optString, new JSONArray on that throws, and control jumps to the catch block,
                // skipping every later section.
                JSONObject jsonobj = new JSONObject(result);

                String all_users = jsonobj.optString("allusers");
                String facilitators = jsonobj.optString("ft");
                String contributors = jsonobj.optString("contributors");

                JSONArray jArray = new JSONArray(all_users);
                // With an empty allusers array nothing is stored, the list is unchanged and the
                // toolbar title is not set.
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject job1 = jArray.getJSONObject(i);
                        String userid = job1.optString("id");
                        String userName = job1.optString("n");
                        String userImage = job1.optString("a");
                        String userThumb = job1.optString("b");
                        String chatroomid = job1.optString("chatroomid");
                        String flag = job1.optString("flag");

                        ChatroomUsersModel model = new ChatroomUsersModel();
                        model.setUserid(userid);
                        model.setChatroomid(chatroomid);
                        model.setUserName(userName);
                        model.setUserImage(userImage);
                        model.setUserType(flag);

                        // Each member is written to the local database; the visible list is built
                        // from the database below, not from these parsed objects.
                        db.insertChatroomUsers(model);
                    }

                    // runOnUiThread runs the block at once on the main thread and posts it
                    // otherwise, so the view updates are correct whichever thread delivers the
                    // response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows come from getroomUsersBySections for this room, after the
                            // inserts above; Long.valueOf throws NumberFormatException on a
                            // non-numeric roomId.
                            list.addAll(db.getroomUsersBySections(Long.valueOf(roomId)));
                            // The title counts the response array, not the list: for example, 12
                            // entries in allusers gives "12 members".
                            getToolbarTitle().setText(""+jArray.length()+ " members");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                JSONArray facilitatorsArray = new JSONArray(facilitators);
                // The facilitator header is shown only when ft has at least one entry; otherwise
                // it keeps the visibility set in the layout.
                if (facilitatorsArray.length() > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHdrFacilitator.setVisibility(View.VISIBLE);
                        }
                    });

                    for (int i = 0; i < facilitatorsArray.length(); i++) {
                        JSONObject job1 = facilitatorsArray.getJSONObject(i);
                        String userid = job1.optString("id");
                        String userName = job1.optString("n");
                        String userImage = job1.optString("a");
                        String userThumb = job1.optString("b");
                        String chatroomid = job1.optString("chatroomid");
                        String flag = job1.optString("flag");

                        ChatroomUsersModel model = new ChatroomUsersModel();
                        model.setUserid(userid);
                        model.setChatroomid(chatroomid);
                        model.setUserName(userName);
                        model.setUserImage(userImage);
                        model.setUserType(flag);

                        // Each entry posts its own block, and userName and userImage are fresh
                        // effectively final locals for each pass of the loop, so every row gets
                        // its own values.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new row view is inflated with no parent and appended to
                                // lin_facilitator_detail, so the section grows by one view per
                                // facilitator.
                                View view = getLayoutInflater().inflate(R.layout.jams_facilitator_list_view,null);
                                ImageView imgteacher = view.findViewById(R.id.img_user_profile);
                                TextView txtUserName = view.findViewById(R.id.txt_users_name);
                                txtUserName.setText(userName);

                                // The avatar URL is BaseTestUrl, then "/", then the stored path.
                                // Glide first shows a half-resolution thumbnail, then cross-fades
                                // to the full image, cropped to a circle.
                                Glide.with(JamsDetailActivity.this)
                                        .load(WebUrls.BaseTestUrl+"/"+userImage)
                                        .thumbnail(0.5f)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // Returning true tells Glide the failure is handled,
                                                // so only this default icon is set on the view.
                                                imgteacher.setImageResource(R.drawable.user_icon);
                                                return true;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Returning false lets Glide put the loaded drawable
                                                // into the ImageView as usual.
                                                return false;
                                            }
                                        }).apply(RequestOptions.circleCropTransform())
                                        .into(imgteacher);

                                lin_facilitator_detail.addView(view);
                            }
                        });
                    }
                }

                JSONArray contributorsArray = new JSONArray(contributors);
                // Contributors use the same row layout and image loading as facilitators, but go
                // into lin_Contributors_detail under their own header.
                if (contributorsArray.length() > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHdrContributors.setVisibility(View.VISIBLE);
                        }
                    });

                    for (int i = 0; i < contributorsArray.length(); i++) {
                        JSONObject job1 = contributorsArray.getJSONObject(i);
                        String userid = job1.optString("id");
                        String userName = job1.optString("n");
                        String userImage = job1.optString("a");
                        String userThumb = job1.optString("b");
                        String chatroomid = job1.optString("chatroomid");
                        String flag = job1.optString("flag");

                        ChatroomUsersModel model = new ChatroomUsersModel();
                        model.setUserid(userid);
                        model.setChatroomid(chatroomid);
                        model.setUserName(userName);
                        model.setUserImage(userImage);
                        model.setUserType(flag);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getLayoutInflater().inflate(R.layout.jams_facilitator_list_view,null);
                                ImageView imgteacher = view.findViewById(R.id.img_user_profile);
                                TextView txtUserName = view.findViewById(R.id.txt_users_name);
                                txtUserName.setText(userName);

                                Glide.with(JamsDetailActivity.this)
                                        .load(WebUrls.BaseTestUrl+"/"+userImage)
                                        .thumbnail(0.5f)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                imgteacher.setImageResource(R.drawable.user_icon);
                                                return true;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).apply(RequestOptions.circleCropTransform())
                                        .into(imgteacher);

                                lin_Contributors_detail.addView(view);
                            }
                        });
                    }
                }

            } else if (code.equals(WebUrls.Code_Error)) {
                // With the error code the server's message is shown as a toast, and nothing on
                // screen is changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JamsDetailActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed body or a missing section lands here. UI work that earlier sections
            // already ran or posted still takes effect, so the member list can be filled while the
            // facilitator or contributor rows are missing.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(JamsDetailActivity.this, "Unable to load members, please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        MyLog.ShowELog("Jams Users pos :",""+position);
        // position comes from the adapter over list, so list must still match what the adapter
        // shows.
        String user_id = list.get(position).getUserid();
        String user_name = list.get(position).getUserName();
        String user_img = list.get(position).getUserImage();
        // The image value stored and passed on is a full URL: a path such as "u/5.png" becomes
        // BaseTestUrl + "/u/5.png".
        String final_imgurl = WebUrls.BaseTestUrl+"/"+user_img;
        OnlinelIstModel model = new OnlinelIstModel(user_id,user_name,final_imgurl,"","available","I'm available","");
        // The user is saved as an online contact, marked available, before the chat screen starts.
        db.insertChatOnlineUsers(model);
        Intent in = new Intent(JamsDetailActivity.this, CometChatActivity.class);
        // user_id is passed as a long, so a non-numeric id throws NumberFormatException here and
        // the chat never opens.
        in.putExtra("user_id", Long.valueOf(user_id));
        in.putExtra("user_name", user_name);
        in.putExtra("imgUrl",final_imgurl);
        startActivity(in);
    }
}
