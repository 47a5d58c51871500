package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import com.garretor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

public class SpeakingQuestionsTest extends QuestionScreenTest {

    /** The recogniser hears the words (the device's part). */
    private static void say(String words, float confidence) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{confidence});
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private static View frame(QuestionsActivity activity) {
        return activity.findViewById(R.id.voice_frame);
    }

    /** Recording starts from a tap on the mic, or by itself once the question's clip has played. */
    private static void record(QuestionsActivity activity, boolean tapMic) {
        waitUntil(() -> frame(activity).findViewById(R.id.ll_mic_running) != null);
        if (tapMic) {
            frame(activity).findViewById(R.id.iv_mic_stopped).performClick();
        }
        passTimeUntil(() -> frame(activity).findViewById(R.id.ll_mic_running).isShown());
    }

    /** The practice screen that speak opened last. */
    private QuestionsActivity practice;

    /**
     * In practice the user taps the mic (or the clip plays first), speaks, sees the transcript, and Answer shows it
     * beside the model answer; in the mock test the user lets the wait pass, recording starts by itself, and Submit
     * stores the words, scored, the microphone goes off and the next row opens. Gives the model answer and the
     * next row's title.
     */
    private String[] speak(String type, int row, String clip, String said) {
        if (clip != null)
            audio(clip, clip.replace("_01", "_02")); // the next row's clip too
        practice = open("practice_set", type, null);
        record(practice, clip == null);
        say(said, 0.8f);
        assertEquals(" " + said, text(frame(practice), R.id.tv_recorded));
        tap(practice.getWindow().getDecorView(), "Answer");
        String[] answer = answerDialog();
        assertEquals(said, answer[0]);

        QuestionsActivity mock = openMock(row);
        record(mock, false);
        String shown = title(mock);
        say(said, 0.8f);
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        tap(mock.getWindow().getDecorView(), "Submit");
        waitUntil(() -> !title(mock).equals(shown));
        assertTrue(shadowOf(heard).isDestroyed());
        StubServer.Answer stored = stored(row);
        assertEquals(" " + said, stored.params.get("usetxt"));
        assertEquals("0.8", stored.params.get("confidance"));
        assertTrue(stored.measures.get("score") > 0);
        return new String[]{answer[1], title(mock)};
    }

    @Test
    public void readAloudShowsThePassageToRead() {
        String[] seen = speak("5", 0, null, "climate scientists agree");
        assertTrue(text(frame(practice), R.id.tv_description).startsWith("Climate scientists agree that"));
        assertTrue(seen[0].startsWith("Climate scientists agree that the average temperature"));
        assertEquals("Speaking\nRead Aloud (RA-02)", seen[1]);
    }

    @Test
    public void repeatSentenceRecordsAfterTheClip() {
        String[] seen = speak("6", 6, "rs_01.wav", "the library closes at nine");
        assertEquals("The library closes at nine on weekdays.", seen[0]);
        assertEquals("Speaking\nRepeat Sentence (RS-02)", seen[1]);
    }

    @Test
    public void describeImageShowsThePicture() {
        String[] seen = speak("7", 16, null, "a blue square on a white background");
        waitUntil(() -> ((ImageView) frame(practice).findViewById(R.id.iv_image)).getDrawable() != null);
        assertTrue(seen[0].startsWith("The picture shows a single blue square"));
        assertEquals("Speaking\nDescribe Image (DI-02)", seen[1]);
    }

    @Test
    public void retellLectureRecordsAfterTheLecture() {
        String[] seen = speak("8", 22, "rl_01.wav", "bees dance to share where flowers are");
        assertTrue(seen[0].startsWith("The lecture explained how honey bees"));
        assertEquals("Speaking\nRe-tell Lecture (RL-02)", seen[1]);
    }

    @Test
    public void answerShortQuestionRecordsAfterTheQuestion() {
        String[] seen = speak("9", 25, "asq_01.wav", "a thermometer");
        assertEquals("A thermometer", seen[0]);
        assertEquals("Speaking\nAnswer Short Question (ASQ-02)", seen[1]);
    }
}
