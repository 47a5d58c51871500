/*
 * Runs one spoken short-answer item: it reads the question and test type from the arguments,
 * streams the question audio, waits a few seconds, plays it, then listens for speech while a
 * response countdown runs. Control passes from onViewCreated to beforeMediaPrepare, then
 * startMedia, the prepared callback, afterMediaPrepared and onMicDisable; the wait countdown
 * starts playback, and the completion listener calls onRecordingProcess, which ends in
 * onCompleteSpeech. The player, both countdowns and the accumulated transcript in oldString are
 * shared by these steps, and onDetach, showAnswer and onCompleteSpeech tear them down. postAnswer
 * sends the transcript and timing to the server, and showAnswer opens the answer dialog.
 */
package com.garretor.questions_module.speaking_sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.vikramezhil.droidspeech.DroidSpeech;
import com.vikramezhil.droidspeech.OnDSListener;
import com.vikramezhil.droidspeech.OnDSPermissionsListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment receives DroidSpeech results and permission callbacks itself. afterMediaPrepared
 * calls onStartTimer without a null check, so the host activity is expected to implement
 * TotalTimerActionListener.
 */
public class Speaking_AnswerShortQuestionFragment extends Fragment implements View.OnClickListener , OnDSListener,
        OnDSPermissionsListener {

    public static String totalTime;
    public final String TAG = "Activity_DroidSpeech";
    ImageView iv_mic_running, iv_mic_stopped;
    TextView tv_new_response_timer, tv_new_waiting_timer;
    QuestionsActivity questionsActivity ;
    TotalTimerActionListener totalTimerActionListener;
    /**
     * Holds the transcript built so far; each final result is appended to it, and a replay clears
     * it.
     */
    String oldString = "";
    LinearLayout ll_mic_stopped, ll_mic_running;
    ImageView start;

    private TextView tv_short_title;
    private TextView tv_before_after;
    private Button btn_skip_wait;
    private Button btn_stop_recording;
    private CardView card_timer;
    private TextView tv_stop_recording;
    private ScrollView scrollView;
    private CardView card_transscript;
    private ImageView btn_replay;
    private RecordingUtils recordingUtils;
    private DroidSpeech droidSpeech;
    private Intent recognizerIntent;
    private TextView returnedText;
    private ProgressBar pb_audio;
    private CountDownTimer prepare_counter;
    private MediaPlayer mediaPlayer;
    private UserInfo userInfo;
    private String test_type;
    private SingleQuesObj singleQuesObj;
    /**
     * Holds the seconds that have passed in the response countdown, updated on every tick and sent
     * as recordduration.
     */
    private long responseTime;
    private String LOG_TAG = "Speaking_AnswerShortQuestionFragment";
    public  int SpeechClose = 0;
    /**
     * Holds the latest partial result; a press on the stopped mic resets it before a new attempt.
     */
    private String liveSpeechResult = "";
    /**
     * Holds the confidence of the most recent final result only, and this value is posted with the
     * answer.
     */
    private float confidenceScore = 0;
    private CountDownTimer new_response_counter;
    private CountDownTimer new_waiting_counter;
    private CountDownTimer response_counter;

    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * Polls the player every 50 ms to move pb_audio. Because postDelayed sits inside the try, any
     * exception (for example a released or null player) ends the polling loop instead of retrying
     * it.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                // For example, 12,500 ms played of 40,000 ms gives 30.
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);
                // Running this thread after 50 milliseconds
                mSeekbarUpdateHandler.postDelayed(this, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Speaking_AnswerShortQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * The activity is kept for the Toast context in onCompleteSpeech. The cast only happens when
     * the host is a QuestionsActivity.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if(context instanceof QuestionsActivity)
        questionsActivity = (QuestionsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question object and test type come from the argument keys SINGLE_QUESTION and
            // TEST_TYPE; later code reads mockqestion.get(0), so the list must hold at least one
            // item.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // The user record is stored as JSON under "userinfo" in the session; its data.id is posted
        // as user_id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_answer_short_ques, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordingUtils = new RecordingUtils(getContext());

        returnedText = view.findViewById(R.id.tv_recorded);
        pb_audio = view.findViewById(R.id.pb_audio);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        btn_stop_recording = view.findViewById(R.id.btn_stop_recording);
        card_timer = view.findViewById(R.id.card_timer);
        tv_stop_recording = view.findViewById(R.id.tv_stop_recording);
        card_transscript = view.findViewById(R.id.card_transscript);
        btn_replay = view.findViewById(R.id.btn_replay);

        //hide the transcript and replay
        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }


        // Replay clears the transcript and plays the audio from the start. When playback
        // completes, the completion listener starts a fresh recording round.
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldString = "";
                returnedText.setText("");

                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });

        //call DroidSpeech
        droidSpeech = new DroidSpeech(getContext(), getActivity().getFragmentManager());
        // Final results arrive in onDroidSpeechFinalResult, and closing the dialog by hand arrives
        // in onDroidSpeechClosedByUser.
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
        scrollView = view.findViewById(R.id.scrollView);

        // iv_mic_stopped stays disabled until the question audio has played; the completion
        // listener enables it for a retry.
        iv_mic_stopped.setClickable(false);
        iv_mic_stopped.setEnabled(false);

        // A manual start cancels the wait countdown, so its onFinish can no longer start the
        // audio, and then begins recognition at once.
        iv_mic_stopped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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


        // These visibility lines run after onCompleteSpeech and override its mock-test layout, so
        // the stopped mic shows again in every test type.
        iv_mic_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCompleteSpeech();
                ll_mic_stopped.setVisibility(View.VISIBLE);
                ll_mic_running.setVisibility(View.GONE);
            }
        });

        // This call starts the prepare, wait, play and record chain.
        beforeMediaPrepare();
    }

    /**
     * Stores the host as the speaking-section total timer, which is started after audio prepares
     * and stopped in onDetach and showAnswer.
     */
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


        // Closing can throw if recognition never started, so the error is only logged.
        try {
            droidSpeech.closeDroidSpeechOperations();

        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (totalTimerActionListener != null)
            totalTimerActionListener.onStopTimer();

        if (new_response_counter != null) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (new_waiting_counter != null) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }

        // The player is released here, while progress polling is removed separately in onPause.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public void startMedia() {
        // The URL is TEST_QUESTION_URL followed by testId, a slash and the audio file name of the
        // first question.
        String audio_url = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;

        // A replay or second call reuses the player; reset returns it to the idle state so
        // setDataSource is allowed again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(audio_url);
            // Preparation is asynchronous: the "Preparing Audio..." dialog stays up until
            // onPrepared reaches afterMediaPrepared.
            mediaPlayer.prepareAsync();
            pb_audio.setMax(100);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    afterMediaPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // Completion unlocks the mic for retries and starts recording automatically.
                    iv_mic_stopped.setClickable(true);
                    iv_mic_stopped.setEnabled(true);
                    onRecordingProcess(tv_new_response_timer);

                }
            });

            // Stream or decode failures go to the shared listener from Utils, and a bad data
            // source goes to showAudioError below.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));

        } catch (IOException e) {
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Both values are truncated to whole seconds before dividing. If the total is under one
     * second, the ratio is 0/0, which is NaN, and intValue turns it into 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds / totalSeconds) * 100);

        // return percentage
        return percentage.intValue();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Recognition is started directly only for a view with the id start.
            case R.id.start:
                droidSpeech.startDroidSpeechRecognition();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused, and onResume restarts it only if the audio is still playing.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    float RandomBetween(float from, float to) {
        return (float) Math.random() / to * (to - from) + from;
    }

    /**
     * The answer is posted as form fields: the transcript text, the confidence of the last final
     * result, responseTime, and the section timer passed in by the caller. A response with status
     * 1 is parsed as AnswerObj and data.next is handed to the activity to load the next question.
     * Any other status shows the server's msg.
     */
    public void postAnswer(long speaking_section_timer) {

        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");

        HashMap data = new HashMap<>();
        data.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        data.put("new_name", "PTE");
        data.put("user_id", userInfo.data.id);
        data.put("recordduration", "" + responseTime);
        data.put("usetxt", returnedText.getText().toString());
        data.put("confidance", "" + confidenceScore);
        data.put("speaking_section_timer", "" + speaking_section_timer);


        ServiceManager.getManager(getActivity()).postStringRequest(data, Constant.add_speaking_result, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The progress dialog is hidden before the isAdded check, so it is dismissed even
                // when the fragment has already left.
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {

                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.optInt("status") == 1) {
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);

                        //call next question now
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));

                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

            }
        });
    }

    public void beforeMediaPrepare() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        //singleQuesObj url to play
        startMedia();
    }

    public void afterMediaPrepared() {
        // Playback does not start here; it waits for the countdown begun by onMicDisable.
        Utils.getInstanse().hideProgressMessage();

        //start the speaking total timer
        totalTimerActionListener.onStartTimer();

        onMicDisable(tv_new_waiting_timer);

        if (singleQuesObj != null)
            tv_short_title.setText((singleQuesObj.data.mockqestion.get(0).shortTitle));
    }

    /**
     * Speech, the total timer and both countdowns are stopped before the dialog opens, so no
     * callback can change the transcript afterwards. The player is left as it is.
     */
    public void showAnswer() {

        try {
            droidSpeech.closeDroidSpeechOperations();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (totalTimerActionListener != null)
            totalTimerActionListener.onStopTimer();

        if (new_response_counter != null) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (new_waiting_counter != null) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }

        // The dialog reads the answer type, the trimmed transcript and the expected answer from
        // the first question.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).answer;

        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }

    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {
        Log.i(TAG, "Current speech language = " + currentSpeechLanguage);
        Log.i(TAG, "Supported speech languages = " + supportedSpeechLanguages.toString());
        // en-US becomes the preferred language when it is among the supported languages.
        if (supportedSpeechLanguages.contains("en-US")) {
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

    @Override
    public void onDroidSpeechFinalResult(String finalSpeechResult, float confidenceScore) {
        // Each result is joined after a space: oldString "" plus "hello" gives " hello", and then
        // "world" gives " hello world". The leading space is why showAnswer trims.
        returnedText.setText(oldString + " " + finalSpeechResult);
        this.confidenceScore = confidenceScore;
        oldString = returnedText.getText().toString();

        //auto scroll if text is long
        scrollView.fullScroll(View.FOCUS_DOWN);


        // In continuous mode only the progress colours change; otherwise recognition is restarted,
        // so listening goes on until the countdown ends or the user stops.
        if (droidSpeech.getContinuousSpeechRecognition()) {
            int[] colors1 = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA};
            int[] colors2 = {Color.YELLOW, Color.RED, Color.CYAN, Color.BLUE, Color.GREEN};


            int[] finalColors;

            if (new Random().nextInt(2) == 0)
                finalColors = colors1;
            else
                finalColors = colors2;

            droidSpeech.setRecognitionProgressViewColors(finalColors);


        } else {
            droidSpeech.startDroidSpeechRecognition();
        }
    }

    @Override
    public void onDroidSpeechClosedByUser() {
        // Closing the recognition dialog counts as finishing the answer.
        onCompleteSpeech();
    }

    @Override
    public void onDroidSpeechError(String errorMsg) {
        // After an error only recognition is closed; the response countdown keeps running and
        // still calls onCompleteSpeech when it ends.
        try {
            droidSpeech.closeDroidSpeechOperations();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {
        //after call back of giving permission.
        //start speech now don't change code here
        // hide mic_stop and show mic_run
        if (audioPermissionGiven)
            iv_mic_stopped.post(new Runnable() {
                @Override
                public void run() {
                    // The click is posted to the view's queue, so it runs the stopped-mic handler
                    // after this callback returns, which starts recording.
                    iv_mic_stopped.performClick();
                }
            });
        else if (errorMsgIfAny != null)
            Toast.makeText(getContext(), errorMsgIfAny, Toast.LENGTH_LONG).show();
    }


    /**
     * Shows the stopped mic and counts down 5 seconds for mock tests or 2 otherwise, showing whole
     * seconds left. When the countdown finishes it starts the prepared audio and the progress
     * polling.
     */
    private void onMicDisable(final TextView textView) {
        //audio auto start
        ll_mic_stopped.setVisibility(View.VISIBLE);
        ll_mic_running.setVisibility(View.GONE);
        ll_mic_stopped.setClickable(true);

        int waitSeconds = test_type.equalsIgnoreCase("mock_test") ? 5 : 2;
        new_waiting_counter = new CountDownTimer(waitSeconds * 1000, 1000) {

            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                textView.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                try {
                    // The player can be null if onDetach has already run, and start can throw
                    // IllegalStateException if the player is not in a playable state; both cases
                    // skip playback.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }




    /**
     * Starts recognition and a countdown of the first question's response_time seconds, showing
     * the seconds left in the given view.
     */
    private void onRecordingProcess(final TextView textView) {

//hide the mic button on tab

        ll_mic_running.setVisibility(View.VISIBLE);
        ll_mic_stopped.setVisibility(View.GONE);

        //call droid speech now
        droidSpeech.startDroidSpeechRecognition();

        tv_stop_recording.setVisibility(View.VISIBLE);
        droidSpeech.getRecognitionProgressMsg().setVisibility(View.INVISIBLE); //remove default speak progress in droid speech


        // The countdown lasts response_time seconds, and onFinish ends recognition as if the user
        // had stopped. A countdown of an earlier start (replay, permission grant) is cancelled first.
        if (new_response_counter != null) new_response_counter.cancel();
        new_response_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).response_time * 1000, 1000) {

            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                textView.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                // For example, with a response_time of 10 and 6,400 ms left, toSeconds gives 6, so
                // responseTime becomes 4.
                responseTime = singleQuesObj.data.mockqestion.get(0).response_time - (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onCompleteSpeech();
            }
        }.start();

    }


    /**
     * Ends a recording round from the stop button, the closed dialog or the countdown. Mock tests
     * hide both mic layouts so only submit remains; other tests show the stopped mic for another
     * try.
     */
    private void onCompleteSpeech() {

        try {
            droidSpeech.closeDroidSpeechOperations();
        }
        catch (Exception e){
            e.printStackTrace();
        }
//hide stop text view
        tv_stop_recording.setVisibility(View.GONE);

        if(test_type.equalsIgnoreCase("mock_test")){
            ll_mic_stopped.setVisibility(View.GONE);
            ll_mic_running.setVisibility(View.GONE);
            Toast.makeText(questionsActivity, "Your Voice has been recorded successfully\n Please click on submit", Toast.LENGTH_SHORT).show();

        }else {
            ll_mic_stopped.setVisibility(View.VISIBLE);
            ll_mic_running.setVisibility(View.GONE);
        }

        tv_new_response_timer.setText("");
        tv_new_waiting_timer.setText("");

        // The null checks let this run again after the counters are already cleared, as when both
        // the countdown and a stop press arrive.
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
