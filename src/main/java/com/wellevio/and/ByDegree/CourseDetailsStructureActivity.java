package com.wellevio.and.ByDegree;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wellevio.and.Adapters.CourseDetailsPagerAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.SessionKeys;

/**
 * One course: its image and name on top, then its three pages (details, structure, IM) under
 * tabs, starting on the details page. Started with the extras courseId, imageUrl and courseName.
 */
public class CourseDetailsStructureActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CourseDetailsPagerAdapter adapter;
    private ImageView img_course;
    private TextView txt_course_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_structure);

        String courseId = getIntent().getStringExtra("courseId");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String courseName = getIntent().getStringExtra("courseName");

        // Every page reads the course from clickedCourseId, and not every caller saves it (the
        // "view all" grid does not), so the course opened here is saved before the pages load.
        if (!TextUtils.isEmpty(courseId)) {
            ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, courseId);
        }

        LinearLayout lin_back_container = findViewById(R.id.lin_back_container);
        lin_back_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_course = findViewById(R.id.img_course);
        txt_course_name = findViewById(R.id.txt_course_name);
        txt_course_name.setText(courseName == null ? "" : courseName);
        if (TextUtils.isEmpty(imageUrl)) {
            img_course.setImageResource(R.drawable.user_icon);
        } else {
            ByDegreeApplication.getImageLoader().displayImage(imageUrl, img_course, ByDegreeApplication.getImgOptions(), null, null);
        }

        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.course_viewpager);
        tabLayout = findViewById(R.id.course_tablayout);

        // The adapter has no page titles, so the tabs are added here in page order.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_tab_details));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_tab_structure));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_tab_im));

        // The pages rely on setUserVisibleHint, which the adapter's legacy FragmentPagerAdapter
        // behaviour delivers. Page 0 is made current first: the structure page must not become
        // visible before it is attached.
        adapter = new CourseDetailsPagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // Swipes move the tab indicator, and taps on a tab move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
