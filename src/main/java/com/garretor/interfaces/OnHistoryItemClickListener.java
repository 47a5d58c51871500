/*
 * Callbacks for a history entry: two receive only a test id, one receives the whole
 * TestHistory.TestItem.
 */
package com.garretor.interfaces;

import com.garretor.model.TestHistory;

public interface OnHistoryItemClickListener {
    void onReportClick(String testId);
    void onAnalysisClick(String testId);
    void onContinueClick(TestHistory.TestItem testItem);
}
