/*
 * Tests the listening question types in practice and mock mode. The per-type tests register their
 * clips with audio, answer in practice mode or through choose, and check what the stub server
 * stored for a numbered mock row. Helpers find a fill-in blank by its hint, click the passage's
 * WordSpans by their text, and list the words under a given span kind. The later tests loop over
 * six practice types to check clip playback on Skip, on Replay during the wait, and when preparing
 * fails. A final test covers a dictation reply that arrives after leaving.
 */
package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.questions_module.listening_sections.incorrect_word.LinkTouchMovementMethod;
import com.garretor.questions_module.listening_sections.incorrect_word.WordSpan;
import com.garretor.service_manager.Constant;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListeningQuestionsTest extends QuestionTypeTest {

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void summarizeSpokenText() {
        audio("sst_01.wav", "sst_02.wav", "lmcm_01.wav");
        View root = practice(Constant.QT_LISTENING_SUMMARIZE_SPOKEN_TEXT);
        // The typed text ends in a space that the answer dialog no longer shows, so the shown
        // answer is trimmed.
        type(root, R.id.tv_recorded, "Exercise helps memory. ");
        tap(root, "Answer");
        String[] answer = answerDialog();
        assertEquals("Exercise helps memory.", answer[0]);
        assertTrue(answer[1].startsWith("The talk explained that regular exercise"));

        String summary = "The speaker argued that recycling saves energy and raw materials, but that reducing what we"
                + " buy in the first place does even more for the environment.";
        root = mock(57);
        type(root, R.id.tv_recorded, summary);
        submit("LMCM-01");
        assertEquals(summary, stored(57).params.get("usetxt"));
        // The summary splits into 26 space-separated words, which is the word_count stored with
        // the text.
        assertStored(57, "word_count", "26", 1.0);
    }

    @Test
    public void chooseMultipleAnswers() {
        audio("lmcm_01.wav", "lmcm_02.wav");
        choose(Constant.QT_LISTENING_CHOOSE_MULTIPLE_ANSWER, "They are always free", 58, "LMCM-02",
                "They need self discipline", "They let students study at their own pace");
        // The two chosen options are stored as a comma-joined list of their ids.
        assertStored(58, "optionid", "18011,18013", 1.0);
    }

    /** The typing box of the numbered blank. */
    private static EditText blank(View root, int number) {
        // Blanks sit among the flow layout's other children. Each blank is found by its hint,
        // which wraps the number in braces and spaces, for example " {2} " for blank 2.
        ViewGroup flow = root.findViewById(R.id.flow_layout);
        for (int i = 0; i < flow.getChildCount(); i++)
            if (flow.getChildAt(i) instanceof EditText
                    && ((EditText) flow.getChildAt(i)).getHint().toString().equals(" {" + number + "} "))
                return (EditText) flow.getChildAt(i);
        throw new AssertionError("no blank " + number);
    }

    @Test
    public void fillInBlanks() {
        audio("lfib_01.wav", "lfib_02.wav");
        View root = practice(Constant.QT_LISTENING_FILL_IN_BLANK);
        blank(root, 1).setText("submit");
        // The second blank was left empty, so its entry is an empty string while the other list
        // holds "Friday".
        assertAnswerLists(Arrays.asList("submit", ""), Arrays.asList("submit", "Friday"));

        root = mock(60);
        blank(root, 1).setText("submit");
        blank(root, 2).setText("Friday");
        submit("LFIB-02");
        // Each blank's text is sent followed by a space and the entries are joined by commas,
        // which gives "submit ,Friday ".
        assertEquals("submit ,Friday ", stored(60).params.get("optionid"));
        // The stored text is the whole sentence with both blanks filled in, including the space
        // before the full stop.
        assertStored(60, "usetxt", "Students must submit their essays before the Friday deadline . ", 1.0);
    }

    @Test
    public void highlightCorrectSummary() {
        audio("hcs_01.wav", "hcs_02.wav");
        choose(Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY, "The speaker says that trees make cities hotter.", 62,
                "HCS-02", "The speaker says that trees cool cities and clean the air.");
        assertStored(62, "optionid", "20011", 1.0);
    }

    @Test
    public void chooseSingleAnswer() {
        audio("lmcs_01.wav", "lmcs_02.wav");
        choose(Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER, "It will cause delays", 64, "LMCS-02",
                "It gives more trains at peak hours");
        assertStored(64, "optionid", "21012", 1.0);
    }

    @Test
    public void selectMissingWord() {
        audio("smw_01.wav", "smw_02.wav");
        choose(Constant.QT_LISTENING_SELECT_MISSING_WORD, "desert", 66, "SMW-02", "ocean");
        assertStored(66, "optionid", "22011", 1.0);
    }

    /** Taps the words of the passage, which the screen has drawn. */
    private static void tapWords(View root, String... words) {
        TextView passage = root.findViewById(R.id.tv_description);
        // The Math.max guards give a 1-by-1 bitmap when the view has no size yet, since a bitmap
        // of zero width or height cannot be created.
        passage.draw(new Canvas(Bitmap.createBitmap(Math.max(1, passage.getWidth()), Math.max(1, passage.getHeight()),
                Bitmap.Config.ARGB_8888)));
        Spanned text = (Spanned) passage.getText();
        // Each WordSpan whose covered text equals one of the given words is clicked directly, so
        // every occurrence of a repeated word is tapped.
        for (WordSpan span : text.getSpans(0, text.length(), WordSpan.class))
            if (Arrays.asList(words).contains(
                    text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()))
                span.onClick(passage);
    }

    /**
     * Returns the text under each span of the given kind. With highlightedOnly set, the spans are
     * cast to WordSpan and only those with shouldHilightWord on are kept, so kind must then be
     * WordSpan.
     */
    private static List<String> spanned(View root, Class<?> kind, boolean highlightedOnly) {
        Spanned text = (Spanned) ((TextView) root.findViewById(R.id.tv_description)).getText();
        List<String> words = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), kind))
            if (!highlightedOnly || ((WordSpan) span).shouldHilightWord)
                words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        return words;
    }

    @Test
    public void highlightIncorrectWords() {
        audio("hiw_01.wav", "hiw_02.wav");
        View root = practice(Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD);
        tapWords(root, "doors");
        assertEquals(Arrays.asList("doors"), spanned(root, WordSpan.class, true));
        tap(root, "Answer");
        // Answer adds background-colour spans over the expected words, here the same two words
        // that the mock row taps and stores.
        assertEquals(Arrays.asList("closes", "Tuesday"), spanned(root, BackgroundColorSpan.class, false));

        root = mock(68);
        tapWords(root, "closes", "Tuesday");
        submit("HIW-02");
        assertStored(68, "optionid", "closes,Tuesday", 1.0);
        // usetxt is the passage with a leading space and each tapped word wrapped in a usertag
        // span.
        assertEquals(" The museum <span class='usertag'>closes</span> its doors to visitors every"
                + " <span class='usertag'>Tuesday</span> morning.", stored(68).params.get("usetxt"));
    }

    /** A tap on a word through LinkTouchMovementMethod: the finger goes down, then up, and the word is marked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so a touch finds its word
    public void tapMarksWord() {
        audio("hiw_01.wav");
        View root = practice(Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD);
        TextView passage = root.findViewById(R.id.tv_description);
        // With this movement method set, the touch goes through LinkTouchMovementMethod, rather
        // than calling the span's onClick as tapWords does.
        passage.setMovementMethod(new LinkTouchMovementMethod());
        passage.draw(new Canvas(Bitmap.createBitmap(Math.max(1, passage.getWidth()), Math.max(1, passage.getHeight()),
                Bitmap.Config.ARGB_8888)));
        // The touch point is the middle of "doors". x lies halfway between the positions of its
        // first character and of the character after its five letters, and y lies halfway down its
        // line, both shifted by the view's padding.
        int start = passage.getText().toString().indexOf("doors");
        Layout layout = passage.getLayout();
        int line = layout.getLineForOffset(start);
        float x = passage.getTotalPaddingLeft()
                + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + 5)) / 2;
        float y = passage.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        passage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which makes a tap.
        passage.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Arrays.asList("doors"), spanned(root, WordSpan.class, true));
    }

    /**
     * Practice types with their first clips: Fill in the Blank, Highlight Correct Summary, Choose Single Answer,
     * Highlight Incorrect Words, Select Missing Word, Write from Dictation.
     */
    private static final String[] TYPES = {Constant.QT_LISTENING_FILL_IN_BLANK,
            Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY, Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER,
            Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD, Constant.QT_LISTENING_SELECT_MISSING_WORD,
            Constant.QT_LISTENING_WRITE_FROM_DICTATION}, CLIPS = {"lfib_01.wav", "hcs_01.wav", "lmcs_01.wav",
            "hiw_01.wav", "smw_01.wav", "wfd_01.wav"};

    /** The user skips the wait: the clip plays once to its end, and the wait's end does not play it again. */
    @Test
    public void skipPlaysClipOnce() {
        audio(CLIPS);
        for (String type : TYPES) {
            View root = practice(type);
            tap(root, "Skip");
            // Skip starts playback at once, without waiting for the countdown to end.
            assertTrue(type, player.isPlaying());
            passTimeUntil(() -> !player.isPlaying());
            // Forty steps of 250 ms give ten more seconds of device time after the clip ends, and
            // the player must stay stopped at each step.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                assertFalse(type, player.isPlaying());
            }
            leave();
        }
    }

    /** The user taps Replay during the wait, while the clip is only prepared: it plays from the start. */
    @Test
    public void replayDuringWaitPlays() {
        audio(CLIPS);
        for (String type : TYPES) {
            View root = practice(type);
            // With ASSERT behaviour, any call the player's current state does not allow fails the
            // test, so Replay must work with the player as it stands, prepared but not started.
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            root.findViewById(R.id.btn_replay).performClick();
            assertTrue(type, player.isPlaying());
            leave();
        }
    }

    /** The clip fails to prepare (the network drops): "Preparing Audio..." goes and the user is told. */
    @Test
    public void audioThatFailsIsTold() {
        for (int i = 0; i < TYPES.length; i++) {
            // This clip's MediaInfo has -1 where audio uses 0, and the error listener is then
            // fired by hand while the player is still PREPARING.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.TEST_QUESTION_URL + "practice/" + CLIPS[i]),
                    new ShadowMediaPlayer.MediaInfo(3000, -1));
            // player is reset so that the wait below sees only the player this screen creates, not
            // one left from the previous type.
            player = null;
            open("practice_set", TYPES[i], null);
            waitUntil(() -> player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARING);
            shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            assertFalse(TYPES[i], ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Audio could not be loaded", ShadowToast.getTextOfLatestToast());
            leave();
        }
    }

    @Test
    public void writeFromDictation() {
        audio("wfd_01.wav", "wfd_02.wav");
        View root = practice(Constant.QT_LISTENING_WRITE_FROM_DICTATION);
        type(root, R.id.tv_recorded, "The results are out next week.");
        tap(root, "Answer");
        assertEquals(Arrays.asList("The results are out next week.", "The results will be announced next week."),
                Arrays.asList(answerDialog()));

        root = mock(70);
        type(root, R.id.tv_recorded, "The results will be announced next week.");
        submit("WFD-02");
        assertEquals("The results will be announced next week.", stored(70).params.get("usetxt"));
        // "The results will be announced next week." has seven space-separated words, which is the
        // word_count stored with it.
        assertStored(70, "word_count", "7", 1.0);
    }

    /** The user submits a dictation in the mock test and leaves before the reply comes: the reply is dropped. */
    @Test
    public void writeFromDictationReplyAfterLeaving() {
        audio("wfd_01.wav", "wfd_02.wav");
        View root = mock(70);
        type(root, R.id.tv_recorded, "The results will be announced next week.");
        beforeTheServerAnswers(() -> {
            tap(root, "Submit");
            leave();
        });
        // The test passes once the server has stored row 70 and the latest dialog has closed, even
        // though the screen that sent the answer is gone.
        waitUntil(() -> stored(70) != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
