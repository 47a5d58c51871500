/*
 * Robolectric tests for the reading question types. Each test opens a practice set through the
 * inherited helpers and checks what Answer shows, then resumes mock test 1 at a row, answers by
 * tapping, dragging or picking from lists, submits, and checks what the stub server stored. The
 * private helpers turn on-screen lists into strings, send touch drags and drop events, and look up
 * questions in the server's bank. Tests that change a bank question do so before opening the
 * screen that shows it.
 */
package com.garretor.questions_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.service_manager.Constant;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

public class ReadingQuestionsTest extends QuestionTypeTest {

    @Test
    public void chooseSingleAnswer() {
        choose(Constant.QT_READING_CHOOSE_SINGLE_ANSWER, "To sell books to working people", 40, "RMCS-02",
                "To help working people improve their lives");
        assertStored(40, "optionid", "12012", 1.0);
    }

    @Test
    public void chooseMultipleAnswers() {
        choose(Constant.QT_READING_CHOOSE_MULTIPLE_ANSWER, "Stronger teeth", 42, "RMCM-02", "Better sleep",
                "Lower blood pressure");
        // Several picked options reach the server as one comma-joined string of ids with no
        // spaces.
        assertStored(42, "optionid", "13011,13012", 1.0);
    }

    /** The texts that the list's rows show, in their order on screen. */
    private static List<String> rows(RecyclerView list, int id) {
        // Only rows that are laid out as children are read, so a row scrolled off screen is
        // missing; this is why the reorder test asks for a taller screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /** The user holds the row's handle, drags it over the row above and lets go. */
    private static void dragUp(RecyclerView list, int position) {
        // The row at the position must be laid out, or there is no view holder to take the handle
        // from.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(R.id.tv_handle);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        // Maps the handle's rectangle into the list's coordinates so every touch lands on the
        // handle's centre.
        list.offsetDescendantRectToMyCoords(handle, at);
        // Each pair is an action and how far above the handle's centre it lands: a small 10 px
        // move starts the drag, and a move of the row height plus 10 carries it past the row
        // above, e.g. 110 px for a 100 px row.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 10},
                {MotionEvent.ACTION_MOVE, row.getHeight() + 10}, {MotionEvent.ACTION_UP, row.getHeight() + 10}};
        for (int[] move : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], at.centerX(), at.centerY() - move[1], 0));
            // Each event waits for layout so the next one sees the rows where the last one left
            // them.
            waitUntil(() -> !list.isLayoutRequested());
        }
        // Lets a second of device time pass so delayed work started by the drag can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "h1000dp") // a screen that shows all four paragraphs
    public void reOrderParagraphs() {
        List<String> order = Arrays.asList("Coffee begins as the seed of a red fruit.",
                "Then the seeds are dried in the sun for several days.", "Next the dried seeds are sorted by size.",
                "Finally the dried seeds are roasted until they turn brown.");
        View root = practice(Constant.QT_READING_REORDER_PARAGRAPH);
        // The Answer dialog lists the paragraphs in the right order, which the test takes as the
        // target order.
        assertEquals(order, rows(answer().findViewById(R.id.rv_list), R.id.tv_paragraph));

        root = mock(44);
        RecyclerView list = root.findViewById(R.id.rv_list);
        // The user drags each row up past the rows that belong below it.
        for (int pass = 0; pass < 3; pass++)
            for (int i = 3; i > 0; i--) {
                // Bubble sort by drags: each pass walks from the bottom row up, and three passes
                // are enough to sort any order of four rows. The rows are read again before every
                // comparison because each drag changes them.
                List<String> shown = rows(list, R.id.tv_paragraph);
                // The row at i belongs above the row at i - 1, so it is dragged up one place.
                if (order.indexOf(shown.get(i)) < order.indexOf(shown.get(i - 1)))
                    dragUp(list, i);
            }
        assertEquals(order, rows(list, R.id.tv_paragraph));
        submit("RO-02");
        // The ids are sent in the order the paragraphs stand on screen at submit.
        assertStored(44, "optionid", "14012,14011,14014,14013", 1.0);
    }

    private static View item(RecyclerView grid, String text) {
        // A text not shown gives index -1, and so no view.
        return grid.getChildAt(rows(grid, R.id.tv_option).indexOf(text));
    }

    /** Long-presses the word in the pool and lets it go over the numbered slot. */
    private static void drop(View root, String word, String slot) {
        RecyclerView pool = root.findViewById(R.id.rv_options);
        RecyclerView slots = root.findViewById(R.id.rv_answers);
        View dragged = item(pool, word);
        dragged.performLongClick();
        // DragEvent has no public constructor, so one is built by reflection, with its action set
        // to a drop and its local state set to the dragged view for the slot to read.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mLocalState", dragged);
        item(slots, slot).dispatchDragEvent(drop);
        // Waits until both the pool and the slots have laid out the moved word.
        waitUntil(() -> !pool.isLayoutRequested() && !slots.isLayoutRequested());
    }

    @Test
    public void fillInBlanksByDragging() {
        View root = practice(Constant.QT_READING_FILL_IN_BLANKS);
        drop(root, "colonies", "1");
        // Slot 1 now shows the word, while slot 2 still shows its number.
        assertEquals(Arrays.asList("colonies", "2"), rows(root.findViewById(R.id.rv_answers), R.id.tv_option));
        assertAnswerLists(Arrays.asList("colonies", "2"), Arrays.asList("colonies", "movement"));

        root = mock(47);
        drop(root, "movement", "1");
        drop(root, "colonies", "2");
        submit("RFIB-02");
        // The two words sit in each other's slots, so the ids arrive in slot order and the score
        // is 0.
        assertStored(47, "optionid", "15012,15011", 0.0);
    }

    /** Taps the blank and picks the word from its list. */
    private static void pick(View root, String blank, String word) {
        tap(root, blank);
        // Tapping a blank opens a list dialog of words; only a row whose text equals the word is
        // clicked, and if none matches, nothing is picked.
        ListView words = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < words.getAdapter().getCount(); i++)
            if (word.equals(words.getAdapter().getItem(i).toString()))
                words.performItemClick(words.getChildAt(i), i, i);
    }

    /** The question of the server's bank with the id. */
    private static StubServer.Question bank(String id) {
        for (StubServer.Question question : StubServer.data().questions)
            if (question.id.equals(id))
                return question;
        // A missing id fails the test and names the id.
        throw new AssertionError(id);
    }

    /** The words and blanks that the passage shows, in order. */
    private static List<String> passage(View root) {
        // The flow layout holds one text view for each word or blank.
        ViewGroup flow = root.findViewById(R.id.flow_layout);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++)
            words.add(((TextView) flow.getChildAt(i)).getText().toString());
        return words;
    }

    @Test
    public void fillInBlanksFromLists() {
        View root = practice(Constant.QT_READING_READ_WRITE_FILL_IN_BLANK);
        pick(root, "__1__", "collects");
        assertEquals("collects", text(root, 1)); // the blank's view id is its number
        // The user's list shows "-" for blank 2, which was left empty.
        assertAnswerLists(Arrays.asList("collects", "-"), Arrays.asList("collect", "turn"));

        root = mock(51);
        pick(root, "__1__", "collect");
        pick(root, "__2__", "turn");
        submit("RWFIB-02");
        assertStored(51, "optionid", "16011,16014", 1.0);
    }

    /** The passage has CRLF, CR and LF line breaks: the user sees every word, a one-letter one after a break too. */
    @Test
    public void fillInBlanksPassageShowsEveryWordAfterLineBreaks() {
        // The passage mixes a CRLF, a lone CR and an LF, with the one-letter word "A" right after
        // the first break.
        bank("1601").description = "Bees {1} nectar from flowers.\r\nA bee {2} it\rinto honey\nin the hive .";
        assertEquals(Arrays.asList("Bees", "__1__", "nectar", "from", "flowers.", "A", "bee", "__2__", "it", "into",
                "honey", "in", "the", "hive", "."), passage(practice(Constant.QT_READING_READ_WRITE_FILL_IN_BLANK)));
    }

    /** In a passage with ten blanks the user picks a word for blank ten and submits: the server gets it. */
    @Test
    public void fillInBlanksFromListsSendsThePickForBlankTen() {
        StubServer.Question question = bank("1601");
        question.description = "Bees {1} nectar , {2} it into honey , {3} it in wax , {4} the hive , {5} the queen ,"
                + " {6} their young , {7} the flowers , {8} far , {9} their way and {10} home .";
        // The added option's sequence 10 ties it to the tenth blank, which has no option in the
        // bank question.
        StubServer.Option option = new StubServer.Option();
        option.id = "16017";
        option.options = "return";
        option.correct = "1";
        option.sequence = "10";
        question.option.add(option);
        View root = mock(51);
        pick(root, "__10__", "return");
        assertEquals("return", text(root, 10));
        submit("RWFIB-02");
        // One id is sent for each blank, in blank order, and a blank with no pick is sent as
        // "null", so the pick for blank ten comes tenth.
        assertEquals("null,null,null,null,null,null,null,null,null,16017", stored(51).params.get("optionid"));
    }

    /** The user submits the paragraphs and leaves the screen before the reply comes: the answer is kept, no crash. */
    @Test
    public void reOrderReplyAfterTheUserLeft() {
        View root = mock(44);
        // The tap and the leaving both happen before the server answers, so the reply comes to a
        // screen the user has already left.
        beforeTheServerAnswers(() -> {
            tap(root, "Submit");
            leave();
        });
        // Passes once row 44 is stored and the latest dialog is no longer showing.
        waitUntil(() -> stored(44) != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
