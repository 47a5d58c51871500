package com.garretor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garretor.activities.MainActivity;
import com.garretor.helper.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the app's tests: the backend stand-in runs on this machine with fresh data, and the app's own
 * requests reach it. What the device does (the clock, the user's taps) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        StubServer.startForApp();
        StubServer.reset();
    }

    /** The state a past login leaves: the server's user stored as "userinfo". */
    protected static void signIn(String userId) {
        SessionManager.writeString(RuntimeEnvironment.getApplication(), "userinfo",
                "{\"status\":1,\"msg\":\"\",\"data\":{\"id\":\"" + userId + "\"}}");
    }

    /** Test code alone records a purchase: the app and the stand-in never do. */
    protected static void buy(String userId, String testId) {
        StubServer.data().purchases.add(new StubServer.Purchase(userId, testId, ""));
    }

    /** What the server keeps of a test the user has answered up to the given row. */
    protected static void answeredUpTo(String userId, String testId, int row, boolean completed) {
        StubServer.Progress progress = new StubServer.Progress();
        progress.row = row;
        progress.completed = completed;
        progress.started = System.currentTimeMillis();
        StubServer.data().progress.put(userId + "/" + testId, progress);
    }

    /** Taps a home-screen tile (Attempt Test, Completed Test) and opens the list it starts, once loaded. */
    protected static Activity tile(String label) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), label);
        Activity list = next(main);
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.rv_history)).getAdapter() != null
                || list.findViewById(R.id.not_data_found).isShown());
        return list;
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown view that reads the text. */
    protected static View shown(View root, String text) {
        return search(root, text, false);
    }

    /** The shown text's own view, or its nearest parent, that takes taps (a button, a tile, a row). */
    protected static View find(View root, String text) {
        return search(root, text, true);
    }

    /** Taps what holds the shown text, as a user would. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("nothing clickable holds " + text);
        }
        view.performClick();
    }

    private static View search(View root, String text, boolean clickable) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View view = root;
            while (clickable && view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                return view;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = search(((ViewGroup) root).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the user's steps while the server holds back its answers, which it gives once they are done. */
    protected static void beforeTheServerAnswers(Runnable steps) {
        synchronized (StubServer.class) {
            steps.run();
        }
    }

    /** The screen that next opened last, as the system holds it. */
    private static ActivityController<? extends Activity> opened;

    /** The user leaves the screen that next opened last: the system pauses, stops and destroys it. */
    protected static void leave() {
        opened.pause().stop().destroy();
    }

    /** Opens the screen that the given one started, as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen started from " + from.getClass().getSimpleName());
        }
        try {
            opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            return opened.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
