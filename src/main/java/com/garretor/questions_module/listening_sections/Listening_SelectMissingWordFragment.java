/*
 * Runs one listening question with a single-choice answer. View setup starts loading the
 * question's audio from a URL built out of the question data, under a progress dialog. When the
 * audio is prepared, the host's total timer starts, a wait countdown begins, and the question text
 * and option radio buttons are built. When the countdown ends or the user skips it, the audio
 * plays, and a Handler loop updates the progress bar once a second until the fragment pauses.
 * postAnswer later sends the chosen option id and asks the host activity to load the next
 * question; the host is cast to TotalTimerActionListener-style callbacks and to QuestionsActivity
 * along the way.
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

public class Listening_SelectMissingWordFragment extends Fragment implements View.OnClickListener {
    TotalTimerActionListener totalTimerActionListener;
    public static String totalTime;
    private String LOG_TAG = Listening_SelectMissingWordFragment.class.getSimpleName();
    private SingleQuesObj singleQuesObj;
    private UserInfo userInfo;
    private CountDownTimer prepare_counter;
    private Button btn_skip_wait;
    private ImageView btn_replay;
    private TextView tv_question, tv_short_title, tv_before_after;
    private ProgressBar pb_audio;
    private CardView card_timer;

    private LinearLayout option_ll;
    private String test_type;

    /**
     * Holds the id of the selected radio button. createRadioButton gives each button its option's
     * numeric id, so this is the option id itself; it stays 0 until the user picks something, and
     * postAnswer sends it as is.
     */
    private int checkedRadioButtonId;
    private RadioGroup rg;
    private MediaPlayer mediaPlayer;

    public Listening_SelectMissingWordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, both fields stay null, and findView then calls
            // test_type.equalsIgnoreCase, so callers are expected to always supply
            // "SINGLE_QUESTION" and "TEST_TYPE".
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        Gson gson = new Gson();
        // The user info is parsed from the JSON string kept in the session store; postAnswer reads
        // its data.id as the user_id field.
        userInfo = gson.fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_l_multiple_choice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // Audio loading starts only after findView, because afterMediaPrepared writes to the views
        // found here.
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

        // Mock tests get no replay button; every other test type can restart the audio.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay pauses the player if it is playing, seeks to 0 and starts again, so the
                // audio always restarts from the beginning, whether it was playing, paused or
                // finished.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();

            }
        });

    }

    private void createRadioButton() {
        // create a radioButton for each option
        RadioButton[] buttons = new RadioButton[singleQuesObj.data.option.size()];
        // A new RadioGroup is built on each call and appended to option_ll, so this is meant to
        // run once per view, from afterMediaPrepared.
        rg = new RadioGroup(getContext());
        rg.setOrientation(RadioGroup.VERTICAL);
        for (int j = 0; j < singleQuesObj.data.option.size(); j++) {
            buttons[j] = new RadioButton(getContext());
            buttons[j].setText(singleQuesObj.data.option.get(j).options);
            // Each option id string must parse as an int; a non-numeric id throws
            // NumberFormatException here. Using it as the view id lets getCheckedRadioButtonId
            // return the option id directly.
            buttons[j].setId(Integer.parseInt(singleQuesObj.data.option.get(j).id));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            buttons[j].setLayoutParams(lp);
            // Putting the buttons in one RadioGroup makes the choices mutually exclusive, so only
            // one option can be selected at a time.
            rg.addView(buttons[j]);//the RadioButtons are added to radioGroup instead of the layout
        }
        option_ll.addView(rg);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadioButtonId = group.getCheckedRadioButtonId();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; afterMediaPrepared and
        // onDetach call it without checking.
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching stops the host timer, cancels the wait countdown and releases the player, so
        // neither audio nor timers keep running after the fragment leaves.
        totalTimerActionListener.onStopTimer();
        if (prepare_counter != null) prepare_counter.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPrepareTimer(final TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        // wait_time is in seconds and is turned into milliseconds, with a tick every second. For
        // example, a wait_time of 10 gives a 10000 ms countdown. toSeconds truncates, so a tick at
        // 9990 ms shows 9.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                tv_before_after.setText(Html.fromHtml(
                        String.format(getString(R.string.waiting_time),
                                (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)))));
            }

            @Override
            public void onFinish() {
                onFinishWaitingTimeStartPlaying(tv_before_after);
            }
        }.start();
    }

    private void onFinishWaitingTimeStartPlaying(TextView tv_before_after) {
        // This is shared by the natural end of the countdown and by the skip button. It hides the
        // wait UI, starts playback if a player exists, and posts the progress loop right away.
        card_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);
        if (mediaPlayer != null)
            mediaPlayer.start();
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

    }

    public void startMedia() {
        // The audio URL is the base URL, then testId, a slash and the audio file name, all taken
        // from the first mockqestion entry.
        String audioUrl = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        // A reused player is reset first, because setDataSource is only allowed on a player in the
        // idle state.
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        else mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(audioUrl);
            // Preparation runs asynchronously. onPrepared fires later on the main looper and calls
            // afterMediaPrepared, which hides the dialog shown by beforeMediaPrepare.
            mediaPlayer.prepareAsync();
            pb_audio.setMax(100);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    afterMediaPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            // Playback errors go to the shared Utils listener. An IOException from setDataSource
            // is shown through showAudioError, and in that case afterMediaPrepared never runs.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * The runnable reposts itself every 1000 ms to keep the bar moving. If any call throws, the
     * exception is printed and no repost happens, so the loop stops until onResume or a new
     * playback start posts it again.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try{
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Both times are truncated to whole seconds before the ratio is taken. For example, 45500 ms
     * of 120000 ms gives 45/120*100 = 37.5, which becomes 37. A total under one second makes
     * totalSeconds 0: 0/0 gives NaN, which intValue turns into 0, and a positive value over 0
     * gives Infinity, which becomes Integer.MAX_VALUE and is clamped by the bar's max of 100.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }



    @Override
    public void onClick(View v) {
        if (v == btn_skip_wait) {
            // The countdown is cancelled first so its onFinish cannot start playback a second time
            // after the skip.
            if (prepare_counter != null) prepare_counter.cancel();
            onFinishWaitingTimeStartPlaying(tv_before_after);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the progress loop from running while the fragment is paused; onResume posts it
        // again while the audio plays.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress loop is posted again only while audio is actually playing, which matches
        // the removal done in onPause.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    private void onFinishResponseTimeAndMoveToNext() {
        card_timer.setVisibility(View.GONE);
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    public void postAnswer(long listeningTimer) {
        // The dialog shown here is hidden in both the success and error callbacks before the
        // isAdded check, so it closes even if the fragment has gone.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("user_id", userInfo.data.id);
        // listeningTimer comes from the caller; this method only forwards it as a string.
        params.put("listening_section_timer", "" + listeningTimer);
        params.put("usetxt", "");
        params.put("optionid", "" + checkedRadioButtonId);
        params.put("word_count", "");
        ServiceManager manager = ServiceManager.getManager(getActivity());
        manager.postStringRequest(params, Constant.add_result_listening,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Utils.getInstanse().hideProgressMessage();
                        // Once the fragment is detached, getContext and getActivity may be null,
                        // so the response is dropped after the dialog is closed.
                        if (!isAdded()) return;
                        Log.e("Response", response.toString());
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // optInt returns 0 for a missing or non-numeric status, so such
                            // replies take the error branch and toast the server's msg field.
                            if (obj.optInt("status")==1){
                                Gson gson = new Gson();
                                AnswerObj answerObj = gson.fromJson(response.toString(),AnswerObj.class);
                                (( QuestionsActivity )getActivity()).postQuestion(String.valueOf(answerObj.data.next));

                            }else {
                                Toast.makeText(getContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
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
                        String errorMessage = ServiceManager.getError(error);
                        Utils.getInstanse().showAlertMessage(getContext(), errorMessage, "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }


    public void beforeMediaPrepare() {
        // The dialog stays up from here until afterMediaPrepared hides it.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    /**
     * The order matters here: the progress dialog is hidden, the host timer starts, and the wait
     * countdown begins before the question text and options are filled in.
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

    /**
     * Options whose correct flag is "1" get a highlighted background. Index i of the option list
     * matches child i of rg because createRadioButton added the buttons in list order. rg is null
     * until afterMediaPrepared has run.
     */
    public void showAnswer() {

        for (int i = 0; i<singleQuesObj.data.option.size(); i++){
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                rg.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }

    }
}
