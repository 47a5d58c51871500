/*
 * Checks that the Analysis screen of a completed Mock Test 1 lists one row per answered question,
 * titled by its type and code, with the mark the server gave that answer.
 */
package com.garretor.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.garretor.AppTest;
import com.garretor.R;

import org.junit.Test;

import java.io.IOException;

public class AnalysisActivityTest extends AppTest {

    @Test
    public void analysisListsTheAnsweredQuestionsWithTheirMarks() throws IOException {
        buy("1", "1");
        ReportActivityTest.answer("1", 0, "add_speaking_result", "501", "Climate scientists agree that the average");
        ReportActivityTest.answer("1", 73, "add_result_listening", "2402", "Students must register before the course begins.");
        Activity analysis = ReportActivityTest.fromCompleted("Analysis");
        RecyclerView rows = analysis.findViewById(R.id.rv_analysis);
        // Two rows, for the answers to rows 0 and 73; texts ends every TextView with a space,
        // which trim drops at the end.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Read Aloud (RA-01)\nMarks: 23 Write From Dictation (WFD-02)\nMarks: 100",
                ReportActivityTest.texts(rows).trim());
    }
}
