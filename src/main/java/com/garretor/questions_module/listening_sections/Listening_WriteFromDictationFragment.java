/*
 * Plays a dictation clip from the server after a waiting countdown and gathers the learner's typed
 * text for submission as a listening result. Control follows the same route as the summarize
 * fragment in this package: the view is bound, the player prepares asynchronously, the prepared
 * callback starts the host timer and the countdown, and a countdown end or skip starts playback. A
 * Handler runnable moves the progress bar each second while onPause and onResume stop and restart
 * it. postAnswer is public and takes the elapsed time from its caller; showAnswer displays the
 * typed text against the question description.
 */
package com.garretor.questions_module.listening_sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the skip and stop buttons, matched by reference.
 */
public class Listening_WriteFromDictationFragment extends Fragment implements View.OnClickListener {

    private String LOG_TAG = "Listening_WriteFromDictationFragment";
    /**
     * Read from the "SINGLE_QUESTION" argument; only index 0 of mockqestion is ever used.
     */
    private SingleQuesObj singleQuesObj;
    /**
     * Must be supplied, since findView calls equalsIgnoreCase on it; "mock_test" hides replay and
     * enables submission through QuestionsActivity.
     */
    private String test_type;
    private TextView tv_before_after;
    private TextView tv_short_title;
    private CardView ll_timer;
    private Button btn_skip_wait, btn_stop_recording;
    private CountDownTimer prepare_counter, response_counter;
    private ImageView btn_replay;
    private EditText returnedText;
    private ProgressBar pb_audio;
    /**
     * Built on the first startMedia call and reset on later ones; onDetach stops, releases and
     * clears it.
     */
    private MediaPlayer mediaPlayer;
    private Handler mSeekbarUpdateHandler = new Handler();
    private Intent recognizerIntent;
    private UserInfo userInfo;
    public static String totalTime;
    /**
     * Set in onAttach only if the host implements the interface; afterMediaPrepared and onDetach
     * call it directly, so a host that does not implement it cannot use this fragment.
     */
    TotalTimerActionListener totalTimerActionListener;

    /**
     * Reads position and duration once a second and reposts itself; an exception, for example
     * after the player is cleared, skips the repost and ends the loop.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);
                mSeekbarUpdateHandler.postDelayed(this, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Listening_WriteFromDictationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The user record is stored as JSON under "userinfo"; postAnswer sends its data.id.
        String user_info = SessionManager.readString(getActivity(), "userinfo", "");
        Gson gson = new Gson();
        userInfo = gson.fromJson(user_info, UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_summarize_spoken_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before media setup, because startMedia and its prepared callback use the
        // bound views.
        findView(view);
        beforeMediaPrepare();

        btn_stop_recording.setOnClickListener(this);
        btn_skip_wait.setOnClickListener(this);
    }

    private void findView(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        pb_audio = view.findViewById(R.id.pb_audio);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        btn_stop_recording = view.findViewById(R.id.btn_stop_recording);
        ll_timer = view.findViewById(R.id.ll_timer);
        btn_replay = view.findViewById(R.id.btn_replay);

        // Mock tests get no replay button.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay always restarts from position 0, pausing first if the clip is playing.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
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

        // The host's total timer is stopped on every detach, before the local teardown.
        totalTimerActionListener.onStopTimer();

        if (prepare_counter != null) {
            prepare_counter.cancel();
        }
        if (response_counter != null) {
            response_counter.cancel();
        }
        // Clearing the field after release keeps onResume from querying a released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPrepareTimer(final TextView tv_timer) {
        tv_timer.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        btn_stop_recording.setVisibility(View.GONE);
        // For example, wait_time 5 gives 5,000 ms, with a tick each second.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds become whole seconds (4,990 becomes 4) and are placed
                // into the waiting_time format string, which is then read as HTML.
                Spanned t = Html.fromHtml(String.format(getString(R.string.waiting_time), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                tv_timer.setText(t);
            }

            public void onFinish() {
                onFinishWaitingTimeStartPlaying(tv_timer);
            }
        }.start();
    }

    /**
     * Reached from the countdown's onFinish or from skip; by then the player is prepared, because
     * the countdown is only started after preparation.
     */
    private void onFinishWaitingTimeStartPlaying(TextView tv_timer) {
        ll_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);

        mediaPlayer.start();
        // The first progress refresh runs on the next message loop pass.
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    public void startMedia() {
        // For example, the base URL, then testId, "/", then the audio name.
        String audioPath = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;

        if (mediaPlayer == null) {
            //creating a media player
            mediaPlayer = new MediaPlayer();
        } else {
            // A reused player must be reset to idle before it accepts a new data source.
            mediaPlayer.reset();
        }

        //specify streem type
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            //setting the source for the player
            mediaPlayer.setDataSource(audioPath);

            //prepare the player for playback, asynchronously
            mediaPlayer.prepareAsync();

            // The progress bar uses a 0 to 100 scale to match getProgressPercentage.
            pb_audio.setMax(100);

            // Set after prepareAsync; the prepared event comes back through the looper, so on the
            // same thread it cannot be handled before this listener is set.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    afterMediaPrepared();
                }
            });

            //will be called when the playback ends
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Nothing happens when playback ends, and the progress updater keeps running.
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            // If preparation fails through this listener, afterMediaPrepared is never called.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            // afterMediaPrepared is never reached here, so neither timer starts; the user is told.
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Both times are cut to whole seconds before division; 30,800 ms of 61,200 ms is 30 / 61,
     * about 0.49, so 49.18, which truncates to 49.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    @Override
    public void onClick(View v) {

        // Cancelling the countdown prevents its onFinish from calling start again after skip.
        if (v == btn_skip_wait) {
            if (prepare_counter != null) {
                prepare_counter.cancel();
            }
            onFinishWaitingTimeStartPlaying(tv_before_after);
        }
        if (v == btn_stop_recording) {
            onFinishResponseTimeAndMoveToNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the updater again while the audio plays.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the updater only if the clip is still playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    private void onFinishResponseTimeAndMoveToNext() {
        if (response_counter != null) {
            response_counter.cancel();
        }

        // Only in a mock test does stopping submit through the host activity.
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    /**
     * The caller's elapsed time is sent as listening_section_timer; the progress dialog is closed
     * in both callbacks.
     */
    public void postAnswer(long totalTime) {

        // Counts the words of the trimmed text, 0 for a blank field.
        String text = returnedText.getText().toString().trim();
        // Without the isEmpty check, an empty string would split into one empty element and count
        // as one word; for example, "a  b" gives 2.
        List<String> list = text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\\s+"));

        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        final HashMap<String, String> params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("user_id", userInfo.data.id);
        params.put("listening_section_timer", "" + totalTime);
        params.put("usetxt", returnedText.getText().toString().trim());
        params.put("optionid", "");
        params.put("word_count", "" + list.size());

        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_listening, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Utils.getInstanse().hideProgressMessage();
                        // The dialog is dismissed regardless, but toasts and navigation need the
                        // fragment to be attached.
                        if (!isAdded()) return;
                        Log.e("Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // On status 1, data.next is passed to postQuestion to load the next
                            // item; otherwise the server's msg is shown.
                            if (jsonObject.optInt("status") == 1) {

                                AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                                ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));

                            } else {
                                Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is reported as a ParseError through the shared error
                            // text.
                            Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.getInstanse().hideProgressMessage();
                        if (!isAdded()) return;
                        String errorMessage = ServiceManager.getError(error);
                        // Failures show an alert that only dismisses, so the answer can be
                        // submitted again.
                        Utils.getInstanse().showAlertMessage(getContext(), errorMessage, "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
        );
    }

    public void beforeMediaPrepare() {
        // The "Preparing Audio..." dialog is closed in afterMediaPrepared.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        // The host timer starts at the moment the audio becomes ready.
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
        }
    }

    public void showAnswer() {
        // Writes the typed text and the question description into the shared question object,
        // labelled "speaking_section", before opening the answer dialog.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).description;
        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }
}
