/*
 * Runs one repeat-sentence speaking question: it streams the question audio, then records and
 * transcribes the spoken reply, and it can submit the reply or show the model answer. After the
 * view is built, findView sets up the controls and calls beforeMediaPrepare. startMedia prepares
 * the player asynchronously, afterMediaPrepared starts the overall timer and a short waiting
 * countdown, and the end of that countdown starts playback and a 50 ms progress loop. When
 * playback completes, the mic is enabled and onRecordingProcess runs a response countdown that
 * ends in onCompleteSpeech. Final speech results build up in the transcript view and oldString,
 * which postAnswer and showAnswer read; the test type "mock_test" hides the transcript and replay
 * and changes what follows a recording.
 */
package com.garretor.questions_module.speaking_sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

public class Speaking_RepeatSentenceFragment  extends Fragment implements  View.OnClickListener,OnDSListener, OnDSPermissionsListener {

    public final String TAG = "Activity_DroidSpeech";
    public int SpeechClose = 0;
    private DroidSpeech droidSpeech;
    private TextView returnedText;

    private ProgressBar pb_audio;
    /**
     * Counts down the allowed reply time while recording. onRecordingProcess sets it, and
     * onCompleteSpeech, showAnswer and onDetach cancel it and null it.
     */
    private CountDownTimer new_response_counter = null;
    /**
     * Counts down the pause before the question audio starts. onMicDisable sets it, and a tap on
     * the stopped mic cancels it, which also stops the delayed playback start.
     */
    private CountDownTimer new_waiting_counter = null;

    QuestionsActivity questionsActivity;

    private ImageView btn_replay;
    private Button btn_skip_wait, btn_stop_recording;
    private CardView card_timer, card_transscript;
    private TextView tv_stop_recording;
    ImageView iv_mic_running, iv_mic_stopped;
    private TextView tv_short_title, tv_before_after;
    TextView tv_new_response_timer, tv_new_waiting_timer;
    LinearLayout ll_mic_stopped, ll_mic_running;
    /**
     * Transcript gathered so far. Each final speech result is appended to it, and replay clears
     * it.
     */
    String oldString = "";
    private CountDownTimer response_counter = null;
    private ScrollView scrollView;
    public static String totalTime;
    /**
     * Every use in this fragment reads element 0 of data.mockqestion.
     */
    private SingleQuesObj singleQuesObj;
    /**
     * test_type is compared case-insensitively with "mock_test" to choose the mock-test behaviour.
     */
    private String test_type, LOG_TAG = "Speaking_RepeatSentenceFragment";

    private MediaPlayer mediaPlayer;


    // SeekBar update
    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * Reposts itself every 50 ms so that pb_audio follows the playback position. onPause removes
     * it. Any exception, for example after onDetach has nulled mediaPlayer, skips the repost, so
     * the loop ends.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);
                mSeekbarUpdateHandler.postDelayed(this, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private TotalTimerActionListener totalTimerActionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // questionsActivity is used as the toast context in onCompleteSpeech. It stays null when
        // the host is a different activity.
        if (activity instanceof QuestionsActivity) {
            questionsActivity = (QuestionsActivity) activity;
        }
    }


    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question arrives under "SINGLE_QUESTION" and the mode under "TEST_TYPE". Without
            // arguments both fields stay null.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The user record is parsed from the JSON stored in the session under "userinfo". Its
        // data.id is sent as user_id in postAnswer.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_sentence, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordingUtils = new RecordingUtils(getContext());
        // findView ends by starting audio preparation, so each newly created view loads the
        // question audio again.
        findView(view);
    }



    private void findView(@NonNull View view) {
         scrollView = view.findViewById(R.id.scrollView);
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


        // Mock tests hide the transcript card and the replay button. Practice mode shows replay.
        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
            btn_replay.setVisibility(View.GONE);
        } else {

            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replay clears the transcript, then restarts playback from position 0. When
                // playback completes, the completion listener starts a new recording, and
                // onRecordingProcess cancels any countdown left from the earlier one.
                oldString="";
                    returnedText.setText("");
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });

        if (test_type.equalsIgnoreCase("mock_test")) {
            card_transscript.setVisibility(View.GONE);
        } else {
            card_transscript.setVisibility(View.VISIBLE);
        }

        // DroidSpeech is given the host's platform fragment manager, and this fragment becomes its
        // listener. Live and final results, errors and a close by the user come back through the
        // onDroidSpeech callbacks below.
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

        // Recording starts from the completion listener or the permission callback; a direct tap on
        // this view works only once the completion listener has enabled it.
        iv_mic_stopped.setClickable(false);
        iv_mic_stopped.setEnabled(false);
        iv_mic_stopped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual start cancels the waiting countdown first, so its onFinish cannot start
                // playback while recording is running.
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

        iv_mic_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCompleteSpeech runs first, and then the stopped layout is forced visible. In
                // mock mode this undoes onCompleteSpeech hiding both mic layouts.
                onCompleteSpeech();
                ll_mic_stopped.setVisibility(View.VISIBLE);
                ll_mic_running.setVisibility(View.GONE);
            }
        });

        // Begins loading the question audio. The rest of the question flow follows from the player
        // callbacks.
        beforeMediaPrepare();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the host activity when it implements the timer interface.
        // afterMediaPrepared calls it without a null check; onDetach and showAnswer check for
        // null.
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = ((TotalTimerActionListener) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closing DroidSpeech is wrapped on its own, so a failure there still lets the timers and
        // the player be released below.
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != totalTimerActionListener) {
            totalTimerActionListener.onStopTimer();
        }

        if (null != new_response_counter) {
            new_response_counter.cancel();
            new_response_counter = null;
        }
        if (null != new_waiting_counter) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }

        // mediaPlayer is nulled after release so that the waiting countdown's null check skips
        // playback. The progress loop fails on the null player and stops.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public void startMedia() {
        // The audio URL is TEST_QUESTION_URL, then the question's testId, a slash, and the audio
        // file name.
        String file = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to the idle state, so setDataSource can be called on
            // it again.
            mediaPlayer.reset();
        }

        // Set the audio stream type for the media player
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set the current media file path to media player
        try {
            mediaPlayer.setDataSource(file);
            // prepareAsync returns at once. Loading goes on in the background and ends in
            // onPrepared, which calls afterMediaPrepared.
            mediaPlayer.prepareAsync();


            pb_audio.setMax(100);
            // Setup media player prepared listener
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    afterMediaPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The end of playback unlocks the stopped mic and starts recording right away,
                    // with no tap needed.
                    iv_mic_stopped.setClickable(true);
                    iv_mic_stopped.setEnabled(true);
                    onRecordingProcess(tv_new_response_timer);
                }
            });

            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));

        } catch (IOException e) {
            // A failing setDataSource lands here and shows the shared audio error. In that case no
            // prepared callback follows.
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }

    }

    /**
     * Works in whole seconds: 12,500 ms of 40,000 ms gives 12 / 40 × 100 = 30. When the total is
     * under one second both parts are 0, the double division gives NaN, and intValue turns it into
     * 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }


    float RandomBetween(float min, float max) {
        return (((float) Math.random()) / max * (max - min)) + min;
    }

    /**
     * Sends the reply to the speaking-result endpoint. The totalTime parameter, not the static
     * field, fills speaking_section_timer.
     */
    public void postAnswer(long totalTime) {

        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("new_name", "PTE");
        map.put("user_id", userInfo.data.id);
        // recordduration is responseTime in seconds, as set by the last tick of the response
        // countdown. The raw transcript is sent untrimmed, so it includes the leading space from
        // the first final result.
        map.put("recordduration", "" + responseTime);
        map.put("usetxt", returnedText.getText().toString());
        map.put("confidance", confidenceScore + "");
        map.put("speaking_section_timer", "" + totalTime);


        ServiceManager.getManager(getActivity())
                .postStringRequest(map, Constant.add_speaking_result, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Utils.getInstanse().hideProgressMessage();
                        // The progress dialog is hidden first, so it closes even when the fragment
                        // has already been detached. The isAdded check then keeps getActivity and
                        // getContext from being used once detached.
                        if (!isAdded()) return;
                        Log.e("Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Only status 1 counts as success. The reply is then parsed into
                            // AnswerObj, and its data.next is handed to the activity as the next
                            // question. Any other status shows the server's msg.
                            if (jsonObject.optInt("status") == 1) {
                                AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                                ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                            } else {
                                Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // The progress dialog is already hidden at this point; a malformed
                            // reply is told to the user and leaves the screen as it is.
                            e.printStackTrace();
                            Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or server failures show the message from ServiceManager.getError
                        // in an alert whose only button dismisses it.
                        Utils.getInstanse().hideProgressMessage();
                        if (!isAdded()) return;
                        String error_message = ServiceManager.getError(volleyError);
                        Utils.getInstanse().showAlertMessage(getContext(), error_message, "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });
    }

    public void beforeMediaPrepare() {
        // The "Preparing Audio..." dialog stays up until afterMediaPrepared hides it once the
        // player is ready.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }


    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        // The overall timer starts only once the audio is ready, and then the waiting countdown
        // begins.
        totalTimerActionListener.onStartTimer();
        onMicDisable(tv_new_waiting_timer);
        if(null != singleQuesObj) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
        }
    }



    public void showAnswer() {
        //Close SpeechRecognizer
        try {
            // Stops recognition, the overall timer and both countdowns before the answer dialog
            // opens, so none of them keep running behind it.
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != totalTimerActionListener) totalTimerActionListener.onStopTimer();

        if (null != new_response_counter) {
            new_response_counter.cancel();
            new_response_counter = null;
        }
        if (null != new_waiting_counter) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }

        // Writes into the shared question object that the dialog receives. The transcript is
        // trimmed here, which removes the leading space added by onDroidSpeechFinalResult.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();

        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).description;

        AnswerDialogFragment answerDialogFragment = AnswerDialogFragment.newInstance(singleQuesObj);
        answerDialogFragment.show(getFragmentManager(), "");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        // Starts recognition only for a view with id start. Every other click is ignored.
        if (view.getId() == R.id.start) {
            droidSpeech.startDroidSpeechRecognition();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress loop while the fragment is paused. onResume restarts it only if the
        // player is still playing.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }


    private void onFinishResponseTimeAndMoveToNext() {
        if (null != response_counter) response_counter.cancel();
        card_timer.setVisibility(View.GONE);
        if (test_type.equalsIgnoreCase("mock_test"))
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
    }
    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {
        Log.i(TAG, "Current speech language = " + currentSpeechLanguage);
        Log.i(TAG, "Supported speech languages = " + supportedSpeechLanguages.toString());
        // Picks US English whenever the recognizer lists it. Otherwise its current language stays.
        if (supportedSpeechLanguages.contains("en-US"))
            droidSpeech.setPreferredLanguage("en-US");
    }

    private RecordingUtils recordingUtils;

    private long responseTime;
    private  String liveSpeechResult="";
    private float confidenceScore=0.0f;
    @Override
    public void onDroidSpeechLiveResult(String liveSpeechResult) {
        Log.i(TAG, "Live speech result = " + liveSpeechResult);
        // Keeps the latest partial result. A manual mic start resets it to empty.
        this.liveSpeechResult=liveSpeechResult;

    }




    @Override
    public void onDroidSpeechFinalResult(String finalSpeechResult, float confidence) {
        // Each final result is added after a space: starting from "", "hello" gives " hello" and
        // then "world" gives " hello world". The latest confidence replaces the earlier one.
        returnedText.setText(oldString + " " + finalSpeechResult);
        oldString = returnedText.getText().toString();
        confidenceScore=confidence;
        scrollView.fullScroll(View.FOCUS_DOWN);


        // In continuous mode recognition keeps running, and only the progress colours change to
        // one of two palettes picked at random. Otherwise recognition is started again so that
        // later speech is still captured until the countdown ends.
        if (droidSpeech.getContinuousSpeechRecognition()) {
            int[] googleColors1 = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA};
            int[] googleColors2 = {Color.YELLOW, Color.RED, Color.CYAN, Color.BLUE, Color.GREEN};
            int[] googleColors = new Random().nextInt(2) == 0 ? googleColors1 : googleColors2;
            droidSpeech.setRecognitionProgressViewColors(googleColors);

        } else
            droidSpeech.startDroidSpeechRecognition();
    }



    @Override
    public void onDroidSpeechClosedByUser() {
        // A close by the user is handled like the end of the response time.
        onCompleteSpeech();
    }

    @Override
    public void onDroidSpeechError(String errorMsg) {
        try {
            // Only recognition is closed here. The response countdown keeps running, and its
            // onFinish still calls onCompleteSpeech.
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {
        if (audioPermissionGiven) {
            // Once the audio permission is granted, click the mic to start recording
            iv_mic_stopped.post(new Runnable() {
                @Override
                public void run() {
                    iv_mic_stopped.performClick();
                }
            });
        } else {
            // On refusal the mic layouts stay as they are, and a message is shown only when
            // DroidSpeech supplied one.
            if (errorMsgIfAny != null)
                Toast.makeText(getContext(), errorMsgIfAny, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDroidSpeechRmsChanged(float rmsChangedValue) {
    }

    /**
     * Shows the stopped mic and waits before starting the audio. The parameter has the same name
     * as the field and refers to the same view when called from afterMediaPrepared.
     */
    private void onMicDisable(TextView tv_new_waiting_timer) {
        this.ll_mic_stopped.setVisibility(View.VISIBLE);
        this.ll_mic_running.setVisibility(View.GONE);
        ll_mic_stopped.setClickable(false);
        int waiting_time;
        // The wait is in seconds: the question's wait_time in mock tests, otherwise 2. With 3 the
        // timer runs 3,000 ms and ticks every 1,000 ms; a tick at 1,400 ms left shows 1.
        if (test_type.equalsIgnoreCase("mock_test")) {
            waiting_time = singleQuesObj.data.mockqestion.get(0).wait_time;
        } else {
            waiting_time = 2;
        }

        new_waiting_counter = new CountDownTimer(waiting_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                tv_new_waiting_timer.setText("" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                try {
                    if (null != mediaPlayer) {
                        // Playback and the progress loop start only when the wait ends. An
                        // IllegalStateException from a player in the wrong state is caught here
                        // and only logged.
                        mediaPlayer.start();

                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void onRecordingProcess(TextView tv_new_response_timer) {
        // Switches to the running mic layout, starts recognition, shows the stop-recording label
        // and hides DroidSpeech's own progress message.
        ll_mic_running.setVisibility(View.VISIBLE);
        ll_mic_stopped.setVisibility(View.GONE);
        droidSpeech.startDroidSpeechRecognition();
        tv_stop_recording.setVisibility(View.VISIBLE);
        droidSpeech.getRecognitionProgressMsg().setVisibility(View.INVISIBLE);

        // response_time is in seconds. For example, with 15 and a tick at 9,400 ms left, the
        // screen shows 9 and responseTime becomes 6. onFinish does not update responseTime, so it
        // keeps the value from the last tick. A countdown of an earlier start (replay, permission
        // grant) is cancelled first.
        if (null != new_response_counter) new_response_counter.cancel();
        new_response_counter = new CountDownTimer((singleQuesObj.data.mockqestion.get(0).response_time) * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                tv_new_response_timer.setText(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + "");
                responseTime = (singleQuesObj.data.mockqestion.get(0).response_time) - (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onCompleteSpeech();
            }
        }.start();

    }

    private void onCompleteSpeech() {
        // The end of a recording can come from the response countdown, the running-mic tap or a
        // close by the user. Each path closes recognition and clears both countdowns.
        try {
            droidSpeech.closeDroidSpeechOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_stop_recording.setVisibility(View.GONE);
        // Mock tests hide both mic layouts and ask the user to submit. Practice mode shows the
        // stopped mic again so the user can record once more.
        if (test_type.equalsIgnoreCase("mock_test")) {
            this.ll_mic_stopped.setVisibility(View.GONE);
            this.ll_mic_running.setVisibility(View.GONE);
                Toast.makeText(questionsActivity,"Your Voice has been recorded successfully\n Please click on submit", Toast.LENGTH_SHORT).show();

        } else {
            this.ll_mic_stopped.setVisibility(View.VISIBLE);
            this.ll_mic_running.setVisibility(View.GONE);
        }
        // Both timer labels are cleared so no stale second count stays on screen.
        tv_new_response_timer.setText("");
        tv_new_waiting_timer.setText("");

        // Cancelling and nulling here lets a later onRecordingProcess, onDetach or showAnswer find
        // no live countdown.
        if (null != new_response_counter) {
            new_response_counter.cancel();
            new_response_counter = null;
        }

        if (null != new_waiting_counter) {
            new_waiting_counter.cancel();
            new_waiting_counter = null;
        }
    }


}
