/*
 * A one-on-one chat screen that shows the conversation with one friend, sends text and media to
 * the server and marks sent rows as delivered when the server answers. History comes from the
 * server, is stored in the local database, and is then shown from that database in a RecyclerView
 * backed by ImChatAdapter. Pages of older messages load when the list reaches its top. Three
 * structures are shared by these paths: the messages list, the map from send timestamp to list
 * position, and smallestMsgId, the cursor for paging. Broadcasts bring new messages and audio
 * playback state into the list.
 */
package com.wellevio.and.Chats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evvinor.mediastore_module.MediaStoreActivity;
import com.evvinor.mediastore_module.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.Adapters.ImChatAdapter;
import com.wellevio.and.ByDegree.AudioRecordingActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomRecyclerview;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.CustomViews.MyCustomLayoutManager;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecyclerItemClickListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionActivity;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MarshmallowPermissions.SinglePermissionCallback;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.SingleChatMessage;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.BIntents;
import com.wellevio.and.Utils.CameraUtils;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.ImageUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener side handles the four media buttons in the reveal menu. The
 * ImChatAdapter.ImViewClickListener side receives row events from the adapter: downloadMedia,
 * audioClicked and videoClicked.
 */
public class CometChatActivity extends PermissionActivity implements View.OnClickListener, ImChatAdapter.ImViewClickListener {

    protected TextView toolbarName;
    protected Toolbar toolbar;
    /**
     * The empty-string defaults hold only until onCreate, which overwrites all three with the
     * launching intent's extras "user_name", "channel" and "imgUrl".
     */
    private String friendName = "", channel = "", imageUrl = "";
    /**
     * Gate used by messageTextWatcher. It turns false on a text change and back to true 5000 ms
     * later, so it is true at most once in any 5-second window of typing.
     */
    private boolean flag = true;
    /**
     * Id of the other participant, from the "user_id" extra with a default of 0. It is sent as
     * friend_id or to in every request, and incoming broadcasts are compared with it to keep other
     * chats out of this list.
     */
    private long friendId;
    private RelativeLayout chatFooter;
    private EditText messageField;
    /**
     * The list the adapter displays. parseHistoryResult swaps it for a fresh list loaded from the
     * database and hands that same list to the adapter. The values in map are indexes into this
     * list.
     */
    private ArrayList<SingleChatMessage> messages;
    private ImChatAdapter adapter;
    private CustomRecyclerview recycler_jams;
    private MyCustomLayoutManager mLayoutManager;
    private ImageView profileImage, tool_img_chat_share, tool_img_chat_users;

    private ImageButton sendButton, smilieyButton, stickerButton, video_btn, audio_btn, photo_btn, file_btn;
    /**
     * Progress dialog helper. initViews opens it, and the history, report and error paths close
     * it.
     */
    private MyDialog md;
    private ImageLoader imageLoader;
    private DisplayImageOptions imgOptions;
    private LinearLayout linearLayoutFooter;
    private FirebaseDatabase database;
    private DatabaseReference dbRef;
    /**
     * Local message store, assigned in initViews. Every sent or received message is inserted here,
     * and full history is read back from it.
     */
    private DatabaseHandler dbhelper;
    private MySession session;
    /**
     * Request codes for startActivityForResult. Each is distinct from REQUEST_CAPTURE (100) and
     * VIDEO_CAPTURE (101), so onActivityResult can tell the results apart.
     */
    private int TAG_SHARE_IMAGE = 190, TAG_SHARE_AUDIO = 191, TAG_SHARE_VIDEO = 192, TAG_SHARE_FILE = 193;
    /**
     * Set by captureImage to the camera output uri. The TAG_SHARE_IMAGE branch of onActivityResult
     * uses it when it is non-null and otherwise uses the picked data uri. handleCapturedImage
     * resets it to null afterwards.
     */
    private Uri imageUri;
    /**
     * Maps a message's local send timestamp, in milliseconds as a string, to its position in
     * messages, also as a string. When a send or upload reply arrives, the echoed timestamp is
     * looked up here to find which row gets its ticks updated. Example: the eighth row sent at
     * time T is stored as "T" -> "7".
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private LinearLayout mRevealView;
    /**
     * Id of the oldest stored message with this friend, read from the database after each history
     * load. It is sent as last_message_id when requesting an older page, and it stays null until
     * the first history response has been parsed.
     */
    private String smallestMsgId;
    public final int REQUEST_CAPTURE = 100;
    /**
     * Output file chosen by captureVideo. It is read back when the VIDEO_CAPTURE result arrives.
     */
    private File mediaPath;
    private final int VIDEO_CAPTURE = 101;
    /**
     * Absolute path of the camera image file, or of a picked gallery image once it has been
     * resolved. handleCapturedImage uses it as the message text and local path, then clears it to
     * "".
     */
    private String mCurrentPhotoPath;
    private static Uri fileUri;
    /**
     * Tracks whether the reveal menu is currently closed. showMediaMenu and hideRevealView keep it
     * in step with the view's visibility.
     */
    private boolean hidden = true;

    /**
     * Broadcast actions that the receiver listens for. A sender must use exactly these strings for
     * its intents to reach this screen.
     */
    public String Chat_One_On_One_Msg = "Chat_One_On_One_Msg";
    public String Chat_Audio_Handle = "Chat_Audio_Handle";
    public String Chat_Audio_Play_Pause_Handle = "Chat_Audio_Play_Pause_Handle";
    private String Tag_Api_Im_Send_Message = "Im_Send_Message";
    /**
     * Row of the audio message last tapped, set by audioClicked. While it is still -1,
     * messages.get(-1) in the progress handler and in videoClicked throws, and the surrounding
     * catch drops that update.
     */
    private int clickedAudioFilePos = -1;
    /**
     * Values for the history requests. Both the first load and the older-page load send limit "50"
     * and direction "1".
     */
    private String Tag_Msg_Limit_50 = "50",
            Tag_Msg_Limit_100 = "100",
            Tag_Msg_Limit_300 = "300",
            Tag_Direction_Above = "1",
            Tag_Api_IM_History = "Api_Im_History",
            Tag_Api_IM_History_older = "Api_Im_History_older";

    /**
     * Size of messages just before an older page is prepended. It is used to scroll back to the
     * row that was on top before the page arrived.
     */
    private int lastMsgCount = 0;
    /**
     * Position of the row whose popup was opened last, written by showPopup.
     */
    private int selectedItem = 0;
    /**
     * True while an older-page request is in flight, so repeated scroll callbacks at the top do
     * not send duplicate requests. It is set on the main thread and cleared on a worker thread,
     * and volatile makes that write visible to the scroll listener.
     */
    private volatile boolean loadingOlder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_comet_chat, null);
        setContentView(view);
        // Keeps the soft keyboard closed when the screen opens, even though the message field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();

        friendId = intent.getLongExtra("user_id", 0);
        friendName = intent.getStringExtra("user_name");
        imageUrl = intent.getStringExtra("imgUrl");
        channel = intent.getStringExtra("channel");
        // Created before initViews so the adapter built there is bound to this list.
        messages = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        dbRef = database.getReference();

        initViews();

        // Builds the receiver, registered here once for the screen's life (onDestroy unregisters
        // it), so a message arriving while another screen is on top still reaches the list.
        messageReciever();
        IntentFilter iff = new IntentFilter();
        iff.addAction(Chat_One_On_One_Msg);
        iff.addAction(Chat_Audio_Handle);
        iff.addAction(Chat_Audio_Play_Pause_Handle);
        // Not exported from Android 13, where the flag exists, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, iff, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, iff);
        }

        // Marks the stored messages of this conversation as read as soon as the screen opens.
        // Long.valueOf requires the session user id to be numeric.
        dbhelper.updateIMisReadByUserId(1, friendId, Long.valueOf(session.getUserId()));

        /* hide the keyboard when dragging at or below the footer */
        recycler_jams.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Hides the keyboard on drag moves whose y is at or below the footer's
                        // top. Returning false passes the event on, so the list still scrolls.
                        if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() >= linearLayoutFooter.getTop()) {
                            Utils.hideKeyboard(CometChatActivity.this, CometChatActivity.this);
                        }
                        return false;
                    }
                });

        recycler_jams.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler_jams, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyLog.ShowELog("recycler_im", "onItemClick " + position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                MyLog.ShowELog("recycler_im", "onItemLongClick");
                int pos = position;
                // The message type and id are read here only for the popup. The popup reads them
                // again from the list when Report is pressed.
                String messaeType = messages.get(pos).getMessageType();
                String messageId = messages.get(pos).getMessageId();

                showPopup(view, pos, messaeType, messageId);
            }
        }));

        /*======== load older messages when the top is reached ========*/
        recycler_jams.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // onScrolled also runs for programmatic scrolls. Any time the first row is fully
                // visible and no request is pending, the next older page is requested, provided a
                // network is available.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !loadingOlder) {
                    if (CheckInternet.isNetwork(CometChatActivity.this)) {
                        ArrayList<RequestModel> models = new ArrayList<>();
                        models.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
                        models.add(new RequestModel(WebKeys.friend_id, friendId + ""));
                        models.add(new RequestModel(WebKeys.key, WebUrls.Validation_Key));
                        models.add(new RequestModel(WebKeys.user_type, session.get(SessionKeys.userType)));
                        models.add(new RequestModel(WebKeys.direction, Tag_Direction_Above));
                        // Paging cursor: the server is asked for messages older than
                        // smallestMsgId, 50 at a time.
                        models.add(new RequestModel("last_message_id", smallestMsgId));
                        models.add(new RequestModel("limit_im", Tag_Msg_Limit_50));
                        models.add(new RequestModel(WebKeys.login_type, "1"));


                        // Set before sending so later scroll callbacks skip the request. It is
                        // cleared in the finally block of parseHistoryOlderResult, or in
                        // getResponseError for this tag.
                        loadingOlder = true;
                        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, Tag_Api_IM_History_older, WebUrls.Get_OnetoOne_History, models, responseListener);
                    }
                }
            }
        });



    }

    PopupWindow mpopup;
    private Dialog reportDialog;

    /**
     * Opens a small menu offering only Report, and only for messages received from the friend.
     * Long presses on your own messages do nothing. Any exception while building the menu is
     * logged and the menu is not shown.
     */
    private void showPopup(View view, final int pos, String messageType, String messageId) {
        try
        {
            if(messages.get(pos).getIsMyMessage() == false) {
                // Records which row the menu belongs to. The Report handler itself uses the
                // captured pos.
                selectedItem = pos;

                final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.chat_gparent);
                int[] loc = new int[2];
                view.getLocationInWindow(loc);

                Rect displayFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);


                Rect anchorRect = new Rect();
                anchorRect.left = loc[0];
                anchorRect.top = loc[1];
                anchorRect.right = anchorRect.left + view.getWidth();
                anchorRect.bottom = anchorRect.top + view.getHeight();

                LayoutInflater inflater = LayoutInflater.from(this);
                View popuView = inflater.inflate(R.layout.chat_msg_menu, null);
                // The shared chat_msg_menu layout is trimmed so Report is the only visible entry.
                // Chat, like, save and the dividers are hidden.
                popuView.findViewById(R.id.txtChat).setVisibility(View.GONE);
                popuView.findViewById(R.id.txtLike).setVisibility(View.GONE);
                popuView.findViewById(R.id.txtReport).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the menu before opening the report dialog, so the two windows
                        // are never on screen together.
                        mpopup.dismiss();
                        String messaeType = messages.get(pos).getMessageType();
                        String messageId = messages.get(pos).getMessageId();
                        reportabuseDialog(messaeType, messageId);
                    }
                });

                TextView tbelove0 = (TextView) popuView.findViewById(R.id.txtDivider0);
                TextView tbelove = (TextView) popuView.findViewById(R.id.txtDivider);
                TextView tshare = (TextView) popuView.findViewById(R.id.txtDivider1);

                tbelove0.setVisibility(View.GONE);
                tbelove.setVisibility(View.GONE);
                tshare.setVisibility(View.GONE);

                popuView.findViewById(R.id.txtSave).setVisibility(View.GONE);

                // The final true makes the popup focusable.
                mpopup = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mpopup.setAnimationStyle(android.R.style.Animation_Dialog);

                MyLog.ShowELog("popy1", "" + view.getHeight() / 2);
                // Placed at the top-left gravity, with x equal to the width of the row's
                // chat_gparent layout and y equal to the row's top in window coordinates. The
                // popup therefore lines up vertically with the long-pressed row.
                mpopup.showAtLocation(popuView, Gravity.TOP | Gravity.LEFT, layout.getWidth(), loc[1]);

            }

        }catch (Exception e){
            MyLog.ShowELog("popup ex", e.toString());
        }


    }

    /**
     * Routes each HTTP response by the tag that was passed to MakeStrRequest. The report request
     * uses its URL constant as its tag, which is why the report branch compares against
     * WebUrls.ReportAbuse.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String tag) {
            if (tag.equals(Tag_Api_Im_Send_Message)) {
                getSendMessageResult(response);
            } else if (tag.equals(Tag_Api_IM_History)) {
                parseHistoryResult(response);
            } else if (tag.equals(Tag_Api_IM_History_older)) {
                parseHistoryOlderResult(response);
            } else if (tag.equals(WebUrls.ReportAbuse)) {
                parseReportAbuseResult(response);
            }
        }

        @Override
        public void getResponseError(String error, String tag) {
            // Errors for every tag close the progress dialog; an open report dialog stays
            // open.
            md.CancelProgressDialog();
            if (tag.equals(Tag_Api_IM_History_older)) {
                loadingOlder = false;
            }
        }
    };

    /**
     * Converts a database child snapshot into a received SingleChatMessage. Snapshots whose "from"
     * equals the current user are skipped, so your own messages are never added twice. Any
     * failure, such as a missing field, is swallowed, and that child is dropped.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            try {
                // A child stored as an object comes back from getValue as a map of its fields.
                // Every field is read as a String cast.
                HashMap value = (HashMap) snapshot.getValue();
                MyLog.ShowELog("Im Child model", "" + value);
                String msg_from = (String) value.get("from");
                if (!msg_from.equals(session.get(SessionKeys.UserId))) {
                    String old = (String) value.get("old");
                    String msg_self = (String) value.get("self");
                    String msg_type = (String) value.get("message_type");
                    String msg_avatar = (String) value.get("avatar");
                    String msg_id = (String) value.get("id");
                    String msg_to = (String) value.get("to");
                    String msg_msg = (String) value.get("message");
                    String sent = (String) value.get("sent");

                    // map incoming media type codes to the local image/audio/video/file codes
                    if (msg_type.equals("31")) {
                        // Example: an incoming "31" becomes "12", the code this screen uses when
                        // it sends an image. "32" becomes "16" (audio), "33" becomes "14" (video)
                        // and "34" becomes "17" (file).
                        msg_type = "12";
                    } else if (msg_type.equals("32")) {
                        msg_type = "16";
                    } else if (msg_type.equals("33")) {
                        msg_type = "14";
                    } else if (msg_type.equals("34")) {
                        msg_type = "17";
                    }

                    SingleChatMessage singleChatMessage = new SingleChatMessage();
                    singleChatMessage.setMessageId(msg_id);
                    singleChatMessage.setMessage(msg_msg);
                    singleChatMessage.setTimestamp(sent);
                    singleChatMessage.setIsMyMessage(false);
                    singleChatMessage.setTickStatus(0);
                    singleChatMessage.setFrom(msg_from);
                    singleChatMessage.setTo(msg_to);
                    singleChatMessage.setMessageType(msg_type);
                    // Marked as read and downloaded because it arrives while the conversation is
                    // open. The empty local path means the media has not been saved on the device
                    // yet.
                    singleChatMessage.setIsRead(1);
                    singleChatMessage.setIsDoawnload(1);
                    singleChatMessage.setLocalPath("");

                    // The row is appended to the visible list only when insertOneOnOneMessage
                    // returns zero or less.
                    if (dbhelper.insertOneOnOneMessage(singleChatMessage) <= 0) {
                        messages.add(singleChatMessage);
                        // The adapter may only be notified on the main thread, so the insert
                        // notification and the scroll are posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(messages.size() - 1);
                                recycler_jams.scrollToPosition(messages.size() - 1);
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Shows the report dialog for one message. Confirm opens the progress dialog and sends the
     * report with whatever text was typed, which may be empty. The dialog stays open until
     * parseReportAbuseResult closes it. Cancel simply closes it.
     */
    private void reportabuseDialog(String message_type, String message_id) {

        reportDialog = new Dialog(this);
        reportDialog.setContentView(R.layout.view_report_abuse);
        reportDialog.show();

        final EditText edtAbuseDesc = (EditText) reportDialog.findViewById(R.id.edtAbuseDesc);

        // Gives the description field a 1-pixel colorPrimary outline in place of its default
        // background.
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, getResources().getColor(R.color.colorPrimary));
        edtAbuseDesc.setBackground(border);


        Button confirm = (Button) reportDialog.findViewById(R.id.btnConfirmReport);
        Button cancel = (Button) reportDialog.findViewById(R.id.btnCancelReport);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.ShowProgressDialog();
                makeReportAbuseRequest(edtAbuseDesc.getText().toString(), message_type, message_id);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
    }

    /**
     * Builds the report request with the user id, the typed text, the message id and type,
     * login_type_server "1" and report_type "im". Its tag is the ReportAbuse URL, which the
     * response listener matches.
     */
    private void makeReportAbuseRequest(String message_text, String message_type, String message_id) {

        ArrayList<RequestModel> models = new ArrayList<RequestModel>();
        models.add(new RequestModel(WebKeys.user_id, session.getUserId()));
        models.add(new RequestModel(WebKeys.message_text, message_text));
        models.add(new RequestModel(WebKeys.message_id, message_id));
        models.add(new RequestModel(WebKeys.message_type, message_type));
        models.add(new RequestModel(WebKeys.login_type_server, "1"));
        models.add(new RequestModel(WebKeys.report_type, "im"));
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, WebUrls.ReportAbuse, WebUrls.ReportAbuse, models, responseListener);

    }

    /**
     * Closes both the report dialog and the progress dialog before parsing, so they close even
     * when the reply cannot be read. A toast with the server message appears only when the code
     * equals Code_Success. Any other reply is ignored silently.
     */
    private void parseReportAbuseResult(String response) {
        reportDialog.dismiss();
        md.CancelProgressDialog();

        try {
            JSONObject object = new JSONObject(response);
            final String code = object.optString(WebKeys.code);
            final String msg = object.optString(WebKeys.message);
            final String result = object.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the shared database, session and image loader, builds the toolbar, and binds the
     * list to an adapter over messages. It then starts a worker thread that requests history and
     * attaches the send and text listeners. Until that thread runs, the send button has no click
     * handler.
     */
    void initViews() {
        dbhelper = ByDegreeApplication.getDb();
        session = ByDegreeApplication.getSession();

        md = new MyDialog(this);
        imageLoader = ByDegreeApplication.getImageLoader();
        imgOptions = ByDegreeApplication.getImgOptions();
        setupToolbar();

        recycler_jams = (CustomRecyclerview) findViewById(R.id.recycler_jams);
        ((SimpleItemAnimator) recycler_jams.getItemAnimator()).setSupportsChangeAnimations(false);
        // setSupportsChangeAnimations(false) on the line above stops notifyItemChanged calls for
        // ticks and audio progress from cross-fading the row. Fixed size lets the adapter's
        // changes skip a full relayout of the list.
        recycler_jams.setHasFixedSize(true);
        recycler_jams.setNestedScrollingEnabled(false);

        mLayoutManager = new MyCustomLayoutManager(this);

        recycler_jams.smoothScrollToPosition(messages.size() - 1);

        linearLayoutFooter = (LinearLayout) findViewById(R.id.linearLayoutFooter);

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_jams.setLayoutManager(mLayoutManager);
        mLayoutManager.setSmoothScrollbarEnabled(true);

        // The adapter is given the messages list. addMessage inserts through the adapter and then
        // scrolls using messages.size().
        adapter = new ImChatAdapter(this, messages);
        adapter.setViewClickListener(this);
        recycler_jams.setAdapter(adapter);

        messageField = (EditText) findViewById(R.id.editTextChatMessage);
        sendButton = (ImageButton) findViewById(R.id.buttonSendMessage);
        smilieyButton = (ImageButton) findViewById(R.id.buttonSendSmiley);
        stickerButton = (ImageButton) findViewById(R.id.buttonSendSticker);

        // This dialog is closed by parseHistoryResult after parsing, whatever the result code, or
        // by getResponseError.
        md.ShowProgressDialogWithText("Please wait");
        new Thread() {
            @Override
            public void run() {
                super.run();
                getChatHistory();
                sendMessage();
                messageTextWatcher();
            }
        }.start();

    }

    /**
     * Attaches the send handler. A trimmed empty text shows a "Blank message" toast. Otherwise the
     * message is shown and stored right away with type "10", marked as your own and using the
     * current time as its temporary id. The server gets JSON {message, timestamp}, and the same
     * timestamp comes back in the reply so getSendMessageResult can find the row.
     */
    private void sendMessage() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgText = messageField.getText().toString().trim();
                if (msgText.length() > 0) {

                    SingleChatMessage singleChatMessage;
                    // Clears the field before building the message, so a second tap cannot resend
                    // the same text.
                    messageField.setText("");
                    long timestamp = System.currentTimeMillis();
                    String timestamp12Hr = Utils.convertTimestampToDate(timestamp);
                    MyLog.ShowELog("miiliseconds", timestamp + "");
                    try {

                        // The temporary message id is the millisecond timestamp string.
                        // updateMessageIdIM later swaps it for the server id by matching that
                        // timestamp.
                        singleChatMessage = new SingleChatMessage(timestamp + "",
                                msgText, Utils.convertTimestampToDate(System.currentTimeMillis()),
                                true, session.getUserId(), String.valueOf(friendId), "10", 1, 0, "", 1);
                        addMessage(singleChatMessage);
                        dbhelper.insertOneOnOneMessage(singleChatMessage);
                        // Also refreshes the conversation list's last message and time for this
                        // friend.
                        updateImUserListLastChats(msgText, timestamp + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject object = new JSONObject();
                    try {
                        object.putOpt("message", msgText);
                        object.put("timestamp", timestamp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String msgObj = object.toString();
                    // Must run after addMessage, so that size - 1 is the new row. Example: with 7
                    // rows already shown, the new row is index 7 and map gets "T" -> "7".
                    map.put(timestamp + "", (messages.size() - 1) + "");
                    ArrayList<RequestModel> models = new ArrayList<RequestModel>();
                    models.add(new RequestModel(WebKeys.user_id, session.getUserId()));
                    models.add(new RequestModel(WebKeys.to, friendId + ""));
                    models.add(new RequestModel(WebKeys.message, msgObj));

                    new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, Tag_Api_Im_Send_Message, WebUrls.Send_IM_Message, models, responseListener);


                    MyLog.ShowELog("BEFORE", "11");

                } else {
                    Toast.makeText(CometChatActivity.this, "Blank message", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*=== update lastmsg and count in im users list ===*/
    private void updateImUserListLastChats(String msgText, String timeStamp) {
        // Writes the friend's last message text and time to the local conversation list, with
        // isChat "1". Media senders pass the labels "Image", "Audio", "Video" or "File" in place
        // of message text.
        OnlinelIstModel list = new OnlinelIstModel();
        list.setUserId(friendId + "");
        list.setLastMsg(msgText);
        list.setIsChat("1");
        list.setTime(timeStamp);

        dbhelper.updatIMUsersMsgAndCount(list);

    }

    /**
     * Parses an older page on a worker thread and stores its rows; on the UI thread it prepends
     * them, tells the adapter and scrolls.
     */
    private void parseHistoryOlderResult(final String response) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject object = new JSONObject(response);
                    final String code = object.optString(WebKeys.code);
                    final String msg = object.optString(WebKeys.message);
                    String result = object.optString(WebKeys.result);
                    if (code.equals(WebUrls.Code_Success)) {
                        JSONArray resultArray = new JSONArray(result);


                        // An empty page adds nothing. The finally block still clears loadingOlder,
                        // so the next scroll at the top asks again.
                        if (resultArray.length() > 0) {
                            final ArrayList<SingleChatMessage> older = new ArrayList<>();
                            // Captured before the page is prepended, and used below to scroll back
                            // to the row that was on top.
                            lastMsgCount = messages.size();
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject resultJson = resultArray.getJSONObject(i);

                                String msg_from = resultJson.optString("from");
                                String msg_id = resultJson.optString("id");
                                String msg_msg = resultJson.optString("message");
                                String msg_type = resultJson.optString("message_type");

                                String old = resultJson.optString("old");
                                String msg_self = resultJson.optString("self");
                                String sent = resultJson.optString("sent");
                                String msg_to = resultJson.optString("to");
                                String msg_avatar = resultJson.optString("avatar");

                                SingleChatMessage singleChatMessage = new SingleChatMessage();
                                singleChatMessage.setMessageId(msg_id);
                                singleChatMessage.setMessage(msg_msg);


                                String timestamp = sent;
                                singleChatMessage.setTimestamp(timestamp);

                                // Rows sent by the current user are marked as your own with tick
                                // status 2. Rows from the friend get tick status 0.
                                if (msg_from.equals(session.get(SessionKeys.UserId))) {
                                    singleChatMessage.setIsMyMessage(true);
                                    singleChatMessage.setTickStatus(2);
                                } else {
                                    singleChatMessage.setIsMyMessage(false);
                                    singleChatMessage.setTickStatus(0);
                                }

                                singleChatMessage.setFrom(msg_from);
                                singleChatMessage.setTo(msg_to);
                                singleChatMessage.setMessageType(msg_type);

                                singleChatMessage.setIsRead(1);
                                singleChatMessage.setIsDoawnload(1);
                                singleChatMessage.setLocalPath("");
                                // Inserting each row at index 0 reverses the server order: rows
                                // arriving as c, b, a end up as a, b, c. The page joins the list on
                                // the UI thread below, where the adapter is told.
                                older.add(0, singleChatMessage);

                                // Each row is also stored locally, so smallestMsgId below can be
                                // read back from the database.
                                dbhelper.insertOneOnOneMessage(singleChatMessage);
                            }
                            // Moves the paging cursor to the oldest stored id, so the next request
                            // continues below this page.
                            smallestMsgId = dbhelper.getIMLastMessageId(Long.valueOf(session.getUserId()), friendId);
                            MyLog.ShowELog("smallestMsgId", smallestMsgId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        messages.addAll(0, older);
                                        // Prepending shifts every existing row down by the page
                                        // size. Pending send positions are shifted the same way so
                                        // their ticks still land on the right rows. Example: a
                                        // pending "3" becomes "53" after a 50-row page.
                                        for (Map.Entry<String, String> entry : map.entrySet()) {
                                            entry.setValue((Integer.valueOf(entry.getValue()) + older.size()) + "");
                                        }
                                        adapter.notifyItemRangeInserted(0, older.size());
                                        // Example: 20 rows were shown and 50 older rows arrive, so
                                        // size becomes 70 and the target is 70 - 20 = 50. That is
                                        // the row that was on top before the page arrived, so the
                                        // view does not jump to the oldest message.
                                        int lastPosition = messages.size() - lastMsgCount;
                                        recycler_jams.scrollToPosition(lastPosition);

                                    } catch (Exception e) {

                                    }
                                }
                            });

                        }

                    }
                } catch (JSONException e) {
                } finally {
                    // Runs on every outcome, including bad JSON or a non-success code, so paging
                    // can never stay locked.
                    loadingOlder = false;
                }
            }
        }.start();
    }

    /**
     * Handles the first history page. Every row is stored in the database, and then, on the main
     * thread, the whole conversation is reloaded from the database and shown scrolled to the
     * bottom. If the result is empty or not a success, the list stays as it was. The progress
     * dialog is closed in every case once parsing ends.
     */
    private void parseHistoryResult(String response)
    {
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString(WebKeys.code);
            String msg = object.optString(WebKeys.message);
            String result = object.optString(WebKeys.result);

            if (code.equals(WebUrls.Code_Success)) {
                JSONArray resultArray = new JSONArray(result);

                if (resultArray.length() > 0) {
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resultJson = resultArray.getJSONObject(i);

                        String msg_from = resultJson.optString("from");
                        String msg_id = resultJson.optString("id");
                        String msg_msg = resultJson.optString("message");
                        String msg_type = resultJson.optString("message_type");

                        String old = resultJson.optString("old");
                        String msg_self = resultJson.optString("self");
                        String sent = resultJson.optString("sent");
                        String msg_to = resultJson.optString("to");
                        String msg_avatar = resultJson.optString("avatar");

                        SingleChatMessage singleChatMessage = new SingleChatMessage();
                        singleChatMessage.setMessageId(msg_id);
                        singleChatMessage.setMessage(msg_msg);


                        String timestamp = sent;
                        singleChatMessage.setTimestamp(timestamp);

                        if (msg_from.equals(session.get(SessionKeys.UserId))) {
                            singleChatMessage.setIsMyMessage(true);
                            singleChatMessage.setTickStatus(2);
                        } else {
                            singleChatMessage.setIsMyMessage(false);
                            singleChatMessage.setTickStatus(0);
                        }

                        singleChatMessage.setFrom(msg_from);
                        singleChatMessage.setTo(msg_to);
                        singleChatMessage.setMessageType(msg_type);

                        singleChatMessage.setIsRead(1);
                        singleChatMessage.setIsDoawnload(1);
                        singleChatMessage.setLocalPath("");
                        // Rows are only stored here. The visible list is rebuilt from the database
                        // below, so it also holds messages that were already stored before this
                        // load.
                        dbhelper.insertOneOnOneMessage(singleChatMessage);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets the paging cursor from the database before the first older-page
                            // request can use it.
                            smallestMsgId = dbhelper.getIMLastMessageId(Long.valueOf(session.getUserId()), friendId);
                            MyLog.ShowELog("smallestMsgId", smallestMsgId);
                            // Replaces the messages field with the database's list and hands that
                            // same list to the adapter, keeping the two in step for later inserts
                            // and scrolls.
                            messages = dbhelper.getAllMessages(Long.valueOf(session.getUserId()), friendId);
                            recycler_jams.setAdapter(adapter);
                            adapter.setMessageList(messages);
                            recycler_jams.scrollToPosition(messages.size() - 1);
                        }
                    });


                }

            }
        } catch (JSONException e) {
        }


        md.CancelProgressDialog();
    }

    /**
     * Handles the reply to a text send on the main thread. On success the server result holds the
     * new message id and the timestamp that was sent. The database row with that timestamp gets
     * the server id and tick status 2, and the row found through map is redrawn with its new
     * ticks. A timestamp missing from map makes Integer.valueOf fail, and the generic catch
     * swallows it.
     */
    private void getSendMessageResult(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg_id;
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString(WebKeys.code);
                    String msg = object.optString(WebKeys.message);
                    String result = object.optString(WebKeys.result);
                    if (code.equals(WebUrls.Code_Success)) {
                        JSONObject resultJson = new JSONObject(result);
                        msg_id = resultJson.optString("id");
                        String timestamp = resultJson.optString("timestamp");
                        dbhelper.updateMessageIdIM(timestamp, msg_id, 2);


                        int positionInList = Integer.valueOf(map.get(timestamp));

                        adapter.updateMesssageTicks(positionInList);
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
     * After a text change, if the gate is open it closes and a new Timer reopens it after 5000 ms.
     * Each opening of the gate starts its own Timer thread.
     */
    private void messageTextWatcher() {
        flag = true;
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag) {
                    flag = false;
                    try {
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                flag = true;
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Handles new-message, audio-progress and play/pause broadcasts. All three actions are
     * registered in onCreate.
     */
    private void messageReciever() {
        // The receiver runs on the main thread, so it can change messages and notify the adapter
        // directly.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Chat_One_On_One_Msg)) {
                    MyLog.ShowELog("imMsg", Chat_One_On_One_Msg);
                    String from = intent.getStringExtra("from");
                    // The "from" extra must parse as an int. Only messages whose sender equals
                    // friendId are added here, so broadcasts meant for other chats are ignored.
                    int friend_Id = Integer.valueOf(from);
                    if (friendId == friend_Id) {
                        MyLog.ShowELog("im Receiver ", "onReceive");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The "obj" extra is a JSON form of SingleChatMessage, rebuilt
                                // with Gson and then inserted through the adapter.
                                String jsonObj = intent.getStringExtra("obj");
                                Gson gson = new Gson();
                                SingleChatMessage list = gson.fromJson(jsonObj, SingleChatMessage.class);
                                adapter.insertNewMessage(list);
                                recycler_jams.scrollToPosition(messages.size() - 1);
                            }
                        });
                    }
                } else if (action.equals(Chat_Audio_Handle)) {
                    try {
                        int progress = intent.getIntExtra("progress", 0);
                        int max_duration = intent.getIntExtra("maxDuration", 0);
                        String runTime = intent.getStringExtra("runtime");
                        String totalTime = intent.getStringExtra("totaltime");
                        // Progress updates only change the fields of the tapped audio row. The row
                        // is not redrawn here on every tick.
                        messages.get(clickedAudioFilePos).setAudioProgress(progress);
                        messages.get(clickedAudioFilePos).setAudioMaxDuration(max_duration);
                        messages.get(clickedAudioFilePos).setAudiorunTime(runTime);
                        messages.get(clickedAudioFilePos).setAudiototalTime(totalTime);
                        MyLog.ShowELog("onRecieve Chat_Audio_Handle", progress + "/" + max_duration);
                        // When playback reaches its end, for example 30000 of 30000, the row is
                        // reset to 0 and "00:00", marked as not playing, and redrawn.
                        if (progress == max_duration) {
                            MyLog.ShowELog("equal", "equal");
                            messages.get(clickedAudioFilePos).setAudioProgress(0);
                            messages.get(clickedAudioFilePos).setAudiorunTime("00:00");
                            messages.get(clickedAudioFilePos).setPlay(false);
                            adapter.notifyItemChanged(clickedAudioFilePos);
                        }
                    } catch (Exception e) {

                    }
                } else if (action.equals(Chat_Audio_Play_Pause_Handle)) {
                    // The position comes from the broadcast and defaults to 0. An unknown status
                    // leaves the play flag alone but still redraws that row.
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
                    adapter.notifyItemChanged(audioPosition);
                }

            }
        };

    }


    /**
     * Downloads the media at downloadUrl into downloadPath on a worker thread, then redraws row
     * pos on the main thread. A malformed URL fails before the thread starts. Any I/O failure is
     * printed and the row is not refreshed.
     */
    @Override
    public void downloadMedia(final int pos, final String downloadPath, String downloadUrl) {
        try {
            final URL url = new URL(downloadUrl);
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setRequestMethod("GET");
                        c.setDoInput(true);
                        c.connect();
                        long contentLength = 0;
                        try {
                            String connLength = c.getHeaderField("content-length");
                            // Size in KB, used only for logging. Example: 2,048,000 bytes gives
                            // 2000 KB. A missing or non-numeric header leaves contentLength at 0.
                            contentLength = Long.valueOf(connLength) / 1024;

                            MyLog.ShowELog("contentLengthStr", contentLength + " KB");
                        } catch (Exception e) {

                        }

                        File file = new File(downloadPath);
                        try (FileOutputStream fos = new FileOutputStream(file);
                             InputStream is = c.getInputStream()) {
                            int read = 0;

                            if (contentLength == 0) {
                                // Fallback when the header was missing. An unknown length of -1
                                // divides to 0.
                                contentLength = c.getContentLength() / 1024;
                            }
                            byte[] buffer = new byte[1024 * 1024];
                            // Copies in 1 MB chunks until read returns 0 or -1. try-with-resources
                            // closes both streams, and the finally block disconnects.
                            while ((read = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, read);
                            }
                        } finally {
                            c.disconnect();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(pos);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void audioClicked(int position) {
        // Only remembers the row. Playback itself is started elsewhere, and progress broadcasts
        // then update this row.
        clickedAudioFilePos = position;

    }

    /**
     * Pauses the shared audio player and clears the play flag on the last tapped audio row,
     * without redrawing it. Then it opens MdActivity with the video path under "videoUrl".
     * Failures in either step are swallowed on their own.
     */
    @Override
    public void videoClicked(int position, String videoPath) {

        try {
            MAudioPlayer.getInstance().pause();
            messages.get(clickedAudioFilePos).setPlay(false);
        } catch (Exception e) {

        }

        try {
            Intent intent = new Intent(this, MdActivity.class);
            intent.putExtra("videoUrl", videoPath);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a SingleChatMessage from a message intent in the background and adds it on the main
     * thread. Which branch applies decides whether the message counts as your own and whether its
     * tick status is 0 or 1.
     */
    private class handleReceviedMessage extends AsyncTask<Intent, Void, Void> {


        /**
         * Stays null when no branch matches. onPostExecute then adds nothing.
         */
        SingleChatMessage newMessage = null;

        @Override
        protected Void doInBackground(Intent... params) {

            Intent intent = params[0];
            int from = intent.getIntExtra("user_id", 0);
            String m_id = intent.getStringExtra("message_id");
            String fromm = intent.getStringExtra("from");
            String m_to = intent.getStringExtra("to");
            String m_type = intent.getStringExtra("message_type");
            String time = intent.getStringExtra("time");
            int fromu = Integer.valueOf(fromm);
            // A "user_id" equal to friendId marks an incoming message. The != 0 test excludes the
            // default used when the extra is absent.
            if (from != 0 && from == friendId) {
                // message received from friend
                String message = intent.getStringExtra("message");
                newMessage = new SingleChatMessage(m_id, message, time, false, fromm, m_to, m_type, 0, 0, "", 1);

            } else if (from != 0 && from == fromu) {
                // A "user_id" equal to the parsed "from" marks your own message with tick status
                // 0.
                String message = intent.getStringExtra("message");
                newMessage = new SingleChatMessage(m_id, message, time, true, fromm, m_to, m_type, 0, 0, "", 1);
            } else if (intent.hasExtra("myphoto")) {

                // The "myphoto" and "myVideo" flags mark your own media with tick status 1.
                String message = intent.getStringExtra("message");
                newMessage = new SingleChatMessage(m_id, message, time, true, fromm, m_to, m_type, 1, 0, "", 1);
            } else if (intent.hasExtra("myVideo")) {
                String message = intent.getStringExtra("message");
                newMessage = new SingleChatMessage(m_id, message, time, true, fromm, m_to, m_type, 1, 0, "", 1);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (newMessage != null) {
                addMessage(newMessage);
            }
            // Scrolls to the end even when no message was built.
            recycler_jams.smoothScrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Binds the toolbar's name and avatar, the back navigation, the reveal media menu and its four
     * buttons, the share icon and the avatar preview. All of this sits inside the toolbar null
     * check, so a layout without a toolbar leaves the media buttons unwired.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarName = (TextView) toolbar.findViewById(R.id.toolbarName);
            profileImage = (ImageView) toolbar.findViewById(R.id.profileImage);
            tool_img_chat_share = (ImageView) findViewById(R.id.tool_img_chat_share);


            profileImage.setVisibility(View.VISIBLE);
            toolbarName.setText(friendName);
            // An empty url shows default_avatar. A failed load shows user_icon.
            if (imageUrl.equalsIgnoreCase("")) {
                profileImage.setImageResource(R.drawable.default_avatar);
            } else {

                // Loads a half-size thumbnail first, cross-fades to the full image and crops it to
                // a circle.
                Glide.with(this).load(imageUrl)
                        .thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                profileImage.setImageResource(R.drawable.user_icon);
                                // Returning true tells Glide the failure is handled, so only
                                // user_icon is shown.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(RequestOptions.circleCropTransform()).into(profileImage);

            }
            toolbarName.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Closes the screen while running any shared-element return transition.
                        ActivityCompat.finishAfterTransition(CometChatActivity.this);
                    }
                });
            }

            mRevealView = (LinearLayout) findViewById(R.id.reveal_items);
            // Starts hidden, matching the initial value of hidden.
            mRevealView.setVisibility(View.GONE);

            photo_btn = (ImageButton) findViewById(R.id.photo_img_btn);
            video_btn = (ImageButton) findViewById(R.id.video_img_btn);
            audio_btn = (ImageButton) findViewById(R.id.audio_img_btn);
            file_btn = (ImageButton) findViewById(R.id.file_img_btn);


            // All four buttons route to onClick, which closes the reveal menu and switches on the
            // view id.
            photo_btn.setOnClickListener(this);
            video_btn.setOnClickListener(this);
            audio_btn.setOnClickListener(this);
            file_btn.setOnClickListener(this);

            tool_img_chat_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMediaMenu();
                }
            });

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a full preview of the friend's avatar url.
                    Intent intent = BIntents.captureImgPreviewIntent(CometChatActivity.this, imageUrl);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Toggles the media menu with a circular reveal. The centre x is left + right and the centre y
     * is the view's top. The radius is the larger side: a view with left 0, right 720 and height
     * 200 gives a centre x of 720 and a radius of 720. Showing sets hidden right away, while
     * hiding sets it only when the closing animation ends.
     */
    private void showMediaMenu() {
        // origin of the clipping circle
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();


        // get the final radius for the clipping circle
        int dx = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
        // Below Lollipop the framework has no circular reveal, so the io.codetail SupportAnimator
        // is used, with a 700 ms eased animation and its reverse for closing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator viewAnimator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, dx);
            viewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            viewAnimator.setDuration(700);
            SupportAnimator viewAnimatorReverse = viewAnimator.reverse();

            if (hidden) {
                mRevealView.setVisibility(View.VISIBLE);
                viewAnimator.start();
                hidden = false;
            } else {
                viewAnimatorReverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        // The view becomes INVISIBLE once the closing animation ends.
                        // hideRevealView uses GONE instead.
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
                viewAnimatorReverse.start();
            }
        } else {
            if (hidden) {
                // Opens with the radius growing from 0 to dx. Closing below runs from dx to 0.
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, dx);

                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;
            } else {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, dx, 0);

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
    }

    /**
     * Requests the newest page, limit 50 and direction "1", without last_message_id. The reply
     * comes back under Tag_Api_IM_History and is handled by parseHistoryResult.
     */
    private void getChatHistory() {


        ArrayList<RequestModel> models = new ArrayList<>();
        models.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
        models.add(new RequestModel(WebKeys.friend_id, friendId + ""));
        models.add(new RequestModel(WebKeys.key, WebUrls.Validation_Key));
        models.add(new RequestModel(WebKeys.user_type, session.get(SessionKeys.userType)));
        models.add(new RequestModel(WebKeys.direction, Tag_Direction_Above));
        models.add(new RequestModel("limit_im", Tag_Msg_Limit_50));
        models.add(new RequestModel(WebKeys.login_type, "1"));

        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, Tag_Api_IM_History, WebUrls.Get_OnetoOne_History, models, responseListener);
    }


    /**
     * Inserts through the adapter and then scrolls to the last row. Callers record map entries
     * after this call, so that messages.size() - 1 points at the new row.
     */
    public void addMessage(SingleChatMessage msg) {
        adapter.insertNewMessage(msg);
        recycler_jams.scrollToPosition(messages.size() - 1);
    }

    private BroadcastReceiver receiver;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and clears the shared audio player's
        // uri, so nothing keeps pointing at this screen.
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        MAudioPlayer.getInstance().clearUri();
    }

    /**
     * A camera/gallery chooser for images that cannot be dismissed by back or outside taps, only
     * by its cancel entry. Camera goes to CameraOpen and gallery to GalleryOpen.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);

        CustomTextView chhoseimage_title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        chhoseimage_title.setText("Image");
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);
        ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CameraOpen();
            }
        });
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryOpen();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The same chooser titled "Video". Camera goes to captureVideo and gallery to sendVideoFile,
     * with no permission check.
     */
    public void showVideoDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);

        CustomTextView chhoseimage_title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        chhoseimage_title.setText("Video");
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);
        ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureVideo();
            }
        });
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendVideoFile();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void CameraOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            boolean isCameraOn = PermissionUtils.isGranted(this, Permission.CAMERA);
            boolean isWriteOn = PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE);
            boolean ismReadOn = PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE);
            // On Marshmallow and later, camera, write storage and read storage are needed; the
            // missing ones are asked for and the camera opens once they are given.
            if ((isCameraOn) && (isWriteOn) && (ismReadOn)) {
                // When permission is denied, nothing happens and the user must tap again.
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
     * The two platform paths differ. On Marshmallow and later, sendImage returns under
     * TAG_SHARE_IMAGE and goes to handleCapturedImage without cropping. Earlier versions use the
     * cropper's picker, whose result goes through startCropImageActivity and handleCrop.
     */
    private void GalleryOpen() {

        if (PermissionUtils.isMarshmallowOrHigher()) {
            boolean isWriteOn = PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE);
            boolean ismReadOn = PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE);
            // Only the storage permissions are needed for the picker; the missing ones are asked
            // for and the picker opens once they are given.
            if ((isWriteOn) && (ismReadOn)) {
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
     * Creates the output file, remembers its path for handleCapturedImage and keeps the uri
     * returned by CameraUtils. If the file cannot be created, the error is printed and the camera
     * does not open.
     */
    private void captureImage() {
        try {

            File imageFile = FileUtils.createImageFile(this);
            mCurrentPhotoPath = imageFile.getAbsolutePath();
            MyLog.ShowELog("getAbsolutePath", mCurrentPhotoPath);
            imageUri = CameraUtils.dispatchTakePictureIntent(this, imageFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void sendImage() {
        String[] mimeTypes = {"image/jpg", "image/png", "image/jpeg"};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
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

    private void sendAudioFile() {
        // The recorder returns the saved file under the "path" extra, which onActivityResult reads
        // for TAG_SHARE_AUDIO.
        Intent intent = new Intent(this, AudioRecordingActivity.class);
        startActivityForResult(intent, TAG_SHARE_AUDIO);
    }

    private void sendVideoFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, TAG_SHARE_VIDEO);
    }

    private void sendFile() {

        // Opens the file browser in files mode, passing the status bar and toolbar colors. The
        // chosen path returns under "PATH".
        Intent intent = new Intent(CometChatActivity.this, MediaStoreActivity.class);
        Bundle mBundleAct = new Bundle();
        mBundleAct.putString("status_bar_color", getResources().getString(com.folioreader.R.color.colorPrimaryDark));
        mBundleAct.putString("toolbar_color", getResources().getString(R.color.colorPrimary));
        mBundleAct.putInt("code", MediaStoreUtils.FILES);
        intent.putExtra("Bundle", mBundleAct);
        startActivityForResult(intent, TAG_SHARE_FILE);
    }

    private void CameraPermission() {

        // These three single-permission requests ignore their results. The user has to repeat the
        // action once permission is granted.
        requestPermission(
                Permission.CAMERA,
                new SinglePermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean permissionGranted, boolean isNeverAskAgainChecked) {

                    }
                }
        );
    }

    private void WriteExternalStorage() {
        requestPermission(
                Permission.WRITE_EXTERNAL_STORAGE,
                new SinglePermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean permissionGranted, boolean isNeverAskAgainChecked) {

                    }
                }
        );
    }

    private void ReadExternalStorage() {
        requestPermission(
                Permission.READ_EXTERNAL_STORAGE,
                new SinglePermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean permissionGranted, boolean isNeverAskAgainChecked) {

                    }
                }
        );
    }

    /**
     * Asks for camera and both storage permissions, then checks each one again. All three granted
     * opens the image picker. A missing read or write permission triggers a single-permission
     * request for it. A missing camera permission calls this method again.
     */
    private void checkMarshmallowPermission() {
        requestPermissions(
                new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE},
                new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(
                            boolean allPermissionsGranted, List<Permission> grantedPermissions) {
                        boolean isCameraOn = PermissionUtils.isGranted(CometChatActivity.this, Permission.CAMERA);
                        boolean isWriteOn = PermissionUtils.isGranted(CometChatActivity.this, Permission.WRITE_EXTERNAL_STORAGE);
                        boolean ismReadOn = PermissionUtils.isGranted(CometChatActivity.this, Permission.READ_EXTERNAL_STORAGE);
                        if (isCameraOn) {
                            if (isWriteOn) {
                                if (ismReadOn) {
                                    sendImage();
                                } else {
                                    ReadExternalStorage();
                                }
                            } else {
                                WriteExternalStorage();
                            }
                        } else {
                            checkMarshmallowPermission();
                        }
                    }

                    @Override
                    public void onPermissionDenied(
                            List<Permission> defaultDeniedPermissions, List<Permission> alwaysDeniedPermissions) {
                        for (Permission permission : defaultDeniedPermissions) {
                        }

                        for (Permission permission :  alwaysDeniedPermissions) {

                        }
                    }
                }
        );

    }

    //Cropping

    private void startCropImageActivity(Uri imageUri) {
        // Opens the cropper with guidelines shown. Its result comes back under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE and goes to handleCrop.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void handleCrop(Uri mCropImageUri) {

        try {
            // The cropped image is saved again under "Shots" and shown from that local path.
            // As in handleCapturedImage, it is then uploaded and its row recorded in map.
            Bitmap scaledBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropImageUri);
            Uri tempUri = ImageUtility.saveCropPicture(CometChatActivity.this, scaledBitmap, "Shots");
            File finalFile = new File(tempUri.getPath());
            String pathImageCrop = finalFile.getAbsolutePath();
            MyLog.ShowELog("image path", pathImageCrop);

            long timestamp = System.currentTimeMillis();

            SingleChatMessage singleChatMessage;

            try {

                // Type "12" is the image type. The local path is both the message text and the
                // local path, and tick status 1 holds until the upload reply sets 2.
                singleChatMessage = new SingleChatMessage(timestamp + "", pathImageCrop,
                        Utils.convertTimestampToDate(System.currentTimeMillis()),
                        true, session.getUserId(), String.valueOf(friendId), "12", 1, 1, pathImageCrop, 1);
                addMessage(singleChatMessage);
                dbhelper.insertOneOnOneMessage(singleChatMessage);
                updateImUserListLastChats("Image", timestamp + "");
                JSONObject object = new JSONObject();
                try {
                    object.put("message", pathImageCrop);
                    object.put("timestamp", timestamp + "");
                    uploadMedia(pathImageCrop, object + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the main thread before the upload reply, which is posted back to this
                // thread, can be handled. So the lookup in uploadMedia finds this entry.
                map.put(timestamp + "", (messages.size() - 1) + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the source uri and mCurrentPhotoPath to ImageUtils for sampling and rotation, then
     * shows, stores and uploads the image the same way handleCrop does. Any failure skips the
     * message, but the reset at the end still runs.
     */
    void handleCapturedImage(Uri uri) {
        try {
            ImageUtils.handleSamplingAndRotationBitmap(this, uri, mCurrentPhotoPath);

            long timestamp = System.currentTimeMillis();

            SingleChatMessage singleChatMessage;

            try {

                singleChatMessage = new SingleChatMessage(timestamp + "", mCurrentPhotoPath,
                        Utils.convertTimestampToDate(System.currentTimeMillis()),
                        true, session.getUserId(), String.valueOf(friendId), "12", 1, 1, mCurrentPhotoPath, 1);
                addMessage(singleChatMessage);
                dbhelper.insertOneOnOneMessage(singleChatMessage);
                updateImUserListLastChats("Image", timestamp + "");
                JSONObject object = new JSONObject();
                try {
                    object.put("message", mCurrentPhotoPath);
                    object.put("timestamp", timestamp + "");
                    uploadMedia(mCurrentPhotoPath, object + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put(timestamp + "", (messages.size() - 1) + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        // Clears the camera uri and path, so the next TAG_SHARE_IMAGE result is read from the
        // picker's data and not from an old capture.
        imageUri = null;
        mCurrentPhotoPath = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two blocks follow. The first handles crop, capture, video-capture and audio results. The
        // second runs only for RESULT_OK and handles picked images, picked videos and files. Audio
        // is fully handled in the first block.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both the cropper's own picker and REQUEST_CAPTURE results go through the cropper
            // before being sent.
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
                startCropImageActivity(imageUri);
            } else if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
                startCropImageActivity(imageUri);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The cropped image uri goes to handleCrop. A crop error shows a toast with
                    // the failure.
                    Uri resultUri = result.getUri();
                    handleCrop(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toaster.shortToast("Cropping failed: " + result.getError());
                }
            } else if (requestCode == VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
                // mediaPath was set by captureVideo before the camera opened.
                sendIMVideo(mediaPath.getPath());
            } else if (requestCode == TAG_SHARE_AUDIO && resultCode == Activity.RESULT_OK) {
                String audioPath = data.getStringExtra("path");
                File mp3File = new File(audioPath);

                long timestamp = System.currentTimeMillis();

                SingleChatMessage singleChatMessage;

                try {

                    // Type "16" with the "Audio" label. The recorder's path is both the message
                    // text and the local file.
                    singleChatMessage = new SingleChatMessage(timestamp + "", audioPath,
                            Utils.convertTimestampToDate(System.currentTimeMillis()),
                            true, session.getUserId(), String.valueOf(friendId), "16", 1, 1, audioPath, 1);
                    addMessage(singleChatMessage);
                    dbhelper.insertOneOnOneMessage(singleChatMessage);
                    updateImUserListLastChats("Audio", timestamp + "");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", audioPath);
                        object.put("timestamp", timestamp + "");
                        uploadMedia(audioPath, object + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    map.put(timestamp + "", (messages.size() - 1) + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == TAG_SHARE_IMAGE) {
                    // A null imageUri means the image was picked and not captured, so the file
                    // path is resolved from the returned data uri first.
                    if (imageUri == null) {
                        Uri selectedImage = data.getData();
                        mCurrentPhotoPath = Utils.getFilePath(this, selectedImage);

                        handleCapturedImage(selectedImage);
                    } else {
                        handleCapturedImage(imageUri);
                    }

                    return;
                }

                /*==== code for send video file ===*/
                if (requestCode == TAG_SHARE_VIDEO) {
                    try {

                        Uri selectedImageUri = data.getData();
                        String selectedImagePath = selectedImageUri.getPath();
                        // Strips anything before "/storage": "/raw/storage/emulated/0/v.mp4"
                        // becomes "/storage/emulated/0/v.mp4". When "/storage" is absent,
                        // the file path is resolved from the Uri instead.
                        int indexOfStorage = selectedImagePath.indexOf("/storage");
                        // Example: "/raw/storage/emulated/0/v.mp4" becomes
                        // "/storage/emulated/0/v.mp4". A path that already starts with "/storage"
                        // (index 0) is kept as is. When "/storage" is absent, the path is resolved
                        // from the uri.
                        if (indexOfStorage > 0) {
                            selectedImagePath = selectedImagePath.substring(indexOfStorage);
                        } else if (indexOfStorage < 0) {
                            selectedImagePath = Utils.getFilePath(this, selectedImageUri);
                        }


                        sendIMVideo(selectedImagePath);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                if (requestCode == TAG_SHARE_FILE && resultCode == RESULT_OK) {

                    try {
                        String result = data.getStringExtra("PATH");
                        long timestamp = System.currentTimeMillis();

                        SingleChatMessage singleChatMessage;

                        try {

                            // Type "17" with the "File" label. The path from the file browser is
                            // both the message text and the local path.
                            singleChatMessage = new SingleChatMessage(timestamp + "", result,
                                    Utils.convertTimestampToDate(System.currentTimeMillis()),
                                    true, session.getUserId(), String.valueOf(friendId), "17", 1, 1, result, 1);
                            addMessage(singleChatMessage);
                            dbhelper.insertOneOnOneMessage(singleChatMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateImUserListLastChats("File", timestamp + "");
                        // Recorded before the upload starts. Even if the row could not be added
                        // above, an entry is still written at size - 1.
                        map.put(timestamp + "", (messages.size() - 1) + "");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("message", result);
                            object.put("timestamp", timestamp + "");
                            uploadMedia(result, object + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (requestCode == TAG_SHARE_AUDIO) {

                    String result = data.getData().getPath();
                    File mp3File = new File(result);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a video the way other media are sent: shown and stored with type "14" and the "Video"
     * label, uploaded with JSON {message, timestamp}, and recorded in map for the tick update.
     */
    private void sendIMVideo(String filePath) {
        long timestamp = System.currentTimeMillis();

        SingleChatMessage singleChatMessage;

        try {

            singleChatMessage = new SingleChatMessage(timestamp + "", filePath,
                    Utils.convertTimestampToDate(System.currentTimeMillis()),
                    true, session.getUserId(), String.valueOf(friendId), "14", 1, 1, filePath, 1);
            addMessage(singleChatMessage);
            dbhelper.insertOneOnOneMessage(singleChatMessage);
            updateImUserListLastChats("Video", timestamp + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("message", filePath);
            object.put("timestamp", timestamp + "");
            uploadMedia(filePath, object + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Still runs before the upload reply is handled, because that reply is posted back to the
        // main thread that is running this method.
        map.put(timestamp + "", (messages.size() - 1) + "");
    }

    /**
     * Reads the DATA column of the first row for contentUri through a CursorLoader run
     * synchronously, and closes the cursor. The uri must return at least one row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Get a file path from a content or file Uri, using the _data column
     * for content Uris.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @return the path, or null if it cannot be resolved.
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        // Content uris are queried for the DATA column, and the first row's value is returned. A
        // query failure is swallowed and ends in null. File uris return their path, and any other
        // scheme returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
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

    /**
     * Closes the menu at once, without animation, so a media action does not leave it open on top
     * of the next screen.
     */
    private void hideRevealView() {
        if (mRevealView.getVisibility() == View.VISIBLE) {
            mRevealView.setVisibility(View.GONE);
            hidden = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the reveal menu before acting on any of the four buttons.
        hideRevealView();
        switch (v.getId()) {
            case R.id.photo_img_btn:
                showDialog();
                break;
            case R.id.audio_img_btn:
                // On Marshmallow and later, a missing microphone permission only triggers the
                // request; the recorder opens on a later tap.
                if (PermissionUtils.isMarshmallowOrHigher()) {
                    boolean isMicOn = PermissionUtils.isGranted(this, Permission.RECORD_AUDIO);
                    if (isMicOn) {
                        sendAudioFile();
                    } else {
                        requestPermission(Permission.RECORD_AUDIO, new SinglePermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean permissionGranted, boolean isNeverAskAgainChecked) {
                            }
                        });
                    }
                } else {
                    sendAudioFile();
                }
                break;
            case R.id.video_img_btn:
                showVideoDialog();
                break;

            case R.id.file_img_btn:
                sendFile();
                break;
        }

    }

    private void captureVideo() {
        // The video file name is built from Utils.getUniqueTimestamp under DCIM. onActivityResult
        // reads mediaPath back when VIDEO_CAPTURE returns.
        mediaPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Jams/" + Utils.getUniqueTimestamp(this) + ".mp4");
        Intent intent = BIntents.captureVideoIntent(this, mediaPath, 30);
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    /**
     * Uploads a media file from a worker thread with user_id, to and the JSON {message,
     * timestamp}, then parses the reply on the main thread. On success the database row with the
     * echoed timestamp gets the server id and tick status 2, and the row found through map is
     * redrawn with new ticks. Reply JSON errors are printed and the row keeps tick status 1.
     */
    private void uploadMedia(final String filePath, final String msgObj) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parms = new HashMap<>();
                parms.put("user_id", session.get(SessionKeys.UserId));
                parms.put("to", friendId + "");
                parms.put("message", msgObj);
                final UploadJams jams = new UploadJams(WebUrls.Send_OneOnOne_File_firebase, parms, filePath);

                final String result = jams.uploadMedia();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            MyLog.ShowELog("uploadMedia", "" + object);
                            String code = object.optString(WebKeys.code);
                            String msg = object.optString(WebKeys.message);
                            String response = object.optString(WebKeys.result);
                            if (code.equals(WebUrls.Code_Success)) {

                                JSONObject resultJson = new JSONObject(response);
                                String msg_id = resultJson.optString("id");
                                String timestamp = resultJson.optString("timestamp");

                                dbhelper.updateMessageIdIM(timestamp, msg_id, 2);

                                int positionInList = Integer.valueOf(map.get(timestamp));

                                adapter.updateMesssageTicks(positionInList);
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

}
