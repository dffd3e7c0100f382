/*
 * Lists the members of the current chat room in a ListView and opens a one-to-one chat when a
 * member is tapped. onCreate titles the toolbar with the session's room name, attaches the adapter
 * and starts one POST with the room and user ids through HttpRequests. parseJamsUsersResult reads
 * the result as a plain array of users. Each user is saved to the local database and appended
 * straight to the list the adapter shows, so the rows on screen are the parsed entries in response
 * order.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellevio.and.Adapters.JamsUsersAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ChatroomUsersModel;
import com.wellevio.and.Models.OnlinelIstModel;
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

public class JamsUsersActivity extends BaseActivity{
private ListView users_recyclerview;
    private DatabaseHandler db;
    private JamsUsersAdapter adapter;
    /**
     * Shared with the adapter and the click listener; parseJamsUsersResult appends rows in
     * response order, so a clicked position maps to the matching response entry.
     */
    private ArrayList<ChatroomUsersModel> list = new ArrayList<>();
    private MySession session;
    private MyDialog md;
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session supplies both the toolbar title and the roomId sent with the request.
        session = new MySession(JamsUsersActivity.this);
        md = new MyDialog(JamsUsersActivity.this);
        db =  ByDegreeApplication.getDb();

        getLayoutInflater().inflate(R.layout.activity_jams_users, getFrameContainer());
        getCardToolSearch().setVisibility(View.GONE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolBackContainer().setVisibility(View.VISIBLE);
        getToolbarTitle().setText(session.get(SessionKeys.chatroom_name));
        LinBaseMenu.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        roomId = session.get(SessionKeys.chatroom_id);
        // initViews must run first: the response handler notifies adapter, and the click listener
        // below is attached to users_recyclerview, which initViews looks up.
        initViews();
        makeJamsUsersRequest();

        users_recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MyLog.ShowELog("Jams Users pos :",""+position);
               // position indexes list directly, the same list the adapter displays.
               String user_id = list.get(position).getUserid();
               String user_name = list.get(position).getUserName();
               String user_img = list.get(position).getUserImage();

               // The relative image path becomes a full URL, both for the saved contact and for
               // the chat screen.
               String final_imgurl = WebUrls.BaseTestUrl+"/"+user_img;

               // Saved as an online contact with an empty status field before the chat opens.
               OnlinelIstModel model = new OnlinelIstModel(user_id,user_name,final_imgurl,"","","I'm available","");
               db.insertChatOnlineUsers(model);

               Intent in = new Intent(JamsUsersActivity.this, CometChatActivity.class);
               // Long.valueOf throws for a non-numeric id, so a chat opens only for numeric ids.
               in.putExtra("user_id", Long.valueOf(user_id));
               in.putExtra("user_name", user_name);
               in.putExtra("imgUrl",final_imgurl);
               startActivity(in);
            }
        });
    }

    private void fetchUsersListfromDb(){

        new Thread(){
            public void run(){
                super.run();
                    list.addAll(db.getChatroomUsers(Long.valueOf(roomId)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
            }
        }.start();
    }

    private void initViews(){
        users_recyclerview = findViewById(R.id.users_recyclerview);
        adapter = new JamsUsersAdapter(list,getApplicationContext());

        users_recyclerview.setAdapter(adapter);
    }

    private void makeJamsUsersRequest(){
        // No connectivity check is made here. The dialog is closed in both listener callbacks, on
        // success at the start of parseJamsUsersResult.
        md.ShowProgressDialogWithText("Please wait");
        ArrayList<RequestModel> list = new ArrayList<>();
        list.add(new RequestModel(WebKeys.chatroom_id,roomId));
        list.add(new RequestModel(WebKeys.user_id,session.get(SessionKeys.UserId)));

        // Posts chatroom_id and user_id to Jams_users_list; the response comes back through
        // responseListener.
        HttpRequests d = new HttpRequests(WebUrls.Request_Method_Post,"",WebUrls.Jams_users_list,list,responseListener);
        d.execute();
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String apiType) {
            parseJamsUsersResult(response);
        }

        @Override
        public void getResponseError(String error, String apiType) {
            // An error only closes the dialog; the list is left as it was.
            md.CancelProgressDialog();
        }
    };

    private void parseJamsUsersResult(String jsonString) {
        md.CancelProgressDialog();
        try {
            JSONObject job = new JSONObject(jsonString);
            String code = job.optString(WebKeys.code);
            String msg = job.optString(WebKeys.message);
            String result = job.optString(WebKeys.result);

            if (code.equals(WebUrls.Code_Success)) {
                // Here result is directly an array of users; an empty or missing result makes new
                // JSONArray throw, and that is only logged.
                JSONArray jArray = new JSONArray(result);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject job1 = jArray.getJSONObject(i);
                        String userid = job1.optString("id");
                        String userName = job1.optString("n");
                        String userImage = job1.optString("a");
                        String userThumb = job1.optString("b");
                        String chatroomid = job1.optString("chatroomid");

                        ChatroomUsersModel model = new ChatroomUsersModel(userid,userName,userImage,chatroomid);
                        db.insertChatroomUsers(model);
                        list.add(model);
                    }

                    // A single notify after the loop refreshes all new rows at once, and
                    // runOnUiThread keeps that call on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            } else if (code.equals(WebUrls.Code_Error)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JamsUsersActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            // Parse failures are only printed, so the user sees an empty or unchanged list with no
            // message.
            e.printStackTrace();
        }
    }
}
