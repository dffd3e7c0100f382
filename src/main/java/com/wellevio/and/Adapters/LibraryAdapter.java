/*
 * Shows a list of library entries as RecyclerView rows, choosing one of eight layouts from each
 * entry's chldtype string and filling it with text and Glide-loaded images. Each row type wires
 * its own tap action: PDFs go to an external viewer, docs to WebviewActivity, videos to
 * MdActivity, and epubs are downloaded by DownloadFile into a "Library" folder before the local
 * path goes to the registered LibraryListener. All audio rows share the single MediaPlayer mp.
 * isAudioPrepared and preparedAudio record which entry is loaded, and startPlayProgressUpdater
 * reposts itself through mHandler once a second to move that row's seek bar while playback runs.
 */
package com.wellevio.and.Adapters;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.LibraryModel;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The adapter keeps the list object it is given rather than a copy of its contents, so later
 * appends through setList change the caller's list as well.
 */
public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int currentSelectedIndex = -1;
    private List<LibraryModel> list;
    private SparseBooleanArray selectedItems;
    private SparseBooleanArray animationItemsIndex;
    private boolean reverseAllAnimations = false;
    private Context mContext;
    private LibraryListener libraryListener;
    /**
     * These codes link getItemViewType to onCreateViewHolder: every value the first returns must
     * have a branch in the second, or row creation throws.
     */
    private int Type_Pdf = 101;
    private int Type_Doc = 102;
    private int Type_Audio = 103;
    private int Type_Text = 104;
    private int Type_Video = 105;
    private int Type_Image = 106;
    private int Type_Folder = 107;
    private int Type_Epub = 108;
    /**
     * A single player for every audio row, created once in the constructor and reused through
     * reset rather than recreated; it is public, so code outside the adapter can reach it.
     */
    public MediaPlayer mp;
    /**
     * Becomes true only at the end of onPrepared and false again after each reset, so it tells
     * whether mp can be started or resumed without preparing.
     */
    private boolean isAudioPrepared = false;
    /**
     * Compared by reference (==) with the model stored in a play button's tag, so two
     * equal-looking models from different list positions count as different sources.
     */
    private LibraryModel preparedAudio;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * progress runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the most recently posted progress runnable, so that removeCallbacks can cancel the
     * pending update before another source is loaded.
     */
    private Runnable notification;

    public LibraryAdapter(Context context, List<LibraryModel> list) {
        this.mContext = context;
        this.list = list;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
        mp = new MediaPlayer();
    }

    /**
     * Appends rather than replaces, so passing the same entries twice shows them twice;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setList(List<LibraryModel> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view;
        if (type == Type_Pdf) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_pdf, parent, false);
            return new VHPdf(view);
        }
        else if (type == Type_Doc) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_doc, parent, false);
            return new VHDoc(view);
        }
        else if (type == Type_Audio) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_audio, parent, false);
            return new VHAudio(view);
        }
        else if (type == Type_Video) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_video, parent, false);
            return new VHVideo(view);
        }
        else if (type == Type_Text) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_text, parent, false);
            return new VHText(view);
        }
        else if (type == Type_Image) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_image, parent, false);
            return new VHImage(view);
        }
        else if (type == Type_Folder) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_folder, parent, false);
            return new VHFolder(view);
        }
        else if (type == Type_Epub) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_todo_attach_epub, parent, false);
            return new VHEpub(view);
        }
        throw new RuntimeException("there is no type that matches the type " + type + " + make sure your using types correctly");
    }

    @Override
    public int getItemViewType(int position) {

        String chldtype = list.get(position).getChldtype();

        if(chldtype.equals("epub")) {
            return Type_Epub;
        }
        else if(chldtype.equals("document_pdf")) {
            return Type_Pdf;
        }
        else if(chldtype.equals("doc")) {
            return Type_Doc;
        }
        else if(chldtype.equals("audio")) {
            return Type_Audio;
        }
        else if(chldtype.equals("video")) {
            return Type_Video;
        }
        else if(chldtype.equals("text")) {
            return Type_Text;
        }
        else if(chldtype.equals("image")) {
            return Type_Image;
        }
        else if(chldtype.equals("child_folder") || chldtype.equals("parent_folder")) {
            return Type_Folder;
        }
        // An unrecognised chldtype is shown with the text layout, since onCreateViewHolder
        // accepts only 101 to 108.
        return Type_Text;
    }

    /**
     * May be left unset; DownloadFile checks for null before reporting a finished download.
     */
    public void setLibraryListener(LibraryAdapter.LibraryListener libraryListener) {
        this.libraryListener = libraryListener;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final LibraryModel data = list.get(position);

        if (holder instanceof VHEpub) {
            final VHEpub viewHolder = ((VHEpub) holder);
            viewHolder.txtPdfName.setText(data.getChlddataname());
            viewHolder.txtStatus.setText(data.getStatustxt());

            // The link rides on the view's tag so the click uses whichever entry this recycled
            // view was bound to last.
            viewHolder.txtViewPdf.setTag(data.getChldlink());
            viewHolder.txtViewPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String urlStr = (String) v.getTag();
                    try
                    {
                        // The folder path becomes the second task parameter; the file name is
                        // taken from the URL in doInBackground, and any exception here only prints
                        // a stack trace.
                        File cacheDir = FileUtils.createFolder(mContext, "Library");
                        new DownloadFile().execute(urlStr,cacheDir.getAbsolutePath());
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });
            viewHolder.txtUserName.setText(data.getChldname());
            // thumbnail(0.5f) first shows a half-size load of the same image while the full one
            // loads.
            Glide.with(mContext).load(data.getChldprofimage()).thumbnail(0.5f).into(viewHolder.profileImage);
            viewHolder.txtTimeStamp.setText(data.getChlddatetime());
        }
        else if (holder instanceof VHPdf) {
            final VHPdf viewHolder = ((VHPdf) holder);

            viewHolder.txtPdfName.setText(data.getChlddataname());
            viewHolder.txtStatus.setText(data.getStatustxt());

            viewHolder.txtViewPdf.setTag(data.getChldlink());
            viewHolder.txtViewPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pdfUrl = (String) v.getTag();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needs an installed app that handles application/pdf for this URI; otherwise
                    // startActivity throws ActivityNotFoundException, which is only logged.
                    intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if (holder instanceof VHFolder) {
            final VHFolder viewHolder = ((VHFolder) holder);

            viewHolder.txtDocName.setText(data.getChlddataname());
            viewHolder.txtStatus.setText(data.getStatustxt());

            viewHolder.txtViewDoc.setTag(data.getChldlink());
            viewHolder.txtViewDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String docUrl = (String) v.getTag();
                }
            });

            // For folders the link itself is loaded as the folder image.
            Glide.with(mContext).load(data.getChldlink()).thumbnail(0.5f).into(viewHolder.imgFolder);
        }
        else if (holder instanceof VHDoc) {
            final VHDoc viewHolder = ((VHDoc) holder);

            viewHolder.txtDocName.setText(data.getChlddataname());
            viewHolder.txtStatus.setText(data.getStatustxt());

            viewHolder.txtViewDoc.setTag(data.getChldlink());
            viewHolder.txtViewDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String docUrl = (String) v.getTag();

                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // WebviewActivity reads the doc address from the "WebView" extra.
                    intent.putExtra("WebView", docUrl);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.txtUserName.setText(data.getChldname());
            Glide.with(mContext).load(data.getChldprofimage()).thumbnail(0.5f).into(viewHolder.profileImage);
            viewHolder.txtTimeStamp.setText(data.getChlddatetime());
        }

        else if (holder instanceof VHAudio) {
            final VHAudio viewholder = ((VHAudio) holder);
            viewholder.txtAudioName.setText(data.getChlddataname());
            viewholder.txtStatus.setText(data.getStatustxt());
            // Each touch event seeks the player to the bar's current value, and returning false
            // lets the SeekBar still handle the touch and move its thumb.
            viewholder.audio_seekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekChange(v);
                    return false;
                }
            });

            // Restores the progress if the user drags the bar before the audio is prepared
            final int originalProgress[] = {0};
            viewholder.audio_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A user drag before preparation snaps straight back: with the bar at 0 and a
                    // drag to 40, the bar is set to 0 again.
                    if (isAudioPrepared == false && fromUser) {
                        seekBar.setProgress(originalProgress[0]);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    originalProgress[0] = seekBar.getProgress();
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The model itself, not just its link, is the tag, so the click can compare it with
            // preparedAudio.
            viewholder.playAudio.setTag(data);
            viewholder.playAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LibraryModel data = (LibraryModel) v.getTag();

                    // Any tap while the player is playing pauses it, whichever row started
                    // playback, and sets this row's icon back to play.
                    if (mp.isPlaying()) {
                        if (mp != null) {
                            mp.pause();
                            ((VHAudio) holder).playAudio.setImageResource(R.drawable.btn_play);
                        }
                    } else {
                        if (mp != null) {
                            // mp and isAudioPrepared are shared by every audio row, so the tap
                            // resumes only when the prepared source belongs to this row; another
                            // row's source is reset first.
                            if (isAudioPrepared && preparedAudio == data) {
                                mp.start();
                                ((VHAudio) holder).playAudio.setImageResource(R.drawable.btn_pause);
                                startPlayProgressUpdater(((VHAudio) holder).playAudio, ((VHAudio) holder).audio_seekbar, ((VHAudio) holder).playTime);
                            } else {
                                if (isAudioPrepared) {
                                    // Cancelling the pending runnable stops the old row's
                                    // once-a-second loop before the player is reset, and reset
                                    // returns mp to idle so setDataSource is accepted again.
                                    mHandler.removeCallbacks(notification);
                                    mp.reset();
                                    isAudioPrepared = false;
                                }
                                ((VHAudio) holder).progress_audio.setVisibility(View.VISIBLE);
                                ((VHAudio) holder).audio_seekbar.setVisibility(View.VISIBLE);
                                try {
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mp.setDataSource(data.getChldlink());
                                    // The entry is recorded before preparation finishes;
                                    // isAudioPrepared stays false until onPrepared, so taps in
                                    // between go to the prepare branch again.
                                    preparedAudio = data;
                                    // Preparation completes later through the player's own
                                    // callback, so the listeners set just after this call are
                                    // registered before it fires.
                                    mp.prepareAsync();
                                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            try {
                                                ((VHAudio) holder).progress_audio.setVisibility(View.GONE);
                                                ((VHAudio) holder).audio_seekbar.setVisibility(View.VISIBLE);
                                                ((VHAudio) holder).totalTime.setVisibility(View.VISIBLE);
                                                ((VHAudio) holder).playAudio.setImageResource(R.drawable.btn_pause);
                                                // The seek bar's max is set to the duration in
                                                // milliseconds, so its progress values are positions
                                                // in milliseconds as well.
                                                String totalTime = Utils.milliSecondsToTimer(mp.getDuration());
                                                ((VHAudio) holder).totalTime.setText(totalTime);
                                                // Playback must start before
                                                // startPlayProgressUpdater, because that method
                                                // schedules updates only while isPlaying() is true
                                                // and otherwise pauses.
                                                mp.start();
                                                ((VHAudio) holder).audio_seekbar.setProgress(0);
                                                ((VHAudio) holder).audio_seekbar.setMax(mp.getDuration());
                                                startPlayProgressUpdater(((VHAudio) holder).playAudio, ((VHAudio) holder).audio_seekbar, ((VHAudio) holder).playTime);
                                                // Set last, so if any earlier step throws, the entry
                                                // is still treated as unprepared.
                                                isAudioPrepared = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            ((VHAudio) holder).progress_audio.setVisibility(View.GONE);
                                            ((VHAudio) holder).audio_seekbar.setVisibility(View.VISIBLE);
                                            // Returning false means the player treats the error as
                                            // unhandled and then calls the completion listener,
                                            // which resets it.
                                            return false;
                                        }
                                    });
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.reset();
                                            // The player is idle after reset and must be prepared again
                                            isAudioPrepared = false;
                                            ((VHAudio) holder).playAudio.setImageResource(R.drawable.btn_play);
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
        }
        else if (holder instanceof VHVideo) {
            final VHVideo viewholder = ((VHVideo) holder);
            viewholder.txtVideoName.setText(data.getChlddataname());
            viewholder.txtMedia.setText(data.getChldtxt());
            viewholder.txtTimeStamp.setText(data.getChlddatetime());
            viewholder.txtUserName.setText(data.getChldname());
            Glide.with(mContext).load(data.getChldprofimage()).thumbnail(0.5f).into(viewholder.profileImage);
            Glide.with(mContext).load(data.getChldprevimage()).thumbnail(0.5f).into(viewholder.videoPreviewImg);
            viewholder.txtStatus.setText(data.getStatustxt());
            viewholder.imgPlayVideo.setTag(data.getChldlink());
            viewholder.imgPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String videoUrl = (String) v.getTag();

                    Intent intent = new Intent(mContext, MdActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    mContext.startActivity(intent);
                }
            });
        }
        else if (holder instanceof VHText) {
            final VHText viewholder = ((VHText) holder);
            viewholder.txtAbout.setText(data.getChldtxt());
            viewholder.txtStatus.setText(data.getStatustxt());
            viewholder.txtUserName.setText(data.getChldname());
            Glide.with(mContext).load(data.getChldprofimage()).thumbnail(0.5f).into(viewholder.profileImage);
        }
        else if (holder instanceof VHImage) {
            final VHImage viewholder = ((VHImage) holder);
            viewholder.txtVideoName.setText(data.getChlddataname());
            viewholder.txtStatus.setText(data.getStatustxt());
            Glide.with(mContext).load(data.getChldlink()).thumbnail(0.5f).into(viewholder.imgAttach);
            viewholder.txtUserName.setText(data.getChldname());
            Glide.with(mContext).load(data.getChldprofimage()).thumbnail(0.5f).into(viewholder.profileImage);
        }
    }

    /**
     * Seeks only during playback; because max is the duration, a progress of 30000 seeks to 30
     * seconds.
     */
    private void seekChange(View v) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * Each run reads the current position, writes it to the time label and the bar, then calls
     * this method again, which posts the next run a second later. The loop ends on the first call
     * that finds the player stopped, which pauses it and shows the play icon. Each call replaces
     * notification, so removeCallbacks only ever targets the latest pending run.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar,final TextView mRunTime) {
        try {
            if (mp.isPlaying()) {
                notification = new Runnable() {
                    @Override
                    public void run() {
                        int currentPosition = mp.getCurrentPosition();
                        String curTime = Utils.milliSecondsToTimer(currentPosition);
                        mRunTime.setText(curTime);
                        // Bar and player share milliseconds, so a position of 65000 puts the thumb
                        // at 65000 of a max equal to the duration.
                        audioSeekBar.setProgress(currentPosition);
                        startPlayProgressUpdater(imageView,audioSeekBar,mRunTime);
                    }
                };
                mHandler.postDelayed(notification, 1000);
            } else {
                mp.pause();
                imageView.setImageResource(R.drawable.btn_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this id only when stable ids are turned on.
        return list.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner holder classes look up their views once per inflated row, so binding does no
     * findViewById calls.
     */
    public class VHImage extends RecyclerView.ViewHolder {

        private final TextView txtVideoName;
        private final ImageView imgAttach;
        private final TextView txtStatus;
        private final ImageView profileImage;
        private final TextView txtUserName;

        public VHImage(View itemView) {
            // The image row reuses the id R.id.videoName for its title.
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtVideoName = (TextView) itemView.findViewById(R.id.videoName);
            imgAttach = (ImageView) itemView.findViewById(R.id.imgAttach);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
        }
    }

    public class VHVideo extends RecyclerView.ViewHolder {

        private final TextView txtVideoName;
        private final ImageView imgPlayVideo;
        private final TextView txtStatus;
        private final ImageView videoPreviewImg;
        private final TextView txtMedia;
        private final TextView txtTimeStamp;
        private final ImageView profileImage;
        private final TextView txtUserName;

        public VHVideo(View itemView) {
            super(itemView);
            txtVideoName = (TextView) itemView.findViewById(R.id.videoName);
            imgPlayVideo = (ImageView) itemView.findViewById(R.id.videoPlayIcon);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            videoPreviewImg = (ImageView) itemView.findViewById(R.id.videoPreviewImg);
            txtMedia = (TextView) itemView.findViewById(R.id.txtMedia);
            txtTimeStamp = (TextView) itemView.findViewById(R.id.txtTimeStamp);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
        }
    }

    public class VHText extends RecyclerView.ViewHolder {

        private final TextView txtAbout;
        private final TextView txtStatus;
        private final ImageView profileImage;
        private final TextView txtUserName;

        public VHText(View itemView) {
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtAbout = (TextView) itemView.findViewById(R.id.todoabout);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
        }
    }

    public class VHPdf extends RecyclerView.ViewHolder {

        private final TextView txtViewPdf;
        private final TextView txtPdfName;
        private final TextView txtStatus;

        public VHPdf(View itemView) {
            super(itemView);

            txtViewPdf = (TextView) itemView.findViewById(R.id.txt_view_pdf);
            txtPdfName = (TextView) itemView.findViewById(R.id.pdfName);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }

    public class VHDoc extends RecyclerView.ViewHolder {

        private final TextView txtViewDoc;
        private final TextView txtDocName;
        private final ImageView profileImage;
        private final TextView txtStatus;
        private final TextView txtUserName;
        private final TextView txtTimeStamp;

        public VHDoc(View itemView) {
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtViewDoc = (TextView) itemView.findViewById(R.id.txt_view_doc);
            txtDocName = (TextView) itemView.findViewById(R.id.docName);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtTimeStamp = (TextView) itemView.findViewById(R.id.txtTimeStamp);
        }
    }

    /**
     * The epub row uses the same view ids as the PDF row, but also has profile, user name and time
     * stamp views.
     */
    public class VHEpub extends RecyclerView.ViewHolder {

        private final TextView txtViewPdf;
        private final TextView txtPdfName;
        private final TextView txtStatus;
        private final ImageView profileImage;
        private final TextView txtUserName;
        private final TextView txtTimeStamp;

        public VHEpub(View itemView) {
            super(itemView);
            txtViewPdf = (TextView) itemView.findViewById(R.id.txt_view_pdf);
            txtPdfName = (TextView) itemView.findViewById(R.id.pdfName);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtTimeStamp = (TextView) itemView.findViewById(R.id.txtTimeStamp);
        }
    }

    /**
     * The folder row uses the doc row's view ids plus its own folder image.
     */
    public class VHFolder extends RecyclerView.ViewHolder {

        private final TextView txtViewDoc;
        private final TextView txtDocName;
        private final TextView txtStatus;
        private final ImageView imgFolder;

        public VHFolder(View itemView) {
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtViewDoc = (TextView) itemView.findViewById(R.id.txt_view_doc);
            txtDocName = (TextView) itemView.findViewById(R.id.docName);
            imgFolder = (ImageView) itemView.findViewById(R.id.imgFolder);
        }
    }

    public class VHAudio extends RecyclerView.ViewHolder {

        private final TextView txtStatus;
        private final TextView txtAudioName;
        private final ImageView playAudio;
        private final ImageView pauseAudio;
        private final ProgressBar progress_audio;
        private final SeekBar audio_seekbar;
        private final TextView playTime;
        private final TextView totalTime;

        public VHAudio(View itemView) {
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtAudioName = (TextView) itemView.findViewById(R.id.audioName);
            playAudio = (ImageView) itemView.findViewById(R.id.play);
            pauseAudio = (ImageView) itemView.findViewById(R.id.pause);
            progress_audio = (ProgressBar) itemView.findViewById(R.id.progress_audio);
            audio_seekbar = (SeekBar) itemView.findViewById(R.id.audio_seekbar);
            playTime = (TextView) itemView.findViewById(R.id.run_time);
            totalTime = (TextView) itemView.findViewById(R.id.total_time);
        }
    }

    /**
     * Takes two strings, the URL and then the destination directory; reports progress as
     * [kilobytes read, expected kilobytes]; and yields true only when the saved file's size in KB
     * equals the expected size. The file field is set in the background step and read in
     * onPostExecute.
     */
    public class DownloadFile extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressdialog;
        File file = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog = new ProgressDialog(mContext);
            progressdialog.setMessage("Downloading File...");
            progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }
        @Override
        protected Boolean doInBackground(String... paramss) {
            long lenghtOfFile = 0;
            HttpURLConnection connection = null;
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            boolean downloaded = false;
            try {
                String urlStr = paramss[0];
                String destination  = paramss[1];
                URL url = new URL(urlStr);
                // The saved name is the text after the last slash, e.g. "a/b/book.epub" gives
                // "book.epub".
                String name = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                // Expected size in KB, taken from the header when it is readable
                try
                {
                    // A missing or non-numeric header throws here and leaves the expected size at
                    // 0; otherwise integer division truncates, e.g. 2,500,000 bytes gives 2441 KB.
                    lenghtOfFile = Long.valueOf(connection.getHeaderField("content-length")) / 1024;
                    MyLog.ShowELog("contentLengthStr", lenghtOfFile + " KB");
                }
                catch(Exception e) {
                    lenghtOfFile = 0;
                }

                file = new File(destination + "/" + name);
                // A file already at this path is overwritten.
                fileOutput = new FileOutputStream(file);
                inputStream = connection.getInputStream();
                if(lenghtOfFile == 0)
                {
                    // getContentLength returns -1 when the length is unknown, and -1 / 1024 is 0
                    // in integer division, so the expected size stays 0.
                    lenghtOfFile = connection.getContentLength() / 1024;
                }

                // Reads up to one mebibyte per read call.
                int size = 1024 * 1024;
                long total = 0;
                byte[] buf = new byte[size];
                int byteRead = 0;
                while ((byteRead = inputStream.read(buf)) > 0) {
                    fileOutput.write(buf, 0, byteRead);
                    total += byteRead;
                    // Progress is the running total in whole kilobytes, sent as a string; after
                    // 3,145,728 bytes it is "3072". The expected size in KB follows it.
                    publishProgress("" + total / 1024, "" + lenghtOfFile);
                }
                // Closing before measuring makes file.length() include every written byte; closing
                // again in finally has no effect.
                fileOutput.close();
                // The download counts as complete only if the file size matches the expected size
                try {
                    // Both sides are truncated kilobytes: a 2,500,000-byte file and header both
                    // give 2441 and match. With no length known the expected value is 0, so only a
                    // file under 1024 bytes matches.
                    long File_size = file.length() / 1024;
                    MyLog.ShowELog("File Path", file.getPath() + ", File size : "+File_size + " KB");
                    if (lenghtOfFile == File_size) {
                        MyLog.ShowELog("Media Lengths match", "true");
                        downloaded = true;
                    }
                } catch (Exception e) {
                    MyLog.ShowELog("File not found : ", e.getMessage() + e);
                }
            } catch (final MalformedURLException e) {
                // A malformed URL, and any other exception in the quiet catch below, leaves
                // downloaded false, so the error toast is shown.
                e.printStackTrace();
            } catch (final Exception e) { } finally {
                // Runs on every path, so the streams and the connection are always closed.
                try {
                    if (fileOutput != null) fileOutput.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) { }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return downloaded;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The dialog's maximum is changed only when an expected size is known, i.e. is above
            // zero.
            long max = Long.parseLong(progress[1]);
            if (max > 0) {
                progressdialog.setMax((int) max);
            }
            progressdialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // Runs on the main thread after the background step, so the dialog is always dismissed
            // before either toast.
            progressdialog.dismiss();
            if (downloaded) {
                Toast.makeText(mContext, "File Downloaded Successfully", Toast.LENGTH_LONG).show();
                if(libraryListener != null) {
                    // The listener gets the absolute path of the saved local file.
                    libraryListener.epubViewClicked(file.getAbsolutePath());
                }
            } else {
                Toast.makeText(mContext, "File Download error !", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called once per successful epub download, from onPostExecute.
     */
    public interface LibraryListener{
        void epubViewClicked(String url);
    }
}
