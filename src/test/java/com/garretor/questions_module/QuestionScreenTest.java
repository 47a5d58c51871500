package com.garretor.questions_module;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.garretor.AppTest;
import com.garretor.R;
import com.garretor.model.TestList;
import com.garretor.service_manager.Constant;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Opens QuestionsActivity as the practice grid and the test lists do, with the device's permissions given. */
abstract class QuestionScreenTest extends AppTest {

    /** The audio player that the screen made last. */
    static MediaPlayer player;

    @Before
    public void watchPlayers() {
        player = null;
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /** Opens the questions screen the way ListQuestionTypeFragment (practice) or the test lists (mock) do. */
    static QuestionsActivity open(String testType, String quesType, TestList.TestlistItem item) {
        signIn("1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.setupActivity(Activity.class);
        new QuestionsActivity().startActivity(list, testType, quesType, item);
        return (QuestionsActivity) next(list);
    }

    /** User 1 has bought test 1 and stands at the given row of it, as the attempted-tests list resumes it. */
    static QuestionsActivity openMock(int row) {
        buy("1", "1");
        answeredUpTo("1", "1", row, false);
        TestList.TestlistItem item = new TestList.TestlistItem();
        item.id = "1";
        item.question_number = String.valueOf(row);
        return open("mock_test", null, item);
    }

    /** The answer the server stored for a row of user 1's test 1. */
    static StubServer.Answer stored(int row) {
        return StubServer.data().progress.get("1/1").answers.get(row);
    }

    static String title(Activity activity) {
        return text(activity, R.id.title);
    }

    /** The open answer dialog's "your answer" and "correct answer" texts. */
    static String[] answerDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_your_answer) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return new String[]{text(dialog, R.id.tv_your_answer), text(dialog, R.id.tv_original_answer)};
    }

    /** The device's part: the audio files of the practice folder and of test 1 can be played. */
    static void audio(String... files) {
        for (String file : files)
            for (String folder : new String[]{"practice/", "1/"})
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.TEST_QUESTION_URL + folder + file),
                        new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Lets the device's clock run until the condition holds (countdowns, audio playback). */
    static void passTimeUntil(BooleanSupplier condition) {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        if (!condition.getAsBoolean()) {
            fail("condition not reached in 60 s of device time");
        }
    }
}
