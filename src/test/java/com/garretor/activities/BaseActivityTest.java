/*
 * Tests the list screen reached from the Attempt Test and Completed Test tiles: which bought tests
 * each lists from the server's saved progress, what each row's buttons open, and that pulling the
 * list down asks the server again. Progress is set straight in StubServer's data, keyed by user
 * and test, before the screen loads.
 */
package com.garretor.activities;

import static com.garretor.activities.MainActivityTest.confirmStart;
import static com.garretor.activities.MainActivityTest.row;
import static com.garretor.activities.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garretor.AppTest;
import com.garretor.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Tall enough for the rows to show without scrolling, since the lookups only find shown views.
 */
@Config(qualifiers = "h800dp")
public class BaseActivityTest extends AppTest {

    /** The signed-in user taps the home-screen tile: BaseActivity lists that kind of test. */
    private static Activity list(String label) {
        signIn("1");
        Activity base = tile(label);
        assertEquals(BaseActivity.class, base.getClass());
        assertEquals(label, text(base, R.id.title));
        return base;
    }

    @Test
    public void attemptedTestsContinueAtTheSavedRow() {
        buy("1", "2");
        buy("1", "3");
        answeredUpTo("1", "2", 5, false);
        // Test 2 is saved at row 5 and unfinished, test 3 finished at row 74.
        answeredUpTo("1", "3", 74, true);
        Activity base = list("Attempt Test");
        View screen = base.getWindow().getDecorView();
        View attempt = row(screen, "Mock Test 2");
        assertNull(shown(screen, "Mock Test 3"));
        assertNull(find(attempt, "Report"));
        tap(attempt, "Continue");
        // The saved row reaches QuestionsActivity as question_number, so the test resumes there.
        assertEquals("5", confirmStart(base, "Mock Test 2", "2").question_number);
    }

    @Test
    public void completedTestsOpenReportAndAnalysis() {
        buy("1", "1");
        answeredUpTo("1", "1", 74, true);
        Activity base = list("Completed Test");
        View done = row(base.getWindow().getDecorView(), "Mock Test 1");
        assertNull(find(done, "Continue"));
        tap(done, "Report");
        // started takes the next started intent, so each tap is checked before the next one.
        assertEquals("1", started(base, ReportActivity.class).getStringExtra("TEST_ID"));
        tap(done, "Analysis");
        assertEquals("1", started(base, AnalysisActivity.class).getStringExtra("TEST_ID"));
    }

    /** The user pulls the list down and lets go. */
    private static void pull(Activity base) {
        View list = base.findViewById(R.id.rv_history);
        long now = SystemClock.uptimeMillis();
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Each event comes 20 ms after the one before, at x 100, moving y from 10 to 400 to
            // drag the list down.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now += 20, move[0], 100, move[1], 0));
        }
        // Robolectric runs the spinner's animation but not the view's onAnimationEnd, which a device's
        // drawing calls and which tells the list's listener.
        ViewGroup swipe = (ViewGroup) list.getParent();
        // The spinner is the parent's other child, so index 1 is taken when the list sits at index
        // 0.
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0), "onAnimationEnd");
    }

    @Test
    public void swipeReloadsTheListAndAnEmptyOneShowsNoData() {
        buy("1", "2");
        // Unfinished, so test 2 starts out on the Attempt Test list.
        answeredUpTo("1", "2", 73, false);
        Activity base = list("Attempt Test");
        View screen = base.getWindow().getDecorView();
        assertNotNull(shown(screen, "Mock Test 2"));
        // The last answer is given elsewhere: the test is no longer an attempt.
        StubServer.data().progress.get("1/2").completed = true;
        pull(base);
        waitUntil(() -> shown(screen, "No tests found") != null);
        assertNull(shown(screen, "Mock Test 2"));
        // A bought test with no saved progress also counts as an attempt, so the next reload lists
        // it.
        buy("1", "3");
        pull(base);
        waitUntil(() -> shown(screen, "Mock Test 3") != null);
        assertNull(shown(screen, "No tests found"));
    }
}
