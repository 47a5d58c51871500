/*
 * Shows a re-order question's paragraphs and keeps the user's current order in its own list. A
 * press on a row's handle reports that row's holder to OnStartDragListener; as the drag passes
 * other rows, SimpleItemTouchHelperCallback calls onItemMove, which moves the item in the list and
 * tells the RecyclerView. getList then gives the order the user ended with.
 */
package com.garretor.questions_module.reading_sections.re_order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.questions_module.modal.SingleQuesObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a re-order question, one row each. The list given is copied, so sorting the
 * question's own list for the answer dialog leaves the user's order alone. With a null listener
 * the rows only show.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.MyViewHolder> {

    private Context mContext;
    private List<SingleQuesObj.OptionItem> items;
    private OnStartDragListener dragStartListener;

    public RecyclerListAdapter(Context context, List<SingleQuesObj.OptionItem> items, OnStartDragListener dragStartListener) {
        this.mContext = context;
        this.items = new ArrayList<>(items);
        this.dragStartListener = dragStartListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reorder_paragraph, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tv_paragraph.setText(items.get(position).options);
        // Set on every bind, not once in the holder, because a holder can be reused for another
        // row.
        holder.tv_handle.setVisibility(dragStartListener == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The rows in their on-screen order.
     */
    public List<SingleQuesObj.OptionItem> getList() {
        // Returns the adapter's own list, not a copy, so changes made through it alter what the
        // rows show without any notify call.
        return items;
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the rows in between: with A, B, C and a move from 0
        // to 2, removing A leaves B, C, and inserting at 2 gives B, C, A.
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        TextView tv_paragraph, tv_handle;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_paragraph = itemView.findViewById(R.id.tv_paragraph);
            tv_handle = itemView.findViewById(R.id.tv_handle);
            tv_handle.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN starts a drag, so one press gives one onStartDrag call; returning
            // false leaves the event to the handle's own handling.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragStartListener != null) {
                dragStartListener.onStartDrag(this);
            }
            return false;
        }
    }
}
