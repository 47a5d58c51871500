/*
 * Tests the home screen against StubServer's three mock tests: which rows show a price and Buy now
 * or Start test, where each opens, the switch between the home and practice fragments, the full
 * listing screen, and leaving home while its request is still open. The helpers row, started and
 * confirmStart are also used by the other activity tests.
 */
package com.garretor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.fragments.DashboardFragment;
import com.garretor.fragments.PracticeFragment;
import com.garretor.model.TestList;
import com.garretor.questions_module.QuestionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A phone tall enough to show the three tests without scrolling. */
@Config(qualifiers = "h800dp")
public class MainActivityTest extends AppTest {

    /** The list row (a card) that shows the text. */
    static View row(View root, String text) {
        View view = shown(root, text);
        // Climbs from the text's view until its parent is the RecyclerView, which makes the view
        // the row itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static MainActivity home(String userId) {
        signIn(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mock Test 3 is the last of the three, so its row showing means the list has loaded.
        waitUntil(() -> shown(main.getWindow().getDecorView(), "Mock Test 3") != null);
        return main;
    }

    /** The intent of the screen started last, checked to be the given one. */
    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers Yes to "Do you really want to start …?" and checks QuestionsActivity starts that test. */
    static TestList.TestlistItem confirmStart(Activity from, String name, String testId) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(shown(dialog, "Do you really want to start " + name + "?"));
        tap(dialog, "Yes");
        // Runs what the Yes tap posted to the main looper before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(from, QuestionsActivity.class);
        assertEquals("mock_test", intent.getStringExtra("TEST_TYPE"));
        TestList.TestlistItem test = (TestList.TestlistItem) intent.getSerializableExtra("TEST_OBJ");
        assertEquals(testId, test.id);
        return test;
    }

    @Test
    public void homeShowsTilesAndTestsAndSwitchesToPractice() {
        // Only test 2 is bought, so test 1 shows a price and Buy now and test 2 shows Start test
        // without one.
        buy("1", "2");
        MainActivity main = home("1");
        View screen = main.getWindow().getDecorView();
        for (String tile : new String[] {"Attempt Test", "Completed Test", "Mock Test"}) {
            assertNotNull(tile, shown(screen, tile));
        }
        View notBought = row(screen, "Mock Test 1");
        assertNotNull(shown(notBought, "A full four-part practice exam."));
        assertNotNull(shown(notBought, "$ 30 AUD"));
        assertNotNull(find(notBought, "Buy now"));
        View bought = row(screen, "Mock Test 2");
        assertNotNull(find(bought, "Start test"));
        assertEquals(null, find(bought, "Buy now"));
        assertEquals(null, shown(bought, "$ 40 AUD"));
        ImageView image = bought.findViewById(R.id.iv_image);
        // The test's own picture (mock2.png, blue) replaces the grey placeholder.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable())
                .getBitmap().getPixel(10, 10) == 0xFF1565C0);

        tap(screen, "Practice");
        shadowOf(Looper.getMainLooper()).idle();
        // Both fragments stay in the manager under their tags; the tab taps hide one and show the
        // other, so the same instances come back.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        Fragment practice = main.getSupportFragmentManager().findFragmentByTag("practice");
        assertTrue(practice instanceof PracticeFragment && practice.isVisible());
        assertTrue(home instanceof DashboardFragment && home.isHidden());
        tap(screen, "Home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isVisible() && practice.isHidden());
    }

    @Test
    public void dashboardTestOpensSubscribeOrAsksThenStarts() {
        buy("1", "2");
        MainActivity main = home("1");
        View screen = main.getWindow().getDecorView();
        tap(row(screen, "Mock Test 1"), "Buy now");
        // Buy now opens the subscribe screen with that test's id.
        assertEquals("1", started(main, SubscribeMockTestActivity.class).getStringExtra("TEST_ID"));
        tap(row(screen, "Mock Test 2"), "Start test");
        // With no saved progress the test starts at question number 0.
        assertEquals("0", confirmStart(main, "Mock Test 2", "2").question_number);
    }

    @Test
    public void viewAllAndMockTestTileListEveryTest() {
        buy("1", "3");
        MainActivity main = home("1");
        View screen = main.getWindow().getDecorView();
        // The Mock Test tile is a row of a RecyclerView, so it is clicked as a whole.
        row(screen, "Mock Test").performClick();
        started(main, MockTestListingActivity.class);
        tap(screen, "View all");
        // next also records this screen, so leave below closes the listing.
        Activity listing = next(main);
        View all = listing.getWindow().getDecorView();
        waitUntil(() -> shown(all, "Mock Test 3") != null);
        assertNotNull(find(row(all, "Mock Test 1"), "Buy now"));
        assertNotNull(shown(row(all, "Mock Test 2"), "$ 40 AUD"));
        // Only test 3 is bought here, so only its row offers Start test.
        assertNotNull(find(row(all, "Mock Test 3"), "Start test"));
        // Back on home, its list still answers for itself: the start dialog opens on home, not on the closed list.
        leave();
        tap(row(screen, "Mock Test 3"), "Start test");
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // Dialog contexts may be wrappers; unwrapping them reaches the activity that owns the
        // dialog.
        while (!(owner instanceof Activity))
            owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(main, owner);
    }

    /** The user leaves home before the (empty) test list arrives: no message is put up for a screen that is gone. */
    @Test
    public void leavingHomeBeforeTheListArrives() {
        // With no tests stored, the server's reply is an empty list.
        StubServer.data().tests.clear();
        signIn("1");
        // Inside beforeTheServerAnswers the reply is held back until the screen is already
        // destroyed.
        beforeTheServerAnswers(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
        // The latest dialog closes when the reply comes; only after that can the absence of a
        // message be checked.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }
}
