package com.garretor.questions_module.reading_sections.drag_drop;

/**
 * Told after each drop whether the option pool (top) and the answer slots (bottom) are empty.
 */
public interface Listener {
    void setEmptyListTop(boolean isEmpty);
    void setEmptyListBottom(boolean isEmpty);
}
