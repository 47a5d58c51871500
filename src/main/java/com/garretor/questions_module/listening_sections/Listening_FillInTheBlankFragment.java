/*
 * Runs one listening fill-in-the-blank question: it loads the question's audio, counts down a wait
 * period, plays the audio, and lays the question text out as words with an input box for each
 * blank. onViewCreated binds the views and starts preparing the player. The player's prepared
 * callback starts the host's total timer and the wait countdown, and fills in the text. When the
 * countdown ends or the skip button is pressed, playback starts and a Handler loop updates the
 * progress bar each second. postAnswer and showAnswer read the answers back from the flow layout's
 * children in layout order.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.nex3z.flowlayout.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the skip-wait button and the stop button, and tells them
 * apart in onClick.
 */
public class Listening_FillInTheBlankFragment extends Fragment implements View.OnClickListener{
    public static String totalTime;
    private String LOG_TAG = Listening_FillInTheBlankFragment.class.getSimpleName();
    private SingleQuesObj singleQuesObj;
    private Button btn_skip_wait, btn_stop_recording;
    private TextView tv_before_after, tv_short_title, tv_description;
    /**
     * Countdown timers that onDetach cancels, so a pending finish cannot start playback after the
     * fragment has gone.
     */
    private CountDownTimer prepare_counter, response_counter;
    /**
     * Set in onAttach only when the host activity implements the interface. afterMediaPrepared and
     * onDetach call it without a null check, so the host must implement it.
     */
    TotalTimerActionListener totalTimerActionListener;

    private UserInfo userInfo;
    private EditText returnedText;
    private ProgressBar pb_audio;
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that constructs the fragment, and drives the progress-bar
     * loop in mUpdateSeekbar.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private CardView ll_timer;
    private FlowLayout flow_layout;
    private String test_type;
    private ImageView btn_replay;


    public Listening_FillInTheBlankFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The question comes from the "SINGLE_QUESTION" argument and the test type from
        // "TEST_TYPE". findView and onFinishResponseTimeAndMoveToNext call equalsIgnoreCase on
        // test_type, so callers must supply it.
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        Gson gson = new Gson();
        // The user record is read from the session as JSON under "userinfo". postAnswer sends its
        // data.id.
        userInfo = gson.fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fill_in_blank_listening, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first because startMedia, reached through beforeMediaPrepare, already
        // sets the maximum on pb_audio.
        findView(view);
        beforeMediaPrepare();
        btn_stop_recording.setOnClickListener(this);
        btn_skip_wait.setOnClickListener(this);


    }

    private void findView(@NonNull View view) {
        returnedText = view.findViewById(R.id.tv_recorded);
        pb_audio = view.findViewById(R.id.pb_audio);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_description = view.findViewById(R.id.tv_description);
        tv_before_after = view.findViewById(R.id.tv_before_after);
        btn_skip_wait = view.findViewById(R.id.btn_skip_wait);
        btn_stop_recording = view.findViewById(R.id.btn_stop_recording);
        ll_timer = view.findViewById(R.id.ll_timer);
        flow_layout = view.findViewById(R.id.flow_layout);
        btn_replay = view.findViewById(R.id.btn_replay);


        // Mock tests hide the replay button. Other test types can restart the audio.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing and seeking to 0 before start restarts playback from the beginning
                // whether the audio was playing, paused or finished.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
    }


    /**
     * Builds a plain word of the question text: black, 16sp, with padding in dp converted to
     * pixels.
     */
    private final TextView buildLabel(String text) {
        TextView textView = new TextView(getContext());

        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        textView.setPadding((int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(5));

        return textView;
    }

    /**
     * Builds the input box for one blank. The brace token itself becomes the hint padded with
     * spaces, so "{1}" shows as " {1} ". IME_ACTION_NEXT moves focus on to the next box.
     */
    private final EditText buildEditText(String label) {
        EditText editText = new EditText(getContext());

        editText.setTextColor(getResources().getColor(R.color.blue_accent));
        editText.setMinimumWidth((int) dpToPx(100));

        editText.setHint(" " + label + " ");

        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setGravity(Gravity.CENTER);
        editText.setPadding((int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(10));

        return editText;
    }

    /**
     * Converts dp to pixels using the display density. For example, 5dp is 10px at density 2.0.
     * Callers cast the result to int, dropping any fraction.
     */
    private final float dpToPx(final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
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

        // Stops the host's total timer, cancels both countdowns so no onFinish can call start on a
        // released player, then stops and releases the player. Setting the field to null makes
        // startMedia build a new player if it runs again.
        totalTimerActionListener.onStopTimer();

        if (prepare_counter != null) {
            prepare_counter.cancel();
        }

        if (response_counter != null) {
            response_counter.cancel();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Shows the wait text and skip button and hides the stop button. The countdown lasts wait_time
     * seconds and ticks every second. toSeconds truncates, so a tick at 2999 ms shows as 2.
     */
    private void startPrepareTimer(final TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        btn_stop_recording.setVisibility(View.GONE);

        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000
                , 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                tv_before_after.setText(Html.fromHtml(
                        String.format(getString(R.string.waiting_time),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // The countdown is only started from afterMediaPrepared, so the player is already
                // prepared when this starts it.
                onFinishWaitingTimeStartPlaying(tv_before_after);
            }
        }.start();
    }

    /**
     * Shared by the countdown's finish and the skip button: it hides the timer card and skip
     * button, starts playback, and posts the progress loop at once.
     */
    private void onFinishWaitingTimeStartPlaying(TextView tv_before_after) {
        //update ui
        ll_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);

        mediaPlayer.start();

        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    public void startMedia() {

        // The audio URL is the base question URL plus the question's testId, a slash, and the
        // audio file name.
        String path = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to the idle state, where setDataSource may be called
            // again.
            mediaPlayer.reset();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once. The rest of the flow continues from the prepared
            // listener, through afterMediaPrepared.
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
                }
            });

            // Errors during preparation or playback go to a shared listener from Utils.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));


        } catch (IOException e) {
            e.printStackTrace();
            // Reached when setDataSource throws. The prepared callback, and with it the timers,
            // then never run.
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Both durations are cut to whole seconds before dividing, so progress moves in one-second
     * steps. For example, 45800 ms of 120500 ms gives 45/120, which is 37.5, returned as 37. If
     * the total is under one second, the double division gives NaN for a zero position (intValue
     * 0) or infinity otherwise (Integer.MAX_VALUE).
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
        if (v == btn_skip_wait) {
            // Cancelling first stops the countdown's own onFinish from starting playback a second
            // time.
            if (prepare_counter != null) {
                prepare_counter.cancel();
            }
            onFinishWaitingTimeStartPlaying(tv_before_after);
        }
        if (v == btn_stop_recording) {
            onFinishResponseTimeAndMoveToNext();
        }
    }

    /**
     * Reads the duration and position, sets the bar, and reposts itself every 1000 ms. Any
     * exception, such as one from a released or null player, is caught, and the repost is then
     * skipped, which ends the loop.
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

                // Running this again after 1000 milliseconds
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The update loop only stops here, and onResume posts it again while the audio plays.
        // onDetach releases the player but does not remove this callback.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop is only reposted while audio plays, so resuming during the wait does not start
        // progress early.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    /**
     * Cancels the response countdown and hides the timer. In a mock test it then asks
     * QuestionsActivity to submit with a null argument; otherwise it does nothing more.
     */
    private void onFinishResponseTimeAndMoveToNext() {
        if (response_counter != null) {
            response_counter.cancel();
        }

        ll_timer.setVisibility(View.GONE);
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    /**
     * Post Answer function
     */

    public void postAnswer(long timeInSecond) {

        // Sends the question id, the user id, the time passed in, the whole sentence from
        // getFinalString, the comma-separated answers, and an empty word_count to the listening
        // result endpoint.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");

        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("user_id", userInfo.data.id);
        map.put("listening_section_timer", timeInSecond + "");
        map.put("usetxt", getFinalString());
        map.put("optionid", commaSeparatedAnswer());
        map.put("word_count", "");

        ServiceManager.getManager(getActivity()).postStringRequest(map, Constant.add_result_listening, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The progress message is hidden before the isAdded check, so it closes even if
                // the fragment has left its activity, and the check then keeps the code from
                // touching a missing context.
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                Log.e("Response", result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int status = jsonObject.optInt("status");
                    // A status of 1 means success: the next question id from the parsed AnswerObj
                    // is passed to the activity as a string. Any other status shows the server's
                    // msg field.
                    if (status == 1) {
                        AnswerObj responseObj = new Gson().fromJson(result.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(responseObj.data.next));
                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure is wrapped in a ParseError so ServiceManager.getError formats
                    // it like a network error.
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // Network errors are shown in an alert whose single button only dismisses it.
                String clean_error = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), clean_error, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public void beforeMediaPrepare() {
        // The "Preparing Audio..." message stays up until afterMediaPrepared hides it.
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    /**
     * Runs from the player's prepared callback, so the total timer, the wait countdown and the
     * question text all appear only once the audio is ready.
     */
    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);

        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            setFlowLayoutText(new StringBuffer(singleQuesObj.data.mockqestion.get(0).description));
        }

    }


    private void setFlowLayoutText(StringBuffer stringToDisplay) {
        // Clearing first keeps a repeated call from adding the words twice.
        flow_layout.removeAllViews();

        // Line breaks become spaces so the text splits into single words: each CRLF, CR or LF
        // becomes one space.
        stringToDisplay = new StringBuffer(stringToDisplay.toString().replaceAll("\\r\\n|\\r|\\n", " "));

        // split(" ") yields empty strings where spaces repeat, and the isEmpty check below skips
        // them.
        List<String> myTextItems = Arrays.asList(stringToDisplay.toString().split(" "));

        int endIndex = 0;
        for (int i = 0; i < myTextItems.size(); i++) {

            // startIndex and endIndex only feed the log line below; no view depends on
            // them.
            int startIndex = stringToDisplay.indexOf(myTextItems.get(i), endIndex);

            endIndex = startIndex + myTextItems.get(i).length();

            if (!myTextItems.get(i).isEmpty()) {

                System.out.println(myTextItems.get(i) + " " + startIndex + ":" + endIndex);

                // Any token containing "{" becomes an input box, with attached punctuation kept in
                // the hint. For example, "The {1} sat." gives the label "The", a box hinted " {1}
                // ", and the label "sat.".
                if (myTextItems.get(i).contains("{")) {
                    flow_layout.addView(buildEditText(myTextItems.get(i)));
                } else {
                    flow_layout.addView(buildLabel(myTextItems.get(i)));
                }
            }
        }
    }

    /**
     * Rebuilds the sentence from the children in order, adding a space after each item. Because
     * EditText extends TextView, the first branch excludes it to take only labels. Each box adds
     * its untrimmed text, or the literal "null" when it is empty or only spaces. For example,
     * "The", a box holding "cat", and "sat" give "The cat sat ".
     */
    public String getFinalString() {
        StringBuffer mBuffer = new StringBuffer();
        for (int i = 0; i < flow_layout.getChildCount(); i++) {
            if (flow_layout.getChildAt(i) instanceof TextView && !(flow_layout.getChildAt(i) instanceof EditText)) {
                mBuffer.append(((TextView) flow_layout.getChildAt(i)).getText().toString() + " ");
            } else if (flow_layout.getChildAt(i) instanceof EditText) {
                String val = ((EditText) flow_layout.getChildAt(i)).getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    mBuffer.append(null + " ");
                } else {
                    mBuffer.append(((TextView) flow_layout.getChildAt(i)).getText().toString() + " ");
                }
            }
        }
        return mBuffer.toString();
    }

    private static final String SEPARATOR = ",";

    /**
     * Collects one entry per box, in layout order: "null" when it is empty or blank, else its text
     * plus a space. The entries are joined with commas, and the last comma is cut off. Boxes
     * holding "cat", nothing, and "mat" give "cat ,null,mat ".
     */
    public String commaSeparatedAnswer() {
        List<String> stringList = new ArrayList<>();

        for (int i = 0; i < flow_layout.getChildCount(); i++) {
            if (flow_layout.getChildAt(i) instanceof EditText) {
                String val = ((EditText) flow_layout.getChildAt(i)).getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    stringList.add("null");
                } else {
                    stringList.add(((TextView) flow_layout.getChildAt(i)).getText().toString() + " ");
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String s : stringList) {
            sb.append(s)
                    .append(SEPARATOR);
        }

        //delete separator at the end
        String result = sb.toString();
        try {
            // With no boxes the string is empty, so substring(0, -1) throws. The catch then leaves
            // result as "".
            result = result.substring(0, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result.toString();
    }


    /**
     * Pairs the i-th box with the i-th entry of the question's option list by position, so the
     * options must be in blank order and at least as many as the boxes. Both lists and the answer
     * type are stored on the question object, which is then handed to AnswerDialogFragment.
     */
    public void showAnswer() {
        ArrayList<String> originalAnswer = new ArrayList<>();
        ArrayList<String> yourAnswer = new ArrayList<>();
        int counter = 0;

        for (int i = 0; i < flow_layout.getChildCount(); i++) {
            if (flow_layout.getChildAt(i) instanceof EditText) {
                originalAnswer.add(singleQuesObj.data.option.get(counter).options);
                yourAnswer.add(((EditText) flow_layout.getChildAt(i)).getText().toString().trim());
                counter += 1;
            }
        }

        singleQuesObj.data.mockqestion.get(0).answer_type = Constant.QT_READING_FILL_IN_BLANKS;
        singleQuesObj.data.mockqestion.get(0).original_answerlist = originalAnswer;
        singleQuesObj.data.mockqestion.get(0).your_answerlist = yourAnswer;
        AnswerDialogFragment answerDialogFragment = AnswerDialogFragment.newInstance(singleQuesObj);
        answerDialogFragment.show(getFragmentManager(), "");
    }
}
