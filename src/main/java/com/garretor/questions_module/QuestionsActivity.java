/*
 * Runs one test session, either a timed mock test or a practice set, fetching one question per
 * request and showing it in a fragment chosen by the question's category. onCreate reads the mode,
 * category and test item from the launching intent, sets up the controls for that mode and,
 * through the permission check, loads the first question. Each successful response replaces
 * singleQuesObj. setQuestionTypeFragment turns it into a fragment in voice_frame plus title and
 * counter text, and the navigation and answer handlers read it later. Submit and check-answer
 * calls go to the fragment in voice_frame, so that fragment's class must match the stored
 * category.
 */
package com.garretor.questions_module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.interfaces.OnDialogClickListener;
import com.garretor.model.TestList;
import com.garretor.model.UserInfo;
import com.garretor.questions_module.dialog_ui.JumpToQuestionDialogFragment;
import com.garretor.questions_module.listening_sections.Listening_ChooseMultipleAnswersFragment;
import com.garretor.questions_module.listening_sections.Listening_ChooseSingleAnswerFragment;
import com.garretor.questions_module.listening_sections.Listening_FillInTheBlankFragment;
import com.garretor.questions_module.listening_sections.Listening_HighlightCorrectSummaryFragment;
import com.garretor.questions_module.listening_sections.Listening_HighlightIncorrectWordFragment;
import com.garretor.questions_module.listening_sections.Listening_SelectMissingWordFragment;
import com.garretor.questions_module.listening_sections.Listening_SummarizeSpokenTextFragment;
import com.garretor.questions_module.listening_sections.Listening_WriteFromDictationFragment;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.questions_module.reading_sections.Reading_ChooseMultipleAnswerFragment;
import com.garretor.questions_module.reading_sections.Reading_ChooseSingleAnswerFragment;
import com.garretor.questions_module.reading_sections.Reading_FillInBlankFragment;
import com.garretor.questions_module.reading_sections.Reading_ReOrderParagraphFragment;
import com.garretor.questions_module.reading_sections.Reading_Read_WriteFillInBlankFragment1;
import com.garretor.questions_module.speaking_sections.Speaking_AnswerShortQuestionFragment;
import com.garretor.questions_module.speaking_sections.Speaking_DescribeImageFragment;
import com.garretor.questions_module.speaking_sections.Speaking_ReTellLectureFragment;
import com.garretor.questions_module.speaking_sections.Speaking_ReadAloudFragment;
import com.garretor.questions_module.speaking_sections.Speaking_RepeatSentenceFragment;
import com.garretor.questions_module.writing_sections.Writing_SummarizeSpokenTextFragment;
import com.garretor.questions_module.writing_sections.Writing_WriteEssayFragment;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends AppCompatActivity implements View.OnClickListener, TotalTimerActionListener, JumpToQuestionDialogFragment.OnQuestionNumberClickListener {
    /**
     * Request code for the single runtime permission request; onRequestPermissionsResult acts only
     * on results that carry this code.
     */
    private static final int REQUEST_RECORD_PERMISSION = 100;
    private ImageButton ib_previous, ib_next;
    private TextView tv_ques_count;
    private Button btn_answer, btn_submit;
    private SingleQuesObj singleQuesObj;
    /**
     * findViews matches these values exactly in a switch, while every other check ignores case, so
     * only the exact lowercase strings get the mode's button setup.
     */
    private String test_type;//mock_test,practice_set
    /**
     * Test chosen by the caller. Its id is sent as testid with every mock-test request, and its
     * question_number is the row that the first mock-test request asks for.
     */
    private TestList.TestlistItem testItem;
    /**
     * Category id used for practice-set requests. Every practice call in this class sends it as
     * category_id, so a practice session stays in the category it started in.
     */
    private String ques_type;
    private LinearLayout ll_mock_timer;
    private TextView tv_answer, tv_total_timer;
    /**
     * Seconds elapsed on the mock-test countdown, updated on each tick and handed to the
     * fragment's postAnswer on submit. It keeps its last value when the timer is cancelled or
     * finishes.
     */
    private long totalTime;
    /**
     * The one countdown in use. startTotalTimer and postQuestion both cancel the previous instance
     * before going on, so two timers never write to the same text view.
     */
    private CountDownTimer total_counter;
    private TextView title;
    /**
     * Shared argument bundle. Each branch of setQuestionTypeFragment assigns a fresh Bundle before
     * filling it, so no arguments carry over from one question to the next.
     */
    private Bundle bundle;
    private static int p_currentQues, p_totalQues;
    /**
     * Logged-in user read from the session store in onCreate. Its data.id is sent as user_id with
     * each mock-test request.
     */
    private UserInfo userInfo;
    /**
     * Builds the intent that onCreate reads back under the same three extra keys, with the test
     * item travelling as a Serializable extra. The key strings here and in onCreate must stay
     * identical, or the fields stay null.
     */
    public void startActivity(Context context, String testType, String quesType, TestList.TestlistItem item) {
        Intent intent = new Intent(context, QuestionsActivity.class);
        intent.putExtra("QUES_TYPE", quesType);
        intent.putExtra("TEST_OBJ", item);
        intent.putExtra("TEST_TYPE", testType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        // Parsed before any request is made, because getQuestionFromServer reads userInfo.data.id
        // for every mock-test question.
        userInfo =new Gson().fromJson(SessionManager.readString(this, "userinfo", ""),UserInfo.class);
        Intent intent = getIntent();
        if (intent != null) {
            ques_type = intent.getStringExtra("QUES_TYPE");
            // findViews and getQuestions dereference test_type, so any launch must supply
            // TEST_TYPE.
            test_type = intent.getStringExtra("TEST_TYPE");
            // Practice-set requests never read testItem, so only mock tests need this extra.
            testItem = (TestList.TestlistItem) intent.getSerializableExtra("TEST_OBJ");

        }
        // Must run after the extras are read, since findViews switches on test_type to decide
        // which controls are visible.
        findViews();
        // Also starts the first question load, so loading begins only after the views have been
        // looked up.
        checkAllPermisions();
    }

    /**
     * Runtime grants exist only from Android 6.0 (API 23), so older versions skip the request. The
     * request is asynchronous: the getQuestions call at the end runs at once whether or not a
     * dialog is showing. When all three permissions are granted later, onRequestPermissionsResult
     * calls getQuestions again.
     */
    private void checkAllPermisions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A single missing permission is enough to ask for all three in one array, which lets
            // the result handler check all three grant slots together.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The order of this array fixes the order of grantResults that the result handler
                // checks.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORD_PERMISSION);

            }
        }
        getQuestions();
    }

    /**
     * Dispatches the first load by mode. A mock test starts at the row stored in the test item and
     * goes through postQuestion, so the break and end checks apply even on entry. A practice set
     * starts at row 0 of its category. If the needed value is null, no request is made and the
     * question area stays empty.
     */
    private void getQuestions() {
        if (test_type.equalsIgnoreCase("mock_test")) {
            if (testItem != null) {
                if (testItem.question_number != null) {
                    postQuestion(testItem.question_number);
                }
            }

        }
        // The two checks are separate ifs, but the mode strings differ, so at most one request is
        // made.
        if (test_type.equalsIgnoreCase("practice_set")) {
            if (ques_type != null)
                getPracticeQuestionFromServer("0", ques_type);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Success needs exactly three results, all granted, matching the three permissions
            // requested. Anything else, including a partial grant, falls through to the refusal
            // branch.
            case REQUEST_RECORD_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    // Loads the current start question again now that recording and storage access
                    // are available.
                    getQuestions();

                } else {

                    Toast.makeText(this, "You must give permissions to use this app.", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, so a refusal leaves the app instead of returning to
                    // the previous screen.
                    finishAffinity();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the shared controls and applies the mode's layout. Mock tests only move forward and
     * submit answers. Practice sets get both arrows, the jump list and the answer button. A
     * test_type that matches neither case leaves the layout's own defaults.
     */
    private void findViews() {
        ib_previous = findViewById(R.id.ib_previous);
        tv_ques_count = findViewById(R.id.tv_ques_count);
        ib_next = findViewById(R.id.ib_next);
        ll_mock_timer = findViewById(R.id.ll_mock_timer);
        tv_total_timer = findViewById(R.id.tv_total_timer);
        title = findViewById(R.id.title);
        btn_answer = findViewById(R.id.btn_answer);
        btn_submit = findViewById(R.id.btn_submit);
        ib_next.setOnClickListener(this);
        ib_previous.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so setClickable(false) for mock tests has to
        // come after it for the counter to stay inert in that mode.
        tv_ques_count.setOnClickListener(this);
        switch (test_type) {
            case "mock_test":
                ib_previous.setVisibility(View.GONE);
                ib_next.setVisibility(View.VISIBLE);
                tv_ques_count.setClickable(false);
                btn_answer.setVisibility(View.GONE);
                btn_submit.setVisibility(View.VISIBLE);
                break;
            case "practice_set":
                ib_next.setVisibility(View.VISIBLE);
                ib_previous.setVisibility(View.VISIBLE);
                tv_ques_count.setClickable(true);
                btn_answer.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the given question fragment in voice_frame. Any exception from the fragment manager is
     * printed and not rethrown, so a failed swap leaves the previous question on screen with no
     * message to the user.
     */
    public void setFragment(Fragment fragment, String strTag) {
        try {
            // Popping before adding keeps the back stack at one entry, the current question; both
            // operations are queued and run in order. After the activity state is saved (the app
            // in the background) the pop is skipped and the new question still replaces the old.
            if (!getSupportFragmentManager().isStateSaved())
                getSupportFragmentManager().popBackStack();
            // commitAllowingStateLoss lets the swap run even after the state has been saved, at
            // the cost that the change can be lost if the activity is later recreated from that
            // saved state.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.voice_frame, fragment, strTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a view click the same exit confirmation as the system back button.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Replaces the default back behaviour, which would pop the question entry that setFragment
     * keeps on the back stack, with a confirmation dialog. The default is never invoked, and only
     * the dialog's positive button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Utils.getInstanse().showCustomAlertDialog(this, "Do you really want to exit test?", new OnDialogClickListener() {
            @Override
            public void onPositiveClick(Dialog alertDialog) {
                QuestionsActivity.this.finish();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Mock-test gate in front of each load. The value is sent as the request row. Next passes the
     * current question's question_number, and the code treats row as question_number minus one, so
     * that row fetches the following question. Row 56 first offers a break and loads only on the
     * positive button. Rows from 74 up end the test. Example: after question 56, Next sends 56,
     * the break dialog appears, and Continue fetches question 57.
     */
    public void postQuestion(final String questionNumber) {
        // Stops the running countdown while the next question loads or a dialog waits. It restarts
        // only through onStartTimer.
        if (total_counter != null)
            total_counter.cancel();
        // parseInt throws NumberFormatException for a value that is not a plain integer, including
        // a question_number from the test item, and nothing here catches it.
        final int finalQues_number = Integer.parseInt(questionNumber);
        // Matched exactly, so the break dialog appears once. It falls between the block that
        // setQuestionTypeFragment counts as 41 to 56 and the block counted as 57 to 74.
        if (finalQues_number == 56) {
            Utils.getInstanse().showCustomAlertDialogBreak(QuestionsActivity.this, "Confirmation Alert!", "Would you like to take a quick break ? If not, click continue to resume your test", new OnDialogClickListener() {
                @Override
                public void onPositiveClick(Dialog alertDialog) {
                    alertDialog.cancel();
                    getQuestionFromServer(String.valueOf(finalQues_number));
                }
            });
        }
        else if (finalQues_number >= 74) {
            // Any row from 74 up ends the test. The positive button closes this screen without
            // making another request. 74 is the highest question_number that the counter mapping
            // covers (56 + 18).
            Utils.getInstanse().showCustomAlertDialogBreak(QuestionsActivity.this, "Test Completed", "Thanks, Your test is completed\n Click continue to see result", new OnDialogClickListener() {
                @Override
                public void onPositiveClick(Dialog alertDialog) {
                    alertDialog.cancel();
                    QuestionsActivity.this.finish();
                }
            });

        } else {
            // Every other row loads directly, with no dialog.
            getQuestionFromServer(String.valueOf(finalQues_number));
        }
    }

    /**
     * Fetches one mock-test question: rowperpage 1 with row as the offset asks for a single
     * question at that position, scoped to this test and user. Both listeners hide the progress
     * dialog before doing anything else. A status other than 1 shows the server's msg and leaves
     * the current question in place. A body that is not JSON is only printed, which also leaves
     * the screen unchanged.
     */
    private void getQuestionFromServer(String questionNumber) {
        Utils.getInstanse().showProgressMessage(this, "Please wait...");
        HashMap<String, String> param = new HashMap<>();
        // testItem and userInfo must both be set: reading id from a null one throws before the
        // request is sent.
        param.put("testid", testItem.id);
        param.put("rowperpage", "1");
        param.put("row", questionNumber);
        param.put("user_id", userInfo.data.id);
        ServiceManager.getManager(this).postStringRequest(param, Constant.gettest, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // optInt returns 0 when status is absent or not numeric, so such a reply is
                    // handled as a refusal.
                    if (jsonObject.optInt("status") == 1) {
                        // The same text is parsed twice: JSONObject serves only the status check,
                        // and Gson builds the typed object that replaces singleQuesObj.
                        singleQuesObj = new Gson().fromJson(response.toString(), SingleQuesObj.class);
                        setQuestionTypeFragment(singleQuesObj);
                    } else
                        Toast.makeText(QuestionsActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                // ServiceManager.getError supplies the text shown. The alert's only button just
                // closes it, and nothing is retried automatically.
                String errorMsg = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(QuestionsActivity.this, errorMsg, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Chooses the fragment class from the first question's categoryId. Every branch passes the
     * whole response under SINGLE_QUESTION and the mode under TEST_TYPE, so each fragment can read
     * its question and its mode. onSubmitAnswerClick and onCheckAnswerClick cast the fragment in
     * voice_frame by this same id, so all three switches must list the same categories.
     * mockqestion must hold at least one element, or get(0) throws.
     */
    private void setQuestionTypeFragment(SingleQuesObj singleQuesObj) {
        switch (singleQuesObj.data.mockqestion.get(0).categoryId) {
            case Constant.QT_SPEAKING_READ_ALOUD:
                Speaking_ReadAloudFragment speaking_readAloudFragment = new Speaking_ReadAloudFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                speaking_readAloudFragment.setArguments(bundle);
                // The second argument is the fragment tag. Lookups in this class go by container
                // id rather than tag, so the read-aloud and repeat-sentence fragments can share
                // tag 5.
                setFragment(speaking_readAloudFragment, "5");
                break;
            case Constant.QT_SPEAKING_REPEAT_SENTENCE:
                Speaking_RepeatSentenceFragment speaking_repeatSentenceFragment = new Speaking_RepeatSentenceFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                speaking_repeatSentenceFragment.setArguments(bundle);
                setFragment(speaking_repeatSentenceFragment, "5");
                break;
            case Constant.QT_SPEAKING_DESCRIBE_IMAGE:
                Speaking_DescribeImageFragment speaking_describeImageFragment = new Speaking_DescribeImageFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                speaking_describeImageFragment.setArguments(bundle);
                setFragment(speaking_describeImageFragment, "7");
                break;
            case Constant.QT_SPEAKING_RETELL_LECTURE:
                Speaking_ReTellLectureFragment speaking_reTellLectureFragment = new Speaking_ReTellLectureFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                speaking_reTellLectureFragment.setArguments(bundle);
                setFragment(speaking_reTellLectureFragment, "8");
                break;
            case Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS:
                Speaking_AnswerShortQuestionFragment speaking_answerShortQuestionFragment = new Speaking_AnswerShortQuestionFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                speaking_answerShortQuestionFragment.setArguments(bundle);
                setFragment(speaking_answerShortQuestionFragment, "9");
                break;
            case Constant.QT_WRITING_SUMMARIZE_WRITTEN_TEXT:
                Writing_SummarizeSpokenTextFragment writing_summarizeSpokenTextFragment = new Writing_SummarizeSpokenTextFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                writing_summarizeSpokenTextFragment.setArguments(bundle);
                setFragment(writing_summarizeSpokenTextFragment, "10");

                break;
            case Constant.QT_WRITING_WRITE_ESSAY:
                Writing_WriteEssayFragment writing_writeEssayFragment = new Writing_WriteEssayFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                writing_writeEssayFragment.setArguments(bundle);
                setFragment(writing_writeEssayFragment, "11");

                break;
            case Constant.QT_READING_CHOOSE_SINGLE_ANSWER:
                Reading_ChooseSingleAnswerFragment reading_chooseSingleAnswerFragment = new Reading_ChooseSingleAnswerFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                reading_chooseSingleAnswerFragment.setArguments(bundle);
                setFragment(reading_chooseSingleAnswerFragment, "12");
                break;
            case Constant.QT_READING_CHOOSE_MULTIPLE_ANSWER:
                Reading_ChooseMultipleAnswerFragment reading_chooseMultipleAnswerFragment = new Reading_ChooseMultipleAnswerFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                reading_chooseMultipleAnswerFragment.setArguments(bundle);
                setFragment(reading_chooseMultipleAnswerFragment, "13");
                break;
            case Constant.QT_READING_REORDER_PARAGRAPH:
                Reading_ReOrderParagraphFragment reading_reOrderParagraphFragment = new Reading_ReOrderParagraphFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                reading_reOrderParagraphFragment.setArguments(bundle);
                setFragment(reading_reOrderParagraphFragment, "14");
                break;

            case Constant.QT_READING_FILL_IN_BLANKS:
                Reading_FillInBlankFragment reading_fillInBlankFragment = new Reading_FillInBlankFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                reading_fillInBlankFragment.setArguments(bundle);
                setFragment(reading_fillInBlankFragment, "15");
                break;
            case Constant.QT_READING_READ_WRITE_FILL_IN_BLANK:
                Reading_Read_WriteFillInBlankFragment1 reading_read_writeFillInBlankFragment1 = new Reading_Read_WriteFillInBlankFragment1();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                reading_read_writeFillInBlankFragment1.setArguments(bundle);
                setFragment(reading_read_writeFillInBlankFragment1, "16");
                break;
            case Constant.QT_LISTENING_SUMMARIZE_SPOKEN_TEXT:
                Listening_SummarizeSpokenTextFragment listening_summarizeSpokenTextFragment = new Listening_SummarizeSpokenTextFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_summarizeSpokenTextFragment.setArguments(bundle);
                setFragment(listening_summarizeSpokenTextFragment, "17");
                break;
            case Constant.QT_LISTENING_CHOOSE_MULTIPLE_ANSWER:
                Listening_ChooseMultipleAnswersFragment listening_chooseMultipleAnswersFragment = new Listening_ChooseMultipleAnswersFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_chooseMultipleAnswersFragment.setArguments(bundle);
                setFragment(listening_chooseMultipleAnswersFragment, "18");
                break;

            case Constant.QT_LISTENING_FILL_IN_BLANK:
                Listening_FillInTheBlankFragment listening_fillInTheBlankFragment = new Listening_FillInTheBlankFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_fillInTheBlankFragment.setArguments(bundle);
                setFragment(listening_fillInTheBlankFragment, "19");
                break;

            case Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY:
                Listening_HighlightCorrectSummaryFragment listening_highlightCorrectSummaryFragment = new Listening_HighlightCorrectSummaryFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_highlightCorrectSummaryFragment.setArguments(bundle);
                setFragment(listening_highlightCorrectSummaryFragment, "20");
                break;

            case Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER:
                Listening_ChooseSingleAnswerFragment listening_chooseSingleAnswerFragment = new Listening_ChooseSingleAnswerFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_chooseSingleAnswerFragment.setArguments(bundle);
                setFragment(listening_chooseSingleAnswerFragment, "21");
                break;

            case Constant.QT_LISTENING_SELECT_MISSING_WORD:
                Listening_SelectMissingWordFragment listening_selectMissingWordFragment = new Listening_SelectMissingWordFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_selectMissingWordFragment.setArguments(bundle);
                setFragment(listening_selectMissingWordFragment, "22");
                break;


            case Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD:
                Listening_HighlightIncorrectWordFragment listening_highlightIncorrectWordFragment = new Listening_HighlightIncorrectWordFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_highlightIncorrectWordFragment.setArguments(bundle);
                setFragment(listening_highlightIncorrectWordFragment, "23");
                break;

            case Constant.QT_LISTENING_WRITE_FROM_DICTATION:
                Listening_WriteFromDictationFragment listening_writeFromDictationFragment = new Listening_WriteFromDictationFragment();
                bundle = new Bundle();
                bundle.putSerializable("SINGLE_QUESTION", singleQuesObj);
                bundle.putString("TEST_TYPE", test_type);
                listening_writeFromDictationFragment.setArguments(bundle);
                setFragment(listening_writeFromDictationFragment, "24");
                break;

            // An unknown category shows a toast and removes whatever fragment is in voice_frame,
            // so the previous question is not left on screen under the new title. The title and
            // counter below are still updated. Submit and check-answer then fall to their own
            // default toasts.
            default:
                Toast.makeText(this, singleQuesObj.data.mockqestion.get(0).sub_category_name + " (Views not found)", Toast.LENGTH_SHORT).show();
                if (getSupportFragmentManager().findFragmentById(R.id.voice_frame) != null)
                    getSupportFragmentManager().beginTransaction().remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.voice_frame))).commit();
                break;
        }
        // Two lines of text: the category, then the sub-category with question_id in parentheses.
        // It is set for every category, known or not.
        title.setText(singleQuesObj.data.mockqestion.get(0).category_name + "\n" + singleQuesObj.data.mockqestion.get(0).sub_category_name + " (" + singleQuesObj.data.mockqestion.get(0).question_id + ")");
        // Mock tests number questions within a block, chosen by the block size in total_question.
        // The offsets are 0 for 36, 36 for 4, 40 for 16 and 56 for 18, so global numbers 1–36,
        // 37–40, 41–56 and 57–74 each count from 1. Example: question_number 45 with
        // total_question 16 shows 5/16. A block size not listed leaves current_ques at 0, so the
        // counter shows 0/N.
        if (test_type.equalsIgnoreCase("mock_test")) {
            int current_ques = 0;
            switch (singleQuesObj.data.mockqestion.get(0).total_question) {
                case 4:
                    current_ques = singleQuesObj.data.mockqestion.get(0).question_number - 36;
                    break;
                case 16:
                    current_ques = singleQuesObj.data.mockqestion.get(0).question_number - 40;
                    break;
                case 18:
                    current_ques = singleQuesObj.data.mockqestion.get(0).question_number - 56;

                    break;
                case 36:
                    current_ques = singleQuesObj.data.mockqestion.get(0).question_number;

                    break;
            }
            tv_ques_count.setText(current_ques + "/" + singleQuesObj.data.mockqestion.get(0).total_question);
        } else if (test_type.equalsIgnoreCase("practice_set")) {
            // Practice sets show the global position against allcount + 1. Example:
            // question_number 3 with allcount "9" shows 3/10. allcount must parse as an integer,
            // or parseInt throws.
            tv_ques_count.setText(singleQuesObj.data.mockqestion.get(0).question_number + "/" + String.valueOf(Integer.parseInt(singleQuesObj.data.allcount) + 1));

        }
    }

    /**
     * All three handlers read singleQuesObj, so a question must have loaded first. Navigation
     * relies on row being question_number minus one for the question on screen: Next sends
     * question_number and Previous sends question_number minus 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ques_count:
                // The jump list gets the current number and allcount + 1, the same total that the
                // practice counter shows. findViews leaves this view clickable only for practice
                // sets.
                showQuestionNumberList(singleQuesObj.data.mockqestion.get(0).question_number, Integer.parseInt(singleQuesObj.data.allcount) + 1);
                break;
            case R.id.ib_previous:
                if (test_type.equalsIgnoreCase("practice_set")) {
                    // Example: on question 5, Previous sends row 3, which loads question 4. On
                    // question 1 it sends row -1.
                    getPracticeQuestionFromServer(String.valueOf(singleQuesObj.data.mockqestion.get(0).question_number - 2), ques_type);
                }
                break;
            case R.id.ib_next:
                try {
                    // Hides any progress dialog still showing. An exception from hiding is printed
                    // and ignored, so the Next request still goes out.
                    Utils.getInstanse().hideProgressMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (test_type.equalsIgnoreCase("mock_test")) {
                    // Goes through postQuestion so that the break and end-of-test dialogs can
                    // intercept the load.
                    postQuestion(String.valueOf(singleQuesObj.data.mockqestion.get(0).question_number));
                } else if (test_type.equalsIgnoreCase("practice_set")) {
                    // Practice sets skip those dialogs and fetch the next row in the same
                    // category.
                    getPracticeQuestionFromServer("" + singleQuesObj.data.mockqestion.get(0).question_number, ques_type);
                }
                break;
        }
    }

    /**
     * The activity implements the dialog's OnQuestionNumberClickListener, and
     * onQuestionNumberClick turns a chosen number into a practice request. The empty string is the
     * dialog's fragment tag.
     */
    private void showQuestionNumberList(int currentQues, int totalQues) {
        JumpToQuestionDialogFragment.newInstance(currentQues, totalQues).show(getSupportFragmentManager(), "");
    }

    /**
     * Starts the mock-test countdown from the question's total_time_remaining, given in seconds. A
     * null or "0" value, or practice mode, hides the timer row, starts nothing and leaves
     * totalTime as it was.
     */
    private void startTotalTimer(final TextView tv_timer) {
        if (total_counter != null)
            total_counter.cancel();
        if (singleQuesObj.data.mockqestion.get(0).total_time_remaining != null && !singleQuesObj.data.mockqestion.get(0).total_time_remaining.equalsIgnoreCase("0")) {
            if (test_type.equalsIgnoreCase("mock_test")) {
                ll_mock_timer.setVisibility(View.VISIBLE);
                // The parsed seconds are truncated to an int before being multiplied by 1000, with
                // one tick per second. Example: "120" runs for 120 000 ms; a tick with 95 500 ms
                // left sets totalTime to 120 − 95 = 25, and "90.7" runs as 90 000 ms.
                total_counter = new CountDownTimer((int) (Double.parseDouble(singleQuesObj.data.mockqestion.get(0).total_time_remaining)) * 1000, 1000) {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining milliseconds into hours, minutes within the hour
                        // and seconds within the minute. Example: 3 725 000 ms gives 1 h, 62 − 60
                        // = 2 min and 3725 − 3720 = 5 s, shown as 01:02:05.
                        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        tv_timer.setText(hms);
                        // Recomputed on every tick: the whole seconds passed since the question
                        // loaded, the value onSubmitAnswerClick passes to postAnswer.
                        totalTime = (((int) (Double.parseDouble(singleQuesObj.data.mockqestion.get(0).total_time_remaining))) - (millisUntilFinished / 1000));
                    }

                    // Reaching zero does nothing: no submit and no navigation, and totalTime keeps
                    // the value from the last tick.
                    @Override
                    public void onFinish() {
                    }
                }.start();
            } else  {
                ll_mock_timer.setVisibility(View.GONE);
            }
        } else {
            ll_mock_timer.setVisibility(View.GONE);
        }
    }


    /**
     * Submits the current answer by handing totalTime to postAnswer on the fragment in
     * voice_frame, cast to the class that setQuestionTypeFragment uses for the same categoryId.
     * The cast relies on that fragment matching the current category, and the swap in setFragment
     * is queued rather than run at once. Unknown categories get a toast instead.
     */
    public void onSubmitAnswerClick(View view) {


        // Same case list as setQuestionTypeFragment. A category added there needs a case here too,
        // or its submit falls through to the toast.
        switch (singleQuesObj.data.mockqestion.get(0).categoryId) {
            case Constant.QT_SPEAKING_READ_ALOUD:
                Speaking_ReadAloudFragment speaking_readAloudFragment = (Speaking_ReadAloudFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_readAloudFragment.postAnswer(totalTime);
                break;
            case Constant.QT_SPEAKING_REPEAT_SENTENCE:
                Speaking_RepeatSentenceFragment speaking_repeatSentenceFragment = (Speaking_RepeatSentenceFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_repeatSentenceFragment.postAnswer(totalTime);
                break;
            case Constant.QT_SPEAKING_DESCRIBE_IMAGE:
                Speaking_DescribeImageFragment speaking_describeImageFragment = (Speaking_DescribeImageFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_describeImageFragment.postAnswer(totalTime);
                break;
            case Constant.QT_SPEAKING_RETELL_LECTURE:
                Speaking_ReTellLectureFragment speaking_reTellLectureFragment = (Speaking_ReTellLectureFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_reTellLectureFragment.postAnswer(totalTime);
                break;
            case Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS:
                Speaking_AnswerShortQuestionFragment speaking_answerShortQuestionFragment = (Speaking_AnswerShortQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_answerShortQuestionFragment.postAnswer(totalTime);
                break;
            case Constant.QT_WRITING_SUMMARIZE_WRITTEN_TEXT:
                Writing_SummarizeSpokenTextFragment writing_summarizeSpokenTextFragment = (Writing_SummarizeSpokenTextFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                writing_summarizeSpokenTextFragment.postAnswer(totalTime);

                break;
            case Constant.QT_WRITING_WRITE_ESSAY:
                Writing_WriteEssayFragment writing_writeEssayFragment = (Writing_WriteEssayFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                writing_writeEssayFragment.postAnswer(totalTime);
                break;

            case Constant.QT_READING_CHOOSE_SINGLE_ANSWER:
                Reading_ChooseSingleAnswerFragment reading_chooseSingleAnswerFragment = (Reading_ChooseSingleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_chooseSingleAnswerFragment.postAnswer(totalTime);
                break;
            case Constant.QT_READING_CHOOSE_MULTIPLE_ANSWER:
                Reading_ChooseMultipleAnswerFragment reading_chooseMultipleAnswerFragment = (Reading_ChooseMultipleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_chooseMultipleAnswerFragment.postAnswer(totalTime);
                break;
            case Constant.QT_READING_REORDER_PARAGRAPH:
                Reading_ReOrderParagraphFragment reading_reOrderParagraphFragment = (Reading_ReOrderParagraphFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_reOrderParagraphFragment.postAnswer(totalTime);
                break;
            case Constant.QT_READING_FILL_IN_BLANKS:
                Reading_FillInBlankFragment reading_fillInBlankFragment = (Reading_FillInBlankFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_fillInBlankFragment.postAnswer(totalTime);
                break;
            case Constant.QT_READING_READ_WRITE_FILL_IN_BLANK:
                Reading_Read_WriteFillInBlankFragment1 reading_read_writeFillInBlankFragment1 = (Reading_Read_WriteFillInBlankFragment1) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_read_writeFillInBlankFragment1.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_SUMMARIZE_SPOKEN_TEXT:
                Listening_SummarizeSpokenTextFragment listening_summarizeSpokenTextFragment = (Listening_SummarizeSpokenTextFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_summarizeSpokenTextFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_CHOOSE_MULTIPLE_ANSWER:
                Listening_ChooseMultipleAnswersFragment listening_chooseMultipleAnswersFragment = (Listening_ChooseMultipleAnswersFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_chooseMultipleAnswersFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_FILL_IN_BLANK:
                Listening_FillInTheBlankFragment listening_fillInTheBlankFragment = (Listening_FillInTheBlankFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_fillInTheBlankFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY:
                Listening_HighlightCorrectSummaryFragment listening_highlightCorrectSummaryFragment = (Listening_HighlightCorrectSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_highlightCorrectSummaryFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER:
                Listening_ChooseSingleAnswerFragment listening_chooseSingleAnswerFragment = (Listening_ChooseSingleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_chooseSingleAnswerFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_SELECT_MISSING_WORD:
                Listening_SelectMissingWordFragment listening_selectMissingWordFragment = (Listening_SelectMissingWordFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_selectMissingWordFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD:
                Listening_HighlightIncorrectWordFragment listening_highlightIncorrectWordFragment = (Listening_HighlightIncorrectWordFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_highlightIncorrectWordFragment.postAnswer(totalTime);
                break;
            case Constant.QT_LISTENING_WRITE_FROM_DICTATION:
                Listening_WriteFromDictationFragment listening_writeFromDictationFragment = (Listening_WriteFromDictationFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_writeFromDictationFragment.postAnswer(totalTime);
                break;

            default:
                Toast.makeText(this, "(Answer not found)", Toast.LENGTH_SHORT).show();

        }

    }


    @Override
    public void onStartTimer() {
        startTotalTimer(tv_total_timer);
    }

    @Override
    public void onStopTimer() {
        if (total_counter != null)
            total_counter.cancel();
    }

    /**
     * Opens the same jump list as tapping the counter, but here the mode check is explicit rather
     * than depending on clickability, so mock tests ignore it.
     */
    public void onJumpToQuestionClick(View view) {
        if (test_type.equalsIgnoreCase("practice_set")) {
            showQuestionNumberList(singleQuesObj.data.mockqestion.get(0).question_number, Integer.parseInt(singleQuesObj.data.allcount) + 1);
        }
    }

    /**
     * Fetches one practice question by row offset within a category. Unlike the mock request, it
     * sends no test id, user id or rowperpage. Reply handling matches getQuestionFromServer: the
     * progress dialog is hidden, status 1 replaces singleQuesObj and redraws the screen, any other
     * status shows msg, and a non-JSON body is only printed.
     */
    public void getPracticeQuestionFromServer(String row, String categoryId) {
        Utils.getInstanse().showProgressMessage(this, "Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("row", row);
        // Every call in this class passes ques_type from the intent here, so practice navigation
        // never leaves the starting category.
        param.put("category_id", categoryId);
        ServiceManager.getManager(this).postStringRequest(param, Constant.PracticeQuestion, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // Same status rule as the mock request: only status 1 replaces the question on
                    // screen.
                    if (jsonObject.optInt("status") == 1) {
                        singleQuesObj = new Gson().fromJson(response.toString(), SingleQuesObj.class);
                        setQuestionTypeFragment(singleQuesObj);
                    } else
                        Toast.makeText(QuestionsActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                String errorMsg = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(QuestionsActivity.this, errorMsg, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Mirrors onSubmitAnswerClick but calls showAnswer, which takes no timing value, on the
     * fragment in voice_frame. It uses the same categoryId-to-class casts, so the same rule about
     * matching cases applies.
     */
    public void onCheckAnswerClick(View view) {
        switch (singleQuesObj.data.mockqestion.get(0).categoryId) {
            case Constant.QT_SPEAKING_READ_ALOUD:
                Speaking_ReadAloudFragment speaking_readAloudFragment = (Speaking_ReadAloudFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_readAloudFragment.showAnswer();
                break;
            case Constant.QT_SPEAKING_REPEAT_SENTENCE:
                Speaking_RepeatSentenceFragment speaking_repeatSentenceFragment = (Speaking_RepeatSentenceFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_repeatSentenceFragment.showAnswer();
                break;
            case Constant.QT_SPEAKING_DESCRIBE_IMAGE:
                Speaking_DescribeImageFragment speaking_describeImageFragment = (Speaking_DescribeImageFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_describeImageFragment.showAnswer();
                break;
            case Constant.QT_SPEAKING_RETELL_LECTURE:
                Speaking_ReTellLectureFragment speaking_reTellLectureFragment = (Speaking_ReTellLectureFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_reTellLectureFragment.showAnswer();
                break;
            case Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS:
                Speaking_AnswerShortQuestionFragment speaking_answerShortQuestionFragment = (Speaking_AnswerShortQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                speaking_answerShortQuestionFragment.showAnswer();
                break;
            case Constant.QT_WRITING_SUMMARIZE_WRITTEN_TEXT:
                Writing_SummarizeSpokenTextFragment writing_summarizeSpokenTextFragment = (Writing_SummarizeSpokenTextFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                writing_summarizeSpokenTextFragment.showAnswer();

                break;
            case Constant.QT_WRITING_WRITE_ESSAY:
                Writing_WriteEssayFragment writing_writeEssayFragment = (Writing_WriteEssayFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                writing_writeEssayFragment.showAnswer();

                break;
            case Constant.QT_READING_CHOOSE_SINGLE_ANSWER:
                Reading_ChooseSingleAnswerFragment reading_chooseSingleAnswerFragment = (Reading_ChooseSingleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_chooseSingleAnswerFragment.showAnswer();
                break;
            case Constant.QT_READING_CHOOSE_MULTIPLE_ANSWER:
                Reading_ChooseMultipleAnswerFragment reading_chooseMultipleAnswerFragment = (Reading_ChooseMultipleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_chooseMultipleAnswerFragment.showAnswer();
                break;
            case Constant.QT_READING_REORDER_PARAGRAPH:
                Reading_ReOrderParagraphFragment reading_reOrderParagraphFragment = (Reading_ReOrderParagraphFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_reOrderParagraphFragment.showAnswer();
                break;
            case Constant.QT_READING_FILL_IN_BLANKS:
                Reading_FillInBlankFragment reading_fillInBlankFragment = (Reading_FillInBlankFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_fillInBlankFragment.showAnswer();
                break;
            case Constant.QT_READING_READ_WRITE_FILL_IN_BLANK:
                Reading_Read_WriteFillInBlankFragment1 reading_read_writeFillInBlankFragment1 = (Reading_Read_WriteFillInBlankFragment1) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                reading_read_writeFillInBlankFragment1.showAnswer();
                break;
            case Constant.QT_LISTENING_SUMMARIZE_SPOKEN_TEXT:
                Listening_SummarizeSpokenTextFragment listening_summarizeSpokenTextFragment = (Listening_SummarizeSpokenTextFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_summarizeSpokenTextFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_CHOOSE_MULTIPLE_ANSWER:
                Listening_ChooseMultipleAnswersFragment listening_chooseMultipleAnswersFragment = (Listening_ChooseMultipleAnswersFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_chooseMultipleAnswersFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_FILL_IN_BLANK:
                Listening_FillInTheBlankFragment listening_fillInTheBlankFragment = (Listening_FillInTheBlankFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_fillInTheBlankFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY:
                Listening_HighlightCorrectSummaryFragment listening_highlightCorrectSummaryFragment = (Listening_HighlightCorrectSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_highlightCorrectSummaryFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER:
                Listening_ChooseSingleAnswerFragment listening_chooseSingleAnswerFragment = (Listening_ChooseSingleAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_chooseSingleAnswerFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_SELECT_MISSING_WORD:
                Listening_SelectMissingWordFragment listening_selectMissingWordFragment = (Listening_SelectMissingWordFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_selectMissingWordFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD:
                Listening_HighlightIncorrectWordFragment listening_highlightIncorrectWordFragment = (Listening_HighlightIncorrectWordFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_highlightIncorrectWordFragment.showAnswer();
                break;
            case Constant.QT_LISTENING_WRITE_FROM_DICTATION:
                Listening_WriteFromDictationFragment listening_writeFromDictationFragment = (Listening_WriteFromDictationFragment) getSupportFragmentManager().findFragmentById(R.id.voice_frame);
                listening_writeFromDictationFragment.showAnswer();
                break;

            default:
                Toast.makeText(this, "(Answer not found)", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onQuestionNumberClick(int ques_number) {
        getPracticeQuestionFromServer("" + ques_number, ques_type);
    }
}
