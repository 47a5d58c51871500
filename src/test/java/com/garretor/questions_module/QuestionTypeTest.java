package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.garretor.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** One question type on the questions screen: its fragment shown, Answer in practice, Submit in a mock test. */
abstract class QuestionTypeTest extends QuestionScreenTest {

    protected QuestionsActivity screen;

    /** A practice set of the type, once its fragment shows; returns the screen's root view. */
    protected View practice(String type) {
        return shown(open("practice_set", type, null));
    }

    /** Test 1 resumed at the row, once its fragment shows. */
    protected View mock(int row) {
        return shown(openMock(row));
    }

    private View shown(QuestionsActivity activity) {
        screen = activity;
        // A listening question shows once its audio is ready.
        waitUntil(() -> question() != null && question().getView() != null
                && text(question().getView(), R.id.tv_short_title).length() > 0);
        return screen.getWindow().getDecorView();
    }

    private Fragment question() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.voice_frame);
    }

    /** Presses Submit and waits for the next question, known by its label in the title. */
    protected void submit(String nextQuestionId) {
        tap(screen.getWindow().getDecorView(), "Submit");
        waitUntil(() -> title(screen).endsWith("(" + nextQuestionId + ")") && question().getView() != null);
    }

    /** What the server stored of the answer at the row of user 1's test 1: a sent value and the score. */
    protected static void assertStored(int row, String key, String value, double score) {
        assertEquals(value, stored(row).params.get(key));
        assertEquals(score, stored(row).measures.get("score"), 0);
    }

    /** Presses Answer and waits for the answer dialog. */
    protected Dialog answer() {
        tap(screen.getWindow().getDecorView(), "Answer");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ib_close) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses Answer: the dialog lists the user's words and the right ones, blank by blank. */
    protected void assertAnswerLists(List<String> yours, List<String> right) {
        Dialog dialog = answer();
        assertEquals(yours, listed(dialog, R.id.rv_your_answer));
        assertEquals(right, listed(dialog, R.id.rv_original_answer));
    }

    private static List<String> listed(Dialog dialog, int id) {
        ListView list = dialog.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(String.valueOf(list.getAdapter().getItem(i)));
        return texts;
    }

    /**
     * Practice: the user picks a wrong option, and Answer marks the right ones and not it. Mock test: the user
     * picks the right ones at the row and submits.
     */
    protected void choose(String type, String wrong, int row, String nextQuestion, String... right) {
        View root = practice(type);
        tap(root, wrong);
        tap(root, "Answer");
        assertMarked(root, right);
        assertFalse(marked(find(root, wrong)));
        root = mock(row);
        for (String option : right)
            tap(root, option);
        submit(nextQuestion);
    }

    /** Whether the option shows the colour of a right answer. */
    private static boolean marked(View option) {
        return option.getBackground() instanceof ColorDrawable && ((ColorDrawable) option.getBackground()).getColor()
                == ContextCompat.getColor(option.getContext(), R.color.d1);
    }

    private static void assertMarked(View root, String... options) {
        for (String option : options)
            assertTrue(option, marked(find(root, option)));
    }
}
