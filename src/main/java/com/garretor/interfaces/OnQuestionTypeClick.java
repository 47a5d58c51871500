/*
 * Single callback that passes the chosen question type as a plain String.
 */
package com.garretor.interfaces;

public interface OnQuestionTypeClick {
    void onQuestionTypeClick(String quesType);
}
