/*
 * Shows a listening question where the user may tick several options, plays its audio and posts
 * the ticked option ids. onCreate reads the question and test type from the arguments and the user
 * from the session. onViewCreated binds the views and calls beforeMediaPrepare, which shows a
 * progress dialog and starts loading the audio asynchronously. When loading finishes,
 * afterMediaPrepared starts the host's total timer, runs a wait countdown and builds one checkable
 * row per option. When the countdown ends or is skipped, playback starts along with a
 * once-per-second progress update. postAnswer sends the ticked ids, and on success the host is
 * asked for the next question.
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garretor.questions_module.modal.AnswerObj;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Listening_ChooseMultipleAnswersFragment extends Fragment implements View.OnClickListener {

    private String LOG_TAG = Listening_ChooseMultipleAnswersFragment.class.getSimpleName();
    private SingleQuesObj singleQuesObj;
    private MediaPlayer mediaPlayer;
    /**
     * Carries the repeating mUpdateSeekbar posts; onPause removes them and onResume posts them
     * again only while the audio is playing.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private ProgressBar pb_audio;
    private TextView tv_short_title, tv_before_after;
    private Button btn_skip_wait;
    private UserInfo userInfo;
    private CardView card_timer;
    private String test_type;
    private LinearLayout option_ll;
    private TextView tv_question;
    public static String totalTime;
    /**
     * Joins the ticked option ids in postAnswer; ids 4 and 7 become "4,7".
     */
    private static final String SEPARATOR = ",";
    /**
     * Held so that both the skip button and onDetach can cancel the wait countdown before its
     * onFinish starts playback.
     */
    private CountDownTimer prepare_counter;
    /**
     * Set only in onAttach when the host implements the interface, but afterMediaPrepared and
     * onDetach call it without a null check, so the host must implement it.
     */
    TotalTimerActionListener totalTimerActionListener;
    private ImageView btn_replay;

    public Listening_ChooseMultipleAnswersFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Expects the question under "SINGLE_QUESTION" and the test type under "TEST_TYPE";
            // findView and other methods use test_type without a null check.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }

        // The stored user JSON is parsed once here; its data.id is later sent as user_id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_l_multiple_choice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound before beforeMediaPrepare, because the prepared callback writes
        // to tv_before_after, pb_audio and the option layout.
        findView(view);
        beforeMediaPrepare();

        //Event Handle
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
        // Mock tests hide replay, so the audio plays only once there; any other test type shows
        // the button.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        }else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        // Restarts the audio from zero whether it is playing, paused or finished; pausing first
        // stops the current playback before the rewind.
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
    }

    @SuppressLint("ResourceType")
    private void createCheckBox() {

        // Builds one row per option, in option order, so that child i of option_ll matches option
        // i; showAnswer relies on that match.
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {

            final CheckedTextView checkedTextView = new CheckedTextView(getContext());
            checkedTextView.setText(singleQuesObj.data.option.get(i).options);
            checkedTextView.setChecked(false);
            // The option id becomes the view id, which is how postAnswer reads it back; a
            // non-numeric id throws NumberFormatException here.
            checkedTextView.setId(Integer.parseInt(singleQuesObj.data.option.get(i).id));
            checkedTextView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
            checkedTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            checkedTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are raw pixels, not density-independent units.
            params.setMargins(15, 10, 15, 10);

            checkedTextView.setLayoutParams(params);
            option_ll.addView(checkedTextView);
        }

        //Event Handle
        for (int i = 0; i < option_ll.getChildCount(); i++) {
            // Every child of option_ll is assumed to be a CheckedTextView. A CheckedTextView does
            // not toggle on click by itself, so the handler flips the state and swaps the drawable
            // to match.
            final CheckedTextView checkedTextView = (CheckedTextView) option_ll.getChildAt(i);
            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    checkedTextView.setCheckMarkDrawable(checkedTextView.isChecked() ?
                            android.R.drawable.checkbox_on_background :
                            android.R.drawable.checkbox_off_background);
                }
            });
        }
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
        // Stops the host's timer, then cancels the countdown so it cannot start a released player.
        // The player is released and set to null, which the later null checks and the progress
        // runnable's catch depend on.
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


    private void startPrepareTimer(final TextView textView_before_after) {
        textView_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        // The wait time is given in seconds and converted here, so wait_time 5 counts down 5000 ms
        // with one tick per second.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so 4300 ms remaining is shown as 4.
                textView_before_after.setText(Html.fromHtml(String.format(getString(R.string.waiting_time), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // A natural finish takes the same path as pressing skip.
                onFinishWaitingTimeStartPlaying(textView_before_after);
            }
        }.start();

    }

    private void onFinishWaitingTimeStartPlaying(final TextView textView_before_after) {
        // Hides the countdown UI, starts playback if the player still exists, and starts the
        // progress loop at once with a delay of 0.
        card_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }


    public void startMedia() {
        // The URL is the base URL, then the question's testId, a slash and the audio file name.
        final String url = Constant.TEST_QUESTION_URL +
                singleQuesObj.data.mockqestion.get(0).testId +
                "/" +
                singleQuesObj.data.mockqestion.get(0).audio;

        // A reused player is reset to the idle state, because setDataSource is only allowed there.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the prepared listener later calls afterMediaPrepared,
            // which drives the rest of the screen.
            mediaPlayer.prepareAsync();
            // The max of 100 matches the percentages returned by getProgressPercentage.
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
                }
            });
            // Playback errors go to the shared listener in Utils; a setDataSource IOException is
            // reported through showAudioError instead.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));

        } catch (IOException e) {
            e.printStackTrace();
            Utils.getInstanse().showAudioError(getContext());
        }

    }

    // Runnable
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads duration and position, sets the bar and posts itself again one second
                // later. If the player is null after onDetach, the exception skips the repost,
                // which ends the loop.
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);

                pb_audio.setProgress(progress);

                // Running this again after 1 second
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to whole seconds before dividing, so 45,500 ms of 120,000 ms gives
        // 45/120*100 = 37.5, returned as 37. A total under one second divides by zero: 0/0 is NaN,
        // which gives 0, and a positive value over 0 gives Infinity, which gives
        // Integer.MAX_VALUE.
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
            // The countdown is cancelled first so that its onFinish cannot start playback a second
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
        // Stops the once-per-second updates while the fragment is not visible.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    private void onFinishResponseTimeAndMoveToNext() {

        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }

    }

    public void postAnswer(long duration) {
        List<String> id_list = new ArrayList<>();
        // Collects the ids of the ticked rows in display order.
        for (int i = 0; i < option_ll.getChildCount(); i++) {
            CheckedTextView checkedTextView = (CheckedTextView) option_ll.getChildAt(i);
            if (checkedTextView.isChecked()) {
                id_list.add(checkedTextView.getId() + "");
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String id : id_list) {
            builder.append(id);
            builder.append(SEPARATOR);
        }
        String result = builder.toString();

        // If nothing is ticked, result is "" and substring(0, -1) throws. The exception is caught,
        // so an empty optionid is sent.
        try {
            //remove last separator
            result = result.substring(0, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(result);


        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // Only question_id, user_id, the elapsed duration and the joined option ids carry data;
        // the text and word-count fields are sent empty for this question type.
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("user_id", userInfo.data.id);
        map.put("listening_section_timer", duration + "");
        map.put("usetxt", "");
        map.put("optionid", result);
        map.put("word_count", "");
        ServiceManager.getManager(getActivity()).postStringRequest(map, Constant.add_result_listening, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // The dialog is hidden even if the fragment has been detached, but all further UI
                // work is skipped then.
                if (!isAdded()) return;
                Log.e("Response", response.toString());

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // Status 1 means the answer was accepted, and data.next is passed to the host
                    // to load the next question; any other status shows the server's msg.
                    if (obj.optInt("status") == 1) {

                        AnswerObj answerObj = new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is wrapped in a ParseError so that
                    // ServiceManager produces the message text.
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                String msg = ServiceManager.getError(volleyError);
                // Network failures are shown in an alert whose only button dismisses it.
                Utils.getInstanse().showAlertMessage(getContext(), msg, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Shows a progress dialog that stays up until the prepared callback, or a load error, hides it.
     */
    public void beforeMediaPrepare() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        // Order matters: the dialog closes, the total timer starts, the wait countdown begins, and
        // only then are the question text and option rows filled in, once per load.
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);

        if (singleQuesObj != null) {   //just null check
            tv_question.setText(Html.fromHtml(singleQuesObj.data.mockqestion.get(0).question));
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            createCheckBox();
        }
    }


    public void showAnswer() {
        // Highlight the correct options
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            // Must run after afterMediaPrepared has built the rows, or getChildAt returns null.
            // Options whose correct value is "1", in any case, get the d1 background.
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                option_ll.getChildAt(i).setBackgroundResource(R.color.d1);
            }
        }
    }
}
