/*
 * Runs one describe-an-image speaking question: it shows the question's title and image, counts
 * down a waiting period, then records speech through DroidSpeech for a fixed response time while
 * building a transcript. Arguments supply the question object and a test type. With "mock_test",
 * the mic controls are removed once recording ends, so the answer cannot be recorded again; other
 * types let the user re-record. The host activity serves as the total-timer listener and as the
 * QuestionsActivity that takes submissions and next-question requests. A waiting CountDownTimer,
 * then a response CountDownTimer, share the mic layouts with the speech engine, and every exit
 * path cancels both timers and closes speech.
 */
package com.garretor.questions_module.speaking_sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.vikramezhil.droidspeech.DroidSpeech;
import com.vikramezhil.droidspeech.OnDSListener;
import com.vikramezhil.droidspeech.OnDSPermissionsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, speech-result and permission listener, so engine callbacks land
 * directly on the methods below.
 */
public class Speaking_DescribeImageFragment extends Fragment implements View.OnClickListener, OnDSListener, OnDSPermissionsListener {


    public final String TAG = "Activity_DroidSpeech";
    public static String totalTime;
    ImageView start, iv_mic_running;
    ImageView iv_mic_stopped;
    LinearLayout ll_mic_stopped;
    LinearLayout ll_mic_running;
    TextView tv_new_response_timer, tv_new_waiting_timer;
    /**
     * Seconds spoken in the current recording, updated on each response tick and sent as
     * recordduration by postAnswer.
     */
    private long responseTime;
    private CountDownTimer new_response_counter, new_waiting_counter;
    private CountDownTimer prepare_counter;
    private CountDownTimer response_counter;
    private TextView returnedText;
    private Button btn_stop_recording;
    private CardView card_transscript;
    private TextView tv_short_title, tv_description, tv_before_after;
    private Button btn_skip_wait;
    private CardView card_timer;
    private ImageView iv_image;
    private String test_type;
    /**
     * Transcript built so far; each final result is appended to it after a space, and a new
     * recording resets it to empty.
     */
    String oldString = "";
    private TextView tv_stop_recording;
    private RecordingUtils recordingUtils;

    private UserInfo userInfo;
    private ScrollView scrollView;
    private DroidSpeech droidSpeech;
    /**
     * Latest partial result; written by the live callback and cleared when the mic is tapped, but
     * not read when posting.
     */
    private String liveSpeechResult;
    private String LOG_TAG = "Speaking_DescribeImageFragment";
    private SingleQuesObj singleQuesObj;

    public int SpeechClose = 0;
    QuestionsActivity questionsActivity;
    TotalTimerActionListener totalTimerActionListener;

    public Speaking_DescribeImageFragment() {
    }

    /**
     * Keeps the host as QuestionsActivity when it is one; onCompleteSpeech uses it as the context
     * for its toast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof QuestionsActivity) {
            this.questionsActivity = (QuestionsActivity) activity;
        }
    }

    /**
     * Later methods read singleQuesObj and test_type directly, so both arguments are expected
     * here; the user info is parsed from the JSON the session stores under "userinfo".
     */
    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_describe_image, container, false);
    }

    /**
     * Order matters: findView binds the mic layouts and timer texts that onMicDisable uses, so it
     * must run first. The total timer starts as soon as the view exists, and the waiting countdown
     * begins at once. The image URL joins the base question URL, the test id and the image name,
     * e.g. base + "12/pic.png".
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordingUtils = new RecordingUtils(getContext());
        findView(view);
        totalTimerActionListener.onStartTimer();
        onMicDisable(tv_new_waiting_timer);

        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            Glide.with(getContext())
                    .load(Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).image)
                    .apply(new RequestOptions().skipMemoryCache(false))
                    .into(iv_image);
        }

    }


    private void findView(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        iv_image = view.findViewById(R.id.iv_image);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        btn_stop_recording = view.findViewById(R.id.btn_stop_recording);
        card_timer = view.findViewById(R.id.card_timer);
        scrollView = view.findViewById(R.id.scrollView);
        tv_stop_recording = view.findViewById(R.id.tv_stop_recording);
        card_transscript = view.findViewById(R.id.card_transscript);
        // A mock test hides the transcript card; every other test type shows it.
        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
        } else {
            card_transscript.setVisibility(View.VISIBLE);
        }

        // The speech engine is set to show its progress view and confirm each result in one step,
        // with white text, and it reports results and errors back to this fragment.
        droidSpeech = new DroidSpeech(getContext(), getActivity().getFragmentManager());
        droidSpeech.setOnDroidSpeechListener(this);
        droidSpeech.setShowRecognitionProgressView(true);
        droidSpeech.setOneStepResultVerify(true);
        droidSpeech.setRecognitionProgressMsgColor(Color.WHITE);
        droidSpeech.setOneStepVerifyConfirmTextColor(Color.WHITE);
        droidSpeech.setOneStepVerifyRetryTextColor(Color.WHITE);
        iv_mic_running = view.findViewById(R.id.iv_mic_running);
        iv_mic_stopped = view.findViewById(R.id.iv_mic_stopped);
        tv_new_response_timer = view.findViewById(R.id.tv_new_response_timer);
        tv_new_waiting_timer = view.findViewById(R.id.tv_new_waiting_timer);
        ll_mic_stopped = view.findViewById(R.id.ll_mic_stopped);
        ll_mic_running = view.findViewById(R.id.ll_mic_running);

        // Starting a recording cancels the waiting countdown first. Otherwise its onFinish would
        // start a second recording over the one that just began.
        iv_mic_stopped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mic_stopped.setVisibility(View.GONE);
                ll_mic_running.setVisibility(View.VISIBLE);
                if (new_waiting_counter != null) {
                    new_waiting_counter.cancel();
                    new_waiting_counter = null;
                }
                liveSpeechResult = "";
                onRecordingProcess(tv_new_response_timer);

            }
        });


        // Tapping the running mic ends recording early through the same path as the timer running
        // out, then shows the stopped mic again, so the stopped mic is visible afterwards in
        // either test type.
        iv_mic_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteSpeech();
                ll_mic_stopped.setVisibility(View.VISIBLE);
                ll_mic_running.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fills the timer listener when the host implements it; onViewCreated then calls onStartTimer
     * on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    /**
     * Tears down the same way showAnswer does, so no countdown fires and no recognition runs after
     * the fragment leaves its activity; the close call sits in a try so a failure there does not
     * stop the timer cleanup.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (totalTimerActionListener != null) {
            totalTimerActionListener.onStopTimer();
        }

        if (new_response_counter != null) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (new_waiting_counter != null) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }
    }

    /**
     * Only a view with id start reacts, and it starts recognition without touching either
     * countdown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                droidSpeech.startDroidSpeechRecognition();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the response timer field and hides the timer card; in a mock test it then submits
     * through the activity with a null argument.
     */
    private void onFinishResponseTimeAndMoveToNext() {
        if (response_counter != null) {
            response_counter.cancel();
        }
        card_timer.setVisibility(View.GONE);
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }

    }

    /**
     * Scales Math.random() by 1/Max before stretching it by Max - Min; e.g. Min 0.5, Max 2 and a
     * draw of 0.4 give 0.4 / 2 * 1.5 + 0.5 = 0.8.
     */
    float RandomBetween(float Min, float Max) {
        return (float) (Math.random()) / Max * (Max - Min) + Min;

    }


    /**
     * Sends the result as a string POST: question and user ids, the spoken seconds, the transcript
     * text, the last confidence and the given section timer. A status of 1 asks the activity for
     * the question whose id is in data.next; any other status shows the server's msg.
     */
    public void postAnswer(long totalTimer) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("new_name", "PTE");
        params.put("user_id", userInfo.data.id);
        params.put("recordduration", "" + responseTime);
        params.put("usetxt", returnedText.getText().toString());
        params.put("confidance", "" + confidenceScore);
        params.put("speaking_section_timer", "" + totalTimer);
        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_speaking_result, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The progress dialog is hidden before this check so it never stays up, and the
                // rest is skipped once the fragment is detached, since getContext and getActivity
                // then return null.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    if (object.optInt("status") == 1) {
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported with the same error text as a Volley parse
                    // failure.
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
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
        });
    }

    /**
     * Stops speech and every timer first so nothing keeps running under the dialog, then fills the
     * question with the trimmed transcript as the user's answer and its description as the correct
     * answer before AnswerDialogFragment shows them.
     */
    public void showAnswer() {
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (totalTimerActionListener != null) {
            totalTimerActionListener.onStopTimer();
        }

        if (new_response_counter != null) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (new_waiting_counter != null) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }

        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";

        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).description;
        AnswerDialogFragment answerDialogFragment = AnswerDialogFragment.newInstance(singleQuesObj);
        answerDialogFragment.show(getFragmentManager(), "");
    }

    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {
        Log.i(TAG, "Current speech language = " + currentSpeechLanguage);
        Log.i(TAG, "Supported speech languages = " + supportedSpeechLanguages.toString());
        if (supportedSpeechLanguages.contains("en-US")) {
            // Prefer US English when it is among the supported languages
            droidSpeech.setPreferredLanguage("en-US");
        }
    }

    @Override
    public void onDroidSpeechRmsChanged(float rmsChangedValue) {
    }

    @Override
    public void onDroidSpeechLiveResult(String liveSpeechResult) {
        Log.i(TAG, "Live speech result = " + liveSpeechResult);
        this.liveSpeechResult = liveSpeechResult;
    }


    /**
     * Each final result is appended after a space, so results "hello" then "world" give " hello"
     * and then " hello world"; only the latest confidence is kept. In continuous mode the engine
     * keeps listening and only the progress colours change; otherwise recognition is restarted
     * here, so speaking goes on until onCompleteSpeech closes the engine.
     */
    @Override
    public void onDroidSpeechFinalResult(String finalSpeechResult, float confidence) {
        returnedText.setText(oldString + " " + finalSpeechResult);
        oldString = returnedText.getText().toString();
        confidenceScore = confidence;
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        if (droidSpeech.getContinuousSpeechRecognition()) {
            int[] colors;
            int[] colors1 = {
                    Color.RED,
                    Color.GREEN,
                    Color.BLUE,
                    Color.CYAN,
                    Color.MAGENTA};
            int[] colors2 = {
                    Color.YELLOW,
                    Color.RED,
                    Color.CYAN,
                    Color.BLUE,
                    Color.GREEN};

            // Picks one of the two palettes with equal chance.
            if (new Random().nextInt(2) == 0) {
                colors = colors1;
            } else {
                colors = colors2;
            }

            droidSpeech.setRecognitionProgressViewColors(colors);
        } else {
            // Calling droid speech to start the speech recognition
            droidSpeech.startDroidSpeechRecognition();
        }
    }

    /**
     * A close from the speech UI ends the recording exactly as the stop tap does.
     */
    @Override
    public void onDroidSpeechClosedByUser() {
        onCompleteSpeech();
    }

    /**
     * Only the engine is closed; the response countdown keeps running, and its onFinish still
     * resets the mic layouts and timers.
     */
    @Override
    public void onDroidSpeechError(String errorMsg) {
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confidence of the most recent final result, 0 until one arrives; sent by postAnswer.
     */
    private float confidenceScore = 0;

    /**
     * On a grant, the posted click runs after pending UI work and goes through the mic listener,
     * which cancels the waiting countdown and starts recording. On a refusal only a toast is
     * shown, and the waiting countdown still starts recording when it ends.
     */
    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {
        if (audioPermissionGiven) {
            iv_mic_stopped.post(new Runnable() {
                @Override
                public void run() {
                    iv_mic_stopped.performClick();
                }
            });

        } else {
            // Warning user if there is any issue with the speech recognition
            if (errorMsgIfAny != null) {
                Toast.makeText(getContext(), errorMsgIfAny, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Waiting countdown of wait_time seconds, ticking every second. For example, wait_time 25
     * gives 25000 ms. If it runs out, recording starts automatically.
     */
    private void onMicDisable(TextView textView) {
        // Shows the stopped mic during the wait; each tick shows whole seconds left, e.g. 24999 ms
        // left shows 24.
        ll_mic_stopped.setVisibility(View.VISIBLE);
        ll_mic_running.setVisibility(View.GONE);
        new_waiting_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                textView.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Clears the countdown text and starts recording without a tap.
                textView.setText("");
                onRecordingProcess(tv_new_response_timer);
            }
        }.start();
    }

    /**
     * Each start clears the transcript and oldString, so an earlier attempt is discarded, and
     * cancels an earlier start's countdown (a permission grant clicks the mic again).
     */
    private void onRecordingProcess(TextView textView) {
        ll_mic_running.setVisibility(View.VISIBLE);
        ll_mic_stopped.setVisibility(View.GONE);
        droidSpeech.startDroidSpeechRecognition();
        tv_stop_recording.setVisibility(View.VISIBLE);
        droidSpeech.getRecognitionProgressMsg().setVisibility(View.INVISIBLE);
        returnedText.setText("");
        oldString = "";
        if (new_response_counter != null) new_response_counter.cancel();
        // The response window is response_time seconds. For example, response_time 40 with 29500
        // ms left shows 29 on screen and sets responseTime to 40 - 29 = 11.
        new_response_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).response_time * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                textView.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                // Seconds spoken so far
                responseTime = singleQuesObj.data.mockqestion.get(0).response_time - (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the window runs out, recording ends on its own through onCompleteSpeech.
                onCompleteSpeech();
            }
        }.start();

    }

    /**
     * This can be reached from the response timer, the user's stop tap and a
     * close by the user. The null checks and nulling let it run again without a second cancel.
     */
    private void onCompleteSpeech() {
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_stop_recording.setVisibility(View.GONE);
        // A mock test hides both mic layouts and asks the user to submit, so the answer cannot be
        // re-recorded from here; other types show the stopped mic for another attempt.
        if (test_type.equalsIgnoreCase("mock_test")) {
            ll_mic_stopped.setVisibility(View.GONE);
            ll_mic_running.setVisibility(View.GONE);
            Toast.makeText(questionsActivity, "Your Voice has been recorded successfully\n Please click on submit", Toast.LENGTH_SHORT).show();
        } else {
            ll_mic_stopped.setVisibility(View.VISIBLE);
            ll_mic_running.setVisibility(View.GONE);
        }
        // Both countdown texts are blanked so no stale seconds remain on screen after recording
        // ends.
        tv_new_response_timer.setText("");
        tv_new_waiting_timer.setText("");

        if (new_response_counter != null) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (new_waiting_counter != null) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }
    }

}
