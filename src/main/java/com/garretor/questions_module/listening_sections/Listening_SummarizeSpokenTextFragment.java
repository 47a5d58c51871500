/*
 * Streams one question's audio clip from the server and collects the typed response that is later
 * posted as a result. The path is onViewCreated, then beforeMediaPrepare and startMedia, which
 * prepare the player asynchronously. The prepared callback runs afterMediaPrepared, which starts
 * the host's total timer and a waiting countdown. When that countdown ends or the skip button is
 * tapped, playback starts and a Handler runnable refreshes the progress bar once a second. The
 * MediaPlayer field is shared by that runnable, the replay button and the lifecycle methods, and
 * onDetach releases it.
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
 * Registered as the click listener for both the skip and stop buttons, and onClick tells them
 * apart by identity.
 */
public class Listening_SummarizeSpokenTextFragment extends Fragment implements View.OnClickListener {

    private String LOG_TAG = "Listening_SummarizeSpokenTextFragment";
    /**
     * Comes from the fragment arguments, and every access reads only the first entry of
     * mockqestion; showAnswer writes back into this same object.
     */
    private SingleQuesObj singleQuesObj;
    /**
     * Arguments must supply this, because findView and onFinishResponseTimeAndMoveToNext call
     * equalsIgnoreCase on it; "mock_test" hides replay and routes submission through the host
     * activity.
     */
    private String test_type;
    private TextView tv_before_after;
    private TextView tv_short_title;
    private CardView ll_timer;
    private Button btn_skip_wait, btn_stop_recording;
    /**
     * prepare_counter is created by startPrepareTimer; onClick (skip) and onDetach cancel it, and
     * onDetach also cancels response_counter when set.
     */
    private CountDownTimer prepare_counter, response_counter;
    private ImageView btn_replay;
    private EditText returnedText;
    private ProgressBar pb_audio;
    /**
     * Created lazily by startMedia and reused through reset on later calls; onDetach releases it
     * and sets it to null, which turns the onResume check off.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Posts run on the looper of the thread that constructs the fragment.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private Intent recognizerIntent;
    private UserInfo userInfo;
    public static String totalTime;
    /**
     * Assigned only when the host implements the interface, yet afterMediaPrepared and onDetach
     * call it without a null check, so the host must implement it.
     */
    TotalTimerActionListener totalTimerActionListener;

    /**
     * Reschedules itself every 1000 ms; if any call throws, for example once the player field is
     * null, the catch skips the repost and the loop ends.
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


    public Listening_SummarizeSpokenTextFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The signed-in user is stored as a JSON string and parsed once here; postAnswer reads its
        // data.id as user_id.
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
        // Views must be bound first, because startMedia sets pb_audio and the prepared callback
        // writes to the title and timer views.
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

        // Replay is offered only outside mock tests.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing, seeking to 0 and starting restarts the clip from the beginning whether
                // or not it was playing.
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

        // The host's total timer is stopped before the local counters and the player are torn
        // down.
        totalTimerActionListener.onStopTimer();

        if (prepare_counter != null) {
            prepare_counter.cancel();
        }
        if (response_counter != null) {
            response_counter.cancel();
        }
        // Stop, release, then null, so no later lifecycle callback touches a released player.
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
        // wait_time is in seconds; for example, wait_time 10 gives a 10,000 ms countdown that
        // ticks every 1,000 ms.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // The remaining time is truncated to whole seconds (9,987 ms shows 9) and
                // formatted into the waiting_time resource, then parsed as HTML for styling.
                Spanned t = Html.fromHtml(String.format(getString(R.string.waiting_time), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                tv_timer.setText(t);
            }

            public void onFinish() {
                // Natural end of the wait takes the same path as the skip button.
                onFinishWaitingTimeStartPlaying(tv_timer);
            }
        }.start();
    }

    /**
     * Shared by the countdown end and the skip button; the player is already prepared here,
     * because the countdown only starts from the prepared callback.
     */
    private void onFinishWaitingTimeStartPlaying(TextView tv_timer) {
        ll_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);

        mediaPlayer.start();
        // A delay of 0 makes the first progress update run on the next loop pass instead of a
        // second later.
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    public void startMedia() {
        // The URL is the question base URL, the test id, a slash, then the audio file name.
        String audioPath = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;

        // reset returns a reused player to the idle state, so setDataSource is accepted again.
        if (mediaPlayer == null) {
            //creating a media player
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        //specify streem type
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            //setting the source for the player
            mediaPlayer.setDataSource(audioPath);

            //prepare the player for playback, asynchronously
            mediaPlayer.prepareAsync();
            // The bar runs from 0 to 100, matching the percentage from getProgressPercentage.
            pb_audio.setMax(100);

            // Registered after prepareAsync; the prepared event is delivered through the looper,
            // so it cannot be handled before this method returns on that thread.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    afterMediaPrepared();
                }
            });

            //will be called when the playback ends
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // The end of playback changes no state; the updater keeps reposting every second.
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            // On a playback or preparation error the prepared callback does not arrive, so the
            // countdown and the total timer never start.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            // afterMediaPrepared runs only from the prepared callback, so the waiting countdown
            // never starts on this path; the user is told the audio could not be loaded.
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Both positions are cut to whole seconds before dividing; for example, 45,500 ms of 120,900
     * ms gives 45 / 120 = 0.375, so 37.5, which intValue truncates to 37.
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

        // Cancelling first stops the countdown's onFinish from starting playback a second time.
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
        // The updater is posted again only while audio is actually playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    private void onFinishResponseTimeAndMoveToNext() {
        if (response_counter != null) {
            response_counter.cancel();
        }

        // Only mock tests hand submission to QuestionsActivity; in other modes this method only
        // cancels the response counter.
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    /**
     * totalTime is sent as listening_section_timer; the progress dialog shown here is hidden in
     * both the success and the error callback.
     */
    public void postAnswer(long totalTime) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");


        // Counts the words of the trimmed text, 0 for a blank field.
        String text = returnedText.getText().toString().trim();
        // The isEmpty check is needed because splitting an empty string yields one empty element,
        // which would count as one word; for example, "  the cat  sat " trims and splits into 3.
        List<String> list = text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\\s+"));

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
                        // The dialog is hidden first, even when the fragment has already left its
                        // activity; the rest needs the activity, so it stops there.
                        if (!isAdded()) return;
                        Log.e("Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Status 1 means accepted, and the id in data.next goes to the host to
                            // load the following question; any other status shows the server's
                            // msg.
                            if (jsonObject.optInt("status") == 1) {

                                AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                                ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));

                            } else {
                                Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is wrapped as a ParseError, so the
                            // user sees the same kind of message as for network failures.
                            Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.getInstanse().hideProgressMessage();
                        if (!isAdded()) return;
                        String errorMessage = ServiceManager.getError(error);
                        // Network or server errors show a dismiss-only alert, so the user stays on
                        // this question.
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
        // This dialog stays up until afterMediaPrepared hides it once the audio is ready.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        // The host's overall timer starts only when the audio is ready, not when the fragment
        // opens.
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
        }
    }

    public void showAnswer() {
        // Fills the shared question object with the typed text as the user's answer and the
        // description as the correct answer, then shows both in AnswerDialogFragment.
        singleQuesObj.data.mockqestion.get(0).answer_type = "speaking_section";
        singleQuesObj.data.mockqestion.get(0).your_answer = returnedText.getText().toString().trim();
        singleQuesObj.data.mockqestion.get(0).correct_answer = singleQuesObj.data.mockqestion.get(0).description;
        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }
}
