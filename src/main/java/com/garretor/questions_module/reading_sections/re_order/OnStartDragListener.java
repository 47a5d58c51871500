package com.garretor.questions_module.reading_sections.re_order;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the user grabs a row's drag handle, so the host can start the drag.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
