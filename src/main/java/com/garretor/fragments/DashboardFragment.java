/*
 * Shows the dashboard: a horizontal menu row and a vertical list of mock tests, fetched from the
 * server each time the fragment resumes. onResume reloads the saved user, and postDashBoard sends
 * its id to the dashboard endpoint. A status-1 reply is parsed into a TestList and passed to
 * setMockTestAdapter. Menu taps come back through onDashboardMenuClick. Test taps come through
 * onItemClickListenerObject, and the static onTestClick routes them by the test's state.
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
import com.garretor.activities.BaseActivity;
import com.garretor.activities.MockTestListingActivity;
import com.garretor.activities.SubscribeMockTestActivity;
import com.garretor.adapters.DashBoardAdapter;
import com.garretor.adapters.MockTestAdapter;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.interfaces.OnDialogClickListener;
import com.garretor.interfaces.OnListItemClick;
import com.garretor.model.TestList;
import com.garretor.model.UserInfo;
import com.garretor.questions_module.QuestionsActivity;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements OnListItemClick,DashBoardAdapter.OnDashboardItemClick{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private TextView tv_view_all;
    private RecyclerView rv_dashboard, rv_mocktest;
    private UserInfo userInfo;

    public DashboardFragment() {

    }


    /**
     * Stores the two strings in the argument bundle, where onCreate reads them back; the bundle is
     * kept when the system recreates the fragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();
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
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user and the test list are reloaded on every resume, so coming back from a test or
        // subscription screen shows fresh test states.
        userInfo = new Gson().fromJson(SessionManager.readString(getContext(), "userinfo", ""), UserInfo.class);
        postDashBoard();
    }

    private void postDashBoard() {

        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // Needs a user saved under "userinfo"; the request carries only that user's id.
        map.put("user_id",userInfo.data.id);
        ServiceManager.getManager(getContext())
                .postStringRequest(map, Constant.dashboard,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {

                                // The progress message is hidden before the isAdded check, so it
                                // never stays on screen if the fragment was detached while the
                                // request ran.
                                Utils.getInstanse().hideProgressMessage();
                                // A reply that arrives after the fragment has left its activity is
                                // dropped, since its context and views are no longer usable.
                                if (!isAdded()) return;
                                Log.e("Response",response.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());

                                    if (jsonObject.optInt("status") == 1) {
                                        // The whole body is parsed again with Gson, this time into
                                        // the typed TestList model.
                                        TestList list = new Gson().fromJson(response.toString(), TestList.class);
                                        setMockTestAdapter(list);
                                    } else {
                                        Toast.makeText(getContext(),jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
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
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                );

    }

    private void setMockTestAdapter(TestList list) {

        // An empty test list leaves rv_mocktest as it was and only shows a toast.
        if(list.data.testlist.size()>0){
            // A layout manager and a new MockTestAdapter are set on every non-empty load,
            // replacing the list from the previous resume. This fragment is passed in as the item
            // click listener.
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rv_mocktest.setLayoutManager(manager);
            rv_mocktest.setAdapter(new MockTestAdapter(getContext(), true,list.data.testlist,this));
        }else{
            Toast.makeText(getContext(),"no test available",Toast.LENGTH_SHORT).show();
        }

    }

    private void findViews(View view) {

        tv_view_all = view.findViewById(R.id.tv_view_all);
        rv_dashboard = view.findViewById(R.id.rv_dashboard);
        // The menu row is built once per view and scrolls horizontally. rv_mocktest is only looked
        // up here; it gets its layout manager when data arrives.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_dashboard.setLayoutManager(manager);
        rv_dashboard.setAdapter(new DashBoardAdapter(getContext(),this));
        rv_mocktest = view.findViewById(R.id.rv_mocktest);

        tv_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the same screen as menu position 2 in onDashboardMenuClick.
                startActivity(new Intent(getContext(), MockTestListingActivity.class));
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

    @Override
    public void onItemClickListenerId(String id) {

    }

    @Override
    public void onItemClickListenerObject(Object data) {
        // Passes the item to the shared static handler along with this fragment's context.
        onTestClick(getContext(), data);
    }

    /**
     * The click rules of a test row, shared with MockTestListingActivity's full list.
     */
    public static void onTestClick(final Context context, Object data) {

        // The caller must pass a TestList.TestlistItem; any other object throws ClassCastException
        // here.
        TestList.TestlistItem testlistItem = (TestList.TestlistItem) data;
        // State "0" opens the subscription screen for the test's id, "1" does nothing, and "2"
        // asks for confirmation before starting the test. Any other state is ignored.
        switch (testlistItem.state){
            case "0":
                Intent intent = new Intent(context, SubscribeMockTestActivity.class);
                intent.putExtra("TEST_ID", testlistItem.id);
                context.startActivity(intent);
                break;
            case "1":
                break;
            case "2":
                // The listener captures context and testlistItem, so the test started is the one
                // that was tapped, even if the user answers the dialog later.
                Utils.getInstanse().showCustomAlertDialog(context, "Do you really want to start " + testlistItem.name + "?", new OnDialogClickListener() {
                    @Override
                    public void onPositiveClick(Dialog mDialog) {
                        mDialog.dismiss();
                        // The dialog is closed first. The test is then launched through a
                        // QuestionsActivity instance's startActivity helper, with the "mock_test"
                        // type string and the tapped item.
                        new QuestionsActivity().startActivity(context, "mock_test", null,testlistItem);
                    }
                });
                break;
        }
    }

    @Override
    public void onDashboardMenuClick(int position) {
        // Positions 0 and 1 open BaseActivity with a TYPE extra equal to the position, and 2 opens
        // the full mock test list. Other positions do nothing.
        if(position==0){
            Intent intent = new Intent(getContext(), BaseActivity.class);
            intent.putExtra("TYPE",0);
            startActivity(intent);
        }
        if(position==1){
            Intent intent = new Intent(getContext(), BaseActivity.class);
            intent.putExtra("TYPE",1);
            startActivity(intent);
        }

        if(position==2){
            startActivity(new Intent(getContext(), MockTestListingActivity.class));
        }

    }
}
