/*
 * Shows a filterable list of bursts in a RecyclerView, where each entry is either a header
 * carrying a burst name or a content row whose burst type picks which of six layouts is visible:
 * text, document, PDF, video, audio or EPUB. Binding a row wires its taps to an action: expanding
 * text, opening a viewer or web page, starting a download, launching a video activity, or playing
 * audio. All audio rows share one MediaPlayer, and a Handler drives once-a-second seek-bar ticks.
 * The inner download task hands a finished EPUB's local path to the registered listener.
 */
package com.wellevio.and.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions index burstListFiltered, not list. getItemCount, getItemViewType and onBindViewHolder
 * all read the filtered list, so the filter decides what is shown.
 */
public class BurstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full unfiltered data. The filter always searches this list, and an empty query puts this
     * list back as the shown one.
     */
    List<BurstsModel> list;
    /**
     * Kept as an Activity rather than a plain Context because startActivityForResult and
     * runOnUiThread are called on it.
     */
    Activity context;
    /**
     * Last expand or collapse action on any text row. Each row's shown state follows its own label.
     */
    private boolean viewAll;
    /**
     * One player for every audio row, so only one track can be loaded at a time. Preparing another
     * row's track resets it first.
     */
    private MediaPlayer mp;
    /**
     * True only between a successful start in onPrepared and the next reset. Together with
     * preparedAudioLink, it decides whether a play tap resumes playback or prepares a new source.
     */
    private boolean isAudioPrepared = false;
    /**
     * Link passed to the last setDataSource. It is null before the first play, but the play tap
     * reads it only after isAudioPrepared is true, which needs an earlier setDataSource.
     */
    private String preparedAudioLink;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * adapter. It carries the seek-bar ticks, and removeCallbacksAndMessages(null) on it stops
     * them before each reset.
     */
    private Handler mHandler = new Handler();
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER =0;
    private static final int TYPE_ITEM = 1;
    /**
     * Null unless setBurstItemClickListener is called. While it is null, a successful EPUB
     * download only shows the toast.
     */
    private BurstAdapterListener burstAdapterListener;
    int downloadedSize = 0;
    float per = 0;
    int totalsize;
    /**
     * Shared by the doc and PDF download taps. Each tap overwrites both fields before use, so they
     * hold the last tapped row's link and guessed file name.
     */
    private String dwnloadFilePath = "";
    private String destFilePath = "";

    /**
     * Replaces any earlier listener. Passing null turns the EPUB callback off.
     */
    public void setBurstItemClickListener(BurstAdapterListener burstAdapterListener){
        this.burstAdapterListener = burstAdapterListener;
    }
    /**
     * Starts as the same list object as list, not a copy. The filter replaces it and never edits
     * it.
     */
    private List<BurstsModel> burstListFiltered;
    /**
     * The list is kept by reference. The MediaPlayer is created here once and is reused by every
     * audio row for the adapter's lifetime.
     */
    public BurstAdapter(List<BurstsModel> list, Activity context){
        this.list=list;
        this.burstListFiltered=list;
        this.context=context;
        mp = new MediaPlayer();

    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, but all of them write the same burstListFiltered field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on getBurstName, applied to header
                // and content rows alike. For example, the query "yo" keeps a row named "Yoga"
                // because both sides are lowercased first.
                String charString = charSequence.toString();
                // An empty query skips the loop and shows the full list itself.
                if (charString.isEmpty()) {
                    burstListFiltered = list;
                } else {
                    List<BurstsModel> filteredList = new ArrayList<>();
                    for (BurstsModel row : list) {
                        if (row.getBurstName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    burstListFiltered = filteredList;
                }

                // The result carries the same list that was just stored in burstListFiltered.
                // publishResults stores it again and refreshes.
                FilterResults filterResults = new FilterResults();
                filterResults.values = burstListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                burstListFiltered = (ArrayList<BurstsModel>) filterResults.values;
                // Full refresh: every visible row is rebound, which also rewires its click
                // listeners.
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The type comes from getItemViewType: TYPE_ITEM for content rows and TYPE_HEADER for
        // headers. Any other value throws.
        if(viewType == TYPE_ITEM){
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_burst_view,parent,false);
            return new VHItem(v);
        }else if(viewType == TYPE_HEADER){
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_burst_header_view, parent, false);
            return new VHHeader(v);
        }else{
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The model is taken from the filtered list, so the position matches what getItemCount
        // reported.
        final BurstsModel model=burstListFiltered.get(position);
        // This is the same isRow test that getItemViewType used, so the holder cast below matches
        // the layout created for this position.
        if (model.isRow()) {
            final VHItem h = (VHItem)holder;
            final String burstType = model.getBurstType();
            final int isRead = model.getIsRead();
            h.txtBurstName.setText(model.getBurstChildName());
            // The date time is a string of epoch milliseconds. A value that does not parse clears
            // the date view.
            try {
                // Long.valueOf throws on null or non-numeric text such as "abc". The catch then
                // clears the date, so a recycled holder does not keep an earlier row's date.
                long timeInMilliseconds = Long.valueOf(model.getBurstChildDateTime());
                String burstdate = Utils.convertTimestampToDateFormat(timeInMilliseconds);
                h.txtBurstdatetime.setText(burstdate);
            }catch (Exception e){
                h.txtBurstdatetime.setText("");
            }

            String onTaginsameActivity = model.getViewStatus();
            // A null status is treated as empty text, which falls to the green case below.
            if(onTaginsameActivity == null){
                onTaginsameActivity = "";
            }
            h.txtBurstviewStatus.setText(onTaginsameActivity);
            // These are exact, case-sensitive matches: "In Progress" is orange, "completed" is
            // blue, and anything else, empty included, is green. The badge is made visible in
            // every case.
            if(onTaginsameActivity.equals("In Progress")){
                h.txtBurstviewStatus.setBackgroundResource(R.drawable.view_round_orange);
                h.txtBurstviewStatus.setVisibility(View.VISIBLE);
            }else if(onTaginsameActivity.equals("completed")){
                h.txtBurstviewStatus.setBackgroundResource(R.drawable.view_round_blue);
                h.txtBurstviewStatus.setVisibility(View.VISIBLE);
            }else {
                h.txtBurstviewStatus.setBackgroundResource(R.drawable.view_round_green);
                h.txtBurstviewStatus.setVisibility(View.VISIBLE);
            }


            // Loaded for every content row with the shared loader and options, with no listener
            // attached.
            ByDegreeApplication.getImageLoader().displayImage(model.getProfileImage(), h.imgprofileImage, ByDegreeApplication.getImgOptions(), null, null);
            // Unread rows (isRead 0) get the highlight. Other values clear the background with
            // resource 0, which is needed because holders are recycled and would otherwise keep a
            // highlight from an earlier row.
            if(isRead == 0){
                h.lin_burst_view.setBackgroundResource(R.drawable.item_highlight);
            }else{
                h.lin_burst_view.setBackgroundResource(0);
            }

            // Clears a preview left in a recycled holder before the type is known. Only the video
            // branch loads a new one.
            h.videoPreviewImg.setImageBitmap(null);
            // Each branch sets the visibility of all six type layouts, since a recycled holder may
            // still show the layout of its previous type. A burst type matching none of the six
            // strings leaves the layouts as the holder last had them.
            if(burstType.equals("text")){
                h.burstTextLayout.setVisibility(View.VISIBLE);
                h.burstVideoLayout.setVisibility(View.GONE);
                h.burstAudioLayout.setVisibility(View.GONE);
                h.burstPdfLayout.setVisibility(View.GONE);
                h.burstDocLayout.setVisibility(View.GONE);
                h.burstepubLayout.setVisibility(View.GONE);

                // preview shows at most the first 100 characters
                h.aboutSullabus.setText(model.getText().substring(0, Math.min(100, model.getText().length())));
                // Each bind starts the row collapsed, whatever state its holder had. With the
                // Math.min above, a 40-character text shows whole and a 250-character text shows
                // its first 100.
                h.aboutMoreTxt.setText("More");
                h.aboutMore.setRotation(360);
                h.aboutMore.setTag(model);
                // The shown label is the state: "More" means collapsed. The model comes from the
                // view's tag, so the listener acts on the model set by the latest bind, not one
                // captured by an older bind.
                h.aboutMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BurstsModel model1 = (BurstsModel) view.getTag();
                        if ("More".equals(h.aboutMoreTxt.getText().toString())) {
                            viewAll = true;
                            h.aboutMoreTxt.setText("Less");
                            // 180 turns the icon half a turn for the expanded state. 360 is a full
                            // turn, the same as its resting angle.
                            h.aboutMore.setRotation(180);
                            h.aboutSullabus.setText(model1.getText());

                        } else {
                            viewAll = false;
                            h.aboutMoreTxt.setText("More");
                            h.aboutMore.setRotation(360);
                            h.aboutSullabus.setText(model1.getText().substring(0, Math.min(100, model1.getText().length())));
                        }

                    }
                });
            }else if (burstType.equals("doc")){
                h.burstTextLayout.setVisibility(View.GONE);
                h.burstVideoLayout.setVisibility(View.GONE);
                h.burstPdfLayout.setVisibility(View.GONE);
                h.burstDocLayout.setVisibility(View.VISIBLE);
                h.burstAudioLayout.setVisibility(View.GONE);
                h.burstepubLayout.setVisibility(View.GONE);
                h.docName.setText(model.getDataName());
                h.txtBurstTitle.setText(model.getText());
                h.docViewLayout.setTag(model);
                // Opens the link in WebviewActivity under the "WebView" extra, with the NEW_TASK
                // flag set on the intent.
                h.docViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel)v.getTag();
                        Intent i = new Intent(context, WebviewActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("WebView", burstsModel.getBurstLink());
                        context.startActivity(i);
                    }
                });
                h.docOffLineDownload.setTag(model);
                h.docOffLineDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel)v.getTag();
                        // The file name is guessed from the URL with the extension MimeTypeMap
                        // reads from it. That same name is used by both the existence check and
                        // the download.
                        dwnloadFilePath = burstsModel.getBurstLink();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                        destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, extension);
                        // When the check returns true, only a toast shows. Otherwise the
                        // Webservices DownloadFile task, not this adapter's inner class, fetches
                        // into "ByDegree/Documents" and is given the tapped view and the document
                        // type.
                        if(Utils.checkFileExists(destFilePath, "ByDegree/Documents")){
                            Toast.makeText(context, "File Already Downloaded", Toast.LENGTH_SHORT).show();
                        }else {
                            new com.wellevio.and.Webservices.DownloadFile(context, dwnloadFilePath, "ByDegree/Documents", h.docOffLineDownload, com.wellevio.and.Webservices.DownloadFile.Type_Doc, destFilePath).execute();
                        }
                    }
                });
            }else if(burstType.equals("document_pdf")){
                h.burstTextLayout.setVisibility(View.GONE);
                h.burstVideoLayout.setVisibility(View.GONE);
                h.burstPdfLayout.setVisibility(View.VISIBLE);
                h.burstDocLayout.setVisibility(View.GONE);
                h.burstAudioLayout.setVisibility(View.GONE);
                h.burstepubLayout.setVisibility(View.GONE);
                h.txtBurstTitle.setText(model.getText());
                h.pdfName.setText(model.getDataName());
                h.pdfViewLayout.setTag(model);
                h.pdfViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel)v.getTag();
                        // Hands the remote link to any app that views "application/pdf". With no
                        // such app, the ActivityNotFoundException is only printed, so the tap has
                        // no visible effect.
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(Uri.parse(burstsModel.getBurstLink()),"application/pdf");
                        try {
                            context.startActivity(target);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
                h.pdfOffLineDownload.setTag(model);
                h.pdfOffLineDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel)v.getTag();
                        dwnloadFilePath = burstsModel.getBurstLink();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                        destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, extension);
                        // Same flow as the document download, with the PDF type passed to the
                        // task.
                        if(Utils.checkFileExists(destFilePath, "ByDegree/Documents")){
                            Toast.makeText(context, "File Already Downloaded", Toast.LENGTH_SHORT).show();
                        }else {
                            new com.wellevio.and.Webservices.DownloadFile(context, dwnloadFilePath, "ByDegree/Documents", h.pdfOffLineDownload, com.wellevio.and.Webservices.DownloadFile.Type_Pdf, destFilePath).execute();
                        }
                    }
                });
            }else if(burstType.equals("video")){
                h.burstTextLayout.setVisibility(View.GONE);
                h.burstVideoLayout.setVisibility(View.VISIBLE);
                h.burstPdfLayout.setVisibility(View.GONE);
                h.burstDocLayout.setVisibility(View.GONE);
                h.burstAudioLayout.setVisibility(View.GONE);
                h.burstepubLayout.setVisibility(View.GONE);
                h.txtBurstTitle.setText(model.getText());
                // The listener's only action is to show a placeholder when loading starts. The
                // other three callbacks are empty.
                ByDegreeApplication.getImageLoader().displayImage(model.getBurstPreviewImage(), h.videoPreviewImg, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        h.videoPreviewImg.setImageResource(R.drawable.an);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, null);
                h.videoPreviewImg.setTag(model);
                h.videoPreviewImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the burst read and "In Progress" in the database before launching
                        // the player, using the child id parsed as an int. Any exception, such as
                        // a non-numeric id or course id, is swallowed. If only the course id fails
                        // to parse, the database updates have already run but no activity starts.
                        try {
                            BurstsModel burstsModel = (BurstsModel) v.getTag();
                            String id = burstsModel.getBurstChildId();
                            burstsModel.getViewStatus();
                            ByDegreeApplication.getDb().updateBurstChildIsRead(1, Integer.valueOf(id));
                            ByDegreeApplication.getDb().updateBurstChildViewStatus("In Progress", Integer.valueOf(id));
                            Intent intent = new Intent(context, MdActivity.class);
                            intent.putExtra("videoUrl", burstsModel.getBurstLink());
                            intent.putExtra("crseId", Long.valueOf(burstsModel.getCourseId()).longValue());
                            intent.putExtra("Page", "Bursts");
                            // Started for a result with request code 8001, which comes back to the
                            // hosting activity.
                            context.startActivityForResult(intent, 8001);
                        } catch (Exception e) {

                        }
                    }
                });
            }else if(burstType.equals("audio")){
                h.burstTextLayout.setVisibility(View.GONE);
                h.burstVideoLayout.setVisibility(View.GONE);
                h.burstPdfLayout.setVisibility(View.GONE);
                h.burstDocLayout.setVisibility(View.GONE);
                h.burstAudioLayout.setVisibility(View.VISIBLE);
                h.burstepubLayout.setVisibility(View.GONE);
                h.txtBurstTitle.setText(model.getText());
                h.audioName.setText(model.getDataName());

                // The touch listener runs before the SeekBar handles the event, so each seek uses
                // the progress the bar had before this touch event. Returning false lets the bar
                // then process the touch and move.
                h.audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        seekChange(v);

                        return false;
                    }
                });

                h.playPauseImg.setTag(model);
                h.playPauseImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BurstsModel bModel = (BurstsModel) v.getTag();
                        // Play state is global. If any row's track is playing, a tap on any audio
                        // row pauses the shared player and shows that row's play icon. The row
                        // that started the track gets its play icon back on its next progress
                        // tick, when startPlayProgressUpdater finds the player stopped.
                        if (mp.isPlaying()) {

                            if (mp != null) {
                                mp.pause();
                                h.playPauseImg.setImageResource(R.drawable.play_icon);
                            }
                        } else {
                            if (mp != null) {
                                // Resume path: the same link is already prepared. For example,
                                // pausing row A and tapping it again continues from the paused
                                // position, while tapping row B falls to the reset branch.
                                if (isAudioPrepared && preparedAudioLink.equals(bModel.getBurstLink())) {
                                    mp.start();
                                    h.playPauseImg.setImageResource(R.drawable.pause_icon);
                                    startPlayProgressUpdater(h.playPauseImg, h.audioSeekBar);
                                } else {
                                    // Drops pending ticks and the old source. reset returns the
                                    // player to the idle state, the only state in which
                                    // setDataSource is allowed.
                                    if (isAudioPrepared) {
                                        mHandler.removeCallbacksAndMessages(null);
                                        mp.reset();
                                        isAudioPrepared = false;
                                    }
                                    // First play of this row's track: show the spinner and hide the
                                    // seek bar until onPrepared or onError runs.
                                    h.progressBar.setVisibility(View.VISIBLE);
                                    h.audioSeekBar.setVisibility(View.GONE);

                                    try {
                                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        mp.setDataSource(bModel.getBurstLink());
                                        // Recorded before preparation finishes. A later tap
                                        // compares against it only once onPrepared has set
                                        // isAudioPrepared.
                                        preparedAudioLink = bModel.getBurstLink();
                                        mp.prepareAsync();
                                        // The prepared, error and completion callbacks update
                                        // holder h, the row that was tapped when this source was
                                        // set.
                                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                try {
                                                    h.progressBar.setVisibility(View.GONE);
                                                    h.audioSeekBar.setVisibility(View.VISIBLE);
                                                    h.audioTime.setVisibility(View.VISIBLE);
                                                    h.playPauseImg.setImageResource(R.drawable.pause_icon);
                                                    String totalduration = Utils.milliSecondsToTimer(mp.getDuration());
                                                    h.audioTime.setText(totalduration);
                                                    mp.start();
                                                    h.audioSeekBar.setProgress(0);
                                                    // The max is the duration in milliseconds, so
                                                    // progress values and seekTo positions are both
                                                    // milliseconds.
                                                    h.audioSeekBar.setMax(mp.getDuration());
                                                    startPlayProgressUpdater(h.playPauseImg, h.audioSeekBar);
                                                    // This is set only after a successful start. Later
                                                    // taps on the same audio row then call start() on the
                                                    // already prepared source instead of preparing
                                                    // again.
                                                    isAudioPrepared = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Returning false means the error was not handled, so
                                        // MediaPlayer then calls the completion listener. That
                                        // listener resets the player and restores the play icon,
                                        // and isAudioPrepared stays false.
                                        mp.setOnErrorListener(new MediaPlayer
                                                .OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                                h.progressBar.setVisibility(View.GONE);
                                                h.audioSeekBar.setVisibility(View.VISIBLE);
                                                Toaster.shortToast("Loading Audio Fail.");
                                                return false;
                                            }
                                        });
                                        mp.setOnCompletionListener(new MediaPlayer
                                                .OnCompletionListener() {
                                            public void onCompletion(MediaPlayer mp) {
                                                // reset() returns the player to the idle state and
                                                // drops its data source. The seek-bar ticks stop first:
                                                // their pause() on a reset player is an error.
                                                mHandler.removeCallbacksAndMessages(null);
                                                mp.reset();
                                                isAudioPrepared = false;
                                                h.playPauseImg.setImageResource(R.drawable.play_icon);
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                });
            }else if(burstType.equals("epub")){
                h.burstTextLayout.setVisibility(View.GONE);
                h.burstVideoLayout.setVisibility(View.GONE);
                h.burstPdfLayout.setVisibility(View.GONE);
                h.burstDocLayout.setVisibility(View.GONE);
                h.burstAudioLayout.setVisibility(View.GONE);
                h.burstepubLayout.setVisibility(View.VISIBLE);
                // EPUB rows show no title.
                h.txtBurstTitle.setText("");
                h.epubName.setText(model.getDataName());
                h.epubViewLayout.setTag(model);
                // The "View" label and the whole EPUB layout start the same download. Neither
                // checks for an existing file, so each tap downloads again and overwrites the file
                // of the same name.
                h.epubOffLineDownload.setText("View");
                h.epubOffLineDownload.setTag(model);
                h.epubOffLineDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel) v.getTag();
                        try {
                            // FileUtils.createFolder supplies the target folder, whose absolute
                            // path is the second task argument after the link. Any exception
                            // before execute is printed and no download starts.
                            File filePath = FileUtils.createFolder(context, "Bursts");
                            new DownloadFile().execute(burstsModel.getBurstLink(), filePath.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                h.epubViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BurstsModel burstsModel = (BurstsModel) v.getTag();
                        try {
                            File filePath = FileUtils.createFolder(context, "Bursts");
                            new DownloadFile().execute(burstsModel.getBurstLink(), filePath.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            // Header rows show only the burst name.
            final VHHeader hdr = (VHHeader)holder;
            hdr.txtBurstHdrName.setText(model.getBurstName());
        }


    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a query that matches nothing gives zero items.
        return burstListFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Same isRow test as onBindViewHolder, so the view type and the binding branch agree for
        // each position.
        if(burstListFiltered.get(position).isRow()){
            return TYPE_ITEM;
        }else {
            return TYPE_HEADER;
        }
    }

    /**
     * Holds the single text view of a header layout, looked up once per holder.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        private TextView txtBurstHdrName;

        public VHHeader(@NonNull View itemView) {
            super(itemView);
            txtBurstHdrName = (TextView)itemView.findViewById(R.id.txtBurstHdrName);
        }
    }

    /**
     * Looks up the views of all six burst layouts once per holder, so a holder can be rebound to
     * any burst type. onBindViewHolder picks which layout shows.
     */
    class VHItem extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private SeekBar audioSeekBar;
        private CustomTextView audioName, aboutMoreTxt, aboutSullabus, sullabusName, txtBurstName, txtBurstdatetime, pdfName, pdfOffLineDownload, epubOffLineDownload, docName, docOffLineDownload, audioTime, txtBurstTitle, epubName, txtBurstviewStatus;
        private LinearLayout lin_burst_view, docViewLayout, pdfViewLayout, burstTextLayout, epubViewLayout;
        private ImageView  aboutMore, imgprofileImage, videoPlayIcon, videoPreviewImg, playPauseImg;
        private RelativeLayout burstVideoLayout, burstPdfLayout, burstDocLayout, burstAudioLayout, burstepubLayout;
        public VHItem(@NonNull View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
            audioSeekBar = (SeekBar)itemView.findViewById(R.id.audioSeekBar);
            audioName = (CustomTextView)itemView.findViewById(R.id.audioName);
            aboutMoreTxt = (CustomTextView)itemView.findViewById(R.id.aboutMoreTxt);
            aboutSullabus = (CustomTextView)itemView.findViewById(R.id.aboutSullabus);
            sullabusName = (CustomTextView)itemView.findViewById(R.id.sullabusName);
            txtBurstName = (CustomTextView)itemView.findViewById(R.id.txtBurstName);
            txtBurstdatetime = (CustomTextView)itemView.findViewById(R.id.txtBurstdatetime);
            pdfName = (CustomTextView)itemView.findViewById(R.id.pdfName);
            pdfOffLineDownload = (CustomTextView)itemView.findViewById(R.id.pdfOffLineDownload);
            epubOffLineDownload = (CustomTextView)itemView.findViewById(R.id.epubOffLineDownload);
            docName = (CustomTextView)itemView.findViewById(R.id.docName);
            docOffLineDownload = (CustomTextView)itemView.findViewById(R.id.docOffLineDownload);
            audioTime = (CustomTextView)itemView.findViewById(R.id.audioTime);
            txtBurstTitle = (CustomTextView)itemView.findViewById(R.id.txtBurstTitle);
            epubName = (CustomTextView)itemView.findViewById(R.id.epubName);
            txtBurstviewStatus = (CustomTextView)itemView.findViewById(R.id.txtBurstviewStatus);

            lin_burst_view = (LinearLayout)itemView.findViewById(R.id.lin_burst_view);
            docViewLayout = (LinearLayout)itemView.findViewById(R.id.docViewLayout);
            pdfViewLayout = (LinearLayout)itemView.findViewById(R.id.pdfViewLayout);
            burstTextLayout = (LinearLayout)itemView.findViewById(R.id.burstTextLayout);
            epubViewLayout = (LinearLayout)itemView.findViewById(R.id.epubViewLayout);
            aboutMore = (ImageView)itemView.findViewById(R.id.aboutMore);
            imgprofileImage = (ImageView)itemView.findViewById(R.id.imgprofileImage);
            videoPlayIcon = (ImageView)itemView.findViewById(R.id.videoPlayIcon);
            videoPreviewImg = (ImageView)itemView.findViewById(R.id.videoPreviewImg);
            playPauseImg = (ImageView)itemView.findViewById(R.id.playPauseImg);


            burstVideoLayout = (RelativeLayout) itemView.findViewById(R.id.burstVideoLayout);
            burstPdfLayout = (RelativeLayout)itemView.findViewById(R.id.burstPdfLayout);
            burstDocLayout = (RelativeLayout)itemView.findViewById(R.id.burstDocLayout);
            burstAudioLayout = (RelativeLayout)itemView.findViewById(R.id.burstAudioLayout);
            burstepubLayout = (RelativeLayout)itemView.findViewById(R.id.burstepubLayout);
        }
    }

    /**
     * Seeks only while playing, so a touch on a paused player moves the bar but not the playback
     * position. Values are milliseconds because the bar's max is the track duration.
     */
    private void seekChange(View v) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * Each call that finds the player playing schedules one tick a second later. The tick copies
     * the current position to the bar and calls this method again, so ticks repeat about once a
     * second. When the player has stopped, the chain ends by pausing it and showing the play icon;
     * this is how an icon comes back after a pause from another row.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar) {
        try {
            if (mp.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {
                        final int currentDuration = mp.getCurrentPosition();
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioSeekBar.setProgress(currentDuration);
                            }
                        });
                        startPlayProgressUpdater(imageView, audioSeekBar);
                    }
                };
                // A pending tick is cancelled by mHandler.removeCallbacksAndMessages(null) before
                // each reset. Without that, a tick could call pause on a reset player.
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
     * Downloads string[0] into the folder string[1], naming the file after the last path segment
     * of the URL. It reports success when the file size matches the server's stated size in
     * kilobytes, or when the server states no size.
     */
    public class DownloadFile extends AsyncTask<String,String,Boolean >{
        /**
         * Assigned in doInBackground before writing. onPostExecute reads it only when the result
         * is true, which needs the file to have been written.
         */
        File file = null;
        /**
         * Horizontal and non-cancelable, so it stays over the screen until onPostExecute dismisses
         * it.
         */
        private ProgressDialog progressdialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog=new ProgressDialog(context);
            progressdialog.setMessage("Downloading File...");
            progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        @Override
        protected Boolean doInBackground(String... string) {
            boolean status = false;
            try {
                // Expects two arguments: the URL and an existing folder path. Fewer arguments
                // throw inside the try, and the task reports failure.
                String url = string[0];
                String filePath = string[1];
                URL url1 = new URL(url);//Create Download URl
                // The name is everything after the last slash, query string included. For example,
                // ".../files/book.epub" gives "book.epub".
                String filename = url.substring(url.lastIndexOf("/")+1);
                HttpURLConnection c = (HttpURLConnection) url1.openConnection();//Open Url Connection
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();
                long contentLengthL=0;
                try {
                    // A missing or non-numeric header makes Long.valueOf throw, which leaves the
                    // length at 0 and leads to the fallback below.
                    String contentLengthStr = c.getHeaderField("content-length");
                    contentLengthL = Long.valueOf(contentLengthStr) / 1024;
                    MyLog.ShowELog("contentLengthStr", contentLengthL + " KB");
                }catch (Exception e){
                    contentLengthL = 0;
                }

                  file = new File(filePath+"/"+filename);
                  boolean lengthUnknown = false;
                  FileOutputStream fos = null;
                  InputStream is = null;
                  try {
                  fos = new FileOutputStream(file);
                  is = c.getInputStream();
                // Fallback when the header gave 0. getContentLength returns -1 when no length is
                // known; -1/1024 is 0 in integer division, and lengthUnknown then accepts any
                // size. A body under 1024 bytes also lands here with 0, yet still passes: a
                // 700-byte body gives 0 KB on both sides.
                if (0 ==contentLengthL){

                    contentLengthL = c.getContentLength()/1024;
                    lengthUnknown = c.getContentLength() < 0;
                }

                // 1 MB buffer. read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[1024*1024];
                int len1 = 0;
                int total = 0;

                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                    total += len1;
                    // progress is reported in KB
                    publishProgress("" + total / 1024, "" + contentLengthL);
                }
                  } finally {
                      // The nested finally blocks close the file, then the stream, then
                      // disconnect. Each runs even if the step before it throws.
                      try {
                          if (fos != null) fos.close();
                      } finally {
                          try {
                              if (is != null) is.close();
                          } finally {
                              c.disconnect();
                          }
                      }
                  }
                try {
                    // Both sides are whole kilobytes rounded down, so the check passes when the
                    // two byte counts fall in the same 1024-byte block. For example, a
                    // 2,500,000-byte header and a 2,500,000-byte file both give 2441. If no length
                    // was known, the fully read file is accepted as it is.
                    long sizeOfFile = file.length() / 1024;
                    MyLog.ShowELog("File Path", file.getPath() + ", File size : " + sizeOfFile + " KB");
                    if (contentLengthL == sizeOfFile || lengthUnknown){
                        MyLog.ShowELog("Media Lengths match","true");
                        status = true;
                    }
                }catch (Exception e){
                    MyLog.ShowELog("File not found : ",e.getMessage() + e);
                }
            }catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (Exception e){

            }
            return status;
        }
        protected void onProgressUpdate(String... progress) {
            // The values are the running total and the stated size (0 when unknown) in whole
            // kilobytes, published as strings by doInBackground.
            if (progress.length > 1 && Integer.parseInt(progress[1]) > 0) {
                // When no size is known, the dialog keeps its previous max and progress counts
                // kilobytes against it.
                progressdialog.setMax(Integer.parseInt(progress[1]));
            }
            progressdialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first in both outcomes.
            progressdialog.dismiss();
            if (result) {
                Toast.makeText(context, "File Downloaded Successfully", Toast.LENGTH_LONG).show();
                // Only reached on success, so file is set and the path handed over is the file
                // this task saved.
                if(burstAdapterListener!=null)
                burstAdapterListener.epubViewClicked(file.getAbsolutePath());
            } else {
                Toast.makeText(context, "File Download error !", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The host implements this to open a downloaded EPUB. The adapter calls it with the file's
     * absolute path after a successful download.
     */
    public interface BurstAdapterListener{
        void epubViewClicked(String fileLocation);
    }
}
