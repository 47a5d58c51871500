package com.garretor.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.AppTest;
import com.garretor.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** On a phone tall enough to show all six skills. */
@Config(qualifiers = "h640dp")
public class ReportActivityTest extends AppTest {

    /** Posts a user's answer text to a row of bought Mock Test 1, as the app's Submit does; the server scores it. */
    static void answer(String userId, int row, String endpoint, String questionId, String typed) throws IOException {
        post("gettest", "testid=1&rowperpage=1&row=" + row + "&user_id=" + userId);
        post(endpoint, "user_id=" + userId + "&question_id=" + questionId + "&optionid=&usetxt="
                + URLEncoder.encode(typed, "UTF-8"));
    }

    private static void post(String endpoint, String body) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(StubServer.startForApp() + "api/" + endpoint).openConnection();
        request.setDoOutput(true);
        try (OutputStream out = request.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        request.getInputStream().readAllBytes();
    }

    /** The texts a view shows, in layout order. */
    static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** User 1 taps the button (Report, Analysis) of the test in the Completed Test list; gives the screen it opens. */
    static Activity fromCompleted(String button) {
        signIn("1");
        Activity completed = tile("Completed Test");
        waitUntil(() -> find(completed.getWindow().getDecorView(), button) != null);
        tap(completed.getWindow().getDecorView(), button);
        return next(completed);
    }

    /** Opens the user's report from the Completed Test list; gives each tab's title and shown scores. */
    private static String report() {
        Activity report = fromCompleted("Report");
        ViewPager pages = report.findViewById(R.id.view_pager);
        waitUntil(() -> pages.getChildCount() == 2 && texts(pages).contains("Written Discourse"));
        TabLayout tabs = report.findViewById(R.id.tab_layout);
        return tabs.getTabAt(0).getText() + ": " + texts(pages.getChildAt(0)) + "/ " + tabs.getTabAt(1).getText()
                + ": " + texts(pages.getChildAt(1)).trim();
    }

    @Test
    public void reportShowsTheScoresComputedFromTheUsersAnswers() throws IOException {
        buy("1", "1");
        answer("1", 73, "add_result_listening", "2402", "Students must register before the course begins.");
        // The dictation counts in Listening and the enabling skills; unanswered sections stay at the floor.
        assertEquals("Communicative skills: Speaking 10 Reading 10 Writing 10 Listening 14 / Enabling skills: "
                + "Grammar 90 Oral Fluency 10 Pronunciation 10 Spelling 90 Vocabulary 10 Written Discourse 10", report());
    }
}
