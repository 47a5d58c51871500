/*
 * Shows one listening multiple-choice question and records the chosen option. The question and
 * test type come from the fragment arguments, and the user from the saved session. When the view
 * is created, a progress dialog is shown while the remote audio prepares asynchronously. Once it
 * is ready, the host's total timer starts, a wait countdown runs, and the question text and radio
 * options are filled in. When the countdown ends or is skipped, the audio plays and its progress
 * is polled every second. postAnswer sends the selected option id and asks the activity for the
 * next question. showAnswer needs the options built first.
 */
package com.garretor.questions_module.listening_sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context supplies the timer callbacks; onAttach keeps it only if it implements
 * TotalTimerActionListener, and afterMediaPrepared and onDetach call it.
 */
public class Listening_HighlightCorrectSummaryFragment extends Fragment implements View.OnClickListener {
    TotalTimerActionListener totalTimerActionListener;
    private TextView tv_before_after, tv_question, tv_short_title;
    private ImageView btn_replay;
    private Button btn_skip_wait;
    private SingleQuesObj singleQuesObj;
    private String test_type, LOG_TAG = Listening_HighlightCorrectSummaryFragment.class.getSimpleName();
    private CountDownTimer prepare_counter;
    private MediaPlayer mediaPlayer;
    private ProgressBar pb_audio;
    private CardView card_timer;
    private LinearLayout option_ll;
    /**
     * Holds the id of the checked radio button, which is the server option id because
     * createRadioButton assigns those ids. It stays 0 until an option is checked, so postAnswer
     * then sends "0".
     */
    private int checkedRadioButtonId;
    private RadioGroup rg;
    private UserInfo userInfo;

    private Handler mSeekbarUpdateHandler = new Handler();
    public static String totalTime;
    /**
     * Polls playback and reposts itself every second until onPause removes it. If mediaPlayer has
     * been released and set to null, the call throws, the catch swallows it, and nothing is
     * reposted, so the loop ends.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                // For example, 45,900 ms of a 120,000 ms track gives 45 of 120 seconds, which is
                // 37 percent.
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);
                // Running this thread after 1 second
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // Rebuilds the logged-in user from the JSON string saved under "userinfo"; postAnswer
        // reads its id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared multiple-choice layout, which holds the wait card, progress bar,
        // question text and option container.
        return inflater.inflate(R.layout.fragment_l_multiple_choice,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before beforeMediaPrepare, because startMedia sets the maximum on
        // pb_audio.
        findView(view);
        beforeMediaPrepare();
        btn_skip_wait.setOnClickListener(this);
    }

    private void findView(@NonNull View view) {
        pb_audio = view.findViewById(R.id.pb_audio);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        card_timer = view.findViewById(R.id.card_timer);
        option_ll = view.findViewById(R.id.option_ll);
        tv_question = view.findViewById(R.id.tv_question);
        btn_replay = view.findViewById(R.id.btn_replay);
        // Replay is hidden in mock tests, so the audio can only be heard once there.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts playback from the beginning whether or not it was playing.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
    }

    /**
     * Builds one RadioButton per option, in option order. Child index i of rg therefore matches
     * option i, and showAnswer relies on that match.
     */
    private void createRadioButton() {
        RadioButton[] rb = new RadioButton[singleQuesObj.data.option.size()];
        rg = new RadioGroup(getContext());
        rg.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            rb[i] = new RadioButton(getContext());
            rb[i].setText(singleQuesObj.data.option.get(i).options);
            // Each option id must be a numeric string, since it becomes the button's view id and
            // later the submitted option id.
            rb[i].setId(Integer.parseInt(singleQuesObj.data.option.get(i).id));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 10, 10);
            rb[i].setLayoutParams(layoutParams);
            rg.addView(rb[i]);
        }
        option_ll.addView(rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id back from the group; this is the same value as checkedId.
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
        // Stops the host's total timer, then cancels the wait countdown and stops and releases the
        // player so nothing runs after detach.
        totalTimerActionListener.onStopTimer();
        if (prepare_counter != null) {
            prepare_counter.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPrepareTimer(TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        // wait_time is in seconds. For example, 3 gives a 3000 ms countdown ticking once per
        // second.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so 2,999 ms remaining is shown as 2.
                tv_before_after.setText(Html.fromHtml(String.format(getString(R.string.waiting_time),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                onFinishWaitingTimeStartPlaying(tv_before_after);
            }
        }.start();
    }

    /**
     * Shared by the countdown's end and the skip button. It hides the wait card and the skip
     * button, starts the prepared player, and starts progress polling at once.
     */
    private void onFinishWaitingTimeStartPlaying(TextView tv_before_after) {
        card_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    public void startMedia() {
        // The audio URL is the base question URL, then the test id, then "/", then the audio file
        // name.
        String url = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // An existing player is reset to the idle state, since setDataSource is only allowed
            // there.
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; afterMediaPrepared runs from the onPrepared callback when buffering
            // finishes.
            mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
            pb_audio.setMax(100);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    afterMediaPrepared();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                }
            });
            // Playback errors are reported through the shared audio error listener. A failed
            // setDataSource is shown by the catch below instead.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Both times are truncated to whole seconds before dividing. With a total under one second,
     * 0/0 gives NaN, and intValue turns that into 0.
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
    public void onClick(View view) {
        if (view == btn_skip_wait) {
            // The countdown is cancelled first so its onFinish cannot start playback a second
            // time.
            if (prepare_counter != null) {
                prepare_counter.cancel();
            }
            onFinishWaitingTimeStartPlaying(tv_before_after);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops progress polling. onResume posts it again while the audio plays.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only while audio is actually playing. Before the wait ends,
        // onFinishWaitingTimeStartPlaying starts it instead.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    private void onFinishResponseTimeAndMoveToNext() {
        card_timer.setVisibility(View.GONE);
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    /**
     * Sends the answer as form fields. time goes in listening_section_timer and the checked option
     * id in optionid, while the text and word-count fields are left empty for this question type.
     */
    public void postAnswer(long time) {
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap hashMap = new HashMap<>();
        hashMap.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        hashMap.put("user_id", userInfo.data.id);
        hashMap.put("listening_section_timer", "" + time);
        hashMap.put("usetxt", "");
        hashMap.put("optionid", "" + checkedRadioButtonId);
        hashMap.put("word_count", "");
        ServiceManager.getManager(getActivity()).postStringRequest(hashMap, Constant.add_result_listening, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The dialog is hidden first in every case. The rest is skipped once the fragment
                // is no longer added, so getActivity and getContext are not used after detach.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A status of 1 means the answer was saved, and the response's next id is
                    // passed to the activity to load the following question. Any other status
                    // shows the server's msg.
                    if (jsonObject.optInt("status") == 1) {
                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response has already hidden the dialog; it is shown as a
                    // parsing error.
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // Network and server errors are turned into a message and shown in an alert that
                // only closes itself.
                String message = ServiceManager.getError(volleyError);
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
        // This dialog stays up until afterMediaPrepared hides it once the audio is ready.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    /**
     * Runs only after the audio is prepared, so the total timer and the wait countdown start
     * together with a playable track. Options are built here, which sets rg.
     */
    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);
        if (singleQuesObj != null) {
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            createRadioButton();
        }
    }

    public void showAnswer() {
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            // An option counts as correct when its correct flag equals "1", ignoring case. Its
            // button is found in rg by the same index.
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                rg.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }
    }
}
