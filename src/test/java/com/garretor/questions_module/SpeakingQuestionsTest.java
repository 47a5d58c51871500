package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garretor.R;
import com.garretor.service_manager.Constant;
import com.vikramezhil.droidspeech.OnDSPermissionsListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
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
        String[] seen = speak(Constant.QT_SPEAKING_READ_ALOUD, 0, null, "climate scientists agree");
        assertTrue(text(frame(practice), R.id.tv_description).startsWith("Climate scientists agree that"));
        assertTrue(seen[0].startsWith("Climate scientists agree that the average temperature"));
        assertEquals("Speaking\nRead Aloud (RA-02)", seen[1]);
    }

    @Test
    public void repeatSentenceRecordsAfterTheClip() {
        String[] seen = speak(Constant.QT_SPEAKING_REPEAT_SENTENCE, 6, "rs_01.wav", "the library closes at nine");
        assertEquals("The library closes at nine on weekdays.", seen[0]);
        assertEquals("Speaking\nRepeat Sentence (RS-02)", seen[1]);
    }

    @Test
    public void describeImageShowsThePicture() {
        String[] seen = speak(Constant.QT_SPEAKING_DESCRIBE_IMAGE, 16, null, "a blue square on a white background");
        waitUntil(() -> ((ImageView) frame(practice).findViewById(R.id.iv_image)).getDrawable() != null);
        assertTrue(seen[0].startsWith("The picture shows a single blue square"));
        assertEquals("Speaking\nDescribe Image (DI-02)", seen[1]);
    }

    @Test
    public void retellLectureRecordsAfterTheLecture() {
        String[] seen = speak(Constant.QT_SPEAKING_RETELL_LECTURE, 22, "rl_01.wav",
                "bees dance to share where flowers are");
        assertTrue(seen[0].startsWith("The lecture explained how honey bees"));
        assertEquals("Speaking\nRe-tell Lecture (RL-02)", seen[1]);
    }

    @Test
    public void answerShortQuestionRecordsAfterTheQuestion() {
        String[] seen = speak(Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS, 25, "asq_01.wav", "a thermometer");
        assertEquals("A thermometer", seen[0]);
        assertEquals("Speaking\nAnswer Short Question (ASQ-02)", seen[1]);
    }

    /** Whether the running mic shows: the screen is recording. */
    private static boolean recording(QuestionsActivity activity) {
        return frame(activity).findViewById(R.id.ll_mic_running).isShown();
    }

    /** Lets the device's clock run for the given seconds. */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A finger taps the view: a disabled view takes no click. */
    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user replays the question 5 s into the recording; the recording that starts after the clip lasts its
     * full response time.
     */
    private static void assertReplayKeepsRecording(String type, String clip, int responseSeconds) {
        audio(clip);
        QuestionsActivity screen = open("practice_set", type, null);
        record(screen, false);
        pass(5);
        frame(screen).findViewById(R.id.btn_replay).performClick();
        passTimeUntil(() -> !player.isPlaying());
        pass(responseSeconds - 4);
        assertTrue(recording(screen));
    }

    /**
     * The microphone is not yet allowed when the user taps the mic; 10 s later the user allows it and DroidSpeech
     * tells the screen (the library's part). The recording lasts its full response time from then on.
     */
    private static void assertGrantKeepsRecording(String type, int responseSeconds) {
        QuestionsActivity screen = open("practice_set", type, null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        record(screen, true);
        pass(10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((OnDSPermissionsListener) screen.getSupportFragmentManager().findFragmentById(R.id.voice_frame))
                .onDroidSpeechAudioPermissionStatus(true, null);
        pass(responseSeconds - 5);
        assertTrue(recording(screen));
    }

    /** Answer Short Question: replaying the question while answering does not cut the new answer short. */
    @Test
    public void answerShortQuestionReplayKeepsTheNewRecording() {
        assertReplayKeepsRecording(Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS, "asq_01.wav", 10);
    }

    /** Re-tell Lecture: replaying the lecture while answering does not cut the new answer short. */
    @Test
    public void retellLectureReplayKeepsTheNewRecording() {
        assertReplayKeepsRecording(Constant.QT_SPEAKING_RETELL_LECTURE, "rl_01.wav", 40);
    }

    /** Re-tell Lecture: the user replays the lecture during the wait; it plays once and recording follows. */
    @Test
    public void retellLectureReplayDuringTheWaitPlaysOnce() {
        audio("rl_01.wav");
        QuestionsActivity screen = open("practice_set", Constant.QT_SPEAKING_RETELL_LECTURE, null);
        waitUntil(() -> frame(screen).findViewById(R.id.tv_new_waiting_timer) != null);
        passTimeUntil(() -> text(frame(screen), R.id.tv_new_waiting_timer).length() > 0);
        frame(screen).findViewById(R.id.btn_replay).performClick();
        passTimeUntil(() -> recording(screen));
        pass(8);
        assertFalse(player.isPlaying());
    }

    /** Re-tell Lecture: after a recording ends, the user taps the mic and records again. */
    @Test
    public void retellLectureRecordsAgainFromTheMic() {
        audio("rl_01.wav");
        QuestionsActivity screen = open("practice_set", Constant.QT_SPEAKING_RETELL_LECTURE, null);
        record(screen, false);
        frame(screen).findViewById(R.id.iv_mic_running).performClick();
        press(frame(screen).findViewById(R.id.iv_mic_stopped));
        assertTrue(recording(screen));
    }

    /** Describe Image: allowing the microphone after tapping it does not cut the recording short. */
    @Test
    public void describeImageGrantKeepsTheRecording() {
        assertGrantKeepsRecording(Constant.QT_SPEAKING_DESCRIBE_IMAGE, 40);
    }

    /** Read Aloud: allowing the microphone after tapping it does not cut the recording short. */
    @Test
    public void readAloudGrantKeepsTheRecording() {
        assertGrantKeepsRecording(Constant.QT_SPEAKING_READ_ALOUD, 35);
    }

    /** Repeat Sentence whose clip can't be had: the preparing message goes and the user is told. */
    @Test
    public void repeatSentenceTellsWhenItsAudioCannotBeHad() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constant.TEST_QUESTION_URL + "practice/rs_01.wav"),
                new IOException("no network"));
        open("practice_set", Constant.QT_SPEAKING_REPEAT_SENTENCE, null);
        waitUntil(() -> "Audio could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.TEST_QUESTION_URL + "1/rs_01.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, -1));
        ShadowToast.reset();
        QuestionsActivity mock = openMock(6);
        waitUntil(() -> player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARING);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Audio could not be loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(recording(mock));
    }

    /** Re-tell Lecture: the user leaves while answering; the recogniser is closed. */
    @Test
    public void retellLectureClosesTheRecogniserWhenLeft() {
        audio("rl_01.wav");
        QuestionsActivity screen = open("practice_set", Constant.QT_SPEAKING_RETELL_LECTURE, null);
        record(screen, false);
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        leave();
        pass(60);
        assertTrue(shadowOf(heard).isDestroyed());
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }
}
