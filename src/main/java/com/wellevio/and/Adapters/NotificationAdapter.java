/*
 * Renders a list of NotificationModel entries as cards, choosing colours from the read flag and
 * the icon and body from the notification type. For the Jams and Im types, a second code, the data
 * message type, chooses between image, text, video, audio and web layouts. Each of these opens its
 * own activity or starts MediaPlayerService when tapped. Other types show the message in bold, and
 * Notification entries instead read a name, message and avatar from a JSON string. Whole-row taps
 * go to a RecycleListener, while updateisRead and setItemList let the caller change state and
 * refresh rows.
 */
package com.wellevio.and.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Services.MediaPlayerService;
import com.wellevio.and.Utils.IntentUtils;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.WebUrls;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.DataObjectHolder> {

    /**
     * Stays null until setClickListener is called; the holder checks for null before forwarding a
     * row tap.
     */
    private RecycleListener clicklistener = null;
    private List<NotificationModel> list;
    private Context context;

    public NotificationAdapter(List<NotificationModel> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final NotificationModel m = list.get(position);

        String notification_datetime = m.getNotification_datetime();
        String notification_type = m.getNotification_type();
        // Final because the click listeners below capture it; the media layouts use it as the
        // address to load or open, while the default layout shows it as text.
        final String not_message = m.getNotification_msg();
        final String notification_data_message_type = m.getNotification_data_message_type();
        final String notification_data_user = m.getNotification_user();
        final String notification_data_name = m.getNotification_data_name();
        String notification_title = m.getNotification_title();

        holder.txt_not_title.setText(notification_title);

        // The stored datetime must be a numeric string: Long.valueOf throws NumberFormatException
        // otherwise, and nothing in this method catches it.
        String timestamp = Utils.convertTimestampToDateFormat(Long.valueOf(notification_datetime));
        holder.txt_not_timestamp.setText(timestamp);


        // A read flag of 0 marks the card unread, with a light grey background and a blue
        // timestamp; any other value gives white with a black timestamp. Both branches set every
        // colour because holders are reused across rows.
        if (m.getIsRead() == 0)
        {
            holder.rel_notification_header.setBackgroundColor(context.getResources().getColor(R.color.lighter_grey));
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.lighter_grey));

            holder.txt_not_title.setTextColor(context.getResources().getColor(R.color.black));
            holder.txt_not_timestamp.setTextColor(context.getResources().getColor(R.color.blue));
        }
        else
        {
            holder.rel_notification_header.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.white));

            holder.txt_not_timestamp.setTextColor(context.getResources().getColor(R.color.black));
            holder.txt_not_title.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Only these two types reach the message-type layouts below; every other type goes to the
        // bold-text layout in the else branch.
        if (notification_type.equals("Jams") || notification_type.equals("Im"))
        {
            if (notification_type.equals("Im"))
            {
                holder.imgNoticon.setImageResource(R.drawable.not_im);
            }
            else if (notification_type.equals("Jams"))
            {
                holder.imgNoticon.setImageResource(R.drawable.not_jams);

                // A malformed data name makes the JSONObject constructor throw; the catch below
                // then leaves the Jams drawable in place.
                try
                {
                    JSONObject obj = new JSONObject(notification_data_name);
                    // The avatar path is treated as relative and gets the base URL prepended.
                    // optString returns an empty string for a missing key, which leaves just the
                    // base URL for Utils.isUrlValid to judge.
                    String avatar = WebUrls.BaseTestUrl + obj.optString("avatar");

                    if (Utils.isUrlValid(avatar))
                    {
                        ByDegreeApplication.getImageLoader().displayImage(avatar, holder.imgNoticon, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.imgNoticon.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The message type is compared as a string; a value matching none of these branches
            // changes none of the three media views.
            if (notification_data_message_type.equals("12"))
            {
                //Image
                holder.img_msg_type.setVisibility(View.VISIBLE);
                holder.frame_video.setVisibility(View.GONE);
                holder.audio_container.setVisibility(View.GONE);
                // The address is stored on the view, and the listener reads it back from the tag
                // when the image is tapped.
                holder.img_msg_type.setTag(not_message);

                holder.img_msg_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoLink = (String) v.getTag();

                        Intent intent_image = new Intent(context, ImagePreviewActivity.class);
                        intent_image.putExtra("ImagePath", videoLink);
                        context.startActivity(intent_image);
                    }
                });

                // The image, video, audio and web layouts all render the title as HTML, replacing
                // the plain title set at the top of the method.
                holder.txt_not_title.setText(Html.fromHtml(notification_title));

                // The image message is loaded into img_msg_type itself; the listener sets the
                // finished bitmap once more on completion and ignores failure, cancellation and
                // progress.
                ByDegreeApplication.getImageLoader().displayImage(not_message, holder.img_msg_type, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.img_msg_type.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });
            }
            else if (notification_data_message_type.equals("10"))
            {
                //Text
                holder.img_msg_type.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.GONE);
                holder.audio_container.setVisibility(View.GONE);

                try {
                    // Only this layout wraps the HTML conversion in a try; a failure keeps the
                    // plain title set earlier.
                    String htmlRemovedContent = notification_title;
                    SpannableString titleRemovedHtmlContent = new SpannableString(Html.fromHtml(htmlRemovedContent));
                    holder.txt_not_title.setText(titleRemovedHtmlContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (notification_data_message_type.equals("14"))
            {
                //Video
                holder.img_msg_type.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.VISIBLE);
                holder.audio_container.setVisibility(View.GONE);
                // Video and web share frame_video. Each bind installs a fresh click listener that
                // replaces the one a recycled holder carried, so a tap opens the player or the web
                // view according to the latest bind.
                holder.frame_video.setTag(not_message);

                holder.txt_not_title.setText(Html.fromHtml(notification_title));

                holder.frame_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoLink = (String) v.getTag();
                        Intent intent_video = new Intent(context, MdActivity.class);
                        intent_video.putExtra("videoUrl", videoLink);
                        context.startActivity(intent_video);
                    }
                });
            }
            else if (notification_data_message_type.equals("16"))
            {
                //Audio
                holder.img_msg_type.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.GONE);
                holder.txt_not_title.setText(Html.fromHtml(notification_title));
                holder.audio_container.setVisibility(View.VISIBLE);

                // The model's play flag decides which of the two buttons shows, so a row rebound
                // during playback keeps its pause button.
                if (m.isPlay()) {
                    holder.mPlayMedia.setVisibility(View.GONE);
                    holder.mPauseMedia.setVisibility(View.VISIBLE);
                } else {
                    holder.mPlayMedia.setVisibility(View.VISIBLE);
                    holder.mPauseMedia.setVisibility(View.GONE);
                }

                // Pause swaps the buttons back at once and sends MediaPlayerService the same media
                // and extras as play, but with isPlay set to the string "false". The position sent
                // is the bind-time index captured by this listener.
                holder.mPauseMedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mPlayMedia.setVisibility(View.VISIBLE);
                        holder.mPauseMedia.setVisibility(View.GONE);
                        Intent intent = new Intent(context, MediaPlayerService.class);
                        intent.putExtra("media", not_message);
                        intent.putExtra("position", position);
                        intent.putExtra("Type", "Notifications");
                        intent.putExtra("isPlay", "false");
                        IntentUtils.callServiceIntent(context, intent);
                    }
                });

                holder.mPlayMedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the adapter's context to be an Activity; any other
                        // Context throws ClassCastException on the first play tap.
                        Activity activity = (Activity) context;
                        holder.mPlayMedia.setVisibility(View.GONE);
                        holder.mPauseMedia.setVisibility(View.VISIBLE);
                        MyLog.ShowELog("audio", not_message);

                        Intent intent = new Intent(context, MediaPlayerService.class);
                        intent.putExtra("media", not_message);
                        intent.putExtra("position", position);
                        intent.putExtra("Type", "Notifications");
                        intent.putExtra("isPlay", "true");

                        // Before the intent goes out, this row's seek bar, time labels and buttons
                        // are written to MediaPlayerService's static fields, replacing whatever
                        // row an earlier play tap stored there.
                        MediaPlayerService.mSeekBar = holder.mMediaSeekBar;
                        MediaPlayerService.mTextRunTime = holder.mRunTime;
                        MediaPlayerService.mTextTotalTime = holder.mTotalTime;
                        MediaPlayerService.mPlayButton = holder.mPlayMedia;
                        MediaPlayerService.mPauseButton = holder.mPauseMedia;
                        IntentUtils.callServiceIntent(context, intent);
                    }
                });
            }
            else if (notification_data_message_type.equals("17"))
            {
                //Web
                holder.img_msg_type.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.VISIBLE);
                holder.audio_container.setVisibility(View.GONE);
                holder.frame_video.setTag(not_message);

                holder.txt_not_title.setText(Html.fromHtml(notification_title));

                holder.frame_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();
                        Intent intent_web = new Intent(context, WebviewActivity.class);
                        intent_web.putExtra("WebView", url);
                        context.startActivity(intent_web);
                    }
                });
            }
        }
        else
        {
            String notification_message = not_message;

            // The message, not the title, fills the text view here; it is wrapped in bold tags and
            // parsed as HTML, so any markup inside the message is interpreted too.
            holder.txt_not_title.setText(Html.fromHtml("<b>" + notification_message + "</b>"));

            holder.img_msg_type.setVisibility(View.GONE);
            holder.frame_video.setVisibility(View.GONE);
            if (notification_type.equals("Shots"))
            {
                holder.imgNoticon.setImageResource(R.drawable.not_shots);
            }
            else if (notification_type.equals("Bursts"))
            {
                holder.imgNoticon.setImageResource(R.drawable.not_burst);
            }
            else if (notification_type.equals("Notification"))
            {
                try {
                    // For Notification entries, the data name is a JSON object whose name and
                    // message replace the bold text set above, and its avatar is used as given,
                    // without the base URL the Jams branch adds. A JSONException leaves the bold
                    // message and the current icon unchanged.
                    JSONObject obj = new JSONObject(notification_data_name);
                    String avatar = obj.optString("avatar");

                    holder.txt_not_title.setText(Html.fromHtml("<b>" + obj.optString("name") + "</b>" + "<br/>" + obj.optString("message")));

                    if (Utils.isUrlValid(avatar))
                    {
                        // This overload takes only a loading listener, passed as null, so the
                        // loader handles the display by itself.
                        ByDegreeApplication.getImageLoader().displayImage(avatar, holder.imgNoticon, ByDegreeApplication.getImgOptions(), null);
                    }
                }
                catch (JSONException e)
                {

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void updateisRead(int isRead, int position)
    {
        // Changes the model in place and rebinds only that row, so the colours from the read check
        // update. The position must lie within the list, or get throws IndexOutOfBoundsException.
        list.get(position).setIsRead(isRead);
        notifyItemChanged(position);
    }

    public void setItemList(List<NotificationModel> list) {
        // Swaps in the caller's list by reference and rebinds every row.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView txt_not_timestamp, txt_not_title;
        private RelativeLayout rel_notification_header;
        private ImageView img_msg_type,imgNoticon,img_msg_type_vid ;
        private FrameLayout frame_video;
        private final LinearLayout audio_container;
        private TextView mRunTime, mTotalTime;
        private SeekBar mMediaSeekBar;
        private View mPlayMedia, mPauseMedia;
        private CardView card_view;

        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_not_timestamp = (TextView) itemView.findViewById(R.id.txt_not_timestamp);
            txt_not_title = (TextView) itemView.findViewById(R.id.txt_not_title);
            rel_notification_header = (RelativeLayout) itemView.findViewById(R.id.rel_notification_header);
            img_msg_type =  (ImageView) itemView.findViewById(R.id.img_msg_type);
            imgNoticon =  (ImageView) itemView.findViewById(R.id.imgNoticon);
            img_msg_type_vid =  (ImageView) itemView.findViewById(R.id.imgNoticon);
            frame_video = (FrameLayout) itemView.findViewById(R.id.frame_video);

            card_view = (CardView) itemView.findViewById(R.id.card_view);

            // The audio views are looked up once per holder and handed to MediaPlayerService when
            // play is tapped in this row.
            audio_container = itemView.findViewById(R.id.audio_container);
            mPlayMedia = itemView.findViewById(R.id.play);
            mPauseMedia = itemView.findViewById(R.id.pause);
            mMediaSeekBar = itemView.findViewById(R.id.media_seekbar);
            mRunTime = itemView.findViewById(R.id.run_time);
            mTotalTime = itemView.findViewById(R.id.total_time);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped row view and its adapter position; the position can be NO_POSITION
            // while the row is being removed.
            if (clicklistener != null)
                clicklistener.itemClicked(v, getAdapterPosition());
        }
    }
}
