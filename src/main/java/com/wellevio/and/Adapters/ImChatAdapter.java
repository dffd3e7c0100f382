/*
 * Renders a chat conversation in a RecyclerView, choosing one of ten row layouts from each
 * message's sender flag and type string, and wiring per-row clicks for image preview, video and
 * audio playback, and opening files. getItemViewType maps each SingleChatMessage to a view-type
 * code, onCreateViewHolder inflates the matching layout into one of five holder classes, and
 * onBindViewHolder fills that holder from the same list entry. Video and audio rows look for an
 * already downloaded copy in an app folder and show play only when it exists; the download itself
 * is handed to the registered ImViewClickListener. EPUB files are fetched by the inner
 * DownloadFile task and then opened in FolioReader. The adapter keeps the caller's list by
 * reference, so insertNewMessage and updateMesssageTicks change the caller's list too.
 */
package com.wellevio.and.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.MyMovementMethod;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Models.SingleChatMessage;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.FileUtils;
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

public class ImChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ProgressDialog and startActivity are both called on this context, so it is expected to be an
     * activity context.
     */
    private Context context;
    private static int lastPos = -1;
    /**
     * Backing list, held as the caller's instance rather than a copy; every adapter position is an
     * index into it.
     */
    private ArrayList<SingleChatMessage> list;
    /**
     * Optional receiver of video, audio and download clicks. Every call site checks it for null,
     * so those clicks do nothing until setViewClickListener is called.
     */
    private ImViewClickListener imViewClickListener;


    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. Codes 101 to
     * 105 are the incoming (left) bubbles and 106 to 110 the own (right) ones; the values only
     * need to be distinct.
     */
    private int
            Type_Left_Normal_Msg = 101,
            Type_Left_Image_Msg = 102,
            Type_Left_Video_Msg = 103,
            Type_Left_Audio_Msg = 104,
            Type_Left_File_Msg = 105
            ,
            Type_Right_Normal_Msg = 106,
            Type_Right_Image_Msg = 107,
            Type_Right_Video_Msg = 108,
            Type_Right_Audio_Msg = 109,
            Type_Right_File_Msg = 110;

    /**
     * Stores the list as given; a null list would throw at the first getItemCount.
     */
    public ImChatAdapter(Context context, ArrayList<SingleChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in a new backing list and redraws every row, because no per-item change information is
     * available.
     */
    public void setMessageList(ArrayList<SingleChatMessage> chatMessagesList) {
        this.list = chatMessagesList;
        notifyDataSetChanged();
    }

    /**
     * Forces one message's tick status to 2, which displayTicks draws with the checkeddouble
     * drawable, then rebinds all rows. The position must be a valid index or get throws.
     */
    public void updateMesssageTicks(int messagePos) {
        this.list.get(messagePos).setTickStatus(2);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end and announces only that one insertion, so existing rows are not rebound.
     * With five messages the log shows old pos 4 and new pos 5, and row 5 is inserted.
     */
    public void insertNewMessage(SingleChatMessage chatMessage) {
        MyLog.ShowELog("old pos", (list.size() - 1) + "");
        this.list.add(chatMessage);
        int messagePos = (list.size() - 1);
        MyLog.ShowELog("new pos", messagePos + "");
        notifyItemInserted(messagePos);
    }

    /**
     * Inflates the bubble layout for a view type. Each left/right pair shares one holder class, so
     * both layouts of a pair are read through the same view IDs. Any code outside the ten
     * constants throws, so a new type must be added both here and in getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type_Left_Normal_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftimchatbubble, parent, false);
            return new VHNormal(view);
        } else if (viewType == Type_Right_Normal_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightimchatbubble, parent, false);
            return new VHNormal(view);
        } else if (viewType == Type_Left_Image_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftimimagebubble, parent, false);
            return new VHImage(view);
        } else if (viewType == Type_Right_Image_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightimimagebubble, parent, false);
            return new VHImage(view);
        } else if (viewType == Type_Left_Video_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftimvideobubble, parent, false);
            return new VHVideo(view);
        } else if (viewType == Type_Right_Video_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightimvideobubble, parent, false);
            return new VHVideo(view);
        } else if (viewType == Type_Left_Audio_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftimaudiobubble, parent, false);
            return new VHAudio(view);
        } else if (viewType == Type_Right_Audio_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightimaudiobubble, parent, false);
            return new VHAudio(view);
        } else if (viewType == Type_Left_File_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftfilebubble, parent, false);
            return new VHFile(view);
        } else if (viewType == Type_Right_File_Msg) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rightfilebubble, parent, false);
            return new VHFile(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Picks the view type from the sender flag and the message type string. For example, an own
     * message of type "16" gives Type_Right_Audio_Msg, and someone else's "12" gives
     * Type_Left_Image_Msg.
     */
    @Override
    public int getItemViewType(int position) {

        super.getItemViewType(position);
        // falls back to a plain text bubble when the message type is unknown
        int itemViewType = Type_Left_Normal_Msg;
        SingleChatMessage uploadChatFile = list.get(position);
        boolean isMe = uploadChatFile.getIsMyMessage();
        String messageType = uploadChatFile.getMessageType();

        // Own messages with an unrecognised type go explicitly to the right text bubble, so they
        // stay on the sender's side.
        if (isMe) {
            if (messageType.equals("10"))
                itemViewType = Type_Right_Normal_Msg;
            else if (messageType.equals("12"))
                itemViewType = Type_Right_Image_Msg;
            else if (messageType.equals("14"))
                itemViewType = Type_Right_Video_Msg;
            else if (messageType.equals("16"))
                itemViewType = Type_Right_Audio_Msg;
            else if (messageType.equals("17"))
                itemViewType = Type_Right_File_Msg;
            else
                itemViewType = Type_Right_Normal_Msg;
        } else {
            // Incoming messages have no final else and keep the left text default set above.
            if (messageType.equals("10"))
                itemViewType = Type_Left_Normal_Msg;
            else if (messageType.equals("12"))
                itemViewType = Type_Left_Image_Msg;
            else if (messageType.equals("14"))
                itemViewType = Type_Left_Video_Msg;
            else if (messageType.equals("16"))
                itemViewType = Type_Left_Audio_Msg;
            else if (messageType.equals("17"))
                itemViewType = Type_Left_File_Msg;
        }
        return itemViewType;
    }

    /**
     * Binds one row by holder class rather than by view type, so each branch relies on
     * onCreateViewHolder having paired the type with the right holder. Listeners are reattached on
     * every bind because holders are recycled between positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SingleChatMessage data = list.get(position);
        //set chat message
        String message = data.getMessage();
        final String messageType = data.getMessageType();

        //message time
        String message_Time = "";

        // The stored timestamp is a numeric string. If parsing or formatting fails, the raw string
        // is shown instead, so a timestamp of "abc" is displayed as abc.
        try {
            message_Time = Utils.convertTimestampToJamsFormat(Long.valueOf(data.getTimestamp()));
        } catch (Exception e) {
            e.printStackTrace();
            message_Time = data.getTimestamp();
        }
        //set sender
        String sender = data.getFrom();
        boolean isMyMessage = data.getIsMyMessage();

        int tickStatus = data.getTickStatus();

        if (holder instanceof VHNormal) {
            final VHNormal VHNormalHolder = (VHNormal) holder;
            VHNormalHolder.txt_message.setText(message);
            VHNormalHolder.txt_chat_time.setText(message_Time);

            // Ticks apply only to own messages; incoming rows collapse the tick view completely.
            if (isMyMessage) {
                displayTicks(tickStatus, VHNormalHolder.img_chat_tick);
            } else {
                VHNormalHolder.img_chat_tick.setVisibility(View.GONE);
            }
        }
        // ----------------- IMAGES start----------------------------
        else if (holder instanceof VHImage) {
            VHImage VHImageHolder = (VHImage) holder;

            VHImageHolder.txt_chat_time.setText(message_Time);
            if (isMyMessage) {
                displayTicks(tickStatus, VHImageHolder.img_chat_tick);
                String profile_image_url = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);

            } else {
                VHImageHolder.img_chat_tick.setVisibility(View.GONE);
            }
            // The message text doubles as the image location. It is stored on the view so the
            // click handler reads the path from the view it receives rather than from the bound
            // position.
            VHImageHolder.img_message.setTag(message);
            String imagePath = message;
            if (Utils.isUrlValid(imagePath) == false) {
                imagePath = "file://" + imagePath;
            }

            ByDegreeApplication.getImageLoader().displayImage(imagePath, VHImageHolder.img_message, ByDegreeApplication.getImgOptions(), null);

            VHImageHolder.img_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pathToBeUploaded = (String) view.getTag();
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("ImagePath", pathToBeUploaded);
                    context.startActivity(intent);
                }
            });
        }
        // video
        else if (holder instanceof VHVideo) {
            final VHVideo VHVideoHolder = (VHVideo) holder;
            VHVideoHolder.txt_chat_time.setText(message_Time);

            if (isMyMessage) {
                displayTicks(tickStatus, VHVideoHolder.img_chat_tick);
                String profile_image_url = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);
            } else {
                VHVideoHolder.img_chat_tick.setVisibility(View.GONE);
            }

            // For a URL, the local copy's name is derived from the message. The row then shows
            // play if that file already exists in the IM folder, or download if it does not. A
            // local path is shown as playable at once.
            String imagePath = message;
            if (Utils.isUrlValid(imagePath) == true) {

                // There are two naming rules. If the URL carries &unencryptedfilename=, the name
                // is everything after that marker; otherwise it is everything after the last
                // slash. A message ending in /media/a.mp4 gives a.mp4, and one ending in
                // ?id=5&unencryptedfilename=clip.mp4 gives clip.mp4.
                int temp = imagePath.indexOf("&unencryptedfilename=");
                if (temp == -1) {
                    String fbFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                    try {
                        // When mediaFile throws, none of the three visibilities is set during this
                        // bind.
                        File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), fbFileName);
                        if (fileMedia.exists()) {
                            VHVideoHolder.relVideoDownload.setVisibility(View.INVISIBLE);
                            VHVideoHolder.relVideoProgress.setVisibility(View.INVISIBLE);
                            VHVideoHolder.img_Video_play.setVisibility(View.VISIBLE);
                        } else {
                            VHVideoHolder.relVideoDownload.setVisibility(View.VISIBLE);
                            VHVideoHolder.relVideoProgress.setVisibility(View.INVISIBLE);
                            VHVideoHolder.img_Video_play.setVisibility(View.INVISIBLE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    MyLog.ShowELog("fb filename", fbFileName);

                } else {
                    try {

                        imagePath = imagePath.substring(temp + "&unencryptedfilename=".length());
                        File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), imagePath);
                        if (fileMedia.exists()) {
                            VHVideoHolder.relVideoDownload.setVisibility(View.INVISIBLE);
                            VHVideoHolder.relVideoProgress.setVisibility(View.INVISIBLE);
                            VHVideoHolder.img_Video_play.setVisibility(View.VISIBLE);
                        } else {
                            VHVideoHolder.relVideoDownload.setVisibility(View.VISIBLE);
                            VHVideoHolder.relVideoProgress.setVisibility(View.INVISIBLE);
                            VHVideoHolder.img_Video_play.setVisibility(View.INVISIBLE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A message that is not a URL is taken to be a file already on the device, so no
                // download step is offered.
                VHVideoHolder.relVideoDownload.setVisibility(View.INVISIBLE);
                VHVideoHolder.relVideoProgress.setVisibility(View.INVISIBLE);
                VHVideoHolder.img_Video_play.setVisibility(View.VISIBLE);
            }

            // Download fetches nothing here. It swaps the button for the progress view and passes
            // the row position, the target path in the IM folder and the original message to the
            // listener's downloadMedia. The progress view is only hidden again when the row is
            // rebound.
            VHVideoHolder.relVideoDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    VHVideoHolder.relVideoProgress.setVisibility(View.VISIBLE);
                    VHVideoHolder.relVideoDownload.setVisibility(View.INVISIBLE);

                    // Reads the message from the bound item captured by this listener rather than
                    // from the view tag, using the same two naming rules as the bind.
                    int temp = data.getMessage().indexOf("&unencryptedfilename=");
                    if (temp == -1) {
                        String fbFileName = data.getMessage().substring(data.getMessage().lastIndexOf("/") + 1);

                        try {
                            File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), fbFileName);
                            if (imViewClickListener != null)
                                imViewClickListener.downloadMedia(position, fileMedia.getPath(), data.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), data.getMessage().substring(temp + "&unencryptedfilename=".length()));
                            if (imViewClickListener != null)
                                imViewClickListener.downloadMedia(position, fileMedia.getPath(), data.getMessage());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Play reads the message back from the tag. For a URL it fires videoClicked with the
            // local file path only when that file exists, so tapping play before the file is
            // present does nothing.
            VHVideoHolder.img_Video_play.setTag(message);
            VHVideoHolder.img_Video_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String pathToBeUploaded = (String) view.getTag();

                    if (Utils.isUrlValid(pathToBeUploaded) == true) {


                        int temp = pathToBeUploaded.indexOf("&unencryptedfilename=");
                        if (temp == -1) {
                            String fbFileName = pathToBeUploaded.substring(pathToBeUploaded.lastIndexOf("/") + 1);

                            try {
                                File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), fbFileName);
                                if (fileMedia.exists()) {
                                    if (imViewClickListener != null)
                                        imViewClickListener.videoClicked(position, fileMedia.getPath());
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            MyLog.ShowELog("fb filename", fbFileName);

                        } else {
                            try {

                                File fileMedia = mediaFile(FileUtils.createFolder(context, "IM"), pathToBeUploaded.substring(temp + "&unencryptedfilename=".length()));
                                if (fileMedia.exists()) {
                                    if (imViewClickListener != null)
                                        imViewClickListener.videoClicked(position, fileMedia.getPath());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Local paths are passed through unchanged as the playable path.
                        if (imViewClickListener != null)
                            imViewClickListener.videoClicked(position, pathToBeUploaded);

                    }


                }
            });

        }
        // ---------------- VIDEOS End----------------------------

        // ----------------- Audio start----------------------------

        else if (holder instanceof VHAudio) {
            final VHAudio VHAudioHolder = (VHAudio) holder;
            VHAudioHolder.txt_chat_time.setText(message_Time);

            if (isMyMessage) {
                displayTicks(tickStatus, VHAudioHolder.img_chat_tick);
            } else {
                VHAudioHolder.img_chat_tick.setVisibility(View.GONE);
            }

            // Play or pause is first chosen from the item's isPlay flag. The URL branch below may
            // then overwrite the play button's visibility, while the pause button keeps the state
            // chosen here.
            if (data.isPlay()) {
                VHAudioHolder.mPlayMedia.setVisibility(View.GONE);
                VHAudioHolder.mPauseMedia.setVisibility(View.VISIBLE);
            } else {
                VHAudioHolder.mPlayMedia.setVisibility(View.VISIBLE);
                VHAudioHolder.mPauseMedia.setVisibility(View.GONE);
            }

            // Uses the same local-name rules as video rows, but audio copies are looked up in the
            // Jams folder instead of IM.
            String imagePath = message;
            if (Utils.isUrlValid(imagePath) == true) {
                int temp = imagePath.indexOf("&unencryptedfilename=");
                if (temp == -1) {
                    String fbFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                    try {
                        File fileMedia = mediaFile(FileUtils.createFolder(context, "Jams"), fbFileName);
                        if (fileMedia.exists()) {
                            VHAudioHolder.mediaDownload.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mPlayMedia.setVisibility(View.VISIBLE);
                        } else {
                            VHAudioHolder.mediaDownload.setVisibility(View.VISIBLE);
                            VHAudioHolder.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mPlayMedia.setVisibility(View.INVISIBLE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    MyLog.ShowELog("fb filename", fbFileName);

                } else {
                    try {

                        imagePath = imagePath.substring(temp + "&unencryptedfilename=".length());
                        File fileMedia = mediaFile(FileUtils.createFolder(context, "Jams"), imagePath);
                        if (fileMedia.exists()) {
                            VHAudioHolder.mediaDownload.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mPlayMedia.setVisibility(View.VISIBLE);

                        } else {
                            VHAudioHolder.mediaDownload.setVisibility(View.VISIBLE);
                            VHAudioHolder.mediaDownloadProgress.setVisibility(View.INVISIBLE);
                            VHAudioHolder.mPlayMedia.setVisibility(View.INVISIBLE);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // For a local audio file, the play/pause choice is repeated and the download
                // controls are hidden, since nothing needs fetching.
                if (data.isPlay()) {
                    VHAudioHolder.mPlayMedia.setVisibility(View.GONE);
                    VHAudioHolder.mPauseMedia.setVisibility(View.VISIBLE);
                } else {
                    VHAudioHolder.mPlayMedia.setVisibility(View.VISIBLE);
                    VHAudioHolder.mPauseMedia.setVisibility(View.GONE);
                }

                VHAudioHolder.mediaDownload.setVisibility(View.INVISIBLE);
                VHAudioHolder.mediaDownloadProgress.setVisibility(View.INVISIBLE);
            }
            // Seek bar position, maximum and the two time labels come from fields stored on the
            // message, so a rebound row shows the values last saved there.
            VHAudioHolder.mMediaSeekBar.setProgress(data.getAudioProgress());
            VHAudioHolder.mMediaSeekBar.setMax(data.getAudioMaxDuration());

            VHAudioHolder.mRunTime.setText(data.getAudiorunTime() + "");
            VHAudioHolder.mTotalTime.setText(data.getAudiototalTime() + "");


            // Unlike the video row, the download button stays visible while the progress bar
            // appears. The target path is built in the Jams folder and passed with the message to
            // downloadMedia.
            VHAudioHolder.mediaDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    VHAudioHolder.mediaDownloadProgress.setVisibility(View.VISIBLE);

                    int temp = data.getMessage().indexOf("&unencryptedfilename=");
                    if (temp == -1) {
                        String fbFileName = data.getMessage().substring(data.getMessage().lastIndexOf("/") + 1);

                        try {
                            File fileMedia = mediaFile(FileUtils.createFolder(context, "Jams"), fbFileName);
                            if (imViewClickListener != null)
                                imViewClickListener.downloadMedia(position, fileMedia.getPath(), data.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            File fileMedia = mediaFile(FileUtils.createFolder(context, "Jams"), data.getMessage().substring(temp + "&unencryptedfilename=".length()));
                            if (imViewClickListener != null)
                                imViewClickListener.downloadMedia(position, fileMedia.getPath(), data.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }
            });

            // Starting playback notifies the listener first, then marks the item as playing so a
            // later rebind shows the pause button. It then passes the raw message as the URI,
            // together with this row's play, pause, seek bar and time views, to the shared
            // MAudioPlayer instance.
            VHAudioHolder.mPlayMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyLog.ShowELog("audioLink", data.getMessage());

                    if (imViewClickListener != null)
                        imViewClickListener.audioClicked(position);

                    list.get(position).setPlay(true);
                    VHAudioHolder.mPlayMedia.setVisibility(View.GONE);
                    VHAudioHolder.mPauseMedia.setVisibility(View.VISIBLE);


                    MAudioPlayer.getInstance()
                            .init(context, Uri.parse(data.getMessage()))
                            .setPlayView(VHAudioHolder.mPlayMedia)
                            .setPauseView(VHAudioHolder.mPauseMedia)
                            .setSeekBar(VHAudioHolder.mMediaSeekBar)
                            .setRuntimeView(VHAudioHolder.mRunTime)
                            .setTotalTimeView(VHAudioHolder.mTotalTime);
                }
            });

            // Pause only calls the shared player and clears isPlay; unlike the play handler, it
            // does not swap the play and pause buttons itself.
            VHAudioHolder.mPauseMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MAudioPlayer.getInstance().pause();
                    list.get(position).setPlay(false);
                }
            });

        }
        // ---------------- Audio End----------------------------
        else if (holder instanceof VHFile) {
            final VHFile VHNormalHolder = (VHFile) holder;
            VHNormalHolder.txt_chat_time.setText(message_Time);
            String profile_image_url = "";
            // Own file messages hide the like controls, show ticks and take the avatar URL from
            // the session. Incoming ones build it from WebUrls.BaseTestUrl plus the message's
            // avatar path.
            if (isMyMessage) {
                VHNormalHolder.txt_total_likes.setVisibility(View.GONE);
                VHNormalHolder.img_like.setVisibility(View.GONE);
                displayTicks(tickStatus, VHNormalHolder.img_chat_tick);
                profile_image_url = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);
                VHNormalHolder.relUserNameParent.setBackgroundResource(R.drawable.bluetext);

            } else {
                VHNormalHolder.img_chat_tick.setVisibility(View.GONE);
                profile_image_url = WebUrls.BaseTestUrl + data.getAvatar();
            }

            ByDegreeApplication.getImageLoader().displayImage(profile_image_url, VHNormalHolder.img_user_profile, ByDegreeApplication.getImgOptions(), null);
            // The file's location is stored on the row view and read back on click.
            VHNormalHolder.relativefileview.setTag(message);
            VHNormalHolder.relativefileview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String filepath = (String) view.getTag();
                    // The choice rests on the extension MimeTypeMap extracts. EPUB files are
                    // downloaded into the Jams folder and opened in the reader; everything else
                    // opens in WebviewActivity, with the path as the WebView extra. A path with no
                    // recognisable extension yields an empty string and so goes to the web view.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);
                    if (extension.equalsIgnoreCase("epub")) {
                        try {
                            // Each tap starts a new download task. If creating the folder throws,
                            // the exception is caught here and no task starts.
                            new DownloadFile().execute(filepath, FileUtils.createFolder(context, "Jams").getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("WebView", filepath);
                        context.startActivity(intent);
                    }

                }
            });

        }
    }

    /**
     * Resolves name inside folder and throws IOException for any name whose canonical path falls
     * outside it. The folder path gets a trailing separator before the prefix test, so a sibling
     * such as IM2 does not count as inside IM. A name like ../x.mp4 resolves to the parent and
     * throws; every caller in this adapter catches that exception.
     */
    private File mediaFile(File folder, String name) throws IOException {
        File file = new File(folder + "/" + name);
        String folderPath = folder.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator)) {
            throw new IOException("Invalid media file name: " + name);
        }
        return file;
    }

    /**
     * Makes the tick visible first, then hides it again for 0 or any unknown status. So only 1, 2
     * and 3 end up visible, with the iconsent, checkeddouble and iconread drawables respectively.
     */
    private void displayTicks(int status, ImageView imgTick) {
        imgTick.setVisibility(View.VISIBLE);

        switch (status) {
            case 0:
                imgTick.setVisibility(View.GONE);
                break;
            case 1:
                imgTick.setImageResource(R.drawable.iconsent);
                break;
            case 2:
                imgTick.setImageResource(R.drawable.checkeddouble);
                break;
            case 3:
                imgTick.setImageResource(R.drawable.iconread);
                break;
            default:
                imgTick.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Holds the audio row views. The play, pause, seek bar and time views here are the ones handed
     * to MAudioPlayer on a play click.
     */
    public class VHAudio extends RecyclerView.ViewHolder {
        private final TextView txt_chat_time;
        private final ImageView img_chat_tick;
        private View mPlayMedia, mPauseMedia;
        private SeekBar mMediaSeekBar;
        private TextView mRunTime, mTotalTime, mPlaybackTime;
        private final ImageView mediaDownload;
        private final ProgressBar mediaDownloadProgress;


        public VHAudio(View v) {
            super(v);

            mPlayMedia = v.findViewById(R.id.play);
            mPauseMedia = v.findViewById(R.id.pause);

            mMediaSeekBar = (SeekBar) v.findViewById(R.id.media_seekbar);
            mRunTime = (TextView) v.findViewById(R.id.run_time);
            mTotalTime = (TextView) v.findViewById(R.id.total_time);

            txt_chat_time = (TextView) v.findViewById(R.id.txt_chat_time);
            img_chat_tick = (ImageView) v.findViewById(R.id.img_chat_tick);

            mediaDownload = (ImageView) v.findViewById(R.id.mediaDownload);
            mediaDownloadProgress = (ProgressBar) v.findViewById(R.id.mediaDownloadProgress);


        }
    }


    /**
     * Holds the image row's time, image and tick views, looked up once per inflated layout.
     */
    public class VHImage extends RecyclerView.ViewHolder {
        private final TextView txt_chat_time;
        private final ImageView img_message;
        private final ImageView img_chat_tick;


        public VHImage(View v) {
            super(v);
            txt_chat_time = (TextView) v.findViewById(R.id.txt_chat_time);
            img_message = (ImageView) v.findViewById(R.id.img_message);
            img_chat_tick = (ImageView) v.findViewById(R.id.img_chat_tick);
        }
    }

    /**
     * Holds the video row views. relVideoDownload, relVideoProgress and img_Video_play are the
     * three controls whose visibility the bind switches between the download, in-progress and
     * playable states.
     */
    public class VHVideo extends RecyclerView.ViewHolder {
        private final TextView txt_chat_time;
        private final ImageView message;
        private final ImageView img_chat_tick;
        private final ImageView img_Video_play;
        private final RelativeLayout relVideoDownload;
        private final RelativeLayout relVideoProgress;


        public VHVideo(View v) {
            super(v);

            txt_chat_time = (TextView) v.findViewById(R.id.txt_chat_time);
            message = (ImageView) v.findViewById(R.id.img_video_message);
            img_chat_tick = (ImageView) v.findViewById(R.id.img_chat_tick);
            img_Video_play = (ImageView) v.findViewById(R.id.img_Video_play);

            relVideoDownload = (RelativeLayout) v.findViewById(R.id.relVideoDownload);
            relVideoProgress = (RelativeLayout) v.findViewById(R.id.relVideoProgress);
        }
    }

    public class VHNormal extends RecyclerView.ViewHolder {
        private final TextView txt_username, txt_message, txt_chat_time;
        private final ImageView img_chat_tick;

        public VHNormal(View v) {
            super(v);

            txt_username = (TextView) v.findViewById(R.id.txt_username);
            txt_message = (TextView) v.findViewById(R.id.txt_message);
            txt_chat_time = (TextView) v.findViewById(R.id.txt_chat_time);
            img_chat_tick = (ImageView) v.findViewById(R.id.img_chat_tick);

            // Setting the auto-link mask here means each later setText in the bind turns web URLs
            // in the message into links. Those links are drawn in the FolioReader library's red
            // colour and handled by MyMovementMethod.
            txt_message.setLinkTextColor(context.getResources().getColor(com.folioreader.R.color.red));
            txt_message.setLinksClickable(true);
            txt_message.setAutoLinkMask(Linkify.WEB_URLS);
            txt_message.setMovementMethod(new MyMovementMethod());
            Linkify.addLinks(txt_message, Linkify.WEB_URLS);
        }
    }


    /**
     * Holds the file row views, including the like controls that are hidden for own messages.
     */
    public class VHFile extends RecyclerView.ViewHolder {
        private final TextView txt_username, txt_chat_time;
        private final ImageView img_user_profile;
        private final ImageView message;
        private final ImageView img_like;
        private final TextView txt_total_likes;
        private final ImageView img_chat_tick;
        private final RelativeLayout relUserNameParent;
        private final RelativeLayout relativefileview;
        private final ImageView imgRetry;
        private final RelativeLayout relProfileParent;

        public VHFile(View v) {
            super(v);
            txt_username = (TextView) v.findViewById(R.id.txt_username);
            txt_chat_time = (TextView) v.findViewById(R.id.txt_chat_time);
            img_user_profile = (ImageView) v.findViewById(R.id.img_user_profile);
            message = (ImageView) v.findViewById(R.id.img_video_message);
            img_like = (ImageView) v.findViewById(R.id.img_like);
            txt_total_likes = (TextView) v.findViewById(R.id.txt_total_likes);
            img_chat_tick = (ImageView) v.findViewById(R.id.img_chat_tick);
            relUserNameParent = (RelativeLayout) v.findViewById(R.id.relativechatname);
            relativefileview = (RelativeLayout) v.findViewById(R.id.relativefileview);
            imgRetry = (ImageView) v.findViewById(R.id.imgRetry);
            relProfileParent = (RelativeLayout) v.findViewById(R.id.relProfileParent);

            // These three views are hidden once per holder, and no bind step sets them visible
            // again.
            relProfileParent.setVisibility(View.GONE);
            relUserNameParent.setVisibility(View.GONE);
            img_user_profile.setVisibility(View.GONE);

        }

    }

    /**
     * Can be called before or after binding, since the click handlers read the field only when
     * clicked; passing null turns the callbacks off.
     */
    public void setViewClickListener(ImViewClickListener imViewClickListener) {
        this.imViewClickListener = imViewClickListener;
    }

    /**
     * Callbacks for actions the adapter leaves to its host. position is the adapter position
     * captured when the row was bound.
     */
    public interface ImViewClickListener {

        /**
         * path is either the local downloaded file or, for a message that is not a URL, the
         * message path itself.
         */
        void videoClicked(int position, String path);

        /**
         * Fired just before the adapter starts MAudioPlayer for that row.
         */
        void audioClicked(int position);

        /**
         * file_path is the expected location of the copy in the IM folder (video) or the Jams
         * folder (audio); fileurl is the original message.
         */
        void downloadMedia(int position, String file_path, String fileurl);
    }

    /**
     * Downloads one file on a background thread while a blocking dialog shows progress in
     * kilobytes, then opens the result in FolioReader. execute takes the URL and the destination
     * folder. The file field carries the saved path from doInBackground to onPostExecute.
     */
    public class DownloadFile extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressdialog;
        File file = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressdialog = new ProgressDialog(context);
            progressdialog.setMessage("Downloading File...");
            progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressdialog.setCancelable(false);
            progressdialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean suc = false;
            long contentLength = 0;
            try {
                // strings[0] is the remote URL and strings[1] the local folder path. Passing fewer
                // than two arguments throws, which is caught below and treated as a failed
                // download.
                String url = strings[0];
                String localPath = strings[1];
                URL u = new URL(url);

                // The saved file is named after the URL's last path segment, so the same URL
                // always writes to the same file.
                String fileName = url.substring(url.lastIndexOf("/") + 1);

                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();


                try {
                    // The expected size is kept in whole kilobytes; a missing or non-numeric
                    // header makes it 0, meaning unknown.
                    contentLength = Long.valueOf(c.getHeaderField("content-length")) / 1024;
                    MyLog.ShowELog("contentLengthStr", contentLength + " KB");
                } catch (Exception e) {
                    contentLength = 0;
                }


                file = new File(localPath + "/" + fileName);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = null;
                try {
                    is = c.getInputStream();
                    // Reads in 1 MB chunks and reports progress after each chunk as kilobytes read
                    // and kilobytes expected.
                    byte[] buffer = new byte[1024 * 1024];
                    int len1 = 0;

                    // Falls back to getContentLength, which returns -1 when the length is unknown.
                    // Integer division turns that into 0 (-1/1024 is 0), which still means
                    // unknown.
                    if (contentLength == 0)
                        contentLength = c.getContentLength() / 1024;

                    int totalRead = 0;
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                        totalRead += len1;
                        publishProgress(totalRead / 1024 + "", contentLength + "");
                    }
                } finally {
                    // Closing in finally releases the stream, the file and the connection even if
                    // reading fails partway through.
                    if (is != null)
                        is.close();
                    fos.close();
                    c.disconnect();
                }

                try {
                    long downloadedFileSize = file.length() / 1024;
                    MyLog.ShowELog("File Path", file.getPath() + ", File size : " + downloadedFileSize + " KB");
                    // Success needs the saved size in KB to equal the expected size, or the size
                    // to be unknown. For a 2,560,000-byte body both sides are 2500 KB; because
                    // both are truncated to whole kilobytes, sizes that differ by less than 1 KB
                    // can still match.
                    if (contentLength == 0 || contentLength == downloadedFileSize) {
                        MyLog.ShowELog("Media Lengths match", "true");
                        suc = true;
                    }

                } catch (Exception e) {
                    MyLog.ShowELog("File not found : ", e.getMessage() + e);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception deletes whatever file was created, and the result stays
                // false.
                if (file != null)
                    file.delete();
            }
            return suc;
        }

        /**
         * Both values arrive as strings in kilobytes. The maximum is applied only when known, so
         * an unknown size leaves the dialog's previous maximum in place.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            int max = Integer.parseInt(values[1]);
            if (max > 0)
                progressdialog.setMax(max);
            progressdialog.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * On success, the book opens with the saved FolioReader config if one exists, or a fresh
         * one otherwise. The config is set to allow both scroll directions, use the app's primary
         * colour and show the text-to-speech controls.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            progressdialog.dismiss();
            if (result) {
                Toast.makeText(context, "File Downloaded Successfully", Toast.LENGTH_LONG).show();
                FolioReader folioReader = FolioReader.get();
                Config config = AppUtil.getSavedConfig(context.getApplicationContext());
                if (config == null) {
                    config = new Config();
                }
                config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL).setThemeColorRes(R.color.colorPrimary).setShowTts(true);
                folioReader.setConfig(config, true).openBook(file.getAbsolutePath());
            } else {
                Toast.makeText(context, "File Download error !", Toast.LENGTH_LONG).show();


            }
        }
    }


}
