/*
 * Covers the practice path from the home screen. The Practice tab, a section and then a question
 * type open QuestionsActivity at the first of that type's two questions. Next, Previous and the
 * counter's jump dialog move between the two, and Next past the last one shows a toast instead.
 * The second test destroys home while the sections request is pending and expects the progress
 * dialog still to close.
 */
package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garretor.R;
import com.garretor.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends QuestionScreenTest {

    @Test
    public void typeTileOpensItsQuestionsWhichNextPreviousAndJumpLoad() {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        tap(home, "Practice");
        // Each tap loads a list from the server, so the next label is awaited before it is tapped.
        waitUntil(() -> shown(home, "Read Aloud") != null);
        tap(home, "Writing");
        waitUntil(() -> shown(home, "Write Essay") != null);
        tap(home, "Write Essay");

        QuestionsActivity questions = (QuestionsActivity) next(main);
        View screen = questions.getWindow().getDecorView();
        waitUntil(() -> text(screen, R.id.tv_ques_count).equals("1/2"));
        assertEquals("Writing\nWrite Essay (WE-01)", title(questions));
        assertTrue(text(screen, R.id.tv_question).startsWith("Some people think that students"));

        screen.findViewById(R.id.ib_next).performClick();
        waitUntil(() -> text(screen, R.id.tv_ques_count).equals("2/2"));
        assertEquals("Writing\nWrite Essay (WE-02)", title(questions));
        screen.findViewById(R.id.ib_next).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There are no more questions of this type", ShadowToast.getTextOfLatestToast());
        assertEquals("Writing\nWrite Essay (WE-02)", title(questions));

        screen.findViewById(R.id.ib_previous).performClick();
        waitUntil(() -> text(screen, R.id.tv_ques_count).equals("1/2"));
        // Tapping the counter opens a dialog of question numbers, and the test waits until "2" is
        // shown in it before tapping.
        screen.findViewById(R.id.tv_ques_count).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2") != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2");
        waitUntil(() -> text(screen, R.id.tv_ques_count).equals("2/2"));
        assertEquals("Writing\nWrite Essay (WE-02)", title(questions));
    }

    /** The user leaves home right after tapping Practice, before the sections arrive: the app goes on. */
    @Test
    public void leavingPracticeBeforeTheSectionsArrive() {
        signIn("1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup shows a progress dialog while home loads. Waiting for it to close first keeps the
        // later wait from passing on that earlier dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        beforeTheServerAnswers(() -> {
            tap(main.get().getWindow().getDecorView(), "Practice");
            // The activity is paused, stopped and destroyed in that order, as leaving would do,
            // while the request started by Practice is still pending.
            main.pause().stop().destroy();
        });
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
