/*
 * Runs one retell-lecture speaking question: it waits a set time, plays the question's lecture
 * audio, then transcribes the user's speech with DroidSpeech for a set response time. Setup in
 * onViewCreated ends in beforeMediaPrepare, and the player's prepared callback starts the overall
 * timer and the wait countdown, whose finish starts playback. When playback completes, recognition
 * and the response countdown start; the countdown's finish or a tap on the running mic calls
 * onCompleteSpeech, which stops recognition and cancels both countdowns. Each final recognition
 * result is appended to oldString and shown in returnedText. postAnswer sends that text to the
 * server with the elapsed response seconds and the last confidence, and showAnswer copies it into
 * the question object for the answer dialog. The test type argument decides whether the transcript
 * and replay button are shown and which mic controls remain once a recording ends.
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
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own DroidSpeech listener for results, errors, closing and permission status,
 * so every recognition callback lands in the methods below and shares the transcript fields with
 * the timers.
 */
public class Speaking_ReTellLectureFragment extends Fragment
        implements
        View.OnClickListener,
        OnDSListener,
        OnDSPermissionsListener {

    public static String totalTime;

    public final String TAG = "Activity_DroidSpeech";


    /**
     * Shows the accumulated transcript; its text is what postAnswer and showAnswer read as the
     * user's answer.
     */
    private TextView returnedText;
    private ProgressBar pb_audio;
    private TextView tv_short_title;
    private TextView tv_before_after;
    private Button btn_skip_wait;
    private Button btn_stop_recording;
    private CardView card_timer;
    private TextView tv_stop_recording;
    /**
     * Compared case-insensitively with mock_test throughout; it must have been set from the
     * TEST_TYPE argument before findView runs, since findView dereferences it.
     */
    private String test_type;
    private ScrollView scrollView;
    private ImageView btn_replay;
    private CardView card_transscript;
    /**
     * Deserialized from the SINGLE_QUESTION argument; only the first entry of data.mockqestion is
     * read, for the audio location, wait and response seconds, title and answer fields.
     */
    private SingleQuesObj singleQuesObj;

    private String LOG_TAG = "Speaking_ReTellLectureFragment";
    ImageView iv_mic_running, iv_mic_stopped;
    LinearLayout ll_mic_running, ll_mic_stopped;
    TextView tv_new_response_timer, tv_new_waiting_timer;
    /**
     * Wait and response countdowns; each is cancelled and set to null when stopped, so the null
     * checks elsewhere skip ones already gone.
     */
    private CountDownTimer new_response_counter, new_waiting_counter;

    private CountDownTimer response_counter;
    private CountDownTimer prepare_counter;
    /**
     * Created in startMedia and reset for reuse; onDetach stops, releases and nulls it, after
     * which the progress runnable ends on its caught exception.
     */
    private MediaPlayer mediaPlayer;
    private RecordingUtils recordingUtils;
    private TotalTimerActionListener totalTimerActionListener;
    ImageView start;
    private UserInfo userInfo;
    QuestionsActivity questionsActivity;

    private DroidSpeech droidSpeech;
    private Intent recognizerIntent;

    /**
     * Transcript so far; each final result is appended to it, and replay clears it.
     */
    String oldString = "";

    /**
     * Keeps the host as a QuestionsActivity so onCompleteSpeech can use it as the toast context;
     * it stays null when the host is some other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof QuestionsActivity)
            questionsActivity = (QuestionsActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // The logged-in user is restored from the JSON stored under userinfo; its data.id is sent
        // with the answer.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_sentence, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordingUtils = new RecordingUtils(getContext());
        findView(view);
    }

    private void findView(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        pb_audio = view.findViewById(R.id.pb_audio);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        btn_stop_recording = view.findViewById(R.id.btn_stop_recording);

        card_timer = view.findViewById(R.id.card_timer);
        card_transscript = view.findViewById(R.id.card_transscript);

        tv_stop_recording = view.findViewById(R.id.tv_stop_recording);
        btn_replay = view.findViewById(R.id.btn_replay);
        // A mock test hides both the transcript card and the replay button; practice shows the
        // replay button here and the transcript card below.
        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaying clears the transcript gathered so far, so recognition results pile up
                // again from empty. The wait countdown is cancelled so its onFinish cannot restart
                // the lecture.
                if (new_waiting_counter != null) new_waiting_counter.cancel();
                oldString = "";
                returnedText.setText(oldString);
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                // Rewinding restarts the lecture from its start, and when it completes again the
                // completion listener starts a new recording.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();

            }
        });

        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
        } else {
            card_transscript.setVisibility(View.VISIBLE);
        }


        // DroidSpeech is built with the activity's framework fragment manager and reports back to
        // this fragment; one-step verify and the white message colours configure its recognition
        // UI.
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
        scrollView = view.findViewById(R.id.scrollView);


        // The stopped-mic image starts inert, so a tap cannot start recording during the wait or
        // playback. The completion listener enables it for another recording.
        iv_mic_stopped.setClickable(false);
        iv_mic_stopped.setEnabled(false);


        // A tap starts a new recording: the wait countdown is cancelled so its finish cannot start
        // the lecture under the recording, and the previous live result is cleared.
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

        // Stopping by hand runs the same teardown as a timeout, then forces the stopped mic into
        // view; in a mock test this overrides onCompleteSpeech, which hides both mic layouts.
        iv_mic_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteSpeech();
                ll_mic_stopped.setVisibility(View.VISIBLE);
                ll_mic_running.setVisibility(View.GONE);

            }
        });


        // Loading the audio is the last setup step, so every view and the DroidSpeech instance
        // exist before the prepared callback and the countdowns touch them.
        beforeMediaPrepare();


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // afterMediaPrepared calls onStartTimer on this field directly, so the host is expected to
        // implement TotalTimerActionListener.
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    /**
     * Tears down everything the question started so no countdown, recognizer or player keeps
     * running after the fragment leaves; a throw from closing DroidSpeech is caught so the rest
     * still runs.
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
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds the audio URL from the constant question base, the first question's testId, a slash
     * and its audio file name.
     */
    public void startMedia() {
        String mediaUrl;
            mediaUrl = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        // A later call reuses the player; reset returns it to the idle state that setDataSource
        // requires.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(mediaUrl);
            // Preparation is asynchronous; the listeners below are set in this same main-thread
            // pass, before the prepared or completion events can be delivered to it.
            mediaPlayer.prepareAsync();
            // A maximum of 100 matches the percentage that getProgressPercentage returns.
            pb_audio.setMax(100);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    afterMediaPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The stopped mic becomes tappable only once the lecture ends, and recording
                    // then starts at once without a tap.
                    iv_mic_stopped.setClickable(true);
                    iv_mic_stopped.setEnabled(true);
                    onRecordingProcess(tv_new_response_timer);
                }
            });

            // Playback errors go to a shared listener from Utils.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            e.printStackTrace();
            // When setDataSource throws, an audio error is shown and the player is never prepared,
            // so this call does not reach afterMediaPrepared.
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Drives the progress runnable; onPause removes its posts and onResume posts it again only
     * while audio is playing.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    // Updates the audio progress bar every 50 ms while the lecture plays
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try {
                long totalAudioDuration = mediaPlayer.getDuration();
                long currentAudioDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentAudioDuration, totalAudioDuration);
                pb_audio.setProgress(progress);
                // Any exception, for example after onDetach has nulled the player, is caught and
                // skips this re-post, which ends the loop.
                mSeekbarUpdateHandler.postDelayed(this, 50);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both times are truncated to whole seconds before dividing, e.g. 45,300 ms of 90,000 ms gives
     * 45 / 90 * 100 = 50. When both are under a second, 0 / 0 is NaN in double arithmetic and
     * intValue turns it into 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    @Override
    public void onClick(View view) {
        // Handles only the start id, which starts recognition directly, without the response
        // countdown or any mic layout change.
        switch (view.getId()) {
            case R.id.start:
                droidSpeech.startDroidSpeechRecognition();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    /**
     * Cancels response_counter if set and hides the timer card; in a mock test it also asks the
     * host activity to submit, passing a null view.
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

    float RandomBetween(float Min, float Max) {
        return (((float) Math.random() / Max) * (Max - Min)) + Min;
    }

    /**
     * Seconds of the response time used so far, updated on each response tick and sent as
     * recordduration.
     */
    private long responseTime = 0;

    /**
     * Sends the transcript and timing as form fields: recordduration is responseTime, confidance
     * is the confidence of the latest final result only, and speaking_section_timer is the time
     * argument.
     */
    public void postAnswer(long time) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        pairs.put("new_name", "PTE");
        pairs.put("user_id", userInfo.data.id);
        pairs.put("recordduration", responseTime + "");
        pairs.put("usetxt", returnedText.getText().toString());
        pairs.put("confidance", confidenceScore + "");
        pairs.put("speaking_section_timer", time + "");

        // Both callbacks hide the progress message first and then return if the fragment is no
        // longer added, so a late reply does not touch a detached fragment's context or activity.
        ServiceManager.getManager(getActivity()).postStringRequest(pairs, Constant.add_speaking_result, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    final JSONObject object = new JSONObject(response.toString());
                    // Status 1 means accepted: the reply's data.next goes to the host activity to
                    // load the next question; any other status shows the server's msg.
                    if (object.optInt("status") == 1) {
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // If the response is not JSON, the user is told and stays on this question.
                    // The progress message has already been hidden.
                    ex.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(ex)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                String errorString = ServiceManager.getError(error);
                // Network and server errors appear in a dialog, and the user stays on this
                // question.
                Utils.getInstanse().showAlertMessage(getContext(), errorString, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Latest partial transcript, replaced rather than appended on each live callback and cleared
     * when a new recording starts.
     */
    private String liveSpeechResult = "";
    private float confidenceScore = 0.0f;

    /**
     * The progress message stays up until afterMediaPrepared hides it.
     */
    public void beforeMediaPrepare() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");

        startMedia();

    }

    public int SpeechClose = 0;

    /**
     * Runs from the player's prepared callback, so the overall timer and the wait countdown start
     * only once the audio is ready to play.
     */
    public void afterMediaPrepared() {

        Utils.getInstanse().hideProgressMessage();

        totalTimerActionListener.onStartTimer();
        onMicDisable(tv_new_waiting_timer);

        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
        }
    }

    /**
     * Stops recognition, the overall timer and both countdowns before showing the answer, so
     * nothing keeps recording or counting under the dialog.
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
        // The answer dialog reads these fields from the question object; trimming drops the
        // leading space that the append in onDroidSpeechFinalResult adds, and the question's
        // description serves as the correct answer.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).description;

        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }


    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {
        Log.i(TAG, "Current speech language = " + currentSpeechLanguage);
        Log.i(TAG, "Supported speech languages = " + supportedSpeechLanguages.toString());
        // If en-US is not offered, the engine keeps its current language.
        if (supportedSpeechLanguages.contains("en-US")) {

            // Setting US English as the preferred language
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
    public void onDroidSpeechFinalResult(String finalSpeechResult, float confidence) {
        // Each final result is joined with a space, e.g. an empty oldString plus hello gives "
        // hello", then world gives " hello world"; oldString is read back from the view so the
        // next result appends to the whole text.
        returnedText.setText(oldString + " " + finalSpeechResult);
        oldString = returnedText.getText().toString();

        // Each result overwrites the confidence, so only the last one is posted.
        this.confidenceScore = confidence;

        // Keeps the newest text in view.
        scrollView.fullScroll(View.FOCUS_DOWN);

        /*
        If continuous speech recognition is turned off, then once the final result is captured the droidSpeech engine will automatically be closed.

        We are restarting the droidspeech engine again in the below code
        */
        if (droidSpeech.getContinuousSpeechRecognition()) {

            // Changing the progress view colors to a randomly chosen pattern
            int[] colorsA = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA};
            int[] colorsB = new int[]{Color.YELLOW, Color.RED, Color.CYAN, Color.BLUE, Color.GREEN};
            droidSpeech.setRecognitionProgressViewColors(new Random().nextInt(2) == 0 ? colorsA : colorsB);
        } else {
            droidSpeech.startDroidSpeechRecognition();
        }
    }

    /**
     * A close by the user goes through the same teardown as the response timeout.
     */
    @Override
    public void onDroidSpeechClosedByUser() {
        // Droid speech is closed by the user
        onCompleteSpeech();
    }

    /**
     * An error closes recognition but leaves the response countdown running, and its finish still
     * calls onCompleteSpeech.
     */
    @Override
    public void onDroidSpeechError(String errorMsg) {
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {

        // On grant, the posted click runs the stopped mic's listener after this callback returns,
        // starting a fresh recording and response countdown.
        if (audioPermissionGiven) {

            iv_mic_stopped.post(new Runnable() {
                @Override
                public void run() {
                    iv_mic_stopped.performClick();
                }
            });


        } else {
            // On refusal nothing starts; error text is shown only when the library supplies some.
            if (errorMsgIfAny != null)
                Toast.makeText(getContext(), errorMsgIfAny, Toast.LENGTH_LONG).show();
        }
    }

    // Counts down the waiting time, then starts playing the lecture audio
    private void onMicDisable(final TextView txt_timer) {
        // The mic stays in its stopped layout through the wait and the playback.
        ll_mic_stopped.setVisibility(View.VISIBLE);
        ll_mic_running.setVisibility(View.GONE);
        ll_mic_stopped.setClickable(false);

        // wait_time is in seconds; the label shows the whole seconds left, truncated, on each
        // one-second tick.
        new_waiting_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                txt_timer.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }


            @Override
            public void onFinish() {
                try {
                    // Playback starts only if the player still exists; a player in the wrong state
                    // throws IllegalStateException, which is caught and leaves audio and progress
                    // unstarted.
                    if (mediaPlayer != null) {

                        mediaPlayer.start();
                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                    }
                } catch (
                        IllegalStateException e)

                {
                    e.printStackTrace();
                }
            }
        }.

                start();
    }

    // Starts speech recognition and counts down the response time
    private void onRecordingProcess(final TextView txt_timer) {
        ll_mic_running.setVisibility(View.VISIBLE);
        ll_mic_stopped.setVisibility(View.GONE);
        // Recognition starts before the countdown, and the library's progress message is hidden.
        droidSpeech.startDroidSpeechRecognition();
        tv_stop_recording.setVisibility(View.VISIBLE);
        droidSpeech.getRecognitionProgressMsg().setVisibility(View.INVISIBLE);

        // response_time is in seconds and gives a one-second tick. A countdown of an earlier start
        // (replay, permission grant) is cancelled first.
        if (new_response_counter != null) new_response_counter.cancel();
        new_response_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).response_time * 1000, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                txt_timer.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                // Elapsed seconds are the response time minus the whole seconds left, e.g. 40 with
                // 29,500 ms left gives 40 - 29 = 11.
                responseTime = singleQuesObj.data.mockqestion.get(0).response_time - (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

            }


            @Override
            public void onFinish() {
                // Running out of response time stops recording the same way as a manual stop.
                onCompleteSpeech();
            }
        }.start();
    }

    /**
     * Shared end of a recording, reached from the response timeout, the running-mic tap and a user
     * close of DroidSpeech.
     */
    private void onCompleteSpeech() {

        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_stop_recording.setVisibility(View.GONE);
        // A mock test hides both mic layouts and tells the user to submit; practice shows the
        // stopped mic so another take can begin.
        if (test_type.equalsIgnoreCase("mock_test")) {

            ll_mic_stopped.setVisibility(View.GONE);
            ll_mic_running.setVisibility(View.GONE);
            Toast.makeText(questionsActivity, "Your Voice has been recorded successfully\n Please click on submit", Toast.LENGTH_SHORT).show();
        } else {
            ll_mic_stopped.setVisibility(View.VISIBLE);
            ll_mic_running.setVisibility(View.GONE);

        }
        tv_new_response_timer.setText("");
        tv_new_waiting_timer.setText("");

        // Cancelling and nulling both countdowns leaves nothing for a later onDetach or showAnswer
        // to cancel.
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
