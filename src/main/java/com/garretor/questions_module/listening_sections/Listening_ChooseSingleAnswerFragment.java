/*
 * Presents one listening question with a single correct option: it loads the question audio from
 * the server, shows a countdown before playback, then plays the clip while a progress bar tracks
 * it, and lists the options as radio buttons. Arguments supply the question object and test type,
 * and the signed-in user is read from a JSON string kept by SessionManager. Control runs from
 * onViewCreated through beforeMediaPrepare and startMedia to the async prepare callback, which
 * starts the host's total timer, the wait countdown and the option list. The countdown's end or
 * the skip button starts playback. The chosen option id is kept in a field and sent by postAnswer,
 * whose reply tells the host activity which question comes next.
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

public class Listening_ChooseSingleAnswerFragment extends Fragment implements View.OnClickListener {

    private ProgressBar pb_audio;

    private UserInfo userInfo;
    private String test_type;
    private String LOG_TAG = Listening_ChooseSingleAnswerFragment.class.getSimpleName();

    public static String totalTime;
    private Button btn_skip_wait;
    private ImageView btn_replay;
    private TextView tv_before_after;
    private TextView tv_short_title;
    private CountDownTimer prepare_counter;

    private RadioGroup rg;
    /**
     * Holds the id of the checked radio button, which createRadioButton sets to the option's
     * numeric id, so it is the option id that postAnswer sends; it stays 0 until an option is
     * picked and becomes -1 if the check is cleared.
     */
    private int checkedRadioButtonId;

    private CardView card_timer;
    private TextView tv_question;
    private LinearLayout option_ll;
    private SingleQuesObj singleQuesObj;
    private MediaPlayer mediaPlayer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so mUpdateSeekbar runs where views can be touched.
     */
    private Handler mSeekbarUpdateHandler = new Handler();

    /**
     * Refreshes pb_audio once a second from the player position. The repost sits inside the try,
     * so any exception, such as from a null or released mediaPlayer after onDetach, ends the loop
     * instead of repeating it.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {

            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                // Updating progress bar

                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);

                // Running this again after one second
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set in onAttach only when the host implements the interface; afterMediaPrepared and onDetach
     * call it without a null check, so the host activity is expected to implement it.
     */
    TotalTimerActionListener totalTimerActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // SINGLE_QUESTION and TEST_TYPE are read only when arguments exist; onViewCreated
            // calls test_type.equalsIgnoreCase, so TEST_TYPE must be supplied.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        Gson gsonLogin = new Gson();
        // userInfo.data.id from this stored user JSON is sent with each answer in postAnswer.
        userInfo = gsonLogin.fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_l_multiple_choice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pb_audio=view.findViewById(R.id.pb_audio);

        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);

        btn_replay = view.findViewById(R.id.btn_replay);

        // Replay is hidden in mock tests, so the clip can only be heard once there; in other test
        // types the listener below restarts it.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first, then seeking to 0 and starting, restarts the clip from the
                // beginning whether it was playing or had already finished.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });

        card_timer = view.findViewById(R.id.card_timer);
        option_ll = view.findViewById(R.id.option_ll);
        tv_question = view.findViewById(R.id.tv_question);

        // Starts loading the audio; the question text and options are only filled in once the
        // player reports it is prepared.
        beforeMediaPrepare();

        btn_skip_wait.setOnClickListener(this);
    }

    /**
     * Builds one RadioButton per option in list order and adds the group to option_ll. Each
     * button's view id is the option id parsed as an integer, e.g. option id "42" gives id 42, so
     * the group's checked id is the option id itself; a non-numeric id makes parseInt throw.
     * showAnswer relies on child i matching option i.
     */
    private void createRadioButton() {
        RadioButton rdbtn[] = new RadioButton[singleQuesObj.data.option.size()];
        rg = new RadioGroup(getContext()); //create the RadioGroup
        rg.setOrientation(RadioGroup.VERTICAL);


        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            rdbtn[i] = new RadioButton(getContext());
            rdbtn[i].setText(singleQuesObj.data.option.get(i).options);
            rdbtn[i].setId(Integer.parseInt(singleQuesObj.data.option.get(i).id));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);

            rdbtn[i].setLayoutParams(params);
            rg.addView(rdbtn[i]);
        }
        option_ll.addView(rg);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadioButtonId = group.getCheckedRadioButtonId();

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TotalTimerActionListener)
            totalTimerActionListener = (TotalTimerActionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling mediaPlayer here makes the null check in onFinishWaitingTimeStartPlaying skip
        // playback after detach.
        totalTimerActionListener.onStopTimer();

        // Cancelling the countdown keeps its onFinish from firing after detach and touching views
        // that are gone.
        if (prepare_counter != null) {
            prepare_counter.cancel();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPrepareTimer(final TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);

        // The countdown lasts wait_time seconds of the first mockqestion entry and ticks each
        // second; e.g. wait_time 10 gives 10000 ms. onTick shows whole seconds left, truncated, so
        // 9400 ms shows 9.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                tv_before_after.setText(Html.fromHtml(String.format(getString(R.string.waiting_time), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            public void onFinish() {
                onFinishWaitingTimeStartPlaying(tv_before_after);

            }
        }.start();
    }

    /**
     * Shared end point of the countdown and the skip button: it hides the timer card and skip
     * button, starts playback if the player still exists, and starts the progress loop at once.
     */
    private void onFinishWaitingTimeStartPlaying(final TextView tv_before_after) {
        card_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);

        if (mediaPlayer != null)
            mediaPlayer.start();

        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

    }

    public void startMedia() {

        // The audio URL is the base question URL, then the test id, a slash, and the audio file
        // name of the first mockqestion entry.
        String qAudio = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;

        // An existing player is reset so its state allows setDataSource again; a new player is
        // created on first use.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {

            mediaPlayer.setDataSource(qAudio);
            // Prepares in the background; afterMediaPrepared runs from the prepared callback, so
            // nothing may assume the clip is ready when startMedia returns.
            mediaPlayer.prepareAsync();
            // The bar runs from 0 to 100 because mUpdateSeekbar feeds it a percentage.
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

            // Playback errors reported later go to the shared error listener, while an IOException
            // from setDataSource shows the audio error right away.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));

        } catch (IOException e) {
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }
    }


    /**
     * Computes the percentage from whole seconds: e.g. 45300 ms of 90800 ms gives 45 of 90
     * seconds, so 50. Times under one second count as 0. With a total under one second, 0/0 gives
     * NaN, which intValue turns into 0, while a nonzero current over zero gives infinity, which
     * becomes Integer.MAX_VALUE.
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
        // Skipping cancels the countdown first so its onFinish cannot start playback a second
        // time.
        if (v == btn_skip_wait) {
            if (prepare_counter != null) {
                prepare_counter.cancel();
            }
            onFinishWaitingTimeStartPlaying(tv_before_after);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress loop while paused. onResume posts it again while the audio plays.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts only while audio is actually playing, so a player that is still waiting or has
        // finished does not restart the loop.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    /**
     * In mock tests, submits through the host activity with a null argument; in other test types
     * it does nothing.
     */
    private void onFinishResponseTimeAndMoveToNext() {

        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    /**
     * Sends the checked option with timerValue as listening_section_timer. On status 1 the
     * activity is given the next question id. Otherwise the server's msg is shown. A response that
     * is not JSON is logged and shown as a parsing error.
     */
    public void postAnswer(final long timerValue){


        // This dialog is hidden in both callbacks before the isAdded check, so it is dismissed
        // even when the fragment has left its activity.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");

        HashMap params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("user_id", userInfo.data.id);
        params.put("listening_section_timer", "" + timerValue);
        params.put("usetxt", "");
        // checkedRadioButtonId is the option id set in createRadioButton; usetxt and word_count
        // are sent empty for this question type.
        params.put("optionid", "" + checkedRadioButtonId);
        params.put("word_count", "");

        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_listening, new Response.Listener(){
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // Returns early once the fragment is detached, since getActivity and getContext
                // then return null.
                if (!isAdded()) return;
                Log.e("Response",response.toString());
                try {
                    JSONObject obj=new JSONObject(response.toString());

                    int status=obj.optInt("status");

                    if(status ==1){

                        // The full body is parsed again into AnswerObj only on success, to read
                        // data.next, the id handed to postQuestion.
                        AnswerObj answerObj=new Gson().fromJson(response.toString(),AnswerObj.class);

                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    }else{

                        String msg=obj.optString("msg");
                        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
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
                // A failed request shows a dismissible alert with the message that
                // ServiceManager.getError derives from the error.
                String errorMessage=ServiceManager.getError(error);

                Utils.getInstanse().showAlertMessage(getContext(), errorMessage, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Shows a blocking progress message that afterMediaPrepared hides once the audio is ready.
     */
    public void beforeMediaPrepare() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");

        startMedia();
    }

    /**
     * Runs from the prepared callback: it hides the loading message, starts the host's total timer
     * and the wait countdown, then fills in the question and builds the options.
     */
    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();

        totalTimerActionListener.onStartTimer();

        startPrepareTimer(tv_before_after);

        if (singleQuesObj != null) {
            // The question body is rendered as HTML, while the short title is set as plain text.
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            createRadioButton();
        }
    }


    /**
     * Highlights every option whose correct flag equals "1", ignoring case, by painting radio
     * group child i. It needs rg from createRadioButton, so it must run after the audio has been
     * prepared.
     */
    public void showAnswer() {
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                rg.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }
    }

}
