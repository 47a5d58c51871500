/*
 * Runs one read-aloud speaking question: it shows the first question's title and text, counts down
 * a waiting period, then records speech with DroidSpeech while a response countdown runs. Control
 * passes from onViewCreated to onMicDisable, then to onRecordingProcess (when the wait ends, a mic
 * tap happens or a permission grant clicks the mic), then to onCompleteSpeech (when the response
 * countdown ends, the running mic is tapped or the library's UI is closed). The two CountDownTimer
 * fields, the transcript (returnedText with oldString), confidenceScore and responseTime are
 * shared by these steps. postAnswer later sends that state to the server, and showAnswer copies it
 * into the question for a review dialog.
 */
package com.garretor.questions_module.speaking_sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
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

public class Speaking_ReadAloudFragment extends Fragment implements View.OnClickListener,
        OnDSListener,
        OnDSPermissionsListener {
    public static String totalTime;
    public final String TAG = "Activity_DroidSpeech";
    /**
     * Transcript built so far; each final result is appended after it, and it is reset to empty
     * whenever a recording starts.
     */
    String oldString = "";
    private String LOG_TAG = Speaking_ReadAloudFragment.class.getSimpleName();
    public int SpeechClose = 0;
    public boolean mStartRecording = true;
    QuestionsActivity questionsActivity;
    ImageView iv_mic_running;
    ImageView iv_mic_stopped;
    TextView tv_new_response_timer;
    TextView tv_new_waiting_timer;
    LinearLayout ll_mic_stopped;
    LinearLayout ll_mic_running;
    private RecordingUtils recordingUtils;
    private TextView returnedText;
    private SingleQuesObj singleQuesObj;
    private String test_type;
    private TextView tv_description;
    private TotalTimerActionListener totalTimerActionListener;
    private TextView tv_short_title;
    private ScrollView scrollView;
    private CardView card_transscript;
    private DroidSpeech droidSpeech;
    private TextView tv_stop_recording;
    private CountDownTimer new_waiting_counter;
    private CountDownTimer new_response_counter;
    /**
     * Latest partial recognition result; it is only stored, and it is cleared when the stopped mic
     * is tapped.
     */
    private String liveSpeechResult = "";
    private UserInfo userInfo;
    /**
     * Seconds used in the response countdown, updated on each tick; for example, response_time 40
     * with 28 seconds left gives 12. It is sent as recordduration.
     */
    private int responseTime;
    /**
     * Confidence of the most recent final result only; each new result overwrites it.
     */
    private float confidenceScore = 0f;

    /**
     * The reference is kept only when the host is a QuestionsActivity; otherwise the field stays
     * null, and the toasts, the submit call and postQuestion depend on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof QuestionsActivity) {
            questionsActivity = (QuestionsActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getInstanse().hideProgressMessage();
        // The question arrives serialized under "SINGLE_QUESTION" along with the test type;
        // without arguments, both singleQuesObj and test_type stay null.
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // The stored user is read from the session as JSON; postAnswer sends its data.id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_recognizer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordingUtils = new RecordingUtils(getContext());
        // Views must be bound before onMicDisable, because its countdown writes to them and
        // switches the mic layouts.
        findViews(view);
        // Starts the overall timer through the listener set in onAttach(Context).
        totalTimerActionListener.onStartTimer();
        // Only the first entry of mockqestion is used, here and throughout the class.
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            tv_description.setText(singleQuesObj.data.mockqestion.get(0).description);
        }
        onMicDisable(tv_new_waiting_timer);

    }

    private void findViews(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        tv_description = view.findViewById(R.id.tv_description);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        scrollView = view.findViewById(R.id.scrollView);
        card_transscript = view.findViewById(R.id.card_transscript);
        tv_stop_recording = view.findViewById(R.id.tv_stop_recording);
        // In mode "mock_test" (case-insensitive) the live transcript card is hidden; all other
        // modes show it.
        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);

        } else {
            card_transscript.setVisibility(View.VISIBLE);
        }

        droidSpeech = new DroidSpeech(getContext(), getActivity().getFragmentManager());
        droidSpeech.setOnDroidSpeechListener(this);
        droidSpeech.setShowRecognitionProgressView(true);
        droidSpeech.setOneStepResultVerify(true);
        droidSpeech.setRecognitionProgressMsgColor(Color.WHITE);
        droidSpeech.setOneStepVerifyConfirmTextColor(Color.WHITE);
        droidSpeech.setOneStepVerifyRetryTextColor(Color.WHITE);

        // Setting continuous speech recognition as false
        droidSpeech.setContinuousSpeechRecognition(false);

        iv_mic_running = view.findViewById(R.id.iv_mic_running);
        iv_mic_stopped = view.findViewById(R.id.iv_mic_stopped);
        tv_new_response_timer = view.findViewById(R.id.tv_new_response_timer);
        tv_new_waiting_timer = view.findViewById(R.id.tv_new_waiting_timer);
        ll_mic_stopped = view.findViewById(R.id.ll_mic_stopped);
        ll_mic_running = view.findViewById(R.id.ll_mic_running);

        // Tapping the stopped mic skips the rest of the wait: it cancels the waiting countdown and
        // starts recording at once.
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

        // Tapping the running mic ends the recording before the response countdown runs out.
        iv_mic_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mic_stopped.setVisibility(View.VISIBLE);
                ll_mic_running.setVisibility(View.GONE);
                onCompleteSpeech();
            }
        });

    }

    /**
     * The host must implement TotalTimerActionListener for the overall timer to be started and
     * stopped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    /**
     * Any exception from closing the recognizer is printed and ignored, so the overall timer and
     * both countdowns are still stopped and no countdown callback runs after detach.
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

    @Override
    public void onClick(View v) {
        // Reacts only to a view with id start, and restarts recognition without touching the
        // countdowns.
        if (v.getId() == R.id.start) {
            droidSpeech.startDroidSpeechRecognition();
        }

    }

    private void onFinishResponseTimeAndMoveToNext() {
        // Only in mock tests does this submit through the activity; in other modes it does
        // nothing.
        if (test_type.equalsIgnoreCase("mock_test")) {
            Toast.makeText(questionsActivity, "move to next", Toast.LENGTH_SHORT).show();
            questionsActivity.onSubmitAnswerClick(null);
        }
    }

    float RandomBetween(float min, float max) {
        return (((float) Math.random()) / max) * (max - min) + min;
    }

    /**
     * Builds a form body from the question id, the fixed name "PTE", the user id, responseTime,
     * the transcript, confidenceScore and the given timer value, then posts it to
     * add_speaking_result. On status 1 the reply is parsed as AnswerObj and data.next goes to
     * postQuestion; otherwise the server's msg is shown.
     */
    public void postAnswer(long speaking_section_timer) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap requestBody = new HashMap<>();
        requestBody.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        requestBody.put("new_name", "PTE");
        requestBody.put("user_id", userInfo.data.id);
        requestBody.put("recordduration", responseTime + "");
        requestBody.put("usetxt", returnedText.getText().toString());
        requestBody.put("confidance", confidenceScore + "");
        requestBody.put("speaking_section_timer", speaking_section_timer + "");
        ServiceManager.getManager(getActivity()).postStringRequest(requestBody, Constant.add_speaking_result,
                response -> {

                    Utils.getInstanse().hideProgressMessage();
                    // The progress message is hidden before the isAdded check, so it is dismissed
                    // even if the fragment is gone, while nothing else touches a detached
                    // fragment.
                    if (!isAdded()) return;
                    Log.e("Response", response.toString());
                    try {
                        JSONObject jsonobject = new JSONObject(response.toString());
                        if (jsonobject.optInt("status") == 1) {
                            AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                            questionsActivity.postQuestion(String.valueOf(answerObj.data.next));
                        } else {
                            Toast.makeText(getContext(), jsonobject.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is logged and the user is told. The
                        // progress message is already hidden at this point.
                        e.printStackTrace();
                        Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // Network failures are turned into text by ServiceManager.getError and shown
                    // in an alert that closes on ok.
                    Utils.getInstanse().hideProgressMessage();
                    if (!isAdded()) return;
                    String errorMessage = ServiceManager.getError(error);
                    Utils.getInstanse().showAlertMessage(getContext(), errorMessage, "ok",
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                });

    }

    /**
     * Stops the recognizer, the overall timer and both countdowns as onDetach does. It then writes
     * the trimmed transcript as your_answer and the question description as correct_answer, and
     * opens AnswerDialogFragment. The trim drops the leading space that onDroidSpeechFinalResult
     * puts before the first result.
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
        AnswerDialogFragment.newInstance(singleQuesObj)
                .show(getFragmentManager(), "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Droid Speech Methods Begin ------------

    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {
        Log.i(TAG, "Current speech language = " + currentSpeechLanguage);
        Log.i(TAG, "Supported speech languages = " + supportedSpeechLanguages.toString());
        // en-US is chosen only when the device lists it; otherwise the library's current language
        // stays.
        if (supportedSpeechLanguages.contains("en-US"))
            // Setting the droid speech preferred language as US English
            droidSpeech.setPreferredLanguage("en-US");
    }

    @Override
    public void onDroidSpeechLiveResult(String liveSpeechResult) {
        Log.i(TAG, "Live speech result = " + liveSpeechResult);
        this.liveSpeechResult = liveSpeechResult;
    }

    @Override
    public void onDroidSpeechFinalResult(String finalSpeechResult, float confidance) {
        returnedText.setText(oldString + " " + finalSpeechResult);
        this.confidenceScore = confidance;

        oldString = returnedText.getText().toString();
        scrollView.fullScroll(View.FOCUS_DOWN);


        // findViews turns continuous mode off, so the else branch runs and starts a new round of
        // recognition after each result. The continuous branch would only pick one of two color
        // sets at random.
        if (droidSpeech.getContinuousSpeechRecognition()) {
            int[] progressColors1 = {
                    Color.RED,
                    Color.GREEN,
                    Color.BLUE,
                    Color.CYAN,
                    Color.MAGENTA
            };

            int[] progressColors2 = {
                    Color.YELLOW,
                    Color.RED,
                    Color.CYAN,
                    Color.BLUE,
                    Color.GREEN
            };

            // Getting random color index
            int index = new Random().nextInt(2);

            // Setting the recognition progress view colors from one of the two sets
            droidSpeech.setRecognitionProgressViewColors((index == 0) ? progressColors1 : progressColors2);

        } else {
            droidSpeech.startDroidSpeechRecognition();
        }
    }

    @Override
    public void onDroidSpeechClosedByUser() {
        onCompleteSpeech();
    }

    @Override
    public void onDroidSpeechError(String errorMsg) {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
        // Speech recognition error
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {
        // Permissions error check
        if (audioPermissionGiven) {
            // Audio permissions have been provided
            iv_mic_stopped.post(new Runnable() {
                @Override
                public void run() {
                    iv_mic_stopped.performClick();
                }
            });
        } else {
            if (errorMsgIfAny != null) {
                Toast.makeText(getContext(), errorMsgIfAny, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onDroidSpeechRmsChanged(float rmsChangedValue) {
    }

    /**
     * Shows the stopped mic and counts down wait_time seconds, writing the remaining whole seconds
     * (truncated) on each tick; the waiting parameter shadows the field of the same name.
     */
    private void onMicDisable(TextView tv_new_waiting_timer) {
        ll_mic_stopped.setVisibility(View.VISIBLE);
        ll_mic_running.setVisibility(View.GONE);
        new_waiting_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                tv_new_waiting_timer.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The outer field is named explicitly because the method parameter hides it. When
                // the wait ends, the reference is dropped and recording starts without a tap.
                Speaking_ReadAloudFragment.this.tv_new_waiting_timer.setText("");
                if (new_waiting_counter != null) {
                    new_waiting_counter.cancel();
                    new_waiting_counter = null;
                }
                onRecordingProcess(tv_new_response_timer);
            }
        }.start();
    }

    /**
     * Recognition is started, and the transcript and oldString are cleared, so each recording
     * begins empty rather than appending to the last one. The library's progress message is
     * hidden.
     */
    private void onRecordingProcess(TextView tv_new_response_timer) {
        ll_mic_running.setVisibility(View.VISIBLE);
        ll_mic_stopped.setVisibility(View.GONE);

        droidSpeech.startDroidSpeechRecognition();

        tv_stop_recording.setVisibility(View.VISIBLE);
        returnedText.setText("");
        oldString = "";
        droidSpeech.getRecognitionProgressMsg().setVisibility(View.INVISIBLE);

        // A countdown of an earlier start (a permission grant clicks the mic again) is cancelled
        // first, so its onFinish cannot end this recording.
        if (new_response_counter != null) new_response_counter.cancel();
        // Counts down response_time seconds; its onFinish ends the recording through
        // onCompleteSpeech.
        new_response_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).response_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                tv_new_response_timer.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                responseTime = singleQuesObj.data.mockqestion.get(0).response_time - (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onCompleteSpeech();
            }
        }.start();
    }

    /**
     * Every timer is checked for null before it is cancelled, so this can run more than once for
     * one recording, for example after a mic tap and again from the user-close callback.
     */
    private void onCompleteSpeech() {
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_stop_recording.setVisibility(View.GONE);
        // In mock tests both mic layouts are hidden, so the answer cannot be recorded again and
        // the user is asked to submit. Other modes show the stopped mic again, which allows a new
        // attempt.
        if (test_type.equalsIgnoreCase("mock_test")) {
            ll_mic_stopped.setVisibility(View.GONE);
            ll_mic_running.setVisibility(View.GONE);
            Toast.makeText(questionsActivity, "Your Voice has been recorded successfully\n Please click on submit", Toast.LENGTH_SHORT).show();
        } else {
            ll_mic_stopped.setVisibility(View.VISIBLE);
            ll_mic_running.setVisibility(View.GONE);
        }
        // The waiting text is cleared here too, because a mic tap can end the wait before
        // onMicDisable's own onFinish has cleared it.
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
