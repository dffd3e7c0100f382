/*
 * Turns a list of chatroom messages into RecyclerView rows, choosing one of ten layouts by sender
 * side and message kind, and fills in names, times, avatars, like counts, delivery ticks and media
 * controls. getItemViewType maps each message to a view type, onCreateViewHolder inflates the
 * matching layout into one of five holder classes, and onBindViewHolder fills that holder from the
 * message at its position. Media taps split by kind: image and plain file taps start activities
 * here, epub files are fetched by the DownloadFile task and opened in FolioReader, and audio
 * starts on the shared MAudioPlayer; video playback, retries and media downloads are passed to the
 * JamsViewClickListener the host registers. For remote audio and video, the bind looks for a
 * same-named file in the app's "Jams" folder and shows a play control if it is there or a download
 * control if not. insertNewMessage, setMessageList and updateMesssageTicks change the shared
 * message list and issue the matching notify call.
 */
package com.wellevio.and.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.MyMovementMethod;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.TextUtils;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.WebUrls;
import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Holders keep no message state of their own. Every bind rereads the message at its position and
 * registers its click listeners again, so each listener captures that bind's item and position.
 */
public class RoomMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start activities, run Glide requests, resolve the "Jams" folder and build the
     * DownloadFile progress dialog. The dialog needs an Activity context to show its window.
     */
    private Context context;
    /**
     * Backing list indexed by adapter position. The reference is the caller's own list and is not
     * copied, so the adapter and the caller see the same elements.
     */
    private ArrayList<ChatroomChatMessage> list;

    /**
     * Comma-wrapped list of ids that bind searches with a ",id," pattern. For example, with
     * ",12,45," the sender "45" matches and gets the green name background, while "4" does not
     * because ",4," is not a substring. The value must be non-null, because contains is called on
     * it.
     */
    private String facultydIds;

    private Window window;

    PopupWindow mpopup;
    public MediaPlayer mp;

    private boolean isAudioPrepared = false;

    private static int lastPos = -1;


    /**
     * Ten distinct view-type ids. The 101 to 105 group (Left) is for messages where getIsMyMessage
     * is false, and 106 to 110 (Right) is for the user's own messages. getItemViewType returns
     * them and onCreateViewHolder compares against them, so the two must stay in step.
     */
    private int Type_Left_Normal_Msg = 101;
    private int Type_Left_Image_Msg = 102;
    private int Type_Left_Video_Msg = 103;
    private int Type_Left_Audio_Msg = 104;
    private int Type_Left_File_Msg = 105;

    private int Type_Right_Normal_Msg = 106;
    private int Type_Right_Image_Msg = 107;
    private int Type_Right_Video_Msg = 108;
    private int Type_Right_Audio_Msg = 109;
    private int Type_Right_File_Msg = 110;

    /**
     * Host callbacks for retry, video, audio and download taps. It may stay null; every call site
     * checks it first and skips the callback when it is absent.
     */
    private JamsViewClickListener jamsViewClickListener;

    /**
     * Appends to the end and notifies only that one insertion. With five messages, the new one
     * lands at index 5 and notifyItemInserted(5) runs, so existing rows are not rebound.
     */
    public void insertNewMessage(ChatroomChatMessage message) {
        MyLog.ShowELog("old pos", (list.size() - 1) + "");
        list.add(message);
        int pos = list.size() - 1;
        MyLog.ShowELog("new pos", pos + "");
        notifyItemInserted(pos);
    }

    /**
     * Replaces the list reference and rebinds every row. Later changes the caller makes to this
     * same list object show up on the next bind.
     */
    public void setMessageList(ArrayList<ChatroomChatMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Sets the message at pos to tick status 2, which displayTicks draws with the checkeddouble
     * drawable, and rebinds just that row. pos must be a valid index, or list.get throws
     * IndexOutOfBoundsException.
     */
    public void updateMesssageTicks(int pos) {
        ChatroomChatMessage message = list.get(pos);
        message.setTickStatus(2);
        notifyItemChanged(pos);
    }

    /**
     * The facultydIds string is logged here and used on every bind for messages from others.
     */
    public RoomMsgAdapter(ArrayList<ChatroomChatMessage> list, Context context, String facultydIds, Window window) {
        this.context = context;
        this.list = list;
        this.facultydIds = facultydIds;
        MyLog.ShowELog("FacultyIds", facultydIds);
        this.window = window;
    }


    /**
     * viewType always comes from getItemViewType. Any value that is not one of the ten ids throws
     * a RuntimeException instead of returning a null holder. Left and right variants of a kind
     * share a holder class and differ only in the inflated layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType == Type_Left_Normal_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftchatbubble, parent, false);
            return new VHNormal(v);
        } else if (viewType == Type_Right_Normal_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightchatbubble, parent, false);
            return new VHNormal(v);
        } else if (viewType == Type_Left_Image_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftimagebubble, parent, false);
            return new VHImage(v);
        } else if (viewType == Type_Right_Image_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightimagebubble, parent, false);
            return new VHImage(v);
        } else if (viewType == Type_Left_Video_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftvideobubble, parent, false);
            return new VHVideo(v);
        } else if (viewType == Type_Right_Video_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightvideobubble, parent, false);
            return new VHVideo(v);
        } else if (viewType == Type_Left_Audio_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftaudiobubble, parent, false);
            return new VHAudio(v);
        } else if (viewType == Type_Right_Audio_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightaudiobubble, parent, false);
            return new VHAudio(v);
        } else if (viewType == Type_Left_File_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftfilebubble, parent, false);
            return new VHFile(v);
        } else if (viewType == Type_Right_File_Msg) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightfilebubble, parent, false);
            return new VHFile(v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        ChatroomChatMessage message = list.get(position);

        boolean isMyMsg = message.getIsMyMessage();
        // The code string must be non-null, since equals is called on it. "10" maps to text, "12"
        // to image, "14" to video, "16" to audio and "17" to file, on the side chosen by isMyMsg.
        String messageType = message.getMessagetype();

        if (isMyMsg) {
            if (messageType.equals("10")) {
                return Type_Right_Normal_Msg;
            } else if (messageType.equals("12")) {
                return Type_Right_Image_Msg;
            } else if (messageType.equals("14")) {
                return Type_Right_Video_Msg;
            } else if (messageType.equals("16")) {
                return Type_Right_Audio_Msg;
            } else if (messageType.equals("17")) {
                return Type_Right_File_Msg;
            }
        } else {
            if (messageType.equals("10")) {
                return Type_Left_Normal_Msg;
            } else if (messageType.equals("12")) {
                return Type_Left_Image_Msg;
            } else if (messageType.equals("14")) {
                return Type_Left_Video_Msg;
            } else if (messageType.equals("16")) {
                return Type_Left_Audio_Msg;
            } else if (messageType.equals("17")) {
                return Type_Left_File_Msg;
            }
        }

        // Any other code is shown as a text message on the same side, so onCreateViewHolder
        // always receives one of its known view types.
        return isMyMsg ? Type_Right_Normal_Msg : Type_Left_Normal_Msg;
    }

    /**
     * Fills the holder branch matching its class. The text and media branches share a header
     * block: name and time, tick and retry for own messages, like count and color plus a
     * sender-colored name for others, and a circular avatar. Each branch then adds its own content
     * and click handling.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ChatroomChatMessage item = list.get(position);

        // For media messages this field holds the media location, either a URL or a local path,
        // rather than display text.
        String txt = item.getMessage();
        item.getMessagetype();
        // The stored timestamp must be a numeric string. Long.valueOf throws NumberFormatException
        // otherwise, and the bind fails.
        String timeStamp = Utils.convertTimestampToJamsFormat(Long.valueOf(item.getTimestamp()));
        String from = item.getFrom();
        String userName = item.getUserName();
        boolean isMyMessage = item.getIsMyMessage();
        int ticks = item.getTickStatus();
        int isLike = item.getIsLike();
        int totalLikes = item.getTotalLikes();


        if (holder instanceof VHNormal) {

            final VHNormal vh = (VHNormal) holder;

            // Setting the raw text first lets the holder's auto-link mask add URLSpans. The
            // spannable step below needs those spans, which is also why the text can be cast to
            // Spanned.
            vh.txt_message.setText(txt);
            vh.txt_username.setText(userName);
            vh.txt_chat_time.setText(timeStamp);

            // Rebuilds the linkified text, swapping every URLSpan for a clickable span. The new
            // span opens tapped links in WebviewActivity instead of the default link handler.
            final SpannableString spannable = SpannableString.valueOf(TextUtils.RichTextUtils.replaceAll(((Spanned) vh.txt_message.getText()),
                    URLSpan.class, new TextUtils.URLSpanConverter(),
                    new TextUtils.CustomClickableSpan.OnClickListener() {
                        @Override
                        public void onClick(String url) {
                            MyLog.ShowELog("message spannable link", url);
                            Intent intent = new Intent(context, WebviewActivity.class);
                            intent.putExtra("Webview_Type", "Webview_Url");
                            intent.putExtra("WebView", url);
                            context.startActivity(intent);
                        }
                    }));

            // Second setText, so the view shows the converted spans in place of the auto-linked
            // ones.
            vh.txt_message.setText(spannable);

            String imgUrl;

            // Own message: tick and retry icons follow the tick status, the avatar comes from the
            // session's stored profile URL and the name uses the blue background. The like views
            // are hidden first and then shown again only when totalLikes is above zero.
            if (isMyMessage) {
                vh.txt_total_likes.setVisibility(View.GONE);
                vh.img_like.setVisibility(View.GONE);
                displayTicks(ticks, vh.img_chat_tick);
                // Registers the retry click for this position and sets whether the retry icon is
                // visible.
                displayRetry(ticks, vh.imgRetry, position);
                imgUrl = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);
                vh.relUserNameParent.setBackgroundResource(R.drawable.bluetext);
                // A count of 0 hides both the heart and its number; any other value shows both
                // with the count as text. No like color is set on this branch.
                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }
            } else {
                // Senders whose id appears in facultydIds get the green name background; everyone
                // else gets the grey one.
                if (facultydIds.contains("," + from + ",")) {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.greentext);
                } else {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.jams_grey_user_text);
                }

                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }

                // isLike 1 gives the heart one fixed color; any other value, including 0, gives
                // the other color. Both colors are set explicitly, so a recycled view never keeps
                // the previous row's tint.
                if(isLike == 1){
                    vh.img_like.setColorFilter(Color.parseColor("#c81026"));
                }
                else {
                    vh.img_like.setColorFilter(Color.parseColor("#6b6b6b"));
                }

                // Others' messages never show a delivery tick.
                vh.img_chat_tick.setVisibility(View.GONE);

                // Others' avatars are stored as a path relative to WebUrls.BaseTestUrl, so the two
                // are joined into one URL string.
                imgUrl = WebUrls.BaseTestUrl + item.getAvatar();
            }

            // Glide first shows a half-resolution thumbnail, fades in the full image and crops it
            // to a circle.
            Glide.with(context).load(imgUrl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the default user icon is set directly. Returning true
                            // tells Glide the failure is handled, so Glide does not apply an error
                            // drawable of its own over it.
                            vh.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded image into the target as
                            // usual.
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(vh.img_user_profile);


        } else if (holder instanceof VHImage) {

            final VHImage vh = (VHImage) holder;

            vh.txt_username.setText(userName);
            vh.txt_chat_time.setText(timeStamp);

            String imgUrl;

            // Same header rules as the text bubble, except that own messages never show the like
            // views in this branch.
            if (isMyMessage) {
                vh.txt_total_likes.setVisibility(View.GONE);
                vh.img_like.setVisibility(View.GONE);
                displayTicks(ticks, vh.img_chat_tick);
                displayRetry(ticks, vh.imgRetry, position);
                imgUrl = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);
                vh.relUserNameParent.setBackgroundResource(R.drawable.bluetext);

            } else {
                if (facultydIds.contains("," + from + ",")) {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.greentext);
                } else {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.jams_grey_user_text);
                }
                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }
                if(isLike == 1){
                    vh.img_like.setColorFilter(Color.parseColor("#c81026"));
                }
                else {
                    vh.img_like.setColorFilter(Color.parseColor("#6b6b6b"));
                }
                vh.img_chat_tick.setVisibility(View.GONE);
                imgUrl = WebUrls.BaseTestUrl + item.getAvatar();
            }

            Glide.with(context).load(imgUrl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            vh.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(vh.img_user_profile);


            // The tag holds this bind's image location, so the click handler reads the current
            // row's value even after the view is recycled for another message.
            vh.img_message.setTag(txt);

            String path = txt;

            if (!Utils.isUrlValid(txt)) {
                path = "file://" + txt;
            }

            // Uses the application-wide image loader and display options. The null argument means
            // no loading listener is attached.
            ByDegreeApplication.getImageLoader().displayImage(path,
                    vh.img_message,
                    ByDegreeApplication.getImgOptions(), null);


            vh.img_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imgPth = (String) v.getTag();
                    Intent intent3 = new Intent(context, ImagePreviewActivity.class);
                    intent3.putExtra("ImagePath", imgPth);
                    context.startActivity(intent3);
                }
            });
        } else if (holder instanceof VHVideo) {

            final VHVideo vh = (VHVideo) holder;

            vh.txt_username.setText(userName);
            vh.txt_chat_time.setText(timeStamp);

            final String imgUrl;

            // Same header rules as the other media bubbles. Retry is set up before ticks here, but
            // the two calls touch different views, so their order does not matter.
            if (isMyMessage) {
                vh.txt_total_likes.setVisibility(View.GONE);
                vh.img_like.setVisibility(View.GONE);
                displayRetry(ticks, vh.imgRetry, position);
                displayTicks(ticks, vh.img_chat_tick);
                imgUrl = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);

                vh.relUserNameParent.setBackgroundResource(R.drawable.bluetext);
            } else {
                if (facultydIds.contains("," + from + ",")) {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.greentext);
                } else {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.jams_grey_user_text);
                }
                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }
                if(isLike == 1){
                    vh.img_like.setColorFilter(Color.parseColor("#c81026"));
                }
                else {
                    vh.img_like.setColorFilter(Color.parseColor("#6b6b6b"));
                }
                vh.img_chat_tick.setVisibility(View.GONE);

                imgUrl = WebUrls.BaseTestUrl + item.getAvatar();
            }

            Glide.with(context).load(imgUrl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            vh.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(vh.img_user_profile);

            // Remote video: the play control shows only if a local copy already exists in the
            // "Jams" folder. A non-URL message is a local file and goes straight to the play
            // state.
            if (Utils.isUrlValid(txt)) {

                //video is a remote file
                String actualFileName;

                // The marker "&unencryptedfilename=" is 21 characters long, so i + 21 is the first
                // character of the name. For a message ending "...&unencryptedfilename=clip.mp4",
                // the name is "clip.mp4".
                int i = txt.indexOf("&unencryptedfilename=");
                if (i != -1) {

                    try {
                        actualFileName = txt.substring(i + 21);

                        // fileInFolder throws IOException if the name would resolve outside the
                        // "Jams" folder, for example "../clip.mp4".
                        File file = fileInFolder(FileUtils.createFolder(context, "Jams"), actualFileName);

                        // Exactly one of the three overlays (download, progress, play) is visible
                        // after this check. INVISIBLE rather than GONE keeps the bubble's layout
                        // size stable.
                        if (file.exists()) {
                            //go ahead and show play button and hide the download button
                            vh.relVideoDownload.setVisibility(View.INVISIBLE);
                            vh.relVideoProgress.setVisibility(View.INVISIBLE);
                            vh.relVideoPlay.setVisibility(View.VISIBLE);

                        } else {
                            //go ahead and show download button and hide the play button
                            vh.relVideoDownload.setVisibility(View.VISIBLE);
                            vh.relVideoProgress.setVisibility(View.INVISIBLE);
                            vh.relVideoPlay.setVisibility(View.INVISIBLE);
                        }

                    } catch (IOException e) {
                        // On IOException, none of the three overlays is changed, so they keep
                        // whatever state the recycled view last had.
                        e.printStackTrace();
                    }
                } else {
                    // Without the marker, the file name is the last path segment. For example,
                    // ".../media/clip.mp4" gives "clip.mp4", and a message with no "/" gives the
                    // whole string.
                    actualFileName = txt.substring(txt.lastIndexOf("/") + 1);
                    try {
                        File file = new File(FileUtils.createFolder(context, "Jams") + "/" + actualFileName);

                        if (file.exists()) {
                            //go ahead and show play button and hide the download button
                            vh.relVideoDownload.setVisibility(View.INVISIBLE);
                            vh.relVideoProgress.setVisibility(View.INVISIBLE);
                            vh.relVideoPlay.setVisibility(View.VISIBLE);

                        } else {
                            //go ahead and show download button and hide the play button
                            vh.relVideoDownload.setVisibility(View.VISIBLE);
                            vh.relVideoProgress.setVisibility(View.INVISIBLE);
                            vh.relVideoPlay.setVisibility(View.INVISIBLE);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MyLog.ShowELog("fb filename", actualFileName);
                }

            } else {
                //local file, show the play button

                vh.relVideoDownload.setVisibility(View.INVISIBLE);
                // Local video is already on the device, so only the play overlay is shown.
                vh.relVideoProgress.setVisibility(View.INVISIBLE);
                vh.relVideoPlay.setVisibility(View.VISIBLE);
            }


            // Registered on every bind, so it captures this bind's item and position.
            vh.relVideoDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress overlay replaces the download button right away. Any later
                    // change to these overlays happens only on a rebind of the row.
                    vh.relVideoProgress.setVisibility(View.VISIBLE);
                    vh.relVideoDownload.setVisibility(View.INVISIBLE);
                    // Works out the target file the same way the bind did, so a finished download
                    // at that path makes the next bind show the play overlay.
                    int i = item.getMessage().indexOf("&unencryptedfilename=");
                    File file = null;
                    //file name given in the url
                    if (i != -1) {

                        try {
                            file = fileInFolder(FileUtils.createFolder(context, "Jams"), item.getMessage().substring(i + 21));
                            if (jamsViewClickListener != null) {
                                // Passes the position, the local target path and the original
                                // message. Fetching the media and refreshing the row are left to
                                // the host.
                                jamsViewClickListener.downloadMedia(position, file.getPath(), item.getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {           //normal
                        // Last path segment of the message, used the same way as in the bind
                        // above.
                        String filename = item.getMessage().substring(item.getMessage().lastIndexOf("/") + 1);

                        try {
                            file = new File(FileUtils.createFolder(context, "Jams") + "/" + filename);
                            if (jamsViewClickListener != null) {
                                jamsViewClickListener.downloadMedia(position, file.getPath(), item.getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


            // The tag keeps the message text so the click resolves the video for whichever row
            // this view is showing now.
            vh.img_Video_play.setTag(txt);
            vh.img_Video_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String videoUrl = (String) v.getTag();

                    // For remote video the listener gets the local copy's path, and only if that
                    // file exists. If it does not exist, or the path check throws, the tap does
                    // nothing.
                    if (Utils.isUrlValid(videoUrl)) {
                        int i = videoUrl.indexOf("&unencryptedfilename=");
                        if (i != -1) {

                            String filePath;
                            try {
                                File file = fileInFolder(FileUtils.createFolder(context, "Jams"), videoUrl.substring(i + 21));
                                if (file.exists()) {
                                    filePath = file.getPath();
                                    if (jamsViewClickListener != null) {
                                        // filePath is the absolute or relative path returned by
                                        // File.getPath for the copy in the "Jams" folder.
                                        jamsViewClickListener.videoClicked(position, filePath);
                                    }

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {         //normal
                            String filePath;
                            // Same last-segment naming rule as the bind and the download handler,
                            // so all three agree on which file to check.
                            String actualFileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

                            try {
                                File file = new File(FileUtils.createFolder(context, "Jams") + "/" + actualFileName);

                                if (file.exists()) {
                                    filePath = file.getPath();
                                    if (jamsViewClickListener != null) {
                                        jamsViewClickListener.videoClicked(position, filePath);
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MyLog.ShowELog("fb filename", actualFileName);
                        }
                    } else {
                        if (jamsViewClickListener != null) {
                            // Local video: the stored path is passed through unchanged.
                            jamsViewClickListener.videoClicked(position, videoUrl);
                        }
                    }
                }
            });

        } else if (holder instanceof VHAudio) {

            final VHAudio vh = (VHAudio) holder;

            vh.txt_username.setText(userName);
            vh.txt_chat_time.setText(timeStamp);

            String imgUrl;

            // Same header rules as the other media bubbles.
            if (isMyMessage) {
                vh.txt_total_likes.setVisibility(View.GONE);
                vh.img_like.setVisibility(View.GONE);
                displayRetry(ticks, vh.imgRetry, position);
                displayTicks(ticks, vh.img_chat_tick);
                imgUrl = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);

                vh.relUserNameParent.setBackgroundResource(R.drawable.bluetext);
            } else {
                if (facultydIds.contains("," + from + ",")) {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.greentext);
                } else {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.jams_grey_user_text);
                }
                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }
                if(isLike == 1){
                    vh.img_like.setColorFilter(Color.parseColor("#c81026"));
                }
                else {
                    vh.img_like.setColorFilter(Color.parseColor("#6b6b6b"));
                }
                vh.img_chat_tick.setVisibility(View.GONE);

                imgUrl = WebUrls.BaseTestUrl + item.getAvatar();
            }

            Glide.with(context).load(imgUrl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            vh.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(vh.img_user_profile);

            // Remote audio uses the same marker or last-segment file lookup as video to choose
            // between the download and play controls. The pause control and the item's play flag
            // are not set on this path.
            if (Utils.isUrlValid(txt)) {
                //audio is a remote file
                String actualFileName;

                // As with video, i + 21 skips the 21-character marker to reach the file name.
                int i = txt.indexOf("&unencryptedfilename=");
                if (i != -1) {

                    try {
                        actualFileName = txt.substring(i + 21);

                        File file = fileInFolder(FileUtils.createFolder(context, "Jams"), actualFileName);

                        if (file.exists()) {
                            //go ahead and show play button and hide the download button
                            vh.mediaDownload.setVisibility(View.INVISIBLE);
                            vh.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            vh.mPlayMedia.setVisibility(View.VISIBLE);
                        } else {
                            //go ahead and show download button and hide the play button
                            vh.mediaDownload.setVisibility(View.VISIBLE);
                            vh.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            vh.mPlayMedia.setVisibility(View.INVISIBLE);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {                //normal
                    actualFileName = txt.substring(txt.lastIndexOf("/") + 1);
                    try {
                        File file = new File(FileUtils.createFolder(context, "Jams") + "/" + actualFileName);

                        if (file.exists()) {
                            //go ahead and show play button and hide the download button
                            vh.mediaDownload.setVisibility(View.INVISIBLE);
                            vh.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            vh.mPlayMedia.setVisibility(View.VISIBLE);
                        } else {
                            //go ahead and show download button and hide the play button
                            vh.mediaDownload.setVisibility(View.VISIBLE);
                            vh.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            vh.mPlayMedia.setVisibility(View.INVISIBLE);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MyLog.ShowELog("fb filename", actualFileName);
                }
            } else {
                // Local audio: play and pause are swapped by the item's isPlay flag, so a row
                // scrolled back into view shows the state set by the last tap on it.
                if(item.isPlay()){
                    vh.mPlayMedia.setVisibility(View.GONE);
                    vh.mPauseMedia.setVisibility(View.VISIBLE);
                }else {
                    vh.mPlayMedia.setVisibility(View.VISIBLE);
                    vh.mPauseMedia.setVisibility(View.GONE);
                }
                vh.mediaDownload.setVisibility(View.INVISIBLE);
                vh.mediaDownloadProgress.setVisibility(View.INVISIBLE);}



            // Seek bar and time labels come from progress values stored on the message. SeekBar
            // clamps a progress value to its current max, so the result depends on the max already
            // set on the view when setProgress runs.
            vh.mMediaSeekBar.setProgress(item.getAudioProgress());
            vh.mMediaSeekBar.setMax(item.getAudioMaxDuration());
            // The run time and total time are shown as plain numbers converted to text, with no
            // formatting applied here.
            vh.mRunTime.setText(""+item.getAudiorunTime());
            vh.mTotalTime.setText(""+item.getAudiototalTime());

            // Same target-path rules as the video download handler. Here only the progress spinner
            // is shown and the download icon is left visible.
            vh.mediaDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vh.mediaDownloadProgress.setVisibility(View.VISIBLE);

                    int i = item.getMessage().indexOf("&unencryptedfilename=");
                    File file = null;
                    //file name given in the url
                    if (i != -1) {

                        try {
                            file = fileInFolder(FileUtils.createFolder(context, "Jams"), item.getMessage().substring(i + 21));
                            if (jamsViewClickListener != null) {
                                jamsViewClickListener.downloadMedia(position, file.getPath(), item.getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {           //normal
                        String filename = item.getMessage().substring(item.getMessage().lastIndexOf("/") + 1);

                        try {
                            file = new File(FileUtils.createFolder(context, "Jams") + "/" + filename);
                            if (jamsViewClickListener != null) {
                                jamsViewClickListener.downloadMedia(position, file.getPath(), item.getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            vh.mPlayMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.ShowELog("audioLink", item.getMessage());
                    if (jamsViewClickListener != null) {
                        jamsViewClickListener.audioClicked(position);
                    }
                    // Marks the message as playing in the list so a rebind shows the pause
                    // control; the two visibility calls below do the same for the current view at
                    // once.
                    list.get(position).setPlay(true);
                    vh.mPlayMedia.setVisibility(View.GONE);
                    vh.mPauseMedia.setVisibility(View.VISIBLE);
                    // Hands the message URI and this row's controls to the shared player instance.
                    // The message text is parsed as a URI, whether it is a remote URL or a local
                    // path.
                    MAudioPlayer.getInstance()
                            .init(context, Uri.parse(item.getMessage()))
                            .setPlayView(vh.mPlayMedia)
                            .setPauseView(vh.mPauseMedia)
                            .setSeekBar(vh.mMediaSeekBar)
                            .setRuntimeView(vh.mRunTime)
                            .setTotalTimeView(vh.mTotalTime);

                }
            });

            vh.mPauseMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses the shared player and clears the item's flag. This handler does not
                    // change the play or pause visibility itself.
                    MAudioPlayer.getInstance().pause();
                    list.get(position).setPlay(false);
                }
            });
        } else if (holder instanceof VHFile) {

            final VHFile vh = (VHFile) holder;

            vh.txt_username.setText(userName);
            vh.txt_chat_time.setText(timeStamp);

            String imgUrl;

            // Same header rules as the other media bubbles.
            if (isMyMessage) {
                vh.txt_total_likes.setVisibility(View.GONE);
                vh.img_like.setVisibility(View.GONE);
                displayRetry(ticks, vh.imgRetry, position);
                displayTicks(ticks, vh.img_chat_tick);
                imgUrl = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);

                vh.relUserNameParent.setBackgroundResource(R.drawable.bluetext);
            } else {
                if (facultydIds.contains("," + from + ",")) {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.greentext);
                } else {
                    vh.relUserNameParent.setBackgroundResource(R.drawable.jams_grey_user_text);
                }
                if(totalLikes == 0){
                    vh.img_like.setVisibility(View.GONE);
                    vh.txt_total_likes.setVisibility(View.GONE);
                }
                else {
                    vh.img_like.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setVisibility(View.VISIBLE);
                    vh.txt_total_likes.setText("" + totalLikes);
                }
                if(isLike == 1){
                    vh.img_like.setColorFilter(Color.parseColor("#c81026"));
                }
                else {
                    vh.img_like.setColorFilter(Color.parseColor("#6b6b6b"));
                }
                vh.img_chat_tick.setVisibility(View.GONE);

                imgUrl = WebUrls.BaseTestUrl + item.getAvatar();
            }

            Glide.with(context).load(imgUrl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            vh.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(vh.img_user_profile);


            // The tag keeps the file location so the click handler uses the current row's value.
            vh.relativefileview.setTag(txt);

            vh.relativefileview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String filePath = (String) v.getTag();

                    // The extension is taken from the URL form of the path and may be empty, which
                    // never equals "epub". The comparison ignores case, so "Book.EPUB" also
                    // matches.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    if (extension.equalsIgnoreCase("epub")) {

                        try {
                            // Epub files are downloaded into the "Jams" folder and opened in
                            // FolioReader once the download succeeds. If createFolder throws, the
                            // task is never started and nothing is shown.
                            new DownloadFile().execute(filePath, FileUtils.createFolder(context, "Jams").getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Every other file type is handed to WebviewActivity by URL. Only the
                        // "WebView" extra is set, with no "Webview_Type" extra.
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("WebView", filePath);
                        context.startActivity(intent);

                    }
                }
            });

        }
    }


    /**
     * Inner class, so it uses the adapter's context for its dialog, toasts and reader config. The
     * lint suppression covers the warning about an AsyncTask holding that outer reference.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadFile extends AsyncTask<String, String, Boolean> {

        /**
         * Created in onPreExecute and used by the progress and completion callbacks, which run on
         * the main thread.
         */
        private ProgressDialog progressdialog;
        /**
         * Written by doInBackground and read by onPostExecute for the book path. It stays null if
         * the download fails before the file is resolved, but onPostExecute reads it only after a
         * success.
         */
        File file = null;

        /**
         * Shows a horizontal, non-cancelable progress dialog before the background work starts, so
         * the user cannot dismiss it mid-download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog = new ProgressDialog(context);
            progressdialog.setMessage("Downloading File...");
            progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        /**
         * Downloads args[0] into the folder at args[1], keeping the URL's last path segment as the
         * file name. Returns true only when the downloaded size in KB equals the expected size in
         * KB. Any exception, including a bad URL or a name that escapes the folder, gives false.
         */
        @Override
        protected Boolean doInBackground(String... args) {

            // Despite its name, this is the success flag returned to onPostExecute.
            boolean isOnline = false;
            HttpURLConnection con = null;
            FileOutputStream fos = null;
            InputStream is = null;

            try {

                String u = args[0];
                String p = args[1];


                URL url = new URL(u);

                // For example, ".../books/novel.epub" saves as "novel.epub". Everything after the
                // last "/" is kept, including any query string.
                String filename = u.substring(u.lastIndexOf("/") + 1);

                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                // A plain GET with no request body; connect opens the link before the headers are
                // read below.
                con.setDoOutput(false);
                con.connect();


                long contentLength;
                try {

                    // A missing header makes Long.valueOf(null) throw, and a non-numeric value
                    // throws too; both fall into the catch, which sets the expected size to 0.
                    String contentLengthStr = con.getHeaderField("content-length");

                    contentLength = Long.valueOf(contentLengthStr);

                    // Integer division in KB. For example, 2,500,000 bytes gives 2441 KB. The same
                    // rounding is applied to the file's real length later, so the two can be
                    // compared.
                    contentLength = contentLength / 1024;

                    MyLog.ShowELog("contentLengthStr", contentLength + " KB");

                } catch (Exception e) {
                    contentLength = 0;
                }

                // Resolves the output inside the target folder and throws IOException if the name
                // would escape it. The output stream replaces any existing file with the same
                // name.
                file = fileInFolder(new File(p), filename);

                fos = new FileOutputStream(file);


                is = con.getInputStream();

                // fall back to the connection's length when the header was missing
                if (contentLength == 0) {
                    // HttpURLConnection.getContentLength returns -1 when the length is unknown,
                    // and -1 / 1024 is 0 in Java integer division, so the expected size stays 0.
                    contentLength = con.getContentLength();
                    contentLength = contentLength / 1024;
                }

                // A 1 MB buffer. Each read returns up to that many bytes, and the loop ends when
                // read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 1024];
                int len1 = 0;

                int x = 0;

                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                    x += len1;
                    // Sends the running total and the expected size, both in KB as strings, for
                    // onProgressUpdate. The total is an int, so it is counted in bytes before
                    // being divided.
                    publishProgress("" + (x / 1024), "" + contentLength);
                }

                // Closed here so the file's length is final before it is measured. Closing it
                // again in the finally block has no further effect.
                fos.close();

                try {
                    long realLength = file.length() / 1024;
                    MyLog.ShowELog("File Path", file.getPath() + ", File size : " + realLength + " KB");

                    // Success needs matching KB counts. For example, a 2,500,000-byte file gives
                    // 2441 on both sides, which is a success.
                    if (contentLength == realLength) {
                        MyLog.ShowELog("Media Lengths match", "true");
                        isOnline = true;
                    }

                } catch (Exception e1) {

                    MyLog.ShowELog("File not found : ", e1.getMessage() + e1);

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the stream, input and connection on every path, including after an
                // exception. Close failures are ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return isOnline;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the KB count from doInBackground, parsed back to an int. values[1] is
            // the expected size in KB, or 0 when unknown.
            int max = Integer.parseInt(values[1]);
            if (max > 0) {
                // Keeps the dialog's existing maximum when the expected size is unknown, and only
                // the progress value then advances.
                progressdialog.setMax(max);
            }
            progressdialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(Boolean isOnline) {
            // The dialog is dismissed before any other action, so it closes on both success and
            // failure.
            progressdialog.dismiss();
            if (isOnline) {
                Toast.makeText(context, "File Downloaded Successfully", Toast.LENGTH_LONG).show();

                // Reuses the saved reader config if there is one, or else starts from a fresh
                // Config. Direction, theme color and text-to-speech are set on it before the
                // downloaded file is opened as a book.
                FolioReader folioReader = FolioReader.get();
                Config config = AppUtil.getSavedConfig(context.getApplicationContext());
                if (config == null) {
                    config = new Config();
                }
                config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL)
                        .setThemeColorRes(R.color.colorPrimary)
                        .setShowTts(true);
                folioReader.setConfig(config, true).openBook(file.getAbsolutePath());

            } else {
                // Shown on every failure path: bad URL, connection error, size mismatch or a
                // rejected file name.
                Toast.makeText(context, "File Download error !", Toast.LENGTH_LONG).show();
            }


        }
    }


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the adapter, and the posted updates run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * While mp is playing, this moves the seek bar to the current position and re-posts itself
     * every 1000 ms. When playback stops, it pauses mp and puts the play icon back, which ends the
     * chain. It reads the public mp field; a null mp raises an exception that the general catch
     * handles, so nothing is scheduled.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar) {

        try {
            if (mp.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {
                        int currentDuration = mp.getCurrentPosition();
                        audioSeekBar.setProgress(currentDuration);
                        startPlayProgressUpdater(imageView, audioSeekBar);
                    }
                };
                // Each run schedules exactly one next run, so only one update chain exists per
                // call to this method.
                mHandler.postDelayed(notification, 1000);
            } else {
                mp.pause();
                imageView.setImageResource(R.drawable.play_icon);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns name resolved inside folder, or throws IOException when the canonical path falls
     * outside it. For example, with the folder at /data/Jams, "../x.mp4" resolves to /data/x.mp4
     * and is rejected.
     */
    private static File fileInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The trailing separator stops a sibling folder from passing the prefix test. For example,
        // /data/Jams2/x does not start with "/data/Jams/".
        String folderPath = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(folderPath)) {
            throw new IOException("File name outside folder: " + name);
        }
        return file;
    }

    private void startAudio(VHAudio audio, ChatroomChatMessage item, Activity context) {

    }


    /**
     * Sets the retry click for pos on every bind, then sets the icon's visibility from the tick
     * status. The icon is visible only for ticks -1; statuses 0, 1, 2 and unknown values hide it.
     */
    private void displayRetry(int ticks, ImageView view, final int pos) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only the position captured at bind time; the host decides what a retry
                // does.
                if (jamsViewClickListener != null) {
                    jamsViewClickListener.retryClicked(pos);
                }
            }
        });

        switch (ticks) {
            case 0:
                view.setVisibility(View.GONE);
                break;
            case 1:
                view.setVisibility(View.GONE);
                break;
            case 2:
                view.setVisibility(View.GONE);
                break;
            case 3:
                view.setImageResource(R.drawable.iconread);
                break;
            case -1:
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Maps the tick status to the delivery icon: 1, 2 and 3 each select a drawable, while 0 and
     * any other value hide the icon.
     */
    private void displayTicks(int ticks, ImageView view) {

        // Made visible first because a recycled view may have been hidden by an earlier bind. The
        // 0 and default cases hide it again.
        view.setVisibility(View.VISIBLE);

        switch (ticks) {
            case 0:
                view.setVisibility(View.GONE);
                break;
            case 1:
                view.setImageResource(R.drawable.iconsent);
                break;
            case 2:
                view.setImageResource(R.drawable.checkeddouble);
                break;
            case 3:
                view.setImageResource(R.drawable.iconread);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Holder for text bubbles on both sides. It finds its views once at creation and sets up link
     * handling on the message view.
     */
    public class VHNormal extends RecyclerView.ViewHolder {

        private final TextView txt_username;
        private final EmojiTextView txt_message;
        private final TextView txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final RelativeLayout relUserNameParent;
        private final ImageView imgRetry;

        public VHNormal(View itemView) {
            super(itemView);


            txt_username = (TextView) itemView.findViewById(R.id.txt_username);
            txt_message = (EmojiTextView) itemView.findViewById(R.id.txt_message);
            txt_chat_time = (TextView) itemView.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);

            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txt_total_likes = (TextView) itemView.findViewById(R.id.txt_total_likes);

            img_chat_tick = (ImageView) itemView.findViewById(R.id.img_chat_tick);

            relUserNameParent = (RelativeLayout) itemView.findViewById(R.id.relativechatname);

            imgRetry = (ImageView) itemView.findViewById(R.id.imgRetry);

            // The link color comes from the folioreader library's color resources, not from this
            // app's resources.
            txt_message.setLinkTextColor(context.getResources().getColor(com.folioreader.R.color.red));
            txt_message.setLinksClickable(true);
            // With the mask set, every later setText in bind turns web URLs into URLSpans. The
            // spannable conversion in onBindViewHolder depends on this.
            txt_message.setAutoLinkMask(Linkify.WEB_URLS);
            // The custom movement method handles taps on the link spans in this view.
            txt_message.setMovementMethod(new MyMovementMethod());
            Linkify.addLinks(txt_message, Linkify.WEB_URLS);

        }
    }

    /**
     * Holder for image bubbles on both sides: the shared header views plus the image itself.
     */
    public class VHImage extends RecyclerView.ViewHolder {
        private final TextView txt_username;
        private final TextView txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView img_message;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final RelativeLayout relUserNameParent;
        private final ImageView imgRetry;

        public VHImage(View itemView) {
            super(itemView);

            txt_username = (TextView) itemView.findViewById(R.id.txt_username);
            txt_chat_time = (TextView) itemView.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);
            img_message = (ImageView) itemView.findViewById(R.id.img_message);

            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txt_total_likes = (TextView) itemView.findViewById(R.id.txt_total_likes);

            img_chat_tick = (ImageView) itemView.findViewById(R.id.img_chat_tick);

            relUserNameParent = (RelativeLayout) itemView.findViewById(R.id.relativechatname);
            imgRetry = (ImageView) itemView.findViewById(R.id.imgRetry);

        }
    }

    /**
     * Holder for video bubbles. The play, download and progress overlays are toggled so that one
     * is visible at a time.
     */
    public class VHVideo extends RecyclerView.ViewHolder {

        private final TextView txt_username;
        private final TextView txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView message;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final ImageView img_Video_play;
        private final RelativeLayout relUserNameParent;
        private final ImageView imgRetry;
        private final RelativeLayout relVideoPlay;
        private final RelativeLayout relVideoDownload;
        private final RelativeLayout relVideoProgress;

        public VHVideo(View itemView) {
            super(itemView);

            txt_username = (TextView) itemView.findViewById(R.id.txt_username);
            txt_chat_time = (TextView) itemView.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);
            message = (ImageView) itemView.findViewById(R.id.img_video_message);

            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txt_total_likes = (TextView) itemView.findViewById(R.id.txt_total_likes);

            img_chat_tick = (ImageView) itemView.findViewById(R.id.img_chat_tick);

            img_Video_play = (ImageView) itemView.findViewById(R.id.img_Video_play);

            relUserNameParent = (RelativeLayout) itemView.findViewById(R.id.relativechatname);

            imgRetry = (ImageView) itemView.findViewById(R.id.imgRetry);
            relVideoPlay = (RelativeLayout) itemView.findViewById(R.id.relVideoPlay);
            relVideoDownload = (RelativeLayout) itemView.findViewById(R.id.relVideoDownload);
            relVideoProgress = (RelativeLayout) itemView.findViewById(R.id.relVideoProgress);

        }
    }

    /**
     * Holder for audio bubbles. The play and pause views, seek bar and time labels are handed to
     * MAudioPlayer when play is tapped.
     */
    public class VHAudio extends RecyclerView.ViewHolder {
        private View mPlayMedia, mPauseMedia;
        private SeekBar mMediaSeekBar;
        private TextView mRunTime, mTotalTime;
        private final RelativeLayout relUserNameParent;
        private final TextView txt_username;
        private final TextView txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final ImageView imgRetry;
        private final ImageView mediaDownload;
        private final ProgressBar mediaDownloadProgress;
        private TextView mPlaybackTime;

        public VHAudio(View itemView) {
            super(itemView);

            // Play and pause are looked up as plain Views, so any view type in the layout works
            // for them.
            mPlayMedia = itemView.findViewById(R.id.play);
            mPauseMedia = itemView.findViewById(R.id.pause);
            mMediaSeekBar = (SeekBar) itemView.findViewById(R.id.media_seekbar);
            mRunTime = (TextView) itemView.findViewById(R.id.run_time);
            mTotalTime = (TextView) itemView.findViewById(R.id.total_time);

            relUserNameParent = (RelativeLayout) itemView.findViewById(R.id.relativechatname);

            txt_username = (TextView) itemView.findViewById(R.id.txt_username);
            txt_chat_time = (TextView) itemView.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);

            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txt_total_likes = (TextView) itemView.findViewById(R.id.txt_total_likes);

            img_chat_tick = (ImageView) itemView.findViewById(R.id.img_chat_tick);
            imgRetry = (ImageView) itemView.findViewById(R.id.imgRetry);

            // Download icon and its spinner, shown for remote audio that is not yet in the "Jams"
            // folder.
            mediaDownload = (ImageView) itemView.findViewById(R.id.mediaDownload);
            mediaDownloadProgress = (ProgressBar) itemView.findViewById(R.id.mediaDownloadProgress);
        }
    }

    /**
     * Holder for file bubbles; relativefileview is the tap target that opens or downloads the
     * file.
     */
    public class VHFile extends RecyclerView.ViewHolder {

        private final TextView txt_username;
        private final TextView txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView message;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final RelativeLayout relUserNameParent;
        private final RelativeLayout relativefileview;
        private final ImageView imgRetry;

        public VHFile(View itemView) {
            super(itemView);

            txt_username = (TextView) itemView.findViewById(R.id.txt_username);
            txt_chat_time = (TextView) itemView.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);
            message = (ImageView) itemView.findViewById(R.id.img_video_message);

            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txt_total_likes = (TextView) itemView.findViewById(R.id.txt_total_likes);

            img_chat_tick = (ImageView) itemView.findViewById(R.id.img_chat_tick);
            relUserNameParent = (RelativeLayout) itemView.findViewById(R.id.relativechatname);
            relativefileview = (RelativeLayout) itemView.findViewById(R.id.relativefileview);
            imgRetry = (ImageView) itemView.findViewById(R.id.imgRetry);
        }
    }

    /**
     * Callbacks to the host for actions the adapter does not finish itself. Each receives the
     * adapter position captured when the row was last bound.
     */
    public interface JamsViewClickListener {
        /**
         * Fired from the retry icon, which is visible only for own messages with tick status -1.
         */
        void retryClicked(int pos);

        /**
         * filePath is either a local video path or the path of an existing downloaded copy in the
         * "Jams" folder.
         */
        void videoClicked(int pos, String filePath);

        /**
         * Called before the adapter sets the play flag and starts MAudioPlayer for the same row.
         */
        void audioClicked(int pos);

        /**
         * filePath is the resolved target inside the "Jams" folder and message is the original
         * media location to download from.
         */
        void downloadMedia(int pos, String filePath, String message);
    }

    /**
     * Can be called at any time; a null listener turns every callback into a no-op, because each
     * call site checks for null.
     */
    public void setViewClickListener(JamsViewClickListener jamsViewClickListener) {
        this.jamsViewClickListener = jamsViewClickListener;
    }
}
