/*
 * Inflates a layout holding one RecyclerView and fills it with a PackAdapter built from the
 * context alone, so which packs appear depends only on that adapter.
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
import com.garretor.adapters.PackAdapter;

/**
 * One page of subscription packs: PackAdapter's list.
 */
public class SubscriptionPackFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The framework re-creates fragments through this public no-argument constructor, so arguments
     * must go through newInstance.
     */
    public SubscriptionPackFragment() {
    }

    public static SubscriptionPackFragment newInstance(String param1, String param2) {
        SubscriptionPackFragment fragment = new SubscriptionPackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_pack, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv_pack = view.findViewById(R.id.rv_pack);
        // Horizontal, so the packs scroll sideways in a single row.
        rv_pack.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is made each time the view is created.
        rv_pack.setAdapter(new PackAdapter(getContext()));
    }
}
