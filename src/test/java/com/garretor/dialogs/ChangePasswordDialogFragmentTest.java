/*
 * Drives the change-password dialog from user 1's home screen. changePassword taps the home
 * button, idles so the dialog shows, and fills the old, new and confirm fields. One test changes
 * the password and proves it through the login screen, which refuses the old password and accepts
 * the new one. The other walks the refusals for an empty old field, a mismatch and a wrong old
 * password, and checks that the stored password stays as it was.
 */
package com.garretor.dialogs;

import static com.garretor.activities.MainActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Every test in this class runs on a screen at least 800dp tall.
 */
@Config(qualifiers = "h800dp")
public class ChangePasswordDialogFragmentTest extends AppTest {

    /** Opens the dialog from the home screen and fills its three fields. */
    private static Dialog changePassword(String old, String fresh, String confirm) {
        tap(home("1").getWindow().getDecorView(), "Change password");
        // Idling runs the posted work that shows the dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.et_confirm)).setText(confirm);
        return dialog;
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Dialog dialog = changePassword("learner123", "fresh4567", "fresh4567");
        // The back key does not dismiss this dialog, so Submit is the way out.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), "Submit");
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        // A fresh login screen goes to the stub server, so its refusal of the old password shows
        // the change was stored and not only displayed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("learner@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("learner123");
        tap(login.getWindow().getDecorView(), "Log in");
        waitUntil(() -> ShadowToast.getTextOfLatestToast().equals("The password is wrong"));
        ((EditText) login.findViewById(R.id.et_password)).setText("fresh4567");
        tap(login.getWindow().getDecorView(), "Log in");
        // The login screen finishing is taken as a successful login with the new password.
        waitUntil(login::isFinishing);
    }

    @Test
    public void emptyMismatchedOrWrongOldPasswordIsRefused() {
        Dialog dialog = changePassword("", "fresh4567", "fresh4567");
        EditText old = dialog.findViewById(R.id.et_old);
        EditText confirm = dialog.findViewById(R.id.et_confirm);
        tap(dialog.getWindow().getDecorView(), "Submit");
        assertEquals("Please enter your old password", old.getError());
        old.setText("wrong");
        confirm.setText("fresh");
        tap(dialog.getWindow().getDecorView(), "Submit");
        assertEquals("Passwords do not match", confirm.getError());
        confirm.setText("fresh4567");
        tap(dialog.getWindow().getDecorView(), "Submit");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The first stub user still has the seeded password, so none of the three refused submits
        // changed it.
        assertEquals("learner123", StubServer.data().users.get(0).password);
    }
}
