/*
 * Shows a RecyclerView list of courses, where each course_view row holds a name, an image, and a
 * check mark that appears only for the active course. onBindViewHolder fills a row from the
 * CoursesModel at its position and stores that model as the row's tag. A row click reaches the
 * RecycleListener given to setClickListener with the clicked view and its position, so the
 * listener can read the model from the view's tag.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.CoursesModel;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.DataObjectHolder> {

    private List<CoursesModel> list;
    private Context context;

    private RecycleListener clicklistener = null;

    public CourseAdapter(List<CoursesModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClickListener(RecycleListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        CoursesModel model = list.get(position);
        holder.txt_course_name.setText(model.getCourseName());
        // Visibility is set in both branches because rows are reused, and a row that showed a
        // check mark before may now hold an inactive course.
        if (model.isActiveCourse()){
            holder.img_course_checked.setVisibility(View.VISIBLE);
        } else {
            holder.img_course_checked.setVisibility(View.GONE);
        }
        // An empty image path shows the default user icon. Otherwise the application's shared
        // image loader fetches the image asynchronously.
        if (model.getCourseImg().equalsIgnoreCase("")) {
            holder.img_course.setImageResource(R.drawable.user_icon);
        } else {
            ByDegreeApplication.getImageLoader().displayImage(model.getCourseImg(), holder.img_course, ByDegreeApplication.getImgOptions(), null, null);
        }
        holder.itemView.setTag(model);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_course, img_course_checked;
        private TextView txt_course_name;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img_course = (ImageView) itemView.findViewById(R.id.img_course);
            img_course_checked = (ImageView) itemView.findViewById(R.id.img_course_checked);
            txt_course_name = (TextView) itemView.findViewById(R.id.txt_course_name);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter has
                // pending changes, so the listener may receive that value.
                clicklistener.itemClicked(v, getAdapterPosition());
            }

        }
    }
}
