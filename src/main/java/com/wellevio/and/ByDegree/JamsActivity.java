/*
 * Shows one chat room's message feed and lets the user send text, image, audio, video and file
 * messages. onCreate copies any room details from the intent into the session and loads the first
 * history page, and a scroll listener loads older pages; history is written to DatabaseHandler as
 * it arrives. Sent messages appear under a millisecond timestamp, and map ties that timestamp to a
 * row so the reply can set the server id and ticks. One responseListener routes HttpRqst replies
 * by tag, and a BroadcastReceiver applies incoming messages, audio progress and like counts.
 */
package com.wellevio.and.ByDegree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinor.mediastore_module.MediaStoreActivity;
import com.evvinor.mediastore_module.MediaStoreUtils;
import com.wellevio.and.Adapters.MyCoursesAdapter;
import com.wellevio.and.Adapters.RoomMsgAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.CustomViews.CustomRecyclerview;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Fragments.RoomListFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecyclerItemClickListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionActivity;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Services.MediaPlayerService;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.CameraUtils;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.ImageUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.UploadJams;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.yovenny.videocompress.MediaController;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class
JamsActivity extends PermissionActivity implements View.OnClickListener,MyCoursesAdapter.MyCourseViewListener,RoomListFragment.OnFragmentInteractionListener ,RoomMsgAdapter.JamsViewClickListener{
    private RecyclerView.LayoutManager mLayoutManager;
    private Parcelable recyclerViewState;
    private LinearLayout linearLayoutFooter;
    protected Toolbar toolbar;
    private RoomMsgAdapter mAdapter;
    private LinearLayout frame_myCourse;
    private CustomRecyclerview recycler_jams;
    private TextView txt_load_messages;
    /**
     * Id of the room whose messages are shown. It is parsed from the session in onCreate and again
     * in onFragmentInteraction, and stays 0 if the stored value is not a number. History requests,
     * database queries and the incoming-message broadcast check all use it.
     */
    private long roomid;
    private RelativeLayout chatFooter;
    /**
     * Paging cursor for older history. It is empty before the first history result, after which
     * each page sets it from db.getChatroomLastMessageId(roomid), and the scroll listener sends it
     * as message_id. parseJamsHistoryResult jumps to the bottom only while it is still empty.
     */
    private String smallestMsgId;
    protected TextView toolbarName;
    private EmojiEditText messageField;
    private ImageButton sendButton, smilieyButton, photo_btn, video_btn, audio_btn,file_btn;
    private ImageButton stickerButton;
    private LinearLayout mRevealView;
    private BroadcastReceiver receiver;
    private DatabaseReference dbRef;
    private MyDialog md;
    private FirebaseDatabase database;
    /**
     * Links the local timestamp of each message sent from this screen to its row position, both as
     * strings; e.g. timestamp T with 12 rows after insertion gives T → "11". Send and upload
     * replies echo the timestamp and use this to find the row, and prepending older history shifts
     * every stored position.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Page sizes and the paging direction sent with history requests; the first load asks for
     * Tag_Msg_Limit_30 and each older page for Tag_Msg_Limit_50.
     */
    private String Tag_Msg_Limit_20 = "20", Tag_Msg_Limit_30 = "30", Tag_Msg_Limit_50 = "50", Tag_Msg_Limit_300 = "300", Tag_Msg_Limit_100 = "100", Tag_Msg_Limit_500 = "500",Tag_Direction_Above = "0";
    /**
     * Request tags handed to HttpRqst; responseListener compares the tag it gets back against
     * these to pick the parser, so each must stay distinct.
     */
    private String Tag_Api_Jams_History = "Api_Jams_History",
            Tag_Api_Jams_History_older = "Api_Jams_History_older",
            Tag_Api_Jams_Send_Message = "Api_Jams_Send_Message",
            Tag_Api_Jams_Message_Like = "Api_Jams_Message_Like",
            Tag_Api_Jams_Add_library = "Api_Jams_Add_Library";
    /**
     * True while the attachment reveal menu is closed. showMediaMenu sets it false as soon as
     * opening starts but true only when the closing animation ends, and hideRevealView resets it
     * when the menu is hidden without animation.
     */
    private boolean hidden = true;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these together with
     * CropImage's own request codes.
     */
    private int TAG_SHARE_IMAGE = 190,
            TAG_SHARE_AUDIO = 191,
            TAG_SHARE_VIDEO = 192,
            TAG_SHARE_FILE = 193;
    /**
     * Broadcast actions registered in onCreate and handled by the receiver built in
     * jamsMsgReciever; a sender must use these exact strings.
     */
    public String Chat_Jams_Msg = "Chat_Jams_Msg",
            Chat_Audio_Handle = "Chat_Audio_Handle",
            Chat_Audio_Play_Pause_Handle="Chat_Audio_Play_Pause_Handle",
            Chat_Message_Likes_Count_Update="Chat_Message_Likes_Count_Update";
    /**
     * Filter_Instance holds Filter_Type_All or Filter_Type_Facilitator and decides which database
     * query parseJamsHistoryResult appends to the list; the numbers only serve as distinct flags.
     * It starts at 0, matching neither, until setJamsData sets it to Filter_Type_All.
     */
    private int Filter_Instance = 0,
            Filter_Type_Facilitator = 121,
            Filter_Type_All = 120;
    private DatabaseHandler db;
    private ImageView profileImage, tool_img_filter_users, tool_img_chat_users, tool_img_chat_share, tool_img_updown;
    /**
     * Position of the row last long-pressed. parseLikeResult writes the server's like state back
     * to this position, so it has to still point at that row when the reply arrives.
     */
    private int selectedItem = 0;
    /**
     * File the in-app video recorder was asked to write; onActivityResult falls back to it when a
     * TAG_SHARE_VIDEO result carries no data URI.
     */
    private File mediaPath;
    /**
     * Only ever empty in this code, so setupToolbar shows the default avatar.
     */
    private String imageUrl = "";
    /**
     * Builds the screen in a fixed order: session, database, dialog helper and Firebase reference
     * first, then the bus registration, room id, views, receiver and first history load. initViews
     * needs session already set because setupToolbar and the adapter read it, and jamsMsgReciever
     * must run before registerReceiver because it creates the receiver object that gets
     * registered.
     */
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The enter animation slides up over a still background; pageCloseEffect plays the
        // matching slide-down on exit.
        overridePendingTransition(R.anim.enter_slide_up, R.anim.do_not_move);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_jams, null);
        // Keeps the soft keyboard closed when the screen opens even though the message field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(layout);
        // portrait lock only below Android O
if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // Room details are copied into the session only when the intent carries a course id;
            // otherwise values saved by an earlier launch are reused, because everything below
            // reads the room from the session rather than the intent.
            if (getIntent().getStringExtra(SessionKeys.CourseId) != null) {
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.CourseId, getIntent().getStringExtra(SessionKeys.CourseId));
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.chatroom_id, getIntent().getStringExtra(SessionKeys.chatroom_id));
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.CourseName, getIntent().getStringExtra(SessionKeys.CourseName));
                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.chatroom_name, getIntent().getStringExtra(SessionKeys.chatroom_name));
            }
        } catch (Exception e) {

        }
        session = ByDegreeApplication.getSession();
        db = ByDegreeApplication.getDb();
        md = new MyDialog(JamsActivity.this);
        database = FirebaseDatabase.getInstance();
        dbRef = database.getReference();
        // Subscribes the @Subscribe method getMessage; onDestroy unregisters, so the two calls
        // must stay paired.
        GlobalBus.getBus().register(this);
        try {
            // A missing or non-numeric stored id throws here, is printed, and leaves roomid at 0.
            roomid = Long.valueOf(session.get(SessionKeys.chatroom_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        jamsMsgReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Chat_Jams_Msg);
        filter.addAction(Chat_Audio_Handle);
        filter.addAction(Chat_Audio_Play_Pause_Handle);
        filter.addAction(Chat_Message_Likes_Count_Update);
        // From TIRAMISU the flag-taking overload is used with RECEIVER_NOT_EXPORTED so broadcasts
        // from other apps are not delivered; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Starts the first history page with an empty message id; the older-page requests in the
        // scroll listener below depend on the smallestMsgId that this page's result sets.
        setJamsData();
// scroll listner of recycler view to load msg on scrolling
        recycler_jams.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging trigger: whenever the top row is fully visible the loading label is shown
                // and, if no older-page request is in flight and a network is present, one is
                // sent. loadingOlder is set before sending and cleared in
                // parseJamsHistoryOlderResult's finally block or in getResponseError, so the many
                // scroll callbacks fired while the top stays in view do not send duplicate
                // requests.
                if (((LinearLayoutManager) recycler_jams.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    txt_load_messages.setVisibility(View.VISIBLE);
                    if (!loadingOlder && CheckInternet.isNetwork(JamsActivity.this)) {
                        loadingOlder = true;
                        ArrayList<RequestModel> requestParams = new ArrayList<>();
                        requestParams.add(new RequestModel(WebKeys.chatroom_id, roomid + ""));
                        requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
                        requestParams.add(new RequestModel(WebKeys.direction, Tag_Direction_Above));
                        // smallestMsgId anchors the page and Tag_Direction_Above asks for messages
                        // on the older side of it, up to Tag_Msg_Limit_50 rows.
                        requestParams.add(new RequestModel(WebKeys.message_id, smallestMsgId));
                        requestParams.add(new RequestModel(WebKeys.limit, Tag_Msg_Limit_50));
                        HttpRqst httpRqst = new HttpRqst();
                        httpRqst.MakeStrRequest(
                                WebUrls.Request_Method_Post,
                                Tag_Api_Jams_History_older,
                                WebUrls.Jams_chat_list,
                                requestParams,
                                responseListener);
                    }
                }
            }
        });
        db.updateJamsisRead(1);
        final ViewTreeObserver viewTreeObserver = frame_parent_jams.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View rootView = frame_parent_jams.getRootView();
                    int heightDiff = rootView.getHeight() - (frame_parent_jams.getHeight());
                }
            });
        }
        recycler_jams.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

            }
        });
        recycler_jams.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a drag reaches the footer's top edge or below, the keyboard is hidden;
                // returning false leaves the event to the RecyclerView so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getY() >= linearLayoutFooter.getTop()) {
                        Utils.hideKeyboard(JamsActivity.this, JamsActivity.this);
                    }
                }
                return false;
            }
        });

        recycler_jams.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recycler_jams, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        MyLog.ShowELog("recycler_jams", "onItemClick" + " " + position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // The type and id are read from messages at the pressed position, so
                        // messages must hold the adapter's rows in the same order.
                        MyLog.ShowELog("recycler_jams", "onItemLongClick");
                        String msgType = messages.get(position).getMessagetype();
                        String msgId = messages.get(position).getMessage_id();
                        showPopup(view, position, msgType, msgId);
                    }
                })
        );

    }

    //to show pop up menu for recycler item long click
    PopupWindow mpopup;

    /**
     * Builds the long-press menu from chat_msg_menu and shows it at an x offset equal to the row's
     * chat_gparent width and at the row's top in the window. For the user's own messages only Save
     * is left, and nothing is shown for type "10", the type sendMessage gives text; for others
     * Save is hidden on text and Report, Like and Chat get handlers. Each handler dismisses mpopup
     * first, so mpopup must be the window currently shown.
     */
    private void showPopup(final View anchor, final int pos, final String msgType, final String msgId) {
        boolean isme = messages.get(pos).getIsMyMessage();
        selectedItem = pos;
        RelativeLayout layout = (RelativeLayout) anchor.findViewById(R.id.chat_gparent);
        int location[] = new int[2];
        anchor.getLocationInWindow(location);
        android.graphics.Rect rectgle = new android.graphics.Rect();
        Window window = JamsActivity.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        Rect r = new Rect();
        r.left = location[0];
        r.top = location[1];
        r.right = r.left + anchor.getWidth();
        r.bottom = r.top + anchor.getHeight();
        android.view.LayoutInflater inflater = LayoutInflater.from(JamsActivity.this);
        android.view.View PopupView = inflater.inflate(R.layout.chat_msg_menu, null);
        final ImageView like = (ImageView) PopupView.findViewById(R.id.img_msg_like);
        final TextView txtReport = (TextView) PopupView.findViewById(R.id.txtReport);
        TextView txtDivider0 = (TextView) PopupView.findViewById(R.id.txtDivider0);
        TextView txtDivider = (TextView) PopupView.findViewById(R.id.txtDivider);
        TextView txtDivider1 = (TextView) PopupView.findViewById(R.id.txtDivider1);
        TextView txtSave = (TextView) PopupView.findViewById(R.id.txtSave);
        TextView txtChat = (TextView) PopupView.findViewById(R.id.txtChat);
        final TextView txtlike = (TextView) PopupView.findViewById(R.id.txtLike);
        if (isme) {
            like.setVisibility(View.GONE);
            txtDivider1.setVisibility(View.GONE);
            txtDivider.setVisibility(View.GONE);
            txtDivider0.setVisibility(View.GONE);
            txtChat.setVisibility(View.GONE);
            txtlike.setVisibility(View.GONE);
            txtReport.setVisibility(View.GONE);
            if (!msgType.equals("10")) {
                txtSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mpopup.dismiss();
                        makeJamsAddLibraryRequest(msgId);
                    }
                });
                // Created focusable (last argument true), so the popup takes key events and the
                // back key closes it.
                mpopup = new PopupWindow(PopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
                MyLog.ShowELog("popy1", anchor.getHeight() / 2 + "");
                mpopup.showAtLocation(PopupView, Gravity.TOP | Gravity.LEFT, layout.getWidth(), location[1]);
            }
        } else {
            if (!msgType.equals("10")) {
                txtSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mpopup.dismiss();
                        makeJamsAddLibraryRequest(msgId);
                    }
                });
            } else {
                txtSave.setVisibility(View.GONE);
                txtDivider1.setVisibility(View.GONE);
            }
            txtReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mpopup.dismiss();
                    String msgType = messages.get(pos).getMessagetype();
                    String msgId = messages.get(pos).getMessage_id();
                    reportabuseDialog(msgType, msgId);
                }
            });
            txtlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mpopup.dismiss();
                    String msgId = messages.get(pos).getMessage_id();
                    int isLike = messages.get(pos).getIsLike();
                    int totalLikes = messages.get(pos).getTotalLikes();
                    // Likes only from the unliked state: the row changes at once (count plus one,
                    // isLike 1), the database row is updated, then like_type 1 is posted; e.g. 4
                    // likes shows 5 immediately. parseLikeResult later overwrites the row with the
                    // server's values. Tapping Like on an already liked message does nothing.
                    if (isLike == 0) {
                        totalLikes = totalLikes + 1;
                        messages.get(pos).setIsLike(1);
                        messages.get(pos).setTotalLikes(totalLikes);
                        mAdapter.notifyItemChanged(selectedItem);
                        db.updateLikesJams(1, totalLikes, Integer.valueOf(msgId));
                        ArrayList<RequestModel> requestParams = new ArrayList<>();
                        requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
                        requestParams.add(new RequestModel(WebKeys.login_type_server, "1"));
                        requestParams.add(new RequestModel(WebKeys.message_id, msgId));
                        requestParams.add(new RequestModel(WebKeys.like_type, 1 + ""));
                        HttpRqst httpRqst = new HttpRqst();
                        httpRqst.MakeStrRequest(
                                WebUrls.Request_Method_Post,
                                Tag_Api_Jams_Message_Like,
                                WebUrls.Jams_Msg_Like,
                                requestParams,
                                responseListener);
                    }
                }
            });
            txtChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyLog.ShowELog("Jams msg pos :", pos + "");
                    mpopup.dismiss();
                    // Opens a one-to-one chat with the sender: an OnlinelIstModel with the sender
                    // id, name and the bare base URL as image is saved to the online users table
                    // first, then CometChatActivity receives the id as a long, so a non-numeric
                    // from value throws NumberFormatException here.
                    String id = messages.get(pos).getFrom();
                    String name = messages.get(pos).getUserName();
                    String imgUrl = WebUrls.BaseTestUrl + "/";
                    OnlinelIstModel onlinelIstModel = new OnlinelIstModel(id, name, imgUrl, "", "", "I'm available", "");
                    ByDegreeApplication.getDb().insertChatOnlineUsers(onlinelIstModel);
                    Intent intent = new Intent(JamsActivity.this, CometChatActivity.class);
                    intent.putExtra("user_id", Long.valueOf(id));
                    intent.putExtra("user_name", name);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                }
            });
            // A red tint marks a message the user already likes; the icon's own click handler is
            // empty, so the Like text is the working control.
            if (messages.get(pos).getIsLike() == 1) {
                like.setColorFilter(Color.parseColor("#c81026"));
            }
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            mpopup = new PopupWindow(PopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
            MyLog.ShowELog("popy1", anchor.getHeight() / 2 + "");
            mpopup.showAtLocation(PopupView, Gravity.TOP | Gravity.LEFT, layout.getWidth(), location[1]);
        }
    }

    private Dialog reportDialog;

    /**
     * Shows the report form and keeps it in reportDialog so parseReportAbuseResult can close it
     * when the reply arrives. Confirm shows the progress dialog and sends the typed description
     * with the message type and id; Cancel only closes the form.
     */
    private void reportabuseDialog(String messageType, String messageId) {
        reportDialog = new Dialog(JamsActivity.this);
        reportDialog.setContentView(R.layout.view_report_abuse);
        reportDialog.show();
        final EditText edtAbuseDesc = (EditText) reportDialog.findViewById(R.id.edtAbuseDesc);
        // Draws a 1-pixel colorPrimary outline around the description box.
        GradientDrawable graBack = new GradientDrawable();
        graBack.setStroke(1, getResources().getColor(R.color.colorPrimary));
        edtAbuseDesc.setBackground(graBack);
        Button btnConfirmReport = (Button) reportDialog.findViewById(R.id.btnConfirmReport);
        Button btnCancelReport = (Button) reportDialog.findViewById(R.id.btnCancelReport);
        btnConfirmReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.ShowProgressDialog();
                makeReportAbuseRequest(edtAbuseDesc.getText().toString(), messageType, messageId);
            }
        });
        btnCancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        });
    }

    /**
     * Posts the report with report_type "jams". The tag given to HttpRqst is the URL constant
     * WebUrls.ReportAbuse itself, which is what responseListener tests to reach
     * parseReportAbuseResult. The room id is taken from the session string rather than roomid.
     */
    private void makeReportAbuseRequest(String msgText, String msgType, String msgid) {
        ArrayList<RequestModel> requestParams = new ArrayList<>();
        requestParams.add(new RequestModel(WebKeys.chatroom_id, session.get(SessionKeys.chatroom_id)));
        requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
        requestParams.add(new RequestModel(WebKeys.message_text, msgText));
        requestParams.add(new RequestModel(WebKeys.message_id, msgid));
        requestParams.add(new RequestModel(WebKeys.message_type, msgType));
        requestParams.add(new RequestModel(WebKeys.login_type_server, "1"));
        requestParams.add(new RequestModel(WebKeys.report_type, "jams"));
        HttpRqst httpRqst = new HttpRqst();
        httpRqst.MakeStrRequest(
                WebUrls.Request_Method_Post,
                WebUrls.ReportAbuse,
                WebUrls.ReportAbuse,
                requestParams,
                responseListener);
    }

    /**
     * Asks the server to save the message to the course library, sending the message id under both
     * WebKeys.message_id and "jams_message_id"; parseJamsAddLibraryResult shows the reply as a
     * toast.
     */
    private void makeJamsAddLibraryRequest(String msgid) {
        ArrayList<RequestModel> requestParams = new ArrayList<>();
        requestParams.add(new RequestModel(WebKeys.chatroom_id, session.get(SessionKeys.chatroom_id)));
        requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
        requestParams.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
        requestParams.add(new RequestModel(WebKeys.message_id, msgid));
        requestParams.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        requestParams.add(new RequestModel(WebKeys.login_type_server, "1"));
        requestParams.add(new RequestModel("jams_message_id", msgid));
        HttpRqst httpRqst = new HttpRqst();
        httpRqst.MakeStrRequest(
                WebUrls.Request_Method_Post,
                Tag_Api_Jams_Add_library,
                WebUrls.Jams_To_Library,
                requestParams,
                responseListener);
    }

    /**
     * Resets paging to a first load: an empty smallestMsgId makes parseJamsHistoryResult scroll to
     * the bottom, and Filter_Type_All makes it append the full room query. onCreate and
     * onFragmentInteraction both start history this way.
     */
    private void setJamsData() {
        smallestMsgId = "";
        Filter_Instance = Filter_Type_All;
        makeJamsHistoryRequest("", Tag_Direction_Above, Tag_Msg_Limit_30);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Binds the toolbar, its title and icons, and the attachment buttons, and wires the clicks:
     * the users icon opens JamsDetailActivity, share toggles the reveal menu, the title toggles
     * the course panel and the filter icon switches between all and facilitator messages. The
     * up/down arrow is shown only when the session's active course list parses as a non-empty JSON
     * array. session must already be set, since the title reads the room name from it.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarName = (TextView) toolbar.findViewById(R.id.toolbarName);
            profileImage = (ImageView) toolbar.findViewById(R.id.profileImage);
            tool_img_chat_users = (ImageView) findViewById(R.id.tool_img_chat_users);
            tool_img_chat_share = (ImageView) findViewById(R.id.tool_img_chat_share);
            tool_img_filter_users = (ImageView) findViewById(R.id.tool_img_filter_users);
            tool_img_updown = (ImageView) findViewById(R.id.tool_img_updown);
            tool_img_filter_users.setVisibility(View.VISIBLE);
            toolbarName.setText("Jams" + " - " + session.get(SessionKeys.chatroom_name));
            String profileImageUrl = imageUrl;
            if (profileImageUrl.equalsIgnoreCase("")) {
                profileImage.setImageResource(R.drawable.default_avatar);
            }
            toolbarName.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false); // show or hide the default home button
            }
            mRevealView = (LinearLayout) findViewById(R.id.reveal_items);
            photo_btn = (ImageButton) findViewById(R.id.photo_img_btn);
            video_btn = (ImageButton) findViewById(R.id.video_img_btn);
            audio_btn = (ImageButton) findViewById(R.id.audio_img_btn);
            file_btn = (ImageButton) findViewById(R.id.file_img_btn);
            photo_btn.setOnClickListener(this);
            video_btn.setOnClickListener(this);
            audio_btn.setOnClickListener(this);
            file_btn.setOnClickListener(this);
            tool_img_chat_users.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JamsActivity.this, JamsDetailActivity.class);
                    startActivity(intent);
                }
            });
            tool_img_chat_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMediaMenu();
                }
            });
            toolbarName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMyCourseList();
                }
            });
            // The tag holds the filter state as a Boolean, false meaning all messages; the click
            // handler flips it.
            tool_img_filter_users.setTag(false);
            tool_img_filter_users.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean b = (boolean) view.getTag();
                    // Stops audio and resets the last clicked audio row before the list is
                    // replaced; while clickedAudioFilePos is still -1 the lookup throws after the
                    // pause and the catch skips the row reset.
                    try {
                        MAudioPlayer.getInstance().pause();
                        messages.get(clickedAudioFilePos).setPlay(false);
                        messages.get(clickedAudioFilePos).setAudioProgress(0);
                        messages.get(clickedAudioFilePos).setAudiorunTime("00:00");
                        messages.get(clickedAudioFilePos).setPlay(false);
                        mAdapter.notifyItemChanged(clickedAudioFilePos);
                    } catch (Exception e) {

                    }
                    // Back to all: the list is cleared and the adapter told first, then messages
                    // is replaced by a fresh list from getChatroomMessageByLimitOrder and handed
                    // to the adapter. The facilitator branch instead refills the same list object
                    // from getRoomMsgByTeacher. Both scroll to the last row.
                    if (b) {
                        tool_img_filter_users.setTag(false);
                        Filter_Instance = Filter_Type_All;
                        tool_img_filter_users.setImageResource(R.drawable.ic_action_filter);
                        messages.clear();
                        mAdapter.setMessageList(messages);
                        messages = db.getChatroomMessageByLimitOrder(roomid);
                        mAdapter.setMessageList(messages);
                        recycler_jams.scrollToPosition(messages.size() - 1);
                    } else {
                        tool_img_filter_users.setTag(true);
                        Filter_Instance = Filter_Type_Facilitator;
                        tool_img_filter_users.setImageResource(R.drawable.ic_action_filter_pressed);
                        messages.clear();
                        mAdapter.setMessageList(messages);
                        messages.addAll(db.getRoomMsgByTeacher(roomid));
                        mAdapter.setMessageList(messages);
                        recycler_jams.scrollToPosition(messages.size() - 1);
                    }
                }
            });
            try {
                // A missing or malformed stored course list raises JSONException, which leaves the
                // arrow hidden.
                myCoursesArray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
                if (myCoursesArray.length() > 0) {
                    tool_img_updown.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The back control is bound whether or not the toolbar exists and closes with the
        // slide-down transition.
        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageCloseEffect();
            }
        });
    }

    /**
     * Single-choice dialog over R.array.array_jams_filter, preselecting the index read from the
     * filter icon's tag. Facilitator reuses teachermessages when it already has rows and fills it
     * from the database otherwise; All reloads the full room list from the database. Picking the
     * current item changes nothing, and any pick closes the dialog.
     */
    private void filterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(JamsActivity.this);
        builder.setTitle("Filter");
        final int selectedPos = (int) tool_img_filter_users.getTag();
        final String[] jams_array = getResources().getStringArray(R.array.array_jams_filter);
        builder.setSingleChoiceItems(jams_array, selectedPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tool_img_filter_users.setTag(i);
                if (selectedPos != i) {
                    if (jams_array[i].equals("Facilitator")) {
                        Filter_Instance = Filter_Type_Facilitator;
                        if (teachermessages.size() > 0) {
                            mAdapter.setMessageList(teachermessages);
                            recycler_jams.scrollToPosition(teachermessages.size() - 1);
                        } else {
                            teachermessages.addAll(db.getRoomMsgByTeacher(roomid));
                            mAdapter.setMessageList(teachermessages);
                            recycler_jams.scrollToPosition(teachermessages.size() - 1);
                        }
                    } else if (jams_array[i].equals("All")) {
                        Filter_Instance = Filter_Type_All;
                        messages.clear();
                        mAdapter.setMessageList(messages);
                        messages = db.getChatroomMessageByLimitOrder(roomid);
                        mAdapter.setMessageList(messages);
                        recycler_jams.scrollToPosition(messages.size() - 1);
                    }
                }
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Toggles the course panel using frame_myCourse's Boolean tag, which initViews sets to false,
     * so that tag must exist before the first call. While the panel is open the message list and
     * back control are hidden and the arrow shows collapse; closing restores them.
     */
    private void setMyCourseList() {
        boolean b = (boolean) frame_myCourse.getTag();
        if (b) {
            frame_myCourse.setVisibility(View.GONE);
            frame_myCourse.setTag(false);
            tool_img_updown.setImageResource(R.drawable.ic_expand_more);
            recycler_jams.setVisibility(View.VISIBLE);
            findViewById(R.id.rel_back).setVisibility(View.VISIBLE);
        } else {
            recycler_jams.setVisibility(View.GONE);
            findViewById(R.id.rel_back).setVisibility(View.GONE);
            frame_myCourse.setVisibility(View.VISIBLE);
            frame_myCourse.setTag(true);
            tool_img_updown.setImageResource(R.drawable.ic_expand_less);
        }
    }

    /**
     * Switches to the room now stored in the session: both lists are emptied and the adapter
     * refreshed before the new id is read, the course panel is toggled, the title is set to the
     * room name alone, and history restarts from the first page.
     */
    @Override
    public void onFragmentInteraction() {
        messages.clear();
        teachermessages.clear();
        mAdapter.notifyDataSetChanged();
        // Parsed as an int and widened to the long field; a non-numeric session value throws
        // NumberFormatException out of this method.
        roomid = (int) Integer.valueOf(session.get(SessionKeys.chatroom_id));
        setMyCourseList();
        toolbarName.setText(session.get(SessionKeys.chatroom_name));
        setJamsData();
    }

    /**
     * Opens or closes the attachment row with a circular reveal centred at x = left + right and y
     * = top of mRevealView, with radius the larger of its width and height (e.g. 300 by 60 gives
     * 300). Before LOLLIPOP the io.codetail SupportAnimator runs for 700 ms and its reverse
     * closes; from LOLLIPOP the platform animator runs from 0 to radius or back. Closing only
     * makes the view INVISIBLE and sets hidden once the animation ends.
     */
    private void showMediaMenu() {
        try {
            int cx = mRevealView.getLeft() + mRevealView.getRight();
            int cy = mRevealView.getTop();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SupportAnimator animator_reverse = null;
                SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0f, radius);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(700);
                animator_reverse = animator.reverse();
                if (hidden) {
                    mRevealView.setVisibility(View.VISIBLE);
                    animator.start();
                    hidden = false;
                } else {
                    animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            mRevealView.setVisibility(View.INVISIBLE);
                            hidden = true;
                        }

                        @Override
                        public void onAnimationCancel() {
                        }

                        @Override
                        public void onAnimationRepeat() {
                        }
                    });
                    animator_reverse.start();
                }
            } else {
                if (hidden) {
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                    mRevealView.setVisibility(View.VISIBLE);
                    anim.start();
                    hidden = false;
                } else {
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mRevealView.setVisibility(View.INVISIBLE);
                            hidden = true;
                        }
                    });

                    anim.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FrameLayout frame_parent_jams;

    /**
     * Binds views and builds the list: setupToolbar runs first, the course panel starts hidden
     * with a false tag, and the RecyclerView gets a vertical LinearLayoutManager and a
     * RoomMsgAdapter built over messages with the session's facultyIds and this window. The
     * activity is passed as the adapter's view click listener, the role the JamsViewClickListener
     * methods below fill, and as the send button's click listener.
     */
    void initViews() {
        setupToolbar();
        frame_myCourse = (LinearLayout) findViewById(R.id.frame_myCourse);
        frame_myCourse.setVisibility(View.GONE);
        frame_myCourse.setTag(false);
        txt_load_messages = (TextView) findViewById(R.id.txt_load_messages);
        linearLayoutFooter = (LinearLayout) findViewById(R.id.linearLayoutFooter);
        frame_parent_jams = (FrameLayout) findViewById(R.id.frame_parent_jams);
        recycler_jams = (CustomRecyclerview) findViewById(R.id.recycler_jams);
        recycler_jams.setHasFixedSize(false);
        recycler_jams.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recycler_jams.setLayoutManager(mLayoutManager);
        ((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
        mAdapter = new RoomMsgAdapter(messages, this, session.get(SessionKeys.facultyIds), getWindow());
        recycler_jams.setAdapter(mAdapter);
        mAdapter.setViewClickListener(this);
        messageField = (EmojiEditText) findViewById(R.id.editTextChatMessage);
        sendButton = (ImageButton) findViewById(R.id.buttonSendMessage);
        sendButton.setOnClickListener(this);
        smilieyButton = (ImageButton) findViewById(R.id.buttonSendSmiley);
        try {
            chatFooter = (RelativeLayout) findViewById(R.id.relativeBottomArea);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rows shown by the adapter. Most methods index it by adapter position, so it must hold the
     * adapter's rows in the same order; setupToolbar and filterDialog can swap in a new list
     * object through setMessageList.
     */
    private ArrayList<ChatroomChatMessage> messages = new ArrayList<>();
    /**
     * Facilitator-only rows cached for filterDialog; emptied when the room changes.
     */
    private ArrayList<ChatroomChatMessage> teachermessages = new ArrayList<>();
    private MySession session;
    private JSONArray myCoursesArray;

    /**
     * Requests a page of room history tagged Tag_Api_Jams_History behind a "Please wait" dialog
     * that parseJamsHistoryResult or getResponseError closes. Without a network nothing is sent
     * and the retry bottom sheet appears instead.
     */
    private void makeJamsHistoryRequest(String msgId, String direction, String msgLimit) {
        if (CheckInternet.isNetwork(JamsActivity.this)) {
            md.ShowProgressDialogWithText("Please wait");
            ArrayList<RequestModel> requestParams = new ArrayList<>();
            requestParams.add(new RequestModel(WebKeys.chatroom_id, roomid + ""));
            requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
            requestParams.add(new RequestModel(WebKeys.direction, direction));
            requestParams.add(new RequestModel(WebKeys.message_id, msgId));
            requestParams.add(new RequestModel(WebKeys.limit, msgLimit));
            HttpRqst httpRqst = new HttpRqst();
            httpRqst.MakeStrRequest(
                    WebUrls.Request_Method_Post,
                    Tag_Api_Jams_History,
                    WebUrls.Jams_chat_list,
                    requestParams,
                    responseListener);
        } else {
            makeApiRetryBottomSheet();
        }
    }

    BottomSheetFragment bottomSheetFragment;

    /**
     * Kept in a field so getMessage can dismiss it when a retry event arrives.
     */
    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Bus handler for retry events: only status 321 while the sheet is still attached dismisses it
     * and reloads the first history page. The reload goes through makeJamsHistoryRequest, so if
     * the network is still missing a new sheet appears.
     */
    @Subscribe
    public void getMessage(Events.InternetRetryMessage event) {
        if (event.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeJamsHistoryRequest("", Tag_Direction_Above, Tag_Msg_Limit_30);
        }
    }

    /**
     * Closes the report form and progress dialog before parsing, so both close even when the JSON
     * is bad; the server's message is toasted only for Code_Success. This parser is called
     * directly, without runOnUiThread.
     */
    private void parseReportAbuseResult(String jsonResult) {
        reportDialog.dismiss();
        md.CancelProgressDialog();
        try {
            JSONObject responseObject = new JSONObject(jsonResult);
            final String response_code = responseObject.optString(WebKeys.code);
            final String response_message = responseObject.optString(WebKeys.message);
            final String response_result = responseObject.optString(WebKeys.result);
            if (response_code.equals(WebUrls.Code_Success)) {
                Toast.makeText(JamsActivity.this, response_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Row count before an older page is prepended; parseJamsHistoryOlderResult uses it to work out
     * where to scroll.
     */
    private int lastMsgCount = 0;
    /**
     * Guard against overlapping older-page requests; it is written from the scroll callback, the
     * parse thread and the error callback, hence volatile.
     */
    private volatile boolean loadingOlder = false;

    /**
     * Parses an older page on a new thread: each row is built as in parseJamsHistoryResult, stored
     * in the database and inserted at index 0 of older, so server order [A, B, C] becomes [C, B,
     * A]. The UI thread then prepends older to messages, shifts every map position and keeps the
     * view on the previous top row. The progress dialog is cancelled as soon as the thread starts,
     * and loadingOlder is cleared in finally however parsing ends.
     */
    private void parseJamsHistoryOlderResult(final String jsonResult) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject responseObject = new JSONObject(jsonResult);
                    final String response_code = responseObject.optString(WebKeys.code);
                    final String response_message = responseObject.optString(WebKeys.message);
                    final String response_result = responseObject.optString(WebKeys.result);
                    if (response_code.equals(WebUrls.Code_Success)) {
                        JSONArray jsonArrayResult = new JSONArray(response_result);
                        if (jsonArrayResult.length() > 0) {
                            final ArrayList<ChatroomChatMessage> older = new ArrayList<>();
                            lastMsgCount = messages.size();
                            for (int i = 0; i < jsonArrayResult.length(); i++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
                                String msgType = jsonObject.optString("message_type");
                                String messageid = jsonObject.optString("id");
                                String from = jsonObject.optString("from");
                                String chatroomId = jsonObject.optString("chatroomid");
                                String fromId = jsonObject.optString("fromid");
                                String chatmessage = jsonObject.optString("message");
                                String msgTime = jsonObject.optString("sent");
                                String flag = jsonObject.optString("flag");
                                String avatarUrl = jsonObject.optString("avatar");
                                int totallikes = jsonObject.optInt("total_likes");
                                int isLike = jsonObject.optInt("like_type");
                                ChatroomChatMessage chatroomChatMessage;
                                // The server marks the user's own rows with from "Me"; those get
                                // isMyMessage true and tick status 2, others false and 0.
                                if (from.equals("Me")) {
                                    chatroomChatMessage = new ChatroomChatMessage(messageid, chatmessage, msgTime, from, true, msgType, fromId, chatroomId, 2, 1, flag);
                                } else {
                                    chatroomChatMessage = new ChatroomChatMessage(messageid, chatmessage, msgTime, from, false, msgType, fromId, chatroomId, 0, 1, flag);
                                }
                                chatroomChatMessage.setAvatar(avatarUrl);
                                chatroomChatMessage.setIsLike(isLike);
                                chatroomChatMessage.setTotalLikes(totallikes);
                                older.add(0, chatroomChatMessage);
                                db.insertChatroomMessage(chatroomChatMessage);
                            }
                            // The paging cursor is re-read from db.getChatroomLastMessageId after
                            // the inserts and goes out with the next older-page request.
                            smallestMsgId = db.getChatroomLastMessageId(roomid);
                            MyLog.ShowELog("smallestMsgId", smallestMsgId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        messages.addAll(0, older);
                                        for (Map.Entry<String, String> entry : map.entrySet()) {
                                            // Positions stored for pending sends move down by the
                                            // number of prepended rows; e.g. a pending message at
                                            // "29" becomes "79" after 50 older rows, so its send
                                            // or upload reply still updates the right row.
                                            entry.setValue((Integer.valueOf(entry.getValue()) + older.size()) + "");
                                        }
                                        mAdapter.notifyItemRangeInserted(0, older.size());
                                        // New size minus old size is the index of the row that was
                                        // on top before; e.g. 30 rows plus 50 older gives 80 - 30
                                        // = 50, so the view stays where the user was instead of
                                        // jumping.
                                        int statPosition = messages.size() - lastMsgCount;
                                        recycler_jams.scrollToPosition(statPosition);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } else if (response_code.equals(WebUrls.Code_Error)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JamsActivity.this, response_message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loadingOlder = false;
                }
            }
        };
        thread.start();
        md.CancelProgressDialog();
    }

    /**
     * Cancels the progress dialog, then toasts the server message whatever the response code.
     */
    private void parseJamsAddLibraryResult(final String jsonResult) {
        md.CancelProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObject = new JSONObject(jsonResult);
                    final String response_code = responseObject.optString(WebKeys.code);
                    final String response_message = responseObject.optString(WebKeys.message);
                    final String response_result = responseObject.optString(WebKeys.result);
                    Toast.makeText(JamsActivity.this, response_message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On Code_Success copies the server's like_type and total_likes into the row at selectedItem
     * and into the database row for the returned message_id; other codes change nothing and the
     * optimistic values set in showPopup remain.
     */
    private void parseLikeResult(final String jsonResult) {
        md.CancelProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObject = new JSONObject(jsonResult);
                    final String response_code = responseObject.optString(WebKeys.code);
                    final String response_message = responseObject.optString(WebKeys.message);
                    final String response_result = responseObject.optString(WebKeys.result);
                    if (response_code.equals(WebUrls.Code_Success)) {
                        JSONObject jsonObject = new JSONObject(response_result);
                        String message_id = jsonObject.optString("message_id");
                        int like_type = jsonObject.optInt("like_type");
                        int total_likes = jsonObject.optInt("total_likes");
                        messages.get(selectedItem).setIsLike(like_type);
                        messages.get(selectedItem).setTotalLikes(total_likes);
                        mAdapter.notifyItemChanged(selectedItem);
                        db.updateLikesJams(like_type, total_likes, Integer.valueOf(message_id));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On the UI thread, stores every returned row in the database, then appends the database's
     * view of the room, all messages or facilitator only per Filter_Instance, to messages and
     * hands the list to the adapter. The list scrolls to the bottom only on the first page, while
     * smallestMsgId is still empty, and the cursor is set afterwards. An empty array changes
     * nothing and Code_Error toasts the message; the progress dialog closes after the try block.
     */
    private void parseJamsHistoryResult(final String jsonResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObject = new JSONObject(jsonResult);
                    String response_code = responseObject.optString(WebKeys.code);
                    String response_message = responseObject.optString(WebKeys.message);
                    String response_result = responseObject.optString(WebKeys.result);
                    if (response_code.equals(WebUrls.Code_Success)) {
                        JSONArray jsonArrayResult = new JSONArray(response_result);
                        if (jsonArrayResult.length() > 0) {
                            for (int i = 0; i < jsonArrayResult.length(); i++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
                                String msgType = jsonObject.optString("message_type");
                                String messageid = jsonObject.optString("id");
                                String from = jsonObject.optString("from");
                                String chatroomId = jsonObject.optString("chatroomid");
                                String fromId = jsonObject.optString("fromid");
                                String chatmessage = jsonObject.optString("message");
                                String msgTime = jsonObject.optString("sent");
                                String flag = jsonObject.optString("flag");
                                String avatarUrl = jsonObject.optString("avatar");
                                int totallikes = jsonObject.optInt("total_likes");
                                int isLike = jsonObject.optInt("like_type");
                                ChatroomChatMessage chatroomChatMessage;
                                if (from.equals("Me")) {
                                    chatroomChatMessage = new ChatroomChatMessage(messageid, chatmessage, msgTime, from, true, msgType, fromId, chatroomId, 2, 1, flag);
                                } else {
                                    chatroomChatMessage = new ChatroomChatMessage(messageid, chatmessage, msgTime, from, false, msgType, fromId, chatroomId, 0, 1, flag);
                                }
                                chatroomChatMessage.setAvatar(avatarUrl);
                                chatroomChatMessage.setIsLike(isLike);
                                chatroomChatMessage.setTotalLikes(totallikes);
                                db.insertChatroomMessage(chatroomChatMessage);
                            }
                            if (Filter_Instance == Filter_Type_All) {
                                messages.addAll(db.getChatroomMessageByLimitOrder(roomid));
                                mAdapter.setMessageList(messages);
                                if (TextUtils.isEmpty(smallestMsgId)) {
                                    recycler_jams.scrollToPosition(messages.size() - 1);
                                }
                            } else if (Filter_Instance == Filter_Type_Facilitator) {
                                messages.addAll(db.getRoomMsgByTeacher(roomid));
                                mAdapter.setMessageList(messages);
                                if (TextUtils.isEmpty(smallestMsgId)) {
                                    recycler_jams.scrollToPosition(messages.size() - 1);
                                }
                            }
                            smallestMsgId = db.getChatroomLastMessageId(roomid);
                            MyLog.ShowELog("smallestMsgId", smallestMsgId);
                        }
                    } else if (response_code.equals(WebUrls.Code_Error)) {
                        Toast.makeText(JamsActivity.this, response_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                md.CancelProgressDialog();
            }
        });
    }

    /**
     * Single callback for the HttpRqst calls made here; the tag given at request time selects the
     * parser. Both history tags also hide the loading label, posted to the UI thread so it works
     * whichever thread delivers the reply.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String tag) {
            if (tag.equals(Tag_Api_Jams_History)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_load_messages.setVisibility(View.GONE);
                    }
                });
                parseJamsHistoryResult(response);
            } else if (tag.equals(Tag_Api_Jams_Send_Message)) {
                getSendMessageResult(response);
            } else if (tag.equals(Tag_Api_Jams_Message_Like)) {
                parseLikeResult(response);
            } else if (tag.equals(Tag_Api_Jams_Add_library)) {
                parseJamsAddLibraryResult(response);
            } else if (tag.equals(Tag_Api_Jams_History_older)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_load_messages.setVisibility(View.GONE);
                    }
                });
                MyLog.ShowELog("responseListener", "parseJamsHistoryOlderResult");
                parseJamsHistoryOlderResult(response);
            } else if (tag.equals(WebUrls.ReportAbuse)) {
                parseReportAbuseResult(response);
                MyLog.ShowELog("report", response);
            }
        }

        @Override
        public void getResponseError(String response, String tag) {
            // Without this reset a failed older-page request would block all later paging, since
            // only this path and the parse thread's finally block clear the flag.
            if (Tag_Api_Jams_History_older.equals(tag)) {
                loadingOlder = false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_load_messages.setVisibility(View.GONE);
                }
            });
            // The label and progress dialog are closed for a failure of any tag.
            md.CancelProgressDialog();

        }
    };

    /**
     * Handles children added under a Firebase node: each field is read from the snapshot map as a
     * string, and children whose fromid equals the session UserId are skipped, since this screen
     * adds the user's own messages locally when sending. like_type and total_likes must be numeric
     * strings or Integer.valueOf throws.
     */
    ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            HashMap value = (HashMap) dataSnapshot.getValue();
            MyLog.ShowELog("Child model", "" + value);
            String avatarUrl = (String) value.get("avatar");
            String flag = (String) value.get("flag");
            String from = (String) value.get("from");
            String fromId = (String) value.get("fromid");
            String messageid = (String) value.get("id");
            String likeType = (String) value.get("like_type");
            String chatmessage = (String) value.get("message");
            String msgType = (String) value.get("message_type");
            String chatroomId = (String) value.get("roomid");
            String msgTime = (String) value.get("sent");
            String totalLikes = (String) value.get("total_likes");
            if (!fromId.equals(session.get(SessionKeys.UserId))) {
                // remote media types are mapped to the local ones
                if (msgType.equals("31")) {
                    msgType = "12";
                } else if (msgType.equals("32")) {
                    msgType = "16";
                } else if (msgType.equals("33")) {
                    msgType = "14";
                } else if (msgType.equals("34")) {
                    msgType = "17";
                }
                final ChatroomChatMessage model = new ChatroomChatMessage();
                model.setMessage_id(messageid);
                model.setMessage(chatmessage);
                model.setTimestamp(msgTime);
                model.setUserName(from);
                model.setMessagetype(msgType);
                model.setFrom(fromId);
                model.setChatroomid(chatroomId);
                model.setTickStatus(2);
                model.setIsRead(1);
                model.setUserType(flag);
                model.setIsMyMessage(false);
                model.setAvatar(avatarUrl);
                model.setIsLike(Integer.valueOf(likeType));
                model.setTotalLikes(Integer.valueOf(totalLikes));
                // The row is added to the screen only when insertChatroomMessage returns 0 or
                // less; a positive return leaves the screen unchanged.
                if (db.insertChatroomMessage(model) <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.insertNewMessage(model);
                            recycler_jams.scrollToPosition(messages.size() - 1);
                        }
                    });
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
    };

    /**
     * Resends a failed message at position. Non-text messages re-upload the file whose path is
     * stored as the message text, with the row's timestamp in the JSON so the upload reply finds
     * the row through map; text messages go back through sendMessage with isRetry true, which adds
     * no second row and reuses the message id as the timestamp.
     */
    @Override
    public void retryClicked(int position) {
        ChatroomChatMessage message = messages.get(position);
        if (!message.getMessagetype().equals("10")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", message.getMessage());
                jsonObject.put("timestamp", message.getTimestamp());
                jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                String msgObj = jsonObject + "";
                uploadMedia(message.getMessage(), msgObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendMessage(message.getMessage_id(), message.getMessage(), true);
        }
    }

    /**
     * Downloads urlStr to path on a new thread, then redraws row pos. The size is logged in KB
     * from the content-length header (e.g. "2048000" gives 2000), or taken from getContentLength()
     * / 1024 when that header is missing. Data is copied through a 1 MiB buffer until read returns
     * 0 or less; streams and the connection close in finally, and any failure is only printed, so
     * the row is then not redrawn.
     */
    @Override
    public void downloadMedia(final int pos, final String path, String urlStr) {
        try {
            final URL url = new URL(urlStr);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(false);
                        urlConnection.connect();
                        long contentLength = 0;
                        try {
                            String contentLengthStr = urlConnection.getHeaderField("content-length");
                            contentLength = Long.valueOf(contentLengthStr) / 1024;
                            MyLog.ShowELog("contentLengthStr", "" + contentLength + " KB");
                        } catch (Exception e) {

                        }
                        File file = new File(path);
                        FileOutputStream fileOutput = null;
                        InputStream inputStream = null;
                        try {
                            fileOutput = new FileOutputStream(file);
                            inputStream = urlConnection.getInputStream();
                            if (contentLength == 0) {
                                contentLength = urlConnection.getContentLength() / 1024;
                            }
                            final byte[] buffer = new byte[1024 * 1024];
                            int bufferLength = 0;
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, bufferLength);
                            }
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            urlConnection.disconnect();
                            if (fileOutput != null) {
                                fileOutput.close();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(pos);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row of the last audio item clicked, -1 until then. Audio progress broadcasts, the filter
     * toggle and videoClicked update this row, and with -1 their lookups throw and are caught.
     */
    private int clickedAudioFilePos = -1;

    @Override
    public void audioClicked(int pos) {
        clickedAudioFilePos = pos;
    }

    /**
     * Pauses the audio player and marks the last audio row as not playing before opening
     * MdActivity with the video URL; each step has its own catch, so a failed reset does not keep
     * the video from opening.
     */
    @Override
    public void videoClicked(int pos, String url) {
        try {
            MAudioPlayer.getInstance().pause();
            messages.get(clickedAudioFilePos).setPlay(false);
        } catch (Exception e) {

        }
        try {
            Intent intent = new Intent(JamsActivity.this, MdActivity.class);
            intent.putExtra("videoUrl", url);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Handles the text send reply: on Code_Success the server id and echoed timestamp update the
     * database row to tick 2, then map turns the timestamp into the row whose ticks and id are
     * updated. A timestamp missing from map makes Integer.valueOf(null) throw
     * NumberFormatException, which the broad catch swallows, leaving the row as sent locally.
     */
    private void getSendMessageResult(final String jsonResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObject = new JSONObject(jsonResult);
                    String response_code = responseObject.optString(WebKeys.code);
                    String response_message = responseObject.optString(WebKeys.message);
                    String response_result = responseObject.optString(WebKeys.result);
                    if (response_code.equals(WebUrls.Code_Success)) {
                        JSONObject jsonObject = new JSONObject(response_result);
                        String messageId = jsonObject.optString("id");
                        String timestamp = jsonObject.optString("timestamp");
                        db.updateMessageIdJams(timestamp, messageId, 2);
                        int a = Integer.valueOf(map.get(timestamp));
                        mAdapter.updateMesssageTicks(a);
                        messages.get(a).setMessage_id(messageId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a text message; empty text only shows a "Blank message" toast. A new message is built
     * with msgId as both id and timestamp, type "10" and tick 1, shown, stored, and recorded in
     * map; a retry skips that. The JSON posted as WebKeys.message carries the timestamp plus
     * course and room names from the session, and the reply reaches getSendMessageResult.
     */
    private void sendMessage(String msgId, String msgText, boolean isRetry) {
        try {
            if (msgText.length() > 0) {
                // The input is cleared before anything else, so the typed text is gone even if
                // sending later throws.
                messageField.setText("");
                if (!isRetry) {
                    ChatroomChatMessage chatroomChatMessage;
                    try {
                        if (CheckInternet.isNetwork(JamsActivity.this)) {
                            chatroomChatMessage = new ChatroomChatMessage(msgId + "", msgText, msgId + "", "Me", true, "10", session.getUserId(), roomid + "", 1, 1);
                        } else {
                            chatroomChatMessage = new ChatroomChatMessage(msgId + "", msgText, msgId + "", "Me", true, "10", session.getUserId(), roomid + "", 1, 1);
                        }
                        addMessage(chatroomChatMessage);
                        db.insertChatroomMessage(chatroomChatMessage);
                        // Taken after addMessage, so size - 1 is the new row's index; e.g. 12 rows
                        // after insertion gives "11".
                        map.put(msgId + "", (messages.size() - 1) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("message", msgText);
                    jsonObject.put("timestamp", msgId);
                    jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                    jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                    jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgObj = jsonObject.toString();
                ArrayList<RequestModel> requestParams = new ArrayList<>();
                requestParams.add(new RequestModel(WebKeys.user_id, session.getUserId()));
                requestParams.add(new RequestModel(WebKeys.chatroom_id, session.get(SessionKeys.chatroom_id)));
                requestParams.add(new RequestModel(WebKeys.message, msgObj));
                HttpRqst httpRqst = new HttpRqst();
                httpRqst.MakeStrRequest(WebUrls.Request_Method_Post,
                        Tag_Api_Jams_Send_Message, WebUrls.Send_Jams_Message,
                        requestParams, responseListener);
                MyLog.ShowELog("BEFORE", "11");
            } else {
                Toast.makeText(JamsActivity.this, "Blank message", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a row through the adapter, then scrolls to the last index of messages, which relies on
     * the adapter's insert growing that same list.
     */
    public void addMessage(ChatroomChatMessage newMsg) {
        mAdapter.insertNewMessage(newMsg);
        recycler_jams.scrollToPosition(messages.size() - 1);
    }

    /**
     * Creates the receiver that onCreate registers for four actions. Chat_Jams_Msg shows a
     * Gson-decoded ChatroomChatMessage from the "obj" extra when the "chatroomid" extra matches
     * roomid, without writing it to the database. The two audio actions update playback fields of
     * rows, and Chat_Message_Likes_Count_Update rewrites the likes of the first row with the given
     * message id.
     */
    private void jamsMsgReciever() {
        MyLog.ShowELog("roomId", session.get(SessionKeys.chatroom_id));
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Chat_Jams_Msg)) {
                    MyLog.ShowELog("jamsMsg", Chat_Jams_Msg);
                    // The extra must be a numeric string, or Integer.valueOf throws out of
                    // onReceive.
                    int chatroomId = Integer.valueOf(intent.getStringExtra("chatroomid"));
                    if (roomid == chatroomId) {
                        MyLog.ShowELog("jams Receiver ", "onReceive");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String pkt = intent.getStringExtra("obj");
                                Gson gson = new Gson();
                                ChatroomChatMessage jamsModel = gson.fromJson(pkt, ChatroomChatMessage.class);
                                mAdapter.insertNewMessage(jamsModel);
                                recycler_jams.scrollToPosition(messages.size() - 1);
                            }
                        });
                    }
                } else if (action.equals(Chat_Audio_Handle)) {
                    try {
                        // Progress updates change only the model of clickedAudioFilePos; the row
                        // is redrawn only when progress reaches maxDuration, where it is rewound
                        // to 0 and "00:00" and marked stopped. E.g. 15000/15000 resets the row
                        // while 7000/15000 only stores the values.
                        int progress = intent.getIntExtra("progress", 0);
                        int maxDuration = intent.getIntExtra("maxDuration", 0);
                        String runtime = intent.getStringExtra("runtime");
                        String totaltime = intent.getStringExtra("totaltime");
                        messages.get(clickedAudioFilePos).setAudioProgress(progress);
                        messages.get(clickedAudioFilePos).setAudioMaxDuration(maxDuration);
                        messages.get(clickedAudioFilePos).setAudiorunTime(runtime);
                        messages.get(clickedAudioFilePos).setAudiototalTime(totaltime);
                        MyLog.ShowELog("onRecieve Chat_Audio_Handle", "" + progress + "/" + maxDuration);
                        if (progress == maxDuration) {
                            MyLog.ShowELog("equal", "equal");
                            messages.get(clickedAudioFilePos).setAudioProgress(0);
                            messages.get(clickedAudioFilePos).setAudiorunTime("00:00");
                            messages.get(clickedAudioFilePos).setPlay(false);
                            mAdapter.notifyItemChanged(clickedAudioFilePos);
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals(Chat_Audio_Play_Pause_Handle)) {
                    // audioPosition defaults to 0 when absent. Prepared and Resumed mark the row
                    // playing, Paused and Completion mark it stopped; any other status changes
                    // nothing but the row is still redrawn, and a null status throws.
                    int audioPosition = intent.getIntExtra("audioPosition", 0);
                    String status = intent.getStringExtra("status");
                    if (status.equals("Audio_Prepared")) {
                        messages.get(audioPosition).setPlay(true);
                    } else if (status.equals("Audio_Paused")) {
                        messages.get(audioPosition).setPlay(false);
                    } else if (status.equals("Audio_Completion")) {
                        messages.get(audioPosition).setPlay(false);
                    } else if (status.equals("Audio_Resumed")) {
                        messages.get(audioPosition).setPlay(true);
                    }
                    mAdapter.notifyItemChanged(audioPosition);
                } else if (action.equals(Chat_Message_Likes_Count_Update)) {
                    // The update runs 100 ms later on a Handler of the thread handling the
                    // broadcast; the first row whose message_id matches gets the new total_likes
                    // and is_like, both of which must be numeric strings. No match changes
                    // nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String likemsg = intent.getStringExtra("likeJson");
                            try {
                                JSONObject likeObject = new JSONObject(likemsg);
                                String message_id = likeObject.optString("message_id");
                                String is_like = likeObject.optString("is_like");
                                String total_likes = likeObject.optString("total_likes");
                                for (int i = 0; i < messages.size(); i++) {
                                    if (messages.get(i).getMessage_id().equals(message_id)) {
                                        final int finalMsg = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                messages.get(finalMsg).setTotalLikes(Integer.valueOf(total_likes));
                                                messages.get(finalMsg).setIsLike(Integer.valueOf(is_like));
                                                mAdapter.notifyItemChanged(finalMsg);
                                            }
                                        });
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            }
        };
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
     * Pauses the shared MAudioPlayer and clears its URI when the screen leaves the foreground, so
     * audio started from a row stops when the user moves away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MAudioPlayer.getInstance().pause();
        MAudioPlayer.getInstance().clearUri();
    }

    /**
     * Undoes onCreate's registrations, the broadcast receiver and the bus subscription, then stops
     * MediaPlayerService and resets the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        GlobalBus.getBus().unregister(this);
        stopService(new Intent(this, MediaPlayerService.class));
        MAudioPlayer.getInstance().pause();
        MAudioPlayer.getInstance().clearUri();

    }

    @Override
    public void onBackPressed() {
        pageCloseEffect();
    }

    /**
     * finish comes first so the transition set right after applies to this closing activity.
     */
    private void pageCloseEffect() {
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);
    }

    /**
     * Closes the attachment menu at once, without the reveal animation, and resets hidden so
     * showMediaMenu opens it on the next tap.
     */
    private void hideRevealView() {
        if (mRevealView.getVisibility() == View.VISIBLE) {
            mRevealView.setVisibility(View.GONE);
            hidden = true;
        }
    }

    /**
     * Handles the send button and the four attachment buttons; every click first closes the
     * attachment menu.
     */
    @Override
    public void onClick(View v) {
        hideRevealView();
        switch (v.getId()) {
            case R.id.buttonSendMessage:
                if (true) {
                    // The current time in milliseconds becomes the local id and timestamp, and the
                    // text is trimmed, so a message of only spaces counts as blank.
                    long msgId = System.currentTimeMillis();
                    sendMessage(msgId + "", messageField.getText().toString().trim(), false);
                }
                break;
            case R.id.photo_img_btn:
                showPhotoDialog();
                break;
            case R.id.video_img_btn:
                showVideoDialog();
                break;
            case R.id.audio_img_btn:
                // Recording needs RECORD_AUDIO from Marshmallow on; without it a toast asks the
                // user to grant it in settings and no permission request is made here.
                if (PermissionUtils.isMarshmallowOrHigher()) {
                    if (PermissionUtils.isGranted(this, Permission.RECORD_AUDIO)) {
                        sendAudioFile();
                    } else {
                        Toast.makeText(JamsActivity.this, "Please grant microphone permission from app settings", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sendAudioFile();
                }
                break;
            case R.id.file_img_btn:
                sendFile();
                break;
            default:
                break;
        }
    }


    /**
     * Camera or gallery chooser for images. It is not cancelable by back or outside touch, so each
     * option and Cancel dismiss it explicitly; camera leads to CameraOpen and gallery to
     * GalleryOpen.
     */
    public void showPhotoDialog() {
        final Dialog dialog = new Dialog(JamsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        CustomTextView title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        title.setText("Image");
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);
        ImageView camera = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView gallery = (ImageView) dialog.findViewById(R.id.galleryView);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CameraOpen();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryOpen();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the media store module's picker with colour strings and MediaStoreUtils.FILES;
     * onActivityResult reads the chosen path from the "PATH" extra of the TAG_SHARE_FILE result.
     */
    private void sendFile() {
        Intent intent = new Intent(JamsActivity.this, MediaStoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("status_bar_color", getResources().getString(R.color.colorPrimaryDark));
        bundle.putString("toolbar_color", getResources().getString(R.color.colorPrimary));
        bundle.putInt("code", MediaStoreUtils.FILES);
        intent.putExtra("Bundle", bundle);
        startActivityForResult(intent, TAG_SHARE_FILE);
    }

    private void sendAudioFile() {

        // onActivityResult reads path, filename and Milliseconds extras from this recorder's
        // TAG_SHARE_AUDIO result.
        startActivityForResult(new Intent(JamsActivity.this, AudioRecordingActivity.class), TAG_SHARE_AUDIO);
    }


    /**
     * Same non-cancelable chooser layout as showPhotoDialog, titled Video: camera records through
     * captureVideo, gallery picks through sendVideoFile, and both results arrive under
     * TAG_SHARE_VIDEO.
     */
    public void showVideoDialog() {
        final Dialog dialog = new Dialog(JamsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        CustomTextView title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        title.setText("Video");
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);
        ImageView camera = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView gallery = (ImageView) dialog.findViewById(R.id.galleryView);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureVideo();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendVideoFile();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Records into DCIM/ByDegree/Jams/<unique timestamp>.mp4 on shared storage. The path is kept
     * in mediaPath so onActivityResult can still send the video when the result has no data URI.
     */
    private void captureVideo() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/ByDegree/" + "Jams" + "/" + Utils.getUniqueTimestamp(JamsActivity.this) + ".mp4";
        mediaPath = new File(path);
        Intent i = new Intent(JamsActivity.this, VideoRecordingActivity.class);
        i.putExtra("filePath", path);
        // Passed as 301000 ms, that is 5 minutes and 1 second.
        i.putExtra("countDownTimer", 301000L);
        startActivityForResult(i, TAG_SHARE_VIDEO);
    }

    private static final int CAMERA_RQ = 6969;

    /**
     * From Marshmallow, captureImage runs only with camera and both storage permissions, and
     * missing ones are requested first; a denial does nothing. Older versions capture directly.
     */
    private void CameraOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA) &&
                    PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                captureImage();
            } else {
                requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList) {
                        if (isGranted) {
                            captureImage();
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList) {
                    }
                });
            }
        } else {
            captureImage();
        }
    }

    /**
     * Gallery video picker; its result shares TAG_SHARE_VIDEO with the recorder, and
     * onActivityResult prefers the returned URI over mediaPath.
     */
    private void sendVideoFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, TAG_SHARE_VIDEO);
    }

    private void sendImage() {
        String[] mimeTypes =
                {"image/jpg", "image/png", "image/jpeg"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            startActivityForResult(intent, TAG_SHARE_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, TAG_SHARE_IMAGE);
        }
    }

    /**
     * Path of the image being sent: set to the capture file in captureImage or to the picked
     * file's path in onActivityResult, and cleared by handleCapturedImage.
     */
    private String mCurrentPhotoPath;

    /**
     * From Marshmallow the image is picked through sendImage after the storage permissions and
     * sent without cropping; before Marshmallow CropImage's chooser is used, whose result goes to
     * the crop screen and then handleCrop.
     */
    private void GalleryOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                sendImage();
            } else {
                requestPermissions(new Permission[]{Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList) {
                        if (isGranted) {
                            sendImage();
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList) {
                    }
                });
            }
        } else {
            CropImage.startPickImageActivity(this);
        }
    }


    /**
     * URI of the pending camera capture; when non-null, onActivityResult's TAG_SHARE_IMAGE branch
     * uses it instead of the result data, and handleCapturedImage resets it.
     */
    Uri imageUri;

    /**
     * Creates the output file first so its absolute path is known, then hands it to
     * CameraUtils.dispatchTakePictureIntent and keeps the URI it returns. If the file cannot be
     * created the error is printed and no capture starts.
     */
    private void captureImage() {
        try {
            File pFile = FileUtils.createImageFile(this);
            mCurrentPhotoPath = pFile.getAbsolutePath();
            MyLog.ShowELog("getAbsolutePath", mCurrentPhotoPath);
            imageUri = CameraUtils.dispatchTakePictureIntent(this, pFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Sends the image at mCurrentPhotoPath: the URI and path first go through
     * ImageUtils.handleSamplingAndRotationBitmap, then a type "12" row keyed by the current time
     * in milliseconds is shown, stored and recorded in map, and uploadMedia posts the path with
     * its JSON. Failures are swallowed, and either way imageUri and mCurrentPhotoPath are cleared
     * afterwards so the next TAG_SHARE_IMAGE result is not mistaken for this capture.
     */
    void handleCapturedImage(Uri uri) {
        try {
            ImageUtils.handleSamplingAndRotationBitmap(JamsActivity.this, uri, mCurrentPhotoPath);
            String msgId = "" + System.currentTimeMillis();
            ChatroomChatMessage chatroomChatMessage;
            try {
                chatroomChatMessage = new ChatroomChatMessage(msgId, mCurrentPhotoPath, msgId, "Me", true, "12", session.getUserId(), roomid + "", 1, 1, 1);
                addMessage(chatroomChatMessage);
                db.insertChatroomMessage(chatroomChatMessage);
                map.put("" + msgId, "" + (messages.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", mCurrentPhotoPath);
                jsonObject.put("timestamp", "" + msgId);
                jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                uploadMedia(mCurrentPhotoPath, jsonObject + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }
        imageUri = null;
        mCurrentPhotoPath = "";
    }

    /**
     * Loads the cropped bitmap and lets ImageUtility.getCropPicDtls save it, reading back the
     * saved "Path" and the "Milliseconds" value used as id, timestamp and map key. The row and
     * upload then follow the same steps as handleCapturedImage. An IOException while loading the
     * bitmap sends nothing.
     */
    private void handleCrop(Uri uri) {
        try {
            final Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            JSONObject jsonObjectMain = ImageUtility.getCropPicDtls(JamsActivity.this, bm, "Jams");
            String cropedImagePath = jsonObjectMain.optString("Path");
            String cropedImageName = jsonObjectMain.optString("imgname");
            String msgId = jsonObjectMain.optString("Milliseconds");
            File imageFile = new File(cropedImagePath);
            MyLog.ShowELog("image path", cropedImagePath);
            ChatroomChatMessage chatroomChatMessage;
            try {
                chatroomChatMessage = new ChatroomChatMessage(msgId, cropedImagePath, msgId, "Me", true, "12", session.getUserId(), roomid + "", 1, 1, 1);
                addMessage(chatroomChatMessage);
                db.insertChatroomMessage(chatroomChatMessage);
                map.put("" + msgId, "" + (messages.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", cropedImagePath);
                jsonObject.put("timestamp", "" + msgId);
                jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                uploadMedia(cropedImagePath, jsonObject + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a byte count in 1024-based units: the unit index is floor(log10(size) / log10(1024))
     * and the size is divided by 1024 to that power. E.g. 1536 gives index 1 and "1.5 KB", while
     * 500 gives "500 B". Zero or negative input returns the raw number with " B". The unit table
     * covers sizes below 1024^5 bytes.
     */
    private String readableFileSize(long size) {
        if (size <= 0) return size + " B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private String fileSize(File file) {
        long size = file.length();
        return readableFileSize(size);
    }

    /**
     * Creates VideoCompressor and its "Compressed Videos" and "Temp" subfolders under the external
     * storage root; mkdirs results are ignored, so an existing folder or a failure is not
     * reported.
     */
    public static void try2CreateCompressDir() {
        final File dir = new File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR);
        dir.mkdirs();
        new File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR + COMPRESSED_VIDEOS_DIR).mkdirs();
        new File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR + TEMP_DIR).mkdirs();
    }

    /**
     * Folder names for try2CreateCompressDir; the subfolder names carry their own slashes so they
     * append straight onto APP_DIR.
     */
    public static final String APP_DIR = "VideoCompressor";
    public static final String COMPRESSED_VIDEOS_DIR = "/Compressed Videos/";
    public static final String TEMP_DIR = "/Temp/";

    /**
     * Routes each picker result: video results send the returned file path or mediaPath, the
     * pre-Marshmallow chooser goes to the crop screen, TAG_SHARE_IMAGE sends a capture or gallery
     * image, crop results go to handleCrop or a failure toast, and audio and file results add
     * their row and upload. Everything runs in one try, so a failure in any branch is only
     * printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == TAG_SHARE_VIDEO && resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    sendJamsVideo(Utils.getFilePath(this, data.getData()));
                } else if (mediaPath != null) {
                    sendJamsVideo(mediaPath.getPath());
                }
            } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
                startCropImageActivity(imageUri);
            } else if (requestCode == TAG_SHARE_IMAGE && resultCode == RESULT_OK) {

                // imageUri is set only by captureImage, so null here means a gallery pick, whose
                // data URI is turned into a file path first.
                if (imageUri == null) {
                    Uri singleImageUri = data.getData();
                    mCurrentPhotoPath = Utils.getFilePath(this, singleImageUri);
                    handleCapturedImage(singleImageUri);
                } else {
                    handleCapturedImage(imageUri);
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop screen
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The crop result is read before checking the code because the error branch needs
                // result.getError(); a cancelled crop matches neither check and does nothing.
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = result.getUri();
                    handleCrop(selectedImageUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toaster.shortToast("Cropping failed: " + result.getError());
                }
            } else if (requestCode == TAG_SHARE_AUDIO && resultCode == RESULT_OK) {
                // The recorder supplies the file path and the Milliseconds value used as message
                // id, timestamp and map key; the row gets type "16".
                String file_path = data.getStringExtra("path");
                String file_name = data.getStringExtra("filename");
                String msgId = data.getStringExtra("Milliseconds");
                File imageFile = new File(file_path);
                ChatroomChatMessage chatroomChatMessage;
                try {
                    chatroomChatMessage = new ChatroomChatMessage(msgId + "",
                            file_path, msgId + "", "Me", true, "16",
                            session.getUserId(), roomid + "", 1, 1, 1);
                    addMessage(chatroomChatMessage);
                    db.insertChatroomMessage(chatroomChatMessage);
                    map.put(msgId, "" + (messages.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", file_path);
                    jsonObject.put("timestamp", "" + msgId);
                    jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                    jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                    jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                    uploadMedia(file_path, jsonObject + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == TAG_SHARE_FILE && resultCode == RESULT_OK) {
                // A null "PATH" extra only shows a toast; otherwise the current time becomes the
                // id and the row gets type "17".
                String file_path = data.getStringExtra("PATH");
                if (file_path != null) {
                    MyLog.ShowELog("file path", file_path + "");
                    String msgId = System.currentTimeMillis() + "";
                    ChatroomChatMessage chatroomChatMessage;
                    try {
                        chatroomChatMessage = new ChatroomChatMessage(msgId + "",
                                file_path, msgId + "", "Me", true, "17",
                                session.getUserId(), roomid + "", 1, 1, 1);
                        addMessage(chatroomChatMessage);
                        db.insertChatroomMessage(chatroomChatMessage);
                        map.put("" + msgId, "" + (messages.size() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("message", file_path);
                        jsonObject.put("timestamp", "" + msgId);
                        jsonObject.put("course_id", session.get(SessionKeys.CourseId));
                        jsonObject.put("course_name", session.get(SessionKeys.CourseName));
                        jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
                        uploadMedia(file_path, jsonObject + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(JamsActivity.this, "Error reading file", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a type "14" row for the video, stores it, starts uploadMedia, and only then records
     * the row position in map. That order still works because the callers run on the UI thread and
     * the upload reply is handled in a Runnable posted to that thread, which cannot run before
     * this call returns.
     */
    private void sendJamsVideo(String videopath) {
        MyLog.ShowELog("CapturedVideo", videopath);
        long msgId = System.currentTimeMillis();
        ChatroomChatMessage chatroomChatMessage;
        try {
            chatroomChatMessage = new ChatroomChatMessage(
                    msgId + "", videopath, msgId + "",
                    "Me", true, "14",
                    session.getUserId(), roomid + "", 1, 1, 1);
            addMessage(chatroomChatMessage);
            db.insertChatroomMessage(chatroomChatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", videopath);
            jsonObject.put("timestamp", msgId + "");
            jsonObject.put("course_id", session.get(SessionKeys.CourseId));
            jsonObject.put("course_name", session.get(SessionKeys.CourseName));
            jsonObject.put("chatroom_name", session.get(SessionKeys.chatroom_name));
            uploadMedia(videopath, jsonObject + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put(msgId + "", (messages.size() - 1) + "");
    }

    /**
     * Uploads filepath with the user id, room id and message JSON to the
     * send_chatroom_file_firebase endpoint on a new thread, then parses the reply on the UI
     * thread. On Code_Success the echoed timestamp updates the database row to tick 2 and, when
     * map knows that timestamp, the row's ticks and message id; an unknown timestamp updates only
     * the database.
     */
    private void uploadMedia(final String filepath, final String msgObj) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.get(SessionKeys.UserId));
                params.put("chatroom_id", session.get(SessionKeys.chatroom_id));
                params.put("message", msgObj);
                final String responseString = new UploadJams(WebUrls.BaseTestUrl + "/ChatAPI/send_chatroom_file_firebase", params, filepath).uploadMedia();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObject = new JSONObject(responseString);
                            MyLog.ShowELog("uploadMedia", responseObject + "");
                            String response_code = responseObject.optString(WebKeys.code);
                            String response_message = responseObject.optString(WebKeys.message);
                            String response_result = responseObject.optString(WebKeys.result);
                            if (response_code.equals(WebUrls.Code_Success)) {
                                JSONObject jsonObject = new JSONObject(response_result);
                                String messageId = jsonObject.optString("id");
                                String timestamp = jsonObject.optString("timestamp");
                                db.updateMessageIdJams(timestamp, messageId, 2);
                                String pos = map.get(timestamp);
                                if (pos != null) {
                                    int a = Integer.valueOf(pos);
                                    mAdapter.updateMesssageTicks(a);
                                    messages.get(a).setMessage_id(messageId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 100);

    }

    /**
     * Resolves a URI to a file path: content URIs are queried for MediaStore's DATA column and the
     * first row's value is returned, file URIs return their path, and other schemes return null.
     * Any query failure, including a null cursor, is printed and yields null, and an opened cursor
     * is closed in finally.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            final String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @Override
    public void myCourseClick(int myCourseId) {
        // Only reads the session's room id; no other action follows.
        String room_id = session.get(SessionKeys.chatroom_id);
    }

    public MyCoursesAdapter myCrseadapter;

    private void joinChatroom() {
    }

    /**
     * AsyncTask form of the upload: params[0] is the file path and params[1] the message JSON,
     * posted to send_chatroom_file. On Code_Success the database row and the adapter ticks are
     * updated through map, with the UI work posted to the UI thread.
     */
    private class uploadMedia1 extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> map1 = new HashMap<>();
            map1.put("user_id", session.get(SessionKeys.UserId));
            map1.put("chatroom_id", session.get(SessionKeys.chatroom_id));
            map1.put("message", params[1]);
            final String responseString = new UploadJams(WebUrls.BaseTestUrl + "/ChatAPI/send_chatroom_file", map1, params[0]).uploadMedia();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        String response_code = responseObject.optString(WebKeys.code);
                        String response_message = responseObject.optString(WebKeys.message);
                        String response_result = responseObject.optString(WebKeys.result);
                        if (response_code.equals(WebUrls.Code_Success)) {
                            JSONObject jsonObject = new JSONObject(response_result);
                            String messageId = jsonObject.optString("id");
                            String timestamp = jsonObject.optString("timestamp");
                            db.updateMessageIdJams(timestamp, messageId, 2);
                            int a = Integer.valueOf(map.get(timestamp));
                            mAdapter.updateMesssageTicks(a);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    private class getListfromDb extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Builds a message row from intent extras on a background thread and adds it on the UI thread
     * in onPostExecute. A from value of "Me" gives an own message with tick 2; others get tick 0
     * and the avatar extra. A missing "from" extra throws in doInBackground.
     */
    private class handleReceviedMessage extends AsyncTask<Intent, Void, Void> {
        ChatroomChatMessage model;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            addMessage(model);
            recycler_jams.scrollToPosition(messages.size() - 1);
        }

        @Override
        protected Void doInBackground(Intent... intents) {
            Intent intent = intents[0];
            String messageid = intent.getStringExtra("id");
            String from = intent.getStringExtra("from");
            String chatroomId = intent.getStringExtra("chatroomid");
            String fromId = intent.getStringExtra("fromid");
            String chatmessage = intent.getStringExtra("message");
            String msgTime = intent.getStringExtra("sent");
            String localmessageid = intent.getStringExtra("localmessageid");
            String msgType = intent.getStringExtra("message_type");
            String textColor = intent.getStringExtra("text_color");
            String avatarUrl = intent.getStringExtra("avatar");
            if (from.equals("Me")) {
                model = new ChatroomChatMessage(
                        messageid, chatmessage, msgTime, from, true, msgType, fromId,
                        chatroomId, 2, 1, "");
            } else {
                model = new ChatroomChatMessage(
                        messageid, chatmessage, msgTime, from, false, msgType, fromId,
                        chatroomId, 0, 1, "");
                model.setAvatar(avatarUrl);
            }
            return null;
        }
    }


    /**
     * Compresses paths[0] into paths[1] with MediaController behind a "Compressing.." progress
     * dialog, then sends paths[1] as a video message through sendJamsVideo. A conversion error is
     * only logged and true is returned either way, so the destination path is sent even when
     * compression failed.
     */
    class VideoCompressor extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        String filePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(JamsActivity.this);
            progressDialog.setMessage("Compressing..");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            // Kept in a field because onPostExecute receives only the Boolean result and needs the
            // destination path to send.
            filePath = paths[1];
            try {
                MediaController.getInstance().convertVideo(paths[0], paths[1]);
            } catch (Exception e) {
                Log.e("compressssor", e.getLocalizedMessage());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);

            sendJamsVideo(filePath);
            progressDialog.dismiss();
        }
    }
}
