/*
 * Shows a course's detail items in one RecyclerView list, choosing a row layout from each item's
 * type string. getItemViewType maps the string ("teacher", "video", "document_pdf", "audio",
 * "doc") to an int code, onCreateViewHolder inflates the matching layout and holder for that code,
 * and onBindViewHolder reads the same string again to pick which holder to cast and fill. Both
 * mappings must stay in step, because the cast in onBindViewHolder assumes the holder was built
 * from the same string. Teacher rows get a show/hide toggle for the about text, and tapping a
 * video row's preview opens a player activity.
 */
package com.wellevio.and.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Models.CourseDetailsModel;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, kept by reference rather
     * than copied, so its size is what getItemCount reports.
     */
    List<CourseDetailsModel> list = new ArrayList<>();
    /**
     * Used as the Context for the player Intent and to call startActivity when a video preview is
     * tapped.
     */
    private final Activity context;

    /**
     * Int codes handed to RecyclerView as view types; 0 also equals the default that
     * RecyclerView.Adapter.getItemViewType returns, which getItemViewType falls back to for
     * unknown type strings.
     */
    private final int TYPE_View_Item_Teacher = 0;
    private final int TYPE_View_Item_Video = 1;

    private final int TYPE_View_Item_Pdf = 2;
    private final int TYPE_View_Item_Doc = 3;
    private final int TYPE_View_Item_Audio = 4;

    public CourseDetailAdapter(List<CourseDetailsModel> list, Activity context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_View_Item_Teacher) {            //holder for teacher
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_dataview, parent, false);
            return new VHTeacher(view);
        } else if (viewType == TYPE_View_Item_Video) { //holder for videos
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_view, parent, false);
            return new VHVideo(view);
        } else if (viewType == TYPE_View_Item_Pdf) { //holder for pdf
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_view, parent, false);
            return new VHPdf(view);
        } else if (viewType == TYPE_View_Item_Doc) { //holder for doc
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_view, parent, false);
            return new VHDoc(view);
        } else if (viewType == TYPE_View_Item_Audio) { //holder for audio
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_view, parent, false);
            return new VHAudio(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        CourseDetailsModel courseDetailsModel = list.get(position);
        // The type string is read again on every bind; a null type throws NullPointerException at
        // the first equals call, and an unknown type matches no branch, so its row, inflated as a
        // teacher row through the 0 fallback, is left unbound.
        String currentType = courseDetailsModel.getType();
        if (currentType.equals(Type_Item_Teacher)) { //Teacher Type
            final VHTeacher h = (VHTeacher) holder;
            h.teacherName.setText(courseDetailsModel.getName());
            h.teacherQualification.setText(courseDetailsModel.getTeacherQualification());
            h.teacherAbout.setText(courseDetailsModel.getTeacherAbout());

            String imageURL = courseDetailsModel.getImage();
            // An empty URL shows the bundled user icon instead of loading; a null URL would throw
            // here.
            if (!imageURL.equals("")) {
                ByDegreeApplication.getImageLoader().displayImage(imageURL, h.profileImage, ByDegreeApplication.getImgOptions(), null, null);
            } else {
                h.profileImage.setImageResource(R.drawable.user_icon);
            }

            // A new listener is set on each bind, replacing the one left by the holder's previous
            // item, and it toggles only this holder's views.
            h.moreAboutTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visible to gone sets rotation 360, which draws the same as 0 and returns the
                    // arrow to its start pose; gone to visible sets 180, flipping the arrow while
                    // the text is shown. Bind does not reset either, so a reused holder keeps the
                    // toggle state it had.
                    if (h.teacherAbout.getVisibility() == View.VISIBLE) {
                        h.teacherAbout.setVisibility(View.GONE);

                        h.moreAboutTeacher.setRotation(360);

                    } else {
                        h.moreAboutTeacher.setRotation(180);
                        h.teacherAbout.setVisibility(View.VISIBLE);
                    }

                }
            });
        } else if (currentType.equals(Type_Item_Video)) { // Video Type
            VHVideo h = (VHVideo) holder;
            h.videoName.setText(courseDetailsModel.getName());
            ByDegreeApplication.getImageLoader().displayImage(courseDetailsModel.getImage(), h.videoPreviewImg, ByDegreeApplication.getImgOptions(), null, null);
            // The model is stored as the tag so the click handler reads whichever item is bound to
            // this view at click time, not one captured when the listener was made.
            h.videoPreviewImg.setTag(courseDetailsModel);
            h.videoPreviewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailsModel courseDetailsModel1 = (CourseDetailsModel) v.getTag();
                    Intent intent1 = new Intent(context, VideoPlayerActivity.class);
                    // The player activity receives the item's link under the "videoUrl" extra.
                    intent1.putExtra("videoUrl", courseDetailsModel1.getLink());
                    context.startActivity(intent1);
                }
            });
        } else if (currentType.equals(Type_Item_Pdf)) { // Pdf Type
            final VHPdf h = (VHPdf) holder;

        } else if (currentType.equals(Type_Item_Audio)) { // Audio Type
            final VHAudio h = (VHAudio) holder;

        } else if (currentType.equals(Type_Item_Doc)) { // Doc Type
            final VHDoc h = (VHDoc) holder;

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holder for code 2 rows, caching the views of item_pdf_view once when the holder is created.
     */
    class VHPdf extends RecyclerView.ViewHolder {

        private final CardView pdfCardView;
        private final TextView pdfName;
        private final TextView pdfOffLineDownload;
        private final LinearLayout pdfViewLayout;


        public VHPdf(View view) {
            super(view);
            pdfCardView = view.findViewById(R.id.pdfCardView);
            pdfName = view.findViewById(R.id.pdfName);
            pdfOffLineDownload = view.findViewById(R.id.pdfOffLineDownload);
            pdfViewLayout = view.findViewById(R.id.pdfViewLayout);

        }
    }

    /**
     * Holder for code 1 rows; onBindViewHolder sets videoName and videoPreviewImg, and a tap on
     * the preview starts the player.
     */
    class VHVideo extends RecyclerView.ViewHolder {

        private final CardView videoCardView;
        private final VideoView videoView;
        private final ImageView videoPlayIcon;
        private final ImageView videoPreviewImg;
        private final TextView videoName;


        public VHVideo(View view) {
            super(view);
            videoCardView = view.findViewById(R.id.videoCardView);
            videoView = view.findViewById(R.id.courseVideo);
            videoPlayIcon = view.findViewById(R.id.videoPlayIcon);
            videoPreviewImg = view.findViewById(R.id.videoPreviewImg);
            videoName = view.findViewById(R.id.videoName);

        }
    }

    /**
     * Holder for code 0 rows, which unknown type strings also receive; teacherAbout's visibility
     * and moreAboutTeacher's rotation together hold the toggle state.
     */
    class VHTeacher extends RecyclerView.ViewHolder {

        private final FrameLayout teacherCardView;
        private final ImageView profileImage;
        private final CustomTextView teacherName;
        private final CustomTextView teacherQualification;
        private final CustomTextView teacherAbout;
        private final ImageView moreAboutTeacher;


        public VHTeacher(View view) {
            super(view);
            teacherCardView = view.findViewById(R.id.teacherCardView);
            profileImage = view.findViewById(R.id.profileImage);
            teacherName = view.findViewById(R.id.teacherName);
            teacherQualification = view.findViewById(R.id.teacherQualification);
            teacherAbout = view.findViewById(R.id.teacherAbout);
            moreAboutTeacher = view.findViewById(R.id.moreAboutTeacher);
        }
    }

    /**
     * Holder for code 3 rows, caching the views of item_doc_view.
     */
    class VHDoc extends RecyclerView.ViewHolder {

        private final CardView docCardView;
        private final TextView docName;
        private final TextView docOffLineDownload;
        private final LinearLayout docViewLayout;

        public VHDoc(View view) {
            super(view);
            docCardView = view.findViewById(R.id.docCardView);
            docName = view.findViewById(R.id.docName);
            docOffLineDownload = view.findViewById(R.id.docOffLineDownload);
            docViewLayout = view.findViewById(R.id.docViewLayout);

        }
    }

    /**
     * Holder for code 4 rows, caching the views of item_audio_view.
     */
    class VHAudio extends RecyclerView.ViewHolder {

        private final CardView audioCardView;
        private final TextView audioName;
        private final TextView audioTime;
        private final ProgressBar progressBar;
        private final SeekBar audioSeekBar;
        private final ImageView playPauseImg;


        public VHAudio(View view) {
            super(view);
            audioCardView = view.findViewById(R.id.audioCardView);
            audioName = view.findViewById(R.id.audioName);
            playPauseImg = view.findViewById(R.id.playPauseImg);
            audioSeekBar = view.findViewById(R.id.audioSeekBar);
            audioTime = view.findViewById(R.id.audioTime);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }


    /**
     * Compared with equals in both getItemViewType and onBindViewHolder; matching is exact and
     * case-sensitive, so "Video" or "pdf" match none of them.
     */
    private String Type_Item_Teacher = "teacher";
    private String Type_Item_Video = "video";
    private String Type_Item_Pdf = "document_pdf";
    private String Type_Item_Audio = "audio";
    private String Type_Item_Doc = "doc";

    @Override
    public int getItemViewType(int position) {
        CourseDetailsModel courseDetailsModel = list.get(position);
        String type = courseDetailsModel.getType();
        if (type.equals(Type_Item_Teacher)) {
            return TYPE_View_Item_Teacher;
        } else if (type.equals(Type_Item_Video)) {
            return TYPE_View_Item_Video;
        } else if (type.equals(Type_Item_Pdf)) {
            return TYPE_View_Item_Pdf;
        } else if (type.equals(Type_Item_Audio)) {
            return TYPE_View_Item_Audio;
        } else if (type.equals(Type_Item_Doc)) {
            return TYPE_View_Item_Doc;
        }
        return super.getItemViewType(position);
    }
}
