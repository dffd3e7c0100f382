/*
 * Keeps two parallel lists that addFragment grows together, so index i of each list belongs to the
 * same page. getItem, getCount and getPageTitle all read those lists by position.
 */
package com.wellevio.and.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of titled pages, in the order they are added. The titles are what
 * TabLayout.setupWithViewPager shows on the tabs.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Always the same length as mFragmentList, since addFragment is the only writer of either
     * list.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
        return mFragmentTitleList.get(position);
    }
}
