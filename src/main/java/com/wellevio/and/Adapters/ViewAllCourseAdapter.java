/*
 * Renders CoursesModel entries as rows with the course name and image, inflated from
 * item_viewall_course. The image is fetched through the image loader and display options shared by
 * ByDegreeApplication. Row taps go to the optional RecycleListener, with the position read at tap
 * time. setItemList swaps the backing list and redraws every row.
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

public class ViewAllCourseAdapter extends RecyclerView.Adapter<ViewAllCourseAdapter.DataObjectHolder> {



    private List<CoursesModel> list;
    private Context context;
    /**
     * Null until setClickListener runs, and onClick ignores taps while it is null.
     */
    private RecycleListener clicklistener = null;


    public ViewAllCourseAdapter(List<CoursesModel> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_viewall_course, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final CoursesModel courseObj = list.get(position);
        String couserName = courseObj.getCourseName();
        String coures_img = courseObj.getCourseImg();

        holder.txt_course_name.setText(couserName);
        // The loader and its display options both come from ByDegreeApplication.
        ByDegreeApplication.getImageLoader().displayImage( coures_img, holder.img_course,ByDegreeApplication.getImgOptions(), null, null);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_course;
        private TextView txt_course_name;

        public DataObjectHolder(View itemView) {
            super(itemView);

            img_course = (ImageView) itemView.findViewById(R.id.img_course);
            txt_course_name = (TextView) itemView.findViewById(R.id.txt_course_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if( clicklistener != null ) {

                // The position is read at tap time and is RecyclerView.NO_POSITION (-1) if the
                // item has been removed.
                clicklistener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    /**
     * Keeps the caller's list reference and calls notifyDataSetChanged, which rebinds every
     * visible row instead of animating single changes.
     */
    public void setItemList(List<CoursesModel> templist) {

        this.list = templist;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleListener recycleListener) {

        this.clicklistener = recycleListener;
    }



}
