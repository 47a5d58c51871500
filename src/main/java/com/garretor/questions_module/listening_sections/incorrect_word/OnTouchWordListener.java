package com.garretor.questions_module.listening_sections.incorrect_word;

import android.view.View;

/**
 * Handles and identifies touch events on text.
 */

public interface OnTouchWordListener {
    /**
     * Called with the touched word's position, the view touched and the previous status flag.
     */
    void onTouchWords(int wordPosition, View view, boolean prevStatus);
}
