/*
 * Shows a two-tab report for one test. On every resume it reads the signed-in user from the
 * session, posts user_id and test_id to the report-history endpoint, and on a status of 1 parses
 * the whole reply into ReportData. That data goes to a ViewPager adapter. The tab strip and the
 * pager are then kept in step by two listeners, one in each direction. findViews runs in onCreate,
 * before any reply can arrive, because setTabs reads the tab count and the views it prepares.
 */
package com.garretor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.adapters.ReportPager;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.ReportData;
import com.garretor.model.UserInfo;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity
{
    private TabLayout mTabLayout;
    private ViewPager view_pager;
    /**
     * Taken from the launching intent's "TEST_ID" extra. It stays null when the intent lacks that
     * extra.
     */
    private String test_id;
    private UserInfo userInfo;
    private ReportData reportData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        findViews();
    }

    /**
     * Looks up the tab strip and pager and adds the two fixed tabs. Their order gives page
     * positions 0 and 1. It then takes the test id from the intent.
     */
    private void findViews()
    {
        mTabLayout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        //creating tab layout
        mTabLayout.addTab(mTabLayout.newTab().setText("Communicative skills"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Enabling skills"));
        Intent intent = getIntent();
        if (intent != null)
        {
            test_id = intent.getStringExtra("TEST_ID");
        }
    }

    /**
     * Builds the adapter with the tab count (2, from findViews) so there is one page per tab. It
     * then links the widgets: swiping selects the matching tab, and tapping a tab moves the pager.
     */
    private void setTabs(ReportData data)
    {
        ReportPager adapter = new ReportPager(getSupportFragmentManager(),
                mTabLayout.getTabCount(), data);
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab matching a swipe. For example, settling on page 1
                // selects the "Enabling skills" tab.
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position equals its page index because tabs and pages are created in the
                // same order.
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

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Re-reads the stored user JSON and requests the report again on each resume, so the data
     * refreshes when the user returns from another screen. This needs a saved "userinfo" entry,
     * since getReportHistory reads userInfo.data.id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfo = new Gson().fromJson(SessionManager.readString(ReportActivity.this, "userinfo", ""), UserInfo.class);
        getReportHistory();
    }


    private void getReportHistory()
    {
        // The progress dialog shown here is hidden in both the success and the error listener.
        Utils.getInstanse().showProgressMessage(ReportActivity.this, "Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userInfo.data.id);
        param.put("test_id",test_id);
        ServiceManager.getManager(this).postStringRequest(param, Constant.report_history, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Only status 1 counts as success, and the full reply is then mapped to
                    // ReportData. Any other status shows the server's msg as a toast and leaves
                    // the pager without an adapter.
                    if (jsonObject.optInt("status") == 1) {
                        reportData  = new Gson().fromJson(response.toString(), ReportData.class);
                        setTabs(reportData);
                    } else {
                        Toast.makeText(ReportActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged. The progress dialog was
                    // already hidden above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                // Turns the Volley error into readable text and shows it in a dialog whose only
                // button dismisses it.
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(ReportActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }
}
