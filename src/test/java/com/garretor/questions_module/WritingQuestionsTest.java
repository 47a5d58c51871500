package com.garretor.questions_module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.garretor.R;
import com.garretor.service_manager.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

public class WritingQuestionsTest extends QuestionScreenTest {

    private static EditText answerField(QuestionsActivity activity) {
        waitUntil(() -> activity.findViewById(R.id.tv_recorded) != null);
        return activity.findViewById(R.id.tv_recorded);
    }

    /**
     * In practice the user reads the task, types, and Answer shows the text beside the model answer; in the mock
     * test Submit stores it with its word count and the next row opens. Gives the task, the model answer and the
     * next row's title.
     */
    private static String[] write(String type, int row, String typed) {
        QuestionsActivity practice = open("practice_set", type, null);
        answerField(practice).setText(typed + " ");
        String task = text(practice, R.id.tv_question);
        tap(practice.getWindow().getDecorView(), "Answer");
        String[] answer = answerDialog();
        assertEquals(typed, answer[0]);

        QuestionsActivity mock = openMock(row);
        answerField(mock).setText(typed);
        String shown = title(mock);
        tap(mock.getWindow().getDecorView(), "Submit");
        waitUntil(() -> !title(mock).equals(shown));
        StubServer.Answer stored = stored(row);
        assertEquals(typed, stored.params.get("usetxt"));
        assertEquals(String.valueOf(typed.split(" ").length), stored.params.get("word_count"));
        assertTrue(stored.measures.get("score") > 0);
        return new String[]{task, answer[1], title(mock)};
    }

    @Test
    public void summarizeWrittenTextShowsThePassage() {
        String[] seen = write(Constant.QT_WRITING_SUMMARIZE_WRITTEN_TEXT, 36,
                "Students who sleep too little remember less.");
        assertTrue(seen[0].startsWith("Sleep plays a central role in learning."));
        assertTrue(seen[1].startsWith("Sleep helps the brain store"));
        assertEquals("Writing\nSummarize Written Text (SWT-02)", seen[2]);
    }

    @Test
    public void writeEssayShowsThePrompt() {
        String[] seen = write(Constant.QT_WRITING_WRITE_ESSAY, 38, "School teaches students to work with others.");
        assertTrue(seen[0].startsWith("Some people think that students should learn"));
        assertTrue(seen[1].startsWith("Learning online gives students freedom"));
        assertEquals("Writing\nWrite Essay (WE-02)", seen[2]);
    }

    @Test
    public void mockAnswerIsSubmittedWhenTheWritingTimeEnds() {
        QuestionsActivity mock = openMock(36);
        answerField(mock).setText("Sleep helps memory.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitUntil(() -> title(mock).endsWith("(SWT-02)"));
        assertEquals("Sleep helps memory.", stored(36).params.get("usetxt"));
    }

    /** In the mock test the user submits two answers at the row: the word counts sent for each. */
    private static String[] wordCounts(int row, String first, String second) {
        QuestionsActivity mock = openMock(row);
        for (String typed : new String[]{first, second}) {
            String shown = title(mock);
            answerField(mock).setText(typed);
            tap(mock.getWindow().getDecorView(), "Submit");
            waitUntil(() -> !title(mock).equals(shown));
        }
        return new String[]{stored(row).params.get("word_count"), stored(row + 1).params.get("word_count")};
    }

    /** The user types a summary with leading, doubled spaces and a line break, then an empty one: 4 and 0 words. */
    @Test
    public void summarizeWrittenTextCountsTheWordsTyped() {
        assertArrayEquals(new String[]{"4", "0"}, wordCounts(36, "  Sleep  helps\nmemory  work. ", ""));
    }

    /** The user writes an empty essay, then one of two paragraphs with doubled spaces: 0 and 6 words. */
    @Test
    public void writeEssayCountsTheWordsTyped() {
        assertArrayEquals(new String[]{"0", "6"}, wordCounts(38, "", "Fees cut  traffic.\n\nBuses get  better."));
    }

    /** The user submits the essay and leaves the screen before the reply comes: the answer is kept, no crash. */
    @Test
    public void writeEssayReplyAfterTheUserLeft() {
        QuestionsActivity mock = openMock(38);
        answerField(mock).setText("Fees cut traffic.");
        beforeTheServerAnswers(() -> {
            tap(mock.getWindow().getDecorView(), "Submit");
            leave();
        });
        waitUntil(() -> stored(38) != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
