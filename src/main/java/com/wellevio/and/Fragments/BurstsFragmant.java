/*
 * Inflates a page holding a RecyclerView and gives it a vertical LinearLayoutManager with a fixed
 * size. fill_with_data is called first, and its result is not kept.
 */
package com.wellevio.and.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Models.BurstInformationModel;

import java.util.ArrayList;
import java.util.List;

public class BurstsFragmant extends Fragment {
    RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bursts_fragmant, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
fill_with_data();
        recyclerView=getView().findViewById(R.id.Recyclerviewburst);
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Returns a new, empty list on each call.
     */
    public List<BurstInformationModel> fill_with_data() {
        return new ArrayList<>();
    }
    }
