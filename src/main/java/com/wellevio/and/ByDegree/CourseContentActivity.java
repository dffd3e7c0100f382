/*
 * Shows course content as three swipeable fragment pages, Bursts, Jams and Library, under a tab
 * strip. initViews fills a ViewPagerAdapter, attaches it to the pager and links the TabLayout to
 * the pager. onCreate then adds listeners so that a swipe updates the selected tab and a tab
 * selection moves the pager. The activity's own tab and page callbacks are registered but have
 * empty bodies.
 */
package com.wellevio.and.ByDegree;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.wellevio.and.Adapters.ViewPagerAdapter;
import com.wellevio.and.Fragments.BurstsFragmant;
import com.wellevio.and.Fragments.JamsFragment;
import com.wellevio.and.Fragments.LibraryFragmant;
import com.google.android.material.tabs.TabLayout;

public class CourseContentActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    protected TabLayout tabsLayout;
    protected ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_course_content, getFrameContainer());

        initViews();

        // initViews must run first, because both listeners here use the pager and tab layout that
        // it looks up.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsLayout));
        tabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the page index, which matches the order of
                // pages in setupViewPager.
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

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.CourseContent_viewpager);
        tabsLayout = (TabLayout) findViewById(R.id.CourseContent_tablayout);

        setupViewPager(viewPager);

        // Called after setAdapter in setupViewPager, so the adapter already holds all three pages
        // when the tabs are linked.
        tabsLayout.setupWithViewPager(viewPager);
        tabsLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * The order of the addFragment calls sets the page order: index 0 is Bursts, 1 is Jams and 2
     * is Library.
     */
    private void setupViewPager(ViewPager viewPager) {

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.addFragment(new BurstsFragmant(), "Bursts");
        viewPagerAdapter.addFragment(new JamsFragment(), "Jams");
        viewPagerAdapter.addFragment(new LibraryFragmant(), "Library");
        viewPager.setAdapter(viewPagerAdapter);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
