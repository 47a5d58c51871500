/*
 * Takes a test id from the launching intent and posts it, with the logged-in user's id, to the
 * history-details endpoint. The reply becomes one list row per answered question. The user id
 * comes from the login reply stored in the session under "userinfo". A reply with status 1 is
 * parsed into HistoryDetails and flattened by setQuestions. Any other status shows the server's
 * msg, and a network failure shows an alert.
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
import com.garretor.adapters.AnalysisQuestionAdapter;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.HistoryDetails;
import com.garretor.model.UserInfo;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the questions the user answered in a completed test, section by section, each with its
 * marks.
 */
public class AnalysisActivity extends AppCompatActivity {

    private RecyclerView rv_analysis;
    private String test_id;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        rv_analysis = findViewById(R.id.rv_analysis);
        rv_analysis.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The test whose answers are shown; whoever opens this screen must put it under the key
        // "TEST_ID".
        test_id = getIntent().getStringExtra("TEST_ID");
        // The login reply saved by LoginActivity is parsed again here, only to get the user id
        // sent with the request.
        userInfo = new Gson().fromJson(SessionManager.readString(AnalysisActivity.this, "userinfo", ""), UserInfo.class);
        // The request is sent once, on creation; unlike the mock test list, it isn't repeated on
        // resume.
        getHistoryDetails();
    }

    private void getHistoryDetails() {
        // The progress dialog is shared through Utils, so whichever of the two callbacks runs can
        // hide it.
        Utils.getInstanse().showProgressMessage(AnalysisActivity.this, "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userInfo.data.id);
        params.put("test_id", test_id);
        ServiceManager.getManager(this).postStringRequest(params, Constant.historyDetailsAPI, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Hidden before parsing, so it closes on every reply whatever its status,
                // including one that fails to parse.
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    // The reply is parsed twice: first as a plain JSONObject just to read status
                    // and msg, then by Gson into the model only when status is 1. A reply that
                    // isn't JSON lands in the catch and is only logged.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // optInt gives 0 when "status" is missing, so such a reply takes the msg
                    // branch.
                    if (jsonObject.optInt("status") == 1) {
                        HistoryDetails historyDetails = new Gson().fromJson(response.toString(), HistoryDetails.class);
                        setQuestions(historyDetails.data);
                    } else {
                        Toast.makeText(AnalysisActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(AnalysisActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The four sections come as lists of four item types; each row is the question with its
     * marks.
     */
    private void setQuestions(HistoryDetails.Data data) {
        // Rows keep the section order speaking, writing, reading, listening, and within each
        // section the order the server sent them in.
        List<String> questions = new ArrayList<>();
        for (HistoryDetails.ResultDataSpeakingItem item : data.resultDataSpeaking)
            questions.add(row(item.questionDesc, item.marks));
        for (HistoryDetails.ResultDataWritingItem item : data.resultDataWriting)
            questions.add(row(item.questionDesc, item.marks));
        for (HistoryDetails.ResultDataReadingItem item : data.resultDataReading)
            questions.add(row(item.questionDesc, item.marks));
        for (HistoryDetails.ResultDataListeningItem item : data.resultDataListening)
            questions.add(row(item.questionDesc, item.marks));
        // A new adapter is built from the finished list rather than updating an earlier one.
        rv_analysis.setAdapter(new AnalysisQuestionAdapter(this, questions));
    }

    private String row(String question, String marks) {
        // Example: question "Describe a city" with marks "7" gives "Describe a city<br><b>Marks:
        // 7</b>", HTML markup that puts the marks in bold on a second line. Marks is a string, so
        // it is inserted exactly as the server sent it.
        return question + "<br><b>Marks: " + marks + "</b>";
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
