/*
 * Runs a bought mock test for user 1, with recording and storage permissions granted and every
 * clip given a 2000 ms length. startFromDashboard taps Start test on the home list and confirms.
 * dialog checks the latest AlertDialog's message, answer clicks one of its buttons and idles, and
 * at waits for the question counter. The tests cover starting at the first row, resuming a saved
 * row with a break before listening, and completing the test on its last row.
 */
package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import server.StubServer;

public class MockTestTest extends AppTest {

    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider ignores its source, so each clip prepares as 2000 ms long with no delay,
        // and no file has to be registered by name.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        signIn("1");
        buy("1", "1");
    }

    private static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work the button posts, such as starting the next screen,
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the counter reads the given text: the question of that row is shown. */
    private static void at(Activity questions, String counter) {
        waitUntil(() -> counter.equals(text(questions, R.id.tv_ques_count)));
    }

    /** Starts the bought test from the home screen's list, confirming as the user would. */
    private static Activity startFromDashboard() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button appears only once the list has loaded, so the tap waits for it.
        waitUntil(() -> find(main.getWindow().getDecorView(), "Start test") != null);
        tap(main.getWindow().getDecorView(), "Start test");
        answer(dialog("Do you really want to start Mock Test 1?"), DialogInterface.BUTTON_POSITIVE);
        return next(main);
    }

    @Test
    public void startsAtServerRowSubmitsSkipsAndAsksBeforeLeaving() {
        Activity questions = startFromDashboard();
        at(questions, "1/36");
        assertEquals("Speaking\nRead Aloud (RA-01)", text(questions, R.id.title));
        assertTrue(questions.findViewById(R.id.ll_mock_timer).isShown());
        // The total timer reads 40 minutes or just under, allowing for up to ten seconds passing
        // before this first reading.
        assertTrue(text(questions, R.id.tv_total_timer).matches("00:(40:00|39:5\\d)"));
        // Five device seconds pass before Submit. The check after the counter moves allows one
        // second either way, so a sent timer of 4 to 6 passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(questions.getWindow().getDecorView(), "Submit");
        at(questions, "2/36");
        // The time sent with the answer is the seconds the question was on screen.
        assertEquals(5, Long.parseLong(StubServer.data().progress.get("1/1").answers.get(0).params
                .get("speaking_section_timer")), 1);
        assertEquals("Speaking\nRead Aloud (RA-02)", text(questions, R.id.title));
        // Next moves on without sending, so the stored answers keep only row 0, the one that was
        // submitted.
        questions.findViewById(R.id.ib_next).performClick();
        at(questions, "3/36");
        assertEquals("[0]", StubServer.data().progress.get("1/1").answers.keySet().toString());

        tap(questions.getWindow().getDecorView(), "Back");
        answer(dialog("Do you really want to exit test?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(questions.isFinishing());
        tap(questions.getWindow().getDecorView(), "Back");
        answer(dialog("Do you really want to exit test?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(questions.isFinishing());
    }

    @Test
    public void resumesAtSavedRowFromAttemptListAndBreaksBeforeListening() {
        // Rows count from 0. Speaking takes rows 0 to 35, writing 36 to 39 and reading 40 to 55,
        // so saved row 55 is reading's last question, shown as 16/16.
        answeredUpTo("1", "1", 55, false);
        Activity attempts = tile("Attempt Test");
        waitUntil(() -> find(attempts.getWindow().getDecorView(), "Continue") != null);
        tap(attempts.getWindow().getDecorView(), "Continue");
        answer(dialog("Do you really want to start Mock Test 1?"), DialogInterface.BUTTON_POSITIVE);
        Activity questions = next(attempts);
        at(questions, "16/16");
        assertEquals("Reading\nReading & Writing Fill in the Blanks (RWFIB-01)", text(questions, R.id.title));

        // Leaving the last reading row stops on a break prompt instead of loading the next row, so
        // the counter stays put until the positive button is pressed.
        questions.findViewById(R.id.ib_next).performClick();
        AlertDialog pause = dialog("Would you like to take a quick break ? If not, click continue to resume your test");
        assertEquals("Confirmation Alert!", ((TextView) pause.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("16/16", text(questions, R.id.tv_ques_count));
        answer(pause, DialogInterface.BUTTON_POSITIVE);
        at(questions, "1/18");
        assertEquals("Listening\nSummarize Spoken Text (SST-01)", text(questions, R.id.title));
    }

    @Test
    public void lastRowShowsCompletionAndTheServerCompletesTheTest() {
        // Row 73 is the last of the 74 rows and the 18th of listening, so the screen opens at
        // 18/18.
        answeredUpTo("1", "1", 73, false);
        Activity questions = startFromDashboard();
        at(questions, "18/18");
        tap(questions.getWindow().getDecorView(), "Submit");
        // The completion dialog appears only after the final submit's reply, so the test waits for
        // an AlertDialog before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = dialog("Thanks, Your test is completed\n Click continue to see result");
        assertEquals("Test Completed", ((TextView) done.findViewById(R.id.alertTitle)).getText().toString());
        answer(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(questions.isFinishing());
        assertTrue(StubServer.data().progress.get("1/1").completed);
    }
}
