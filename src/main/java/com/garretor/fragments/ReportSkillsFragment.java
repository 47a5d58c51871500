/*
 * Built through newInstance, which puts the tab type and the report data into the arguments.
 * onCreate reads them back, and onViewCreated hands both to ReportValuesAdapter in a vertical
 * list. The adapter decides which scores to show from the type string.
 */
package com.garretor.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretor.R;
import com.garretor.adapters.ReportValuesAdapter;
import com.garretor.model.ReportData;

/**
 * One report tab: type "0" lists the section scores and "1" the skill scores.
 */
public class ReportSkillsFragment extends Fragment {

    private static final String ARG_TYPE = "param1";
    private static final String ARG_REPORT_DATA = "param2";
    private String type;
    private ReportData reportData;

    /**
     * The framework re-creates fragments through this public no-argument constructor, which is why
     * the values travel in the arguments bundle.
     */
    public ReportSkillsFragment() {
    }

    /**
     * ReportData's parcel leaves out data, but within the process the bundle hands back the very
     * object put in, scores included.
     */
    public static ReportSkillsFragment newInstance(String type, ReportData reportData) {
        ReportSkillsFragment fragment = new ReportSkillsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putParcelable(ARG_REPORT_DATA, reportData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and are passed to the adapter as null.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            reportData = getArguments().getParcelable(ARG_REPORT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_skills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv_report = view.findViewById(R.id.rv_report);
        rv_report.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built after the view exists, from the fields onCreate filled, so it is
        // built again whenever the view is re-created.
        rv_report.setAdapter(new ReportValuesAdapter(getContext(), type, reportData));
    }
}
