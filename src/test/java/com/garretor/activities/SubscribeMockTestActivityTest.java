/*
 * Exercises the mock-test purchase screen against the stub server. open signs user 1 in and waits
 * for the details to load, and applyCode types a promo code and taps Apply. browse fetches the
 * checkout URL over HTTP itself and hands the address it ended at to the web view's client. The
 * first test follows the details, a code applied then cancelled, and two checkouts that end
 * unpaid. The second test covers blank and refused codes.
 */
package com.garretor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.payment_section.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.StubServer;

public class SubscribeMockTestActivityTest extends AppTest {

    /** Opens the screen as the dashboard does for a test with state "0", once its details are shown. */
    private SubscribeMockTestActivity open(String testId) {
        signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeMockTestActivity.class)
                .putExtra("TEST_ID", testId);
        SubscribeMockTestActivity activity = Robolectric.buildActivity(SubscribeMockTestActivity.class, intent)
                .setup().get();
        // Setup returns before the details are filled in, so a non-empty title is taken as the
        // sign they are on screen.
        waitUntil(() -> text(activity, R.id.title).length() > 0);
        return activity;
    }

    private static void applyCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_promo_code)).setText(code);
        // Clearing old toasts lets a later check read only the toast that this Apply produces.
        ShadowToast.reset();
        tap(activity.getWindow().getDecorView(), "Apply");
    }

    /** The browser's part: loads the payment page, following redirects, and reports where it ended. */
    private static void browse(Activity payment) throws IOException {
        // The payment screen's content view holds the web view as its first child.
        WebView webView = (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection connection = (HttpURLConnection) new URL(payment.getIntent().getStringExtra("URL"))
                .openConnection();
        try (InputStream page = connection.getInputStream()) {
            page.readAllBytes();
        }
        // Because the body has already been read, connection.getURL() gives the address after
        // redirects. The client is therefore told about the page the checkout ended on.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, connection.getURL().toString());
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void detailsPromoAndSubscribeEndUnpaid() throws IOException {
        SubscribeMockTestActivity activity = open("1");
        View root = activity.getWindow().getDecorView();
        assertEquals("Mock Test 1", text(activity, R.id.title));
        assertEquals("$30 AUD", text(activity, R.id.tv_price));
        // 74 is the sum of the section rows checked below: 36 + 4 + 16 + 18.
        assertEquals("74\nTotal Questions", text(activity, R.id.tv_total_ques));
        assertEquals("02:57:00\nTotal Time", text(activity, R.id.tv_total_time));
        ViewGroup sections = activity.findViewById(R.id.rv_items);
        String[] expected = {"Speaking36 Questions", "Writing4 Questions", "Reading16 Questions",
                "Listening18 Questions"};
        // Each row's title and question count are joined with no space, so "Speaking" and "36
        // Questions" give "Speaking36 Questions".
        for (int i = 0; i < 4; i++) {
            View row = sections.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString()
                    + ((TextView) row.findViewById(R.id.tv_questions)).getText());
        }

        // The code is typed in lower case and comes back as SAVE10 in the detail. Ten percent off
        // $30 gives the $27 shown.
        applyCode(activity, "save10");
        waitUntil(() -> activity.findViewById(R.id.coupon_layout).isShown());
        assertEquals("10% off any of the first two mock tests\nSAVE10\nDiscount % : 10",
                text(activity, R.id.tv_coupon_detail));
        assertEquals("$27 AUD", text(activity, R.id.tv_price));
        tap(root, "Cancel code");
        assertFalse(activity.findViewById(R.id.coupon_layout).isShown());
        assertEquals("$30 AUD", text(activity, R.id.tv_price));

        tap(root, "Subscribe");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity payment = next(activity);
        assertTrue(payment instanceof PaymentActivity);
        // The cancelled code is charged no more: the checkout asks the full price.
        assertTrue(payment.getIntent().getStringExtra("URL").endsWith("&amount=30"));
        // Backing out of checkout finishes only the payment screen, so the second Subscribe below
        // starts a fresh one.
        payment.onBackPressed();
        assertTrue(payment.isFinishing());

        tap(root, "Subscribe");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        payment = next(activity);
        ShadowToast.reset();
        // The checkout's redirects end on a page the screen reads as a failure. The screen toasts
        // and closes itself, the subscribe screen stays open, and no purchase is recorded.
        browse(payment);
        assertEquals("Payment failure", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertFalse(activity.isFinishing());
        assertTrue(StubServer.data().purchases.isEmpty());
    }

    @Test
    public void emptyOrRefusedCodeLeavesThePrice() {
        SubscribeMockTestActivity activity = open("1");
        // A code of only spaces is refused on the field itself, while a code the server refuses
        // comes back as a toast. Neither shows the coupon or changes the price.
        applyCode(activity, "  ");
        assertEquals("Please enter promo code", ((EditText) activity.findViewById(R.id.et_promo_code)).getError());
        applyCode(activity, "NOPE");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid promo code", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.coupon_layout).isShown());
        assertEquals("$30 AUD", text(activity, R.id.tv_price));
    }
}
