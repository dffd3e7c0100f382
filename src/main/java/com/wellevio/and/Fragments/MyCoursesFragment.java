/*
 * Builds one carousel page for a single course, picked by the position argument from the shared
 * static list myCrselist. newInstance stores the position and scale in arguments and stores the
 * listener in a static field that every page shares. That field is cleared when the activity
 * finishes or changes configuration. Each page shows the course name and image, checks the course
 * saved as current, and reports that course and any tapped page to the listener. myCrselist must
 * be filled before pages are created, since each page indexes it directly.
 */
package com.wellevio.and.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.CourseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.CustomViews.CarouselLinearLayout;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCoursesFragment extends Fragment {
    /**
     * Shared by all pages, and each page's position argument indexes into it.
     */
    public static ArrayList<CoursesModel> myCrselist = new ArrayList<>();
    private static MyCourseViewListener myCourseViewListener;

    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String DRAWABLE_RESOURE = "resource";
    private int screenHeight, screenWidth;
    private MySession session;

    public static MyCoursesFragment newInstance(CourseActivity context, int pos, float scale, MyCourseViewListener listener) {
        MyCoursesFragment fragment = new MyCoursesFragment();
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        fragment.setArguments(b);

        MyCoursesFragment.myCourseViewListener = listener;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the screen size once so onCreateView can size the image. The fragment is attached
        // by onCreate, so getActivity is non-null here.
        getWidthAndHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared listener is dropped only when the activity is finishing or being recreated,
        // not when the pager destroys a single page, so the remaining pages keep reporting.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            myCourseViewListener = null;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // A null container means the view would not be shown, so none is built.
        if (container == null) {
            return null;
        }

        session = new MySession(getContext());

        final int position = getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);

        // For example, on a 1080 by 1920 screen the image is laid out at 540 by 384 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 5);

        FrameLayout linearLayout = (FrameLayout) inflater.inflate(R.layout.fragment_mycourse, container, false);
        TextView tv = linearLayout.findViewById(com.facebook.R.id.text);
        CarouselLinearLayout root_container = linearLayout.findViewById(R.id.root_container);

        ImageView pagerImg = linearLayout.findViewById(R.id.pagerImg);
        ImageView img_course_checked = linearLayout.findViewById(R.id.img_course_checked);

        tv.setText(myCrselist.get(position).getCourseName());

        pagerImg.setLayoutParams(params);

        Picasso.with(getActivity())
                .load(myCrselist.get(position).getCourseImg())
                .into(pagerImg);

        // The page whose course id matches the saved CourseId gets the check mark and reports
        // itself to the listener while being built, so the current course is announced without a
        // tap.
        if (session.get(SessionKeys.CourseId).equals(myCrselist.get(position).getCourseId())) {
            img_course_checked.setVisibility(View.VISIBLE);

            if (myCourseViewListener != null) {
                myCourseViewListener.myCourseClick(position);
            }
        } else {
            img_course_checked.setVisibility(View.GONE);
        }

        // The tag carries the page position, which the click handler reads back.
        root_container.setTag(position);

        root_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (int) v.getTag();

                if (myCourseViewListener != null) {
                    myCourseViewListener.myCourseClick(pos);
                }
            }
        });

        // Applies the scale passed to newInstance to the page's root layout.
        root_container.setScaleBoth(scale);

        return linearLayout;
    }

    private void getWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    public interface MyCourseViewListener {
        void myCourseClick(int pos);
    }
}
