/*
 * Binds a list of CoursesModel entries into rows inflated from mycourse_view and marks the row
 * whose course id matches the id stored in the session as the active one. For that active row it
 * also loads the course image into an optional ImageView passed in from outside the list. Row taps
 * go through DataObjectHolder to a MyCourseViewListener, which receives only the adapter position.
 * The list is held by reference, so after the caller changes it the adapter has to be notified
 * before the rows reflect the change.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;

import java.util.List;

public class MyCoursesAdapter extends RecyclerView.Adapter<MyCoursesAdapter.DataObjectHolder> {

    private List<CoursesModel>  list;
    private Context context;
    private MyCourseViewListener clicklistener;
    private MySession session;
    /**
     * Optional view outside the list; it stays null with the four-argument constructor, and
     * onBindViewHolder then skips the background load.
     */
    private ImageView imgCourseBackground;
    private MyDialog md;
    private DatabaseHandler db;

    public MyCoursesAdapter(List<CoursesModel> list, Context context, MySession session, DatabaseHandler db, ImageView imgCourseBackground) {
        this.list = list;
        this.context = context;
        this.session = session;
        md = new MyDialog(context);
        this.db = db;
        this.imgCourseBackground = imgCourseBackground;
    }

    public MyCoursesAdapter(List<CoursesModel> list, Context context, MySession session, DatabaseHandler db) {
        this.list = list;
        this.context = context;
        this.session = session;
        md = new MyDialog(context);
        this.db = db;
    }

    public static interface MyCourseViewListener
    {
        public void myCourseClick(int position);
    }


    public void setClickListener(MyCourseViewListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mycourse_view, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        CoursesModel m = list.get(position);

        holder.txt_course_name.setText(m.getCourseName());

        final String courseImg = m.getCourseImg();
        final String courseId = m.getCourseId();

        // Holders are recycled, so both branches set the checkmark visibility explicitly;
        // otherwise a reused row could keep the checkmark of a previously active course.
        if (session.get(SessionKeys.CourseId).equals(courseId))
        {
            holder.lin_active_course.setPadding(0,0,0,0);
            holder.img_course_checked.setVisibility(View.VISIBLE);
            if (imgCourseBackground != null)
            {
                // Runs on every bind of the active row, so scrolling it back into view loads the
                // same image into the shared background again.
                ByDegreeApplication.getImageLoader().displayImage(courseImg, imgCourseBackground, ByDegreeApplication.getImgOptions(), null, null);
            }
        } else {
            holder.img_course_checked.setVisibility(View.GONE);
            // Clearing the background resource matters for recycled rows, which may carry a
            // background from an earlier bind.
            holder.lin_active_course.setBackgroundResource(0);
            holder.lin_active_course.setPadding(0,0,0,0);
        }


        // An empty image string falls back to the placeholder drawable instead of asking the image
        // loader for an empty URI.
        if (m.getCourseImg().equalsIgnoreCase("")) {
            holder.img_course.setImageResource(R.drawable.user_icon);
        }
        else
        {
            ByDegreeApplication.getImageLoader().displayImage(courseImg, holder.img_course, ByDegreeApplication.getImgOptions(), null, null);
        }

        // The tag carries the bound model, so code that has only the row view can still reach its
        // course.
        holder.itemView.setTag(m);



    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView img_course;
        private ImageView img_course_checked;
        private TextView txt_course_name;
        private LinearLayout lin_active_course;

        public DataObjectHolder(View itemView) {
            super(itemView);

            img_course = (ImageView) itemView.findViewById(R.id.img_course);
            img_course_checked = (ImageView) itemView.findViewById(R.id.img_course_checked);
            txt_course_name = (TextView) itemView.findViewById(R.id.txt_course_name);
            lin_active_course = (LinearLayout) itemView.findViewById(R.id.lin_active_course);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out again, and that value is passed on unchanged.
            if (clicklistener != null)
                clicklistener.myCourseClick(getAdapterPosition());
        }
    }


}
