package com.wellevio.and.Fragments;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the app's pager pages. Its subclasses use only what Fragment itself gives
 * (setUserVisibleHint, getActivity, the lifecycle callbacks), so it adds nothing of its own.
 */
public class BaseFragment extends Fragment {
}
