/*
 * Supplies the three course tab fragments to a ViewPager: getItem builds a new details, structure
 * or IM fragment for positions 0, 1 and 2, and getCount reports the tab count given by the caller.
 */
package com.wellevio.and.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wellevio.and.Fragments.CourseDetailsFragment;
import com.wellevio.and.Fragments.CourseIMFragment;
import com.wellevio.and.Fragments.CourseStructureFragment;

public class CourseDetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the constructor; only positions 0 to 2 have fragments, and getItem returns null for
     * any position past them.
     */
    int mNumOfTabs;

    public CourseDetailsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // A fresh fragment is built per call; FragmentPagerAdapter calls this only when its
        // FragmentManager holds no fragment for the position yet.
        switch (position) {
            case 0:
                return new CourseDetailsFragment();
            case 1:
                return new CourseStructureFragment();
            case 2:
                return new CourseIMFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
