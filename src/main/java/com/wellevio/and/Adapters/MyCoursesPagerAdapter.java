/*
 * Supplies one MyCoursesFragment per course to the ViewPager in CourseActivity. As that pager's
 * page-change listener, it also shrinks and grows neighbouring pages during a swipe to give a
 * carousel effect. getItem and getCount both read the static CourseActivity.count, and getItem
 * starts the first page at BIG_SCALE and every other page at SMALL_SCALE. While the pager scrolls,
 * the adapter finds the live fragments by the tags FragmentPagerAdapter gives them and rescales
 * their CarouselLinearLayout roots.
 */
package com.wellevio.and.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellevio.and.ByDegree.CourseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.CustomViews.CarouselLinearLayout;
import com.wellevio.and.Fragments.MyCoursesFragment;

public class MyCoursesPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 0.8f;
    public static final float SMALL_SCALE = 0.5f;
    /**
     * 0.3, the total amount a page grows or shrinks over one full swipe.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Written by getItem just before each newInstance call, so it only holds the scale for the
     * page being created.
     */
    private float scale;
    private FragmentManager fragmentManager;
    private CourseActivity context;
    private MyCoursesFragment.MyCourseViewListener myCourseViewListener;

    public MyCoursesPagerAdapter(CourseActivity context, FragmentManager fm, MyCoursesFragment.MyCourseViewListener myCourseViewListener) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        this.myCourseViewListener = myCourseViewListener;
    }

    @Override
    public Fragment getItem(int position) {

        try {
            scale = position == CourseActivity.FIRST_PAGE ? BIG_SCALE : SMALL_SCALE;
            // If count is zero, the integer modulo throws; the catch then keeps the raw position
            // and the scale already chosen.
            position %= CourseActivity.count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MyCoursesFragment.newInstance(context, position, scale, myCourseViewListener);
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = (1) * CourseActivity.count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (positionOffset >= 0f && positionOffset <= 1f) {

            try {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                // Scaling is linear: at offset 0.5 both pages are 0.8 - 0.3 * 0.5 = 0.65, and at
                // offset 1 the two pages have swapped sizes. On the last page no fragment carries
                // the next tag, so the lookup returns null, and the catch swallows the resulting
                // exception.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private CarouselLinearLayout getRootView(int position) {
        return (CarouselLinearLayout) fragmentManager.findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root_container);
    }

    /**
     * Must match the tag FragmentPagerAdapter assigns, which is built from the pager's view id and
     * the item position.
     */
    private String getFragmentTag(int position) {
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
