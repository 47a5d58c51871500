/*
 * Checks which screen the splash opens and when. screenAfterSplash runs the splash, reads the next
 * started intent after the main looper's clock moves, and requires the splash to finish. The tests
 * expect the login screen when no user is stored and the main screen after signIn.
 */
package com.garretor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garretor.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

    private String screenAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The two idles place the hand-off between 2900 and 3000 ms after setup, so a delay
        // outside that window fails one of the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(true, splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutStoredUser() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void opensMainWithStoredUser() {
        signIn("1");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
