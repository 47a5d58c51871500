/*
 * Plays a question's audio, shows its passage as words the user can mark, and posts the marked
 * words to the server. onViewCreated starts loading the audio; once the player is prepared, the
 * total timer starts, a wait countdown runs, and the passage is built with one WordSpan per word.
 * When the countdown ends or the skip button is pressed, playback starts and a handler polls the
 * player every second to fill a progress bar. postAnswer reads the WordSpans back in word order to
 * build the answer, and showAnswer colours the option texts green in the same passage. The player,
 * timers and span fields are shared across these steps, and onDetach cancels the timers and
 * releases the player.
 */
package com.garretor.questions_module.listening_sections;

import android.annotation.SuppressLint;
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
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.garretor.questions_module.listening_sections.incorrect_word.WordSpan;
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

public class Listening_HighlightIncorrectWordFragment extends Fragment implements View.OnClickListener {


    /**
     * Question payload from the arguments; its first mockqestion entry supplies the audio, wait
     * time, title and passage, and its option list fills the passage blanks in order.
     */
    private SingleQuesObj singleQuesObj;
    private CardView ll_timer;
    private ImageView btn_replay;
    /**
     * Read with equalsIgnoreCase in findView and onFinishResponseTimeAndMoveToNext, so it must be
     * present in the arguments or those calls fail on null.
     */
    private String test_type;
    private static final String SEPARATOR = ",";
    /**
     * answerString holds the passage after blanks are filled; it is assigned only inside the blank
     * loop of setTextAtViews, so it is set only when the passage has at least one "{" blank.
     */
    private String LOG_TAG = "Listening_HighlightIncorrectWordFragment", answerString;
    private TextView tv_before_after, tv_short_title, tv_description;
    private CountDownTimer prepare_counter;
    private EditText returnedText;
    private MediaPlayer mediaPlayer;
    private SpannableString spannableString;
    /**
     * Spannable built by setTextAtViews with the WordSpans; showAnswer adds its green spans to
     * this same object, so setTextAtViews must run first.
     */
    private Spannable span;
    private Button btn_stop_recording, btn_skip_wait;
    private CountDownTimer response_counter;
    private ProgressBar pb_audio;
    /**
     * Words of the filled passage, split on single spaces; index i matches the WordSpan created
     * for word i, which postAnswer relies on.
     */
    private List<String> strings = new ArrayList<>();
    FlowLayout flow_layout;
    private UserInfo userInfo;
    public static String totalTime;
    TotalTimerActionListener totalTimerActionListener;


    public Listening_HighlightIncorrectWordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question comes as a Serializable under "SINGLE_QUESTION"; every later step reads
            // singleQuesObj.data without a null check except afterMediaPrepared.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // User info is stored as JSON in the session and parsed here; its data.id is sent as
        // user_id in postAnswer.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incorrect_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // Loading starts as soon as the views exist; everything else waits for the player's
        // prepared callback.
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

        // In a mock test the replay button is hidden, so the audio can only be heard through the
        // single timed playback.
        if (test_type.equalsIgnoreCase("mock_test")) {
            btn_replay.setVisibility(View.GONE);
        } else {
            btn_replay.setVisibility(View.VISIBLE);
        }
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing, seeking to zero and starting again restarts playback from the
                // beginning; this requires the player to be prepared already.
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
        // The listener is only set when the host activity implements TotalTimerActionListener;
        // afterMediaPrepared and onDetach call it without a null check.
        if (context instanceof TotalTimerActionListener) totalTimerActionListener = (TotalTimerActionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The total timer is stopped before the local timers and player are torn down, so leaving
        // the question always ends its timing.
        totalTimerActionListener.onStopTimer();
        if (prepare_counter != null) {
            prepare_counter.cancel();
        }
        if (response_counter != null) {
            response_counter.cancel();
        }
        if (mediaPlayer != null) {
            // The player is stopped, released and nulled; the null lets onResume skip reposting
            // the progress poll.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPrepareTimer(final TextView tv_before_after) {
        tv_before_after.setVisibility(View.VISIBLE);
        btn_skip_wait.setVisibility(View.VISIBLE);
        btn_stop_recording.setVisibility(View.GONE);
        // wait_time is in seconds, so a wait_time of 10 gives a 10000 ms countdown ticking every
        // 1000 ms.
        prepare_counter = new CountDownTimer(singleQuesObj.data.mockqestion.get(0).wait_time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so 9999 ms remaining shows as 9; the waiting_time string is
                // formatted with that number and rendered as HTML.
                tv_before_after.setText(Html.fromHtml(String.format(getString(R.string.waiting_time),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            public void onFinish() {
                onFinishWaitingTimeStartPlaying(tv_before_after);
            }
        }.start();
    }

    /**
     * Shared by the countdown's onFinish and the skip button, so both paths hide the timer, start
     * playback and begin progress polling the same way.
     */
    private void onFinishWaitingTimeStartPlaying(TextView tv_before_after) {
        ll_timer.setVisibility(View.GONE);
        btn_skip_wait.setVisibility(View.GONE);
        mediaPlayer.start();
        // Posting with no delay runs the first progress update at once; the runnable then reposts
        // itself every second.
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    /*

    * Change media source link to load it's audio
    *
    * */
    public void startMedia() {
        // The audio URL is the base question URL, the test id, a slash and the audio file name.
        String url = Constant.TEST_QUESTION_URL + singleQuesObj.data.mockqestion.get(0).testId + "/" + singleQuesObj.data.mockqestion.get(0).audio;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // The progress bar's maximum of 100 matches the percentage returned by
            // getProgressPercentage.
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
            // Playback errors during preparation or playback are handled by the shared error
            // listener from Utils.
            mediaPlayer.setOnErrorListener(Utils.getInstanse().audioErrorListener(getContext()));
        } catch (IOException e) {
            e.printStackTrace();
            // setDataSource throws IOException for a source it cannot open; the user then sees the
            // audio error and no prepared callback follows.
            Utils.getInstanse().showAudioError(getContext());
        }
    }

    /**
     * Works in whole seconds: 45500 ms of 90000 ms becomes 45 of 90, giving 50.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = 0.0;
        long currentSeconds;
        long totalSeconds;
        currentSeconds = (int) (currentDuration / 1000);
        totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    @Override
    public void onClick(View view) {
        if (view == btn_skip_wait) {
            // Cancelling first stops the countdown's onFinish from starting playback a second
            // time.
            if (prepare_counter != null) {
                prepare_counter.cancel();
            }
            onFinishWaitingTimeStartPlaying(tv_before_after);
        }
        if (view == btn_stop_recording) {
            onFinishResponseTimeAndMoveToNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll is stopped while paused so it does not touch the views in the background;
        // onResume restarts it only if audio is still playing.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
    }

    /*

    * When Record time completes
    * stop timer here
    * */
    private void onFinishResponseTimeAndMoveToNext() {
        if (response_counter != null) {
            response_counter.cancel();
        }
        // Only a mock test hands control back to the activity here; the activity is cast directly
        // to QuestionsActivity.
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }

    public void postAnswer(long mTime) {

        // Span i is read as word i of strings, because setTextAtViews creates one WordSpan per
        // word in text order. The words are marked up in a copy, so a second submit sends them
        // plain again.
        List<String> strings = new ArrayList<>(this.strings);
        // WordSpan objects are read back from the text view's current text, which is the
        // SpannableString set by setTextAtViews or showAnswer.
        WordSpan ws[] = ((SpannableString) tv_description.getText()).getSpans(0, tv_description.getText().length(), WordSpan.class);

        ArrayList<String> highlightArray = new ArrayList<>();
        String usertag;

        //iterating span
        for (int i = 0; i < ws.length; i++) {
            if (ws[i].shouldHilightWord) {
                // A marked word goes into highlightArray unchanged and is wrapped in a usertag
                // span for the text; every word gets a leading space, so with "cat" marked,
                // ["The","cat"] gives " The <span class='usertag'>cat</span>".
                usertag = strings.get(i);
                highlightArray.add(usertag);
                usertag = " <span class='usertag'>" + usertag + "</span>";
                strings.set(i, usertag);
            } else {
                usertag = " " + strings.get(i);
                strings.set(i, usertag);
            }
        }

        StringBuilder res_text = new StringBuilder();
        for (String name : strings) {
            res_text.append(name);
        }

        String text = res_text.toString();

        System.out.println(text);

        StringBuilder b = new StringBuilder();

        // Each marked word is followed by a comma, so "cat" and "dog" give "cat,dog," before the
        // last character is cut off.
        for (String highlight : highlightArray) {
            b.append(highlight);
            b.append(SEPARATOR);
        }
        String highlight = b.toString();
        System.out.println(highlight);

        try {
            // Cuts the trailing comma; with no marked words the string is empty, substring throws,
            // the exception is caught and an empty optionid is sent.
            highlight = highlight.substring(0, highlight.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog stays up until either Volley callback hides it.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("user_id", userInfo.data.id);
        // The timer value is sent as its decimal text form.
        params.put("listening_section_timer", mTime + "");
        params.put("usetxt", text);
        params.put("optionid", highlight);
        params.put("word_count", "");
        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_listening, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog is hidden before the isAdded check so it closes even when the
                // fragment is gone.
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Only status 1 counts as success; the answer JSON is then parsed again as
                    // AnswerObj and its next value is passed to the activity to load the following
                    // question.
                    if (object.optInt("status") == 1) {
                        AnswerObj ansObj = new Gson().fromJson(response.toString(), AnswerObj.class);

                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(ansObj.data.next));

                    } else {
                        Toast.makeText(getContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported through the same error text path
                    // used for Volley parse errors.
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // Network or server errors are shown in an alert with a single dismiss button.
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(),
                        message, "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /*
    * Show a progress message and start loading the audio
    * */
    public void beforeMediaPrepare() {
        Utils.getInstanse().showProgressMessage(getActivity(), "Preparing Audio...");
        startMedia();
    }

    public void afterMediaPrepared() {
        Utils.getInstanse().hideProgressMessage();
        // The total timer starts only once the audio is ready, so loading time is not counted.
        totalTimerActionListener.onStartTimer();
        startPrepareTimer(tv_before_after);

        // The title and passage are set after the countdown starts, inside the prepared callback,
        // so the passage appears only once the audio can play.
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            StringBuffer stringBuffer = new StringBuffer(singleQuesObj.data.mockqestion.get(0).description);
            setTextAtViews(stringBuffer);
        }
    }

    public void showAnswer() {
        // searchedTill moves past each match, so options with the same text map to successive
        // occurrences in passage order; this relies on the options appearing in answerString in
        // list order.
        int searchedTill = 0;
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            int index = answerString.indexOf(singleQuesObj.data.option.get(i).options, searchedTill);
            searchedTill = index + singleQuesObj.data.option.get(i).options.length();
            span.setSpan(new BackgroundColorSpan(Color.GREEN), index, searchedTill,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The copy keeps the WordSpans already on span, so word marking and the green answer spans
        // are shown together.
        spannableString = new SpannableString(span);
        tv_description.setText(spannableString);
    }

    /**
     * Holds a start and end offset pair.
     */
    public class BlankObject {

        public BlankObject(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int start, end;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

    private void setTextAtViews(StringBuffer stringBuffer) {
        List<Integer> blankPositions = new ArrayList<>();
        List<Integer> textStartPosToBold = new ArrayList<>();
        List<Integer> textEndPosToBold = new ArrayList<>();
        int o = 0;
        // each three-character "{..}" blank is replaced by its option text
        for (int p = -1; (p = stringBuffer.indexOf("{", p + 1)) != -1; o++, p++) {
            System.out.println(p);
            blankPositions.add(p);

            stringBuffer = stringBuffer.replace(p, p + 3, singleQuesObj.data.option.get(o).options);
            answerString = stringBuffer.toString();
        }
        span = Spannable.Factory.getInstance().newSpannable(stringBuffer);
        // Splitting on single spaces after trimming gives the word list whose indexes match the
        // WordSpans created below.
        strings = Arrays.asList(stringBuffer.toString().trim().split(" "));

        int searchFrom = 0;
        for (int i = 0; i < strings.size(); i++) {
            // Searching from the end of the previous word makes repeated words map to successive
            // occurrences: in "the cat the" the third word is found at 8, not 0.
            int startIndex = stringBuffer.indexOf(strings.get(i), searchFrom);
            int endIndex = startIndex + strings.get(i).length();
            // INCLUSIVE_EXCLUSIVE ranges cover exactly the word's characters, from startIndex up
            // to but not including endIndex.
            span.setSpan(new WordSpan(i, strings, i + 1, false),
                    startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            searchFrom = endIndex;
        }

        spannableString = new SpannableString(span);
        tv_description.setText(spannableString);
        tv_description.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
                // The selection is removed and the highlight colour made fully transparent before
                // the normal handling, so a tap leaves no selection highlight over the tapped
                // word.
                Selection.removeSelection(text);
                widget.setHighlightColor(Color.argb(0, 0, 0, 0));
                return super.onTouchEvent(widget, text, event);
            }
        });
    }

    /**
     * The Handler is created with the fragment, on the thread that builds it, and carries both the
     * immediate and the one-second reposts of the progress runnable.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private Runnable mUpdateSeekbar = new Runnable() {

        @Override
        public void run() {

            // Any exception, for example from a released player, is caught and the runnable does
            // not repost, so polling stops until onResume or playback start posts it again.
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                // Updating progress bar
                int progress = getProgressPercentage(currentDuration, totalDuration);
                pb_audio.setProgress(progress);

                // Running this thread after 1000 milliseconds
                mSeekbarUpdateHandler.postDelayed(this, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
