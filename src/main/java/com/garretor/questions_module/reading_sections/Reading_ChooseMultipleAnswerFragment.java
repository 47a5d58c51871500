/*
 * Shows one reading question whose answer may be several options. It takes a SingleQuesObj and a
 * test type from the fragment arguments, fills the title, question and description from the first
 * question item, and builds one checkable row per option. The host activity drives the rest: it
 * must implement TotalTimerActionListener, which is started when the view is created and stopped
 * on detach. It also calls postAnswer with the elapsed section time to send the checked option
 * ids, or showAnswer to mark the correct ones. On a successful reply, the next question reference
 * goes back to QuestionsActivity.postQuestion.
 */
package com.garretor.questions_module.reading_sections;

import android.annotation.SuppressLint;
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
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading_ChooseMultipleAnswerFragment extends Fragment implements View.OnClickListener {
    private static final String SEPARATOR = ",";
    public static String totalTime;
    private SingleQuesObj singleQuesObj;
    private TextView tv_description;
    private String LOG_TAG = "Reading_ChooseMultipleAnswerFragment";
    private TextView tv_question;
    private LinearLayout option_ll;
    private TextView tv_short_title;
    private ImageView iv_image;
    private UserInfo userInfo;
    private EditText returnedText;
    private int currentLength;
    private long responseTime;
    private String test_type;
    private CountDownTimer response_counter;
    private TotalTimerActionListener totalTimerActionListener;

    public Reading_ChooseMultipleAnswerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument keys SINGLE_QUESTION and TEST_TYPE are set by whoever creates the
            // fragment; without arguments singleQuesObj stays null and no options are built.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The logged-in user is stored as JSON in session storage; its data.id is sent with each
        // answer.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_multiple_option, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_description = view.findViewById(R.id.tv_description);
        option_ll = view.findViewById(R.id.option_ll);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);
        // totalTimerActionListener is set in onAttach only when the host implements
        // TotalTimerActionListener, so a host without it makes this call fail.
        totalTimerActionListener.onStartTimer();
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            // The question and description are HTML from the server, rendered as styled text.
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
            tv_description.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).description));
            createCheckBox();
        }
    }

    @SuppressLint("ResourceType")
    private void createCheckBox() {
        // Rows are added in the same order as the option list; showAnswer relies on this order
        // when it matches option i with child i of option_ll.
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            final CheckedTextView checkedTextView = new CheckedTextView(getContext());
            checkedTextView.setText(singleQuesObj.data.option.get(i).options);
            checkedTextView.setChecked(false);
            // The option id must be a numeric string; the parsed number becomes the view id, and
            // postAnswer reads it back as the option id to send.
            checkedTextView.setId(Integer.parseInt(singleQuesObj.data.option.get(i).id));
            checkedTextView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
            checkedTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            checkedTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 10, 15, 10);
            checkedTextView.setLayoutParams(params);
            option_ll.addView(checkedTextView);
        }
        // Listeners are attached in a second pass over option_ll's children; each one toggles its
        // own checked state and swaps the drawable to match.
        for (int x = 0; x < option_ll.getChildCount(); x++) {
            final CheckedTextView currentElem = (CheckedTextView) option_ll.getChildAt(x);
            currentElem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentElem.setChecked(!currentElem.isChecked());
                    currentElem.setCheckMarkDrawable(currentElem.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                }
            });


        }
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
        // Stops the section timer whenever the fragment leaves its activity.
        totalTimerActionListener.onStopTimer();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * For a mock_test this submits through QuestionsActivity.onSubmitAnswerClick; any other test
     * type does nothing. test_type must be non-null here.
     */
    private void onFinishResponseTimeAndMoveToNext() {
        if (test_type.equalsIgnoreCase("mock_test"))
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
    }

    /**
     * Collects the ids of checked rows in child order and joins them with commas: ids 12 and 15
     * give "12,15,", which is trimmed to "12,15". totalTime is sent as reading_section_timer.
     */
    public void postAnswer(long totalTime) {
        List<String> selected = new ArrayList<>();
        for (int x = 0; x < option_ll.getChildCount(); x++) {
            final CheckedTextView currentElem = (CheckedTextView) option_ll.getChildAt(x);
            if (currentElem.isChecked()) {
                selected.add("" + currentElem.getId());
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String data : selected) {
            stringBuilder.append(data).append(SEPARATOR);
        }
        String item = stringBuilder.toString();
        // With nothing checked, item is empty and substring(0, -1) throws; the exception is caught
        // and an empty optionid is sent.
        try {
            item =  item.substring(0, item.length() - 1); // remove the trailing separator
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(item);
        // The progress dialog is hidden in both callbacks before anything else runs.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("optionid", item);
        map.put("user_id", userInfo.data.id);
        map.put("reading_section_timer", totalTime+"");
        ServiceManager.getManager(getActivity()).postStringRequest(map, Constant.add_result_reading, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The reply can arrive after the fragment is detached; the dialog is still hidden,
                // but nothing that touches the context runs.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Status 1 means success; any other status, including a missing one that
                    // optInt reads as 0, shows the server's msg.
                    if (jsonObject.optInt("status") == 1) {
                        // Only data.next is read, and it is passed on to
                        // QuestionsActivity.postQuestion.
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is wrapped in a ParseError so
                    // ServiceManager.getError can turn it into a message.
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors show an alert with a single ok button that just
                // dismisses it.
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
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
     * Marks each option whose correct field equals "1" by giving child i of option_ll the d1
     * colour as its background; the checked state of the rows is left unchanged.
     */
    public void showAnswer() {
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                option_ll.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }
    }
}
