/*
 * Callbacks for starting and stopping an overall timer.
 */
package com.garretor.questions_module;

public interface TotalTimerActionListener {
    void onStartTimer();
    void onStopTimer();
}
