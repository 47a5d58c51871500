/*
 * Tests the login screen against StubServer: a right password stores the returned user under
 * userinfo and opens MainActivity, a wrong one shows the server's message and stores nothing,
 * empty fields get an error, and a known email on Forgot password opens ResetActivity.
 */
package com.garretor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.model.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * A freshly created screen with both fields filled; the caller taps the button.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        return activity;
    }

    @Test
    public void rightPasswordStoresUserAndOpensMain() {
        LoginActivity activity = login("learner@example.com", "learner123");
        tap(activity.getWindow().getDecorView(), "Log in");
        // The screen finishes itself once the reply is handled, so this waits for the reply before
        // reading what was stored.
        waitUntil(activity::isFinishing);
        UserInfo user = new Gson().fromJson(SessionManager.readString(activity, "userinfo", ""), UserInfo.class);
        assertEquals("1", user.data.id);
        assertEquals("learner@example.com", user.data.email);
        Activity main = next(activity);
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = login("learner@example.com", "nope");
        tap(activity.getWindow().getDecorView(), "Log in");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        // With nothing stored, readString gives its default, the empty string.
        assertEquals("", SessionManager.readString(activity, "userinfo", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsErrorOnIt() {
        LoginActivity activity = login("learner@example.com", "");
        tap(activity.getWindow().getDecorView(), "Log in");
        // Checked right after the tap with no waiting, so the empty field is caught before any
        // request.
        assertEquals("Please enter your password", ((EditText) activity.findViewById(R.id.et_password)).getError());
        // A new screen, so the password error set above plays no part.
        activity = login("", "");
        tap(activity.getWindow().getDecorView(), "Forgot password?");
        assertEquals("Please enter your email", ((EditText) activity.findViewById(R.id.et_email)).getError());
    }

    @Test
    public void forgotPasswordKnownEmailOpensReset() {
        LoginActivity activity = login("ben@example.com", "");
        tap(activity.getWindow().getDecorView(), "Forgot password?");
        // peek leaves the intent in place for next to take.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(next(activity) instanceof ResetActivity);
    }
}
