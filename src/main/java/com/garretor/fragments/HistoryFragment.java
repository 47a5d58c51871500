/*
 * Shows the signed-in user's past tests in a vertical list, fetching either the history list or
 * the attempts list from the server depending on a flag read from the fragment arguments. Each
 * onResume reads the stored user record, posts its id to the matching endpoint, and on a status of
 * 1 parses the reply into a TestHistory and hands its test list to a fresh HistoryAdapter.
 * Swipe-to-refresh repeats the same request. Row actions come back through the listener methods,
 * which open the report or analysis screen for a test id, or confirm and restart a test in
 * mock-test mode.
 */
package com.garretor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.garretor.activities.AnalysisActivity;
import com.garretor.activities.ReportActivity;
import com.garretor.adapters.HistoryAdapter;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.interfaces.OnDialogClickListener;
import com.garretor.interfaces.OnHistoryItemClickListener;
import com.garretor.model.TestHistory;
import com.garretor.model.TestList;
import com.garretor.model.UserInfo;
import com.garretor.questions_module.QuestionsActivity;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's row-click listener and as the swipe layout's refresh listener, so both the
 * adapter and the layout call back into this fragment.
 */
public class HistoryFragment extends Fragment implements OnHistoryItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_IS_ATTEMPT_TYPE = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView rv_history;
    private TextView not_data_found;
    private SwipeRefreshLayout swipe_to_refresh;
    /**
     * Chooses the attempts endpoint when true and the history endpoint when false; it is also
     * passed to the adapter, and stays false when no arguments are set.
     */
    private boolean isAttemptType;
    private String mParam2;
    private UserInfo userInfo;
    /**
     * Holds the last parsed server reply, replaced on every successful load.
     */
    private TestHistory testHistory;
    private TextView tv_view_all;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * When isAttemptType is true, the fragment loads attempts instead of history. It is stored in
     * the arguments bundle, so it survives when the system re-creates the fragment.
     */
    public static HistoryFragment newInstance(boolean isAttemptType, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ATTEMPT_TYPE,isAttemptType);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so arguments without the flag give
            // the history mode.
            isAttemptType = getArguments().getBoolean(ARG_IS_ATTEMPT_TYPE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
          findViews(view);
    }

    private void findViews(View view) {
        rv_history = view.findViewById(R.id.rv_history);
        not_data_found = view.findViewById(R.id.not_data_found);
        swipe_to_refresh = view.findViewById(R.id.swipe_to_refresh);
        // Registering here is what lets a pull gesture reach onRefresh below.
        swipe_to_refresh.setOnRefreshListener(this);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_history.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user record is re-read from the session store on every resume rather than kept, so a
        // record saved elsewhere is seen when this screen comes back; its data.id is the user_id
        // both requests send.
        userInfo = new Gson().fromJson(SessionManager.readString(getContext(), "userinfo",""), UserInfo.class);

        // Loading here rather than in onViewCreated fetches the list again each time the user
        // returns to this screen, for example after finishing a test started from a row.
        if(!isAttemptType){
            postHistory();
        }else {
            postAttempt();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //report click listener.
    @Override
    public void onReportClick(String testId) {
            // ReportActivity gets the test id under the TEST_ID extra; AnalysisActivity below uses
            // the same key.
            startActivity(new Intent(getContext(), ReportActivity.class).putExtra("TEST_ID", testId));

    }

    //analysis click listener.
    @Override
    public void onAnalysisClick(String testId) {
        startActivity(new Intent(getContext(), AnalysisActivity.class).putExtra("TEST_ID", testId));

    }

    //on continue click listener.
    @Override
    public void onContinueClick(TestHistory.TestItem test) {
        // Only id and question_number are copied from the history entry into a new test-list item,
        // and that item is all the question screen receives.
        TestList.TestlistItem testItem = new TestList.TestlistItem();
        testItem.id = test.details.id;
        testItem.question_number = test.details.question_number;

        // The test name goes into the confirmation text; the listener handles only the positive
        // button, so the test opens only after it is pressed.
        Utils.getInstanse().showCustomAlertDialog(getContext(), "Do you really want to start " + test.details.name + "?", new OnDialogClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // Uses mode "mock_test" with a null type, where the practice list uses
                // "practice_set" with a type and a null item.
                new QuestionsActivity().startActivity(getContext(),"mock_test",null,testItem);
            }
        });

    }

    //post user history.
    private void postHistory() {
        // The progress message covers the request; both the success and the error callback hide it
        // before doing anything else.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userInfo.data.id);

        ServiceManager.getManager(getContext()).postStringRequest(params, Constant.testHistory, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The reply can arrive after the fragment has left its activity; the progress
                // message is still hidden above, but no toast, adapter or dialog is touched then.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject mJsonObject = new JSONObject(response.toString());
                    // Any status other than 1, including a missing one that optInt reads as 0,
                    // counts as failure and shows the server's msg text.
                    if (mJsonObject.optInt("status") == 1) {
                        testHistory = new Gson().fromJson(response.toString(), TestHistory.class);
                            setTestHistory(testHistory);
                    } else {
                        Toast.makeText(getContext(), mJsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // ServiceManager turns the Volley error into the text of a one-button alert that
                // only closes itself.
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

    //post user attempt section.
    private void postAttempt() {
        // Same flow as postHistory but posts to the attempts endpoint; the reply has the same
        // TestHistory shape and goes through the same setTestHistory.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userInfo.data.id);

        ServiceManager.getManager(getContext()).postStringRequest(params, Constant.testAttempt, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject mJsonObject = new JSONObject(response.toString());
                    if (mJsonObject.optInt("status") == 1) {
                        testHistory = new Gson().fromJson(response.toString(), TestHistory.class);
                        setTestHistory(testHistory);
                    } else {
                        Toast.makeText(getContext(), mJsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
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

    //set data in ui elements.
    private void setTestHistory(TestHistory testHistory) {

        // A new adapter is built on each load, an empty one too, so no row of an earlier load stays.
        // isAttemptType is passed so the rows match the current mode.
        rv_history.setAdapter(new HistoryAdapter(getContext(),isAttemptType,this,testHistory.data.test));
        // The empty-state label is visible only when the list has no entries and hidden otherwise,
        // so it never shows over rows.
        if(testHistory.data.test.size() > 0){
            not_data_found.setVisibility(View.GONE);
        }else {
            not_data_found.setVisibility(View.VISIBLE);
        }
    }

    //refresh listener.
    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once rather than when the reply arrives; the progress
        // message shown by the request is what covers the reload.
        if(swipe_to_refresh.isRefreshing()){
            swipe_to_refresh.setRefreshing(false);
        }
        if(!isAttemptType){
            postHistory();
        }else {
            postAttempt();
        }
    }
}
