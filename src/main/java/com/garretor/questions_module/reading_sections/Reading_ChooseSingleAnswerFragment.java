/*
 * Shows one reading question with a single answer. It fills the title, question and description
 * from the first question item of the SingleQuesObj in the arguments and lists the options in a
 * RadioGroup. The checked button's id, which is the option id, is kept in a field; postAnswer
 * sends it along with the user id and the elapsed section time, and showAnswer marks the correct
 * options. The host activity must implement TotalTimerActionListener, which is started when the
 * view is created and stopped on detach. A successful reply hands the next question reference to
 * QuestionsActivity.postQuestion.
 */
package com.garretor.questions_module.reading_sections;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.UserInfo;
import com.garretor.questions_module.QuestionsActivity;
import com.garretor.questions_module.TotalTimerActionListener;
import com.garretor.questions_module.modal.AnswerObj;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading_ChooseSingleAnswerFragment extends Fragment implements View.OnClickListener {
    public static String totalTime;
    private SingleQuesObj singleQuesObj;
    private TextView tv_description;
    private String LOG_TAG = "Reading_ChooseSingleAnswerFragment";
    private TextView tv_question;
    private LinearLayout option_ll;
    private RadioGroup rg;
    private TextView tv_short_title;
    private ImageView iv_image;
    private UserInfo userInfo;
    private EditText returnedText;
    private int currentLength;
    /**
     * Holds the option id of the checked radio button; it stays 0 until the user picks one, so "0"
     * is sent in that case.
     */
    private int checkedRadioButtonId;
    private long responseTime;
    private String test_type;
    private CountDownTimer response_counter;
    private TotalTimerActionListener totalTimerActionListener;

    public Reading_ChooseSingleAnswerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments singleQuesObj stays null, and onViewCreated then builds no
            // options.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The logged-in user is read back from session storage as JSON; its data.id identifies the
        // user in postAnswer.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_single_option, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_description = view.findViewById(R.id.tv_description);
        option_ll = view.findViewById(R.id.option_ll);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);
        // This call fails if the host did not implement TotalTimerActionListener, since onAttach
        // sets the field only in that case.
        totalTimerActionListener.onStartTimer();
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
            tv_description.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).description));
            createRadioButton();
        }
    }

    /**
     * Builds a fresh RadioGroup so only one option can be checked at a time, adds one button per
     * option in list order, and places the group in option_ll.
     */
    private void createRadioButton() {
        RadioButton[] rb = new RadioButton[singleQuesObj.data.option.size()];
        rg = new RadioGroup(getContext()); //create the RadioGroup
        rg.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            rb[i] = new RadioButton(getContext());
            rb[i].setText(singleQuesObj.data.option.get(i).options);
            // Option ids must be numeric strings; the parsed value is the button id, which the
            // change listener later records as the answer.
            rb[i].setId(Integer.parseInt(singleQuesObj.data.option.get(i).id));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            rb[i].setLayoutParams(params);
            rg.addView(rb[i]);
        }
        option_ll.addView(rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change overwrites the stored answer, so only the latest choice is sent.
                checkedRadioButtonId = group.getCheckedRadioButtonId();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the section timer when the fragment leaves its activity.
        totalTimerActionListener.onStopTimer();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Submits through QuestionsActivity only for a mock_test; other test types do nothing.
     */
    private void onFinishResponseTimeAndMoveToNext() {
        if (test_type.equalsIgnoreCase("mock_test"))
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
    }


    /**
     * Sends the stored option id, the question id of the first item, and totalTime as
     * reading_section_timer to Constant.add_result_reading.
     */
    public void postAnswer(long totalTime) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("user_id", userInfo.data.id);
        map.put("optionid", checkedRadioButtonId + "");
        map.put("reading_section_timer", totalTime + "");
        ServiceManager.getManager(getActivity()).postStringRequest(map, Constant.add_result_reading, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // A reply can arrive after the fragment is detached; the dialog is hidden first,
                // and then nothing that needs the context runs.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Status 1 means success; any other value, including a missing status read as
                    // 0, shows the server's msg.
                    if (jsonObject.optInt("status") == 1) {
                        // Only data.next is read, and it is passed on to
                        // QuestionsActivity.postQuestion.
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON becomes a ParseError so ServiceManager.getError can
                    // word the toast.
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // Network and server errors show an alert with one ok button that only dismisses
                // it.
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Child i of rg is the button for option i, since createRadioButton adds them in list order;
     * each option whose correct field equals "1" gets the d1 background.
     */
    public void showAnswer() {
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                rg.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }
    }
}
