/*
 * Supplies the enrolment steps to a ViewPager as three fragments: form fields at position 0,
 * verification at 1 and payment at 2. getCount reports the tab count passed to the constructor.
 */
package com.wellevio.and.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wellevio.and.Fragments.FormFieldsFragment;
import com.wellevio.and.Fragments.FormPaymentFragment;
import com.wellevio.and.Fragments.FormVerifyFragment;

public class EnrolPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the constructor; getItem only has fragments for positions 0 to 2 and returns null for
     * any higher position.
     */
    int mNumOfTabs;

    public EnrolPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment; FragmentPagerAdapter asks for one only when none is
        // stored for that position.
        switch (position) {
            case 0:
                return new FormFieldsFragment();
            case 1:
                return new FormVerifyFragment();
            case 2:
                return new FormPaymentFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
