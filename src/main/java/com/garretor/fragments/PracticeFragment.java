/*
 * Builds the practice screen: a four-tab strip (Speaking, Writing, Reading, Listening) above a
 * ViewPager whose pages come from a Pager adapter. The tabs are set up as soon as the view exists,
 * but the pager is attached only after the practice-sections request returns status 1 and its
 * reply is parsed into a PracticeSet, which the Pager receives. Tabs and pager are then kept in
 * step both ways. A posted runnable picks fixed or scrollable tab mode once the strip has been
 * measured.
 */
package com.garretor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.adapters.Pager;
import com.garretor.helper.Utils;
import com.garretor.questions_module.modal.PracticeSet;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PracticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PracticeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TabLayout mTabLayout;
    private RecyclerView rv_mocktest,rv_dashboard;
    private ViewPager view_pager;
    private String mParam1;
    private String mParam2;
    private TextView tv_view_all;
    /**
     * Null until the practice-sections reply is parsed; the pager is built from it, so no pager
     * exists before then.
     */
    private PracticeSet practiceSession;


    public PracticeFragment() {
        // Required empty public constructor
    }

    public static PracticeFragment newInstance(String param1, String param2) {
        PracticeFragment fragment = new PracticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found first, because the request's success callback builds the pager on
        // view_pager and mTabLayout.
        findViews(view);
        postPractice();
    }

    private void findViews(View view) {
        mTabLayout = view.findViewById(R.id.tab_layout);
        view_pager = view.findViewById(R.id.view_pager);
        // The order here fixes each tab's index: 0 Speaking, 1 Writing, 2 Reading, 3 Listening;
        // the custom views below are attached by those indices and the pager pages follow the same
        // positions.
        mTabLayout.addTab(mTabLayout.newTab().setText("Speaking"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Writing"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Reading"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Listening"));


        // Each tab gets a custom view inflated from custom_tab, carrying its label and a deactive
        // icon on the left.
        TextView tv_speaking = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tv_speaking.setText("Speaking");
        tv_speaking.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.speaking_deactive,0,0,0);
        mTabLayout.getTabAt(0).setCustomView(tv_speaking);

        TextView tv_writing = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tv_writing.setText("Writing");
        tv_writing.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.writing_deactive,0,0,0);
        mTabLayout.getTabAt(1).setCustomView(tv_writing);

        TextView tv_reading = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tv_reading.setText("Reading");
        tv_reading.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.reading_deactive,0,0,0);
        mTabLayout.getTabAt(2).setCustomView(tv_reading);

        TextView tv_listning = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tv_listning.setText("Listening");
        tv_listning.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.listening_deactive,0,0,0);
        mTabLayout.getTabAt(3).setCustomView(tv_listning);

        // Posting defers the check until after layout, when getWidth returns the measured width
        // instead of a value taken before measuring.
        mTabLayout.post(mTabLayout_config);
   }

   // Fixed tabs stretched to full width when they fit on screen, scrollable otherwise.
   Runnable mTabLayout_config = new Runnable() {
        @Override public void run() {
            try{
                // Example: a strip measured at 900 px on a 1080 px wide screen is narrower than
                // the screen, so tabs become fixed and the strip is stretched to its parent's
                // width; at 1080 px or more it switches to scrollable.
                if (mTabLayout.getWidth() < getContext().getResources().getDisplayMetrics().widthPixels) {
                    mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    ViewGroup.LayoutParams lp = mTabLayout.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mTabLayout.setLayoutParams(lp);
                } else {
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    private void onPagerSet() {
        // The page count is taken from the tab strip, four here, so pages and tabs line up one to
        // one.
        final Pager pagerAdapter = new Pager(getChildFragmentManager(), mTabLayout.getTabCount(),practiceSession);
        view_pager.setAdapter(pagerAdapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab and tapping a tab moves the pager; selecting an
                // already selected tab or the current page fires no further selection event, so
                // the two listeners do not loop.
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    //post practice data.
    private void postPractice() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        // The request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        ServiceManager.getManager(getContext()).postStringRequest(params, Constant.PracticeSections, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // Checked after hiding the progress message so the message is always cleared,
                // while the pager and toast are touched only when the fragment is still in its
                // activity.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject mJsonObject = new JSONObject(response.toString());
                    // Only status 1 builds the pager; any other status, or a missing one read as
                    // 0, shows the server's msg and leaves the pager without pages.
                    if (mJsonObject.optInt("status") == 1) {
                        practiceSession = new Gson().fromJson(response.toString(), PracticeSet.class);
                        onPagerSet();
                    } else {
                        Toast.makeText(getContext(), mJsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the tabs stay on screen but no pages are
                    // shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // ServiceManager turns the Volley error into the message of a one-button alert
                // that only closes itself.
                String err = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), err, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

}
