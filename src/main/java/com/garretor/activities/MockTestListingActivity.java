/*
 * Posts the logged-in user's id to the dashboard endpoint and shows the reply's test list
 * vertically, with this activity as the item-click listener. The session is read and the request
 * sent in onResume, so the list is rebuilt each time the screen returns to the front. A status
 * other than 1 shows the server's msg, and an empty list shows a short notice instead.
 */
package com.garretor.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.adapters.MockTestAdapter;
import com.garretor.fragments.DashboardFragment;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.interfaces.OnListItemClick;
import com.garretor.model.TestList;
import com.garretor.model.UserInfo;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All mock tests, from the same request as the dashboard's list, fetched again on every resume.
 * A tap follows the dashboard's rules.
 */
public class MockTestListingActivity extends AppCompatActivity implements OnListItemClick {

    private RecyclerView rv_mocktest;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_test_listing);
        rv_mocktest = findViewById(R.id.rv_mocktest);
        rv_mocktest.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume rather than once in onCreate, so it holds whatever is stored
        // at that moment.
        userInfo = new Gson().fromJson(SessionManager.readString(MockTestListingActivity.this, "userinfo", ""), UserInfo.class);
        getTests();
    }

    private void getTests() {
        Utils.getInstanse().showProgressMessage(MockTestListingActivity.this, "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userInfo.data.id);
        ServiceManager.getManager(this).postStringRequest(params, Constant.dashboard, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Hidden before parsing, so the dialog closes on every reply whatever its status.
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.optInt("status") == 1) {
                        TestList list = new Gson().fromJson(response.toString(), TestList.class);
                        // With no tests no adapter is set and only the toast appears.
                        if (list.data.testlist.size() > 0) {
                            // A new adapter on each load replaces the earlier one; this activity
                            // is passed as the OnListItemClick that receives taps.
                            rv_mocktest.setAdapter(new MockTestAdapter(MockTestListingActivity.this, false, list.data.testlist, MockTestListingActivity.this));
                        } else {
                            Toast.makeText(MockTestListingActivity.this, "no test available", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MockTestListingActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error closes the dialog and shows ServiceManager's message
                // in an alert whose only button dismisses it.
                Utils.getInstanse().hideProgressMessage();
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(MockTestListingActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClickListenerId(String id) {

    }

    @Override
    public void onItemClickListenerObject(Object data) {
        // The tapped item is passed on untyped, as the adapter gave it, with this activity as the
        // context.
        DashboardFragment.onTestClick(this, data);
    }
}
