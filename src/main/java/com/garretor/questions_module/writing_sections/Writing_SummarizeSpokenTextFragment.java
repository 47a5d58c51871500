/*
 * Shows one writing question, runs a countdown for it and posts the typed answer to the server.
 * onCreate reads the question and test type from the fragment arguments and the user from the
 * session. onViewCreated binds the views, starts the host's total timer and the countdown, and
 * fills in the title and question. When the countdown ends in a mock test, the host activity's
 * submit handler is called. postAnswer sends the text and its word count, and on a status of 1
 * hands the next question id to QuestionsActivity.postQuestion. onDetach stops both timers.
 */
package com.garretor.questions_module.writing_sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garretor.questions_module.dialog_ui.AnswerDialogFragment;
import com.garretor.questions_module.modal.AnswerObj;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Writing_SummarizeSpokenTextFragment extends Fragment implements View.OnClickListener {

    private EditText returnedText;
    private TextView tv_short_title, tv_question, tv_before_after;
    private CardView card_timer;
    /**
     * Static, so one value is shared by every instance of this class; inside postAnswer the
     * parameter of the same name shadows it.
     */
    public static String totalTime;
    /**
     * Character count of the answer box, whitespace included, refreshed after each edit by the
     * watcher added in onViewCreated.
     */
    private int currentLength;
    private UserInfo userInfo;
    private SingleQuesObj singleQuesObj;
    private TotalTimerActionListener totalTimerActionListener;
    /**
     * Seconds left on the countdown as of its latest tick, truncated to whole seconds.
     */
    private long responseTime;
    /**
     * Kept in a field so that onDetach and onFinishResponseTimeAndMoveToNext can cancel the
     * countdown.
     */
    private CountDownTimer response_counter;
    private String test_type;
    private ImageView iv_image;
    private String LOG_TAG = Writing_SummarizeSpokenTextFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only the first entry of mockqestion is read anywhere in this class, both for display
            // and for posting.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // The signed-in user is stored in the session as JSON under "userinfo"; its data.id is
        // later sent as user_id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summarize_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // The host's total timer starts here and is stopped in onDetach, so the two calls pair up
        // over the fragment's life.
        totalTimerActionListener.onStartTimer();
        // The countdown starts before the question text is filled in, and it reads response_time
        // from that same first question entry.
        startResponseTimer(tv_before_after);
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
        }
        returnedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String returnString = s.toString();
                currentLength = returnString.length();

            }
        });

    }


    @Override
    public void onClick(View v) {

    }

    private void findView(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        card_timer = view.findViewById(R.id.card_timer);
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
        // Cancelling the countdown here keeps onFinish from firing after the fragment has left its
        // activity.
        totalTimerActionListener.onStopTimer();
        if (response_counter != null)
            response_counter.cancel();
    }

    private void startResponseTimer(TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        // response_time is in seconds, and CountDownTimer takes milliseconds, so 60 becomes 60000
        // ms with a tick every 1000 ms.
        response_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).response_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so 59999 ms left shows as 59; the count is put into the
                // R.string.response_time format and rendered as HTML.
                tv_before_after.setText(Html.fromHtml(String.format(getString(R.string.response_time),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
                responseTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }


            @Override
            public void onFinish() {
                onFinishResponseTimeAndMoveToNext();

            }
        };
        response_counter.start();

    }

    private void onFinishResponseTimeAndMoveToNext() {
        // Called only from onFinish; after cancel, no further ticks update the label.
        if (response_counter != null)
            response_counter.cancel();
        // Hides the whole timer card once time runs out.
        card_timer.setVisibility(View.GONE);
        // Only a mock test submits automatically, through the host with a null view; for other
        // test types the screen stays open with the timer hidden.
        if (test_type.equalsIgnoreCase("mock_test")) {
            QuestionsActivity fragmentInteraction = (QuestionsActivity) (getActivity());
            fragmentInteraction.onSubmitAnswerClick(null);
        }
    }

    /**
     * Posts the typed text and a word count. totalTime is sent unchanged as
     * "writing_section_timer".
     */
    public void postAnswer(long totalTime) {
        // The count is the number of words between runs of whitespace, so " a  b\nc" gives 3 and
        // blank text 0.
        String text = returnedText.getText().toString().trim();
        // The trim comes first because splitting on whitespace leaves an empty first token when
        // the text starts with a space, so " a" would count as 2.
        List<String> words = text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\\s+"));
        // Both callbacks hide this dialog before doing anything else.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("word_count", words.size() + "");
        params.put("user_id", userInfo.data.id);
        // The text is sent untrimmed, while the word count comes from the trimmed copy.
        params.put("usetxt", returnedText.getText().toString());
        params.put("writing_section_timer", "" + totalTime);
        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_writing, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The progress is hidden before this check, so the dialog closes even when the
                // fragment is gone, but no other UI is touched in that case.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response.toString());
                    // optInt gives 0 for a missing status, so such a reply takes the message
                    // branch.
                    if (responseObject.optInt("status") == 1) {
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        QuestionsActivity fragmentInteraction = (QuestionsActivity) (getActivity());
                        // The next question's id from the reply is turned into a string and handed
                        // to the host activity.
                        fragmentInteraction.postQuestion(String.valueOf(answerObj.data.next));

                    } else
                        Toast.makeText(getContext(), responseObject.optString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A body that is not JSON is logged and shown as a parse error. Progress was
                    // already hidden above.
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // ServiceManager.getError turns the Volley error into text, which is shown in an
                // alert whose ok button only dismisses it.
                String errorMsg = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), errorMsg, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    public void showAnswer() {
        // Writes into the question object in place: answer_type becomes "speaking_section",
        // your_answer the trimmed text and correct_answer the stored answer. The object is then
        // passed to AnswerDialogFragment.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).answer;
        AnswerDialogFragment answerDialogFragment = AnswerDialogFragment.newInstance(singleQuesObj);
        answerDialogFragment.show(getFragmentManager(), "");
    }
}
