package com.garretor.questions_module.reading_sections.drag_drop;

import android.content.ClipData;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.questions_module.modal.SingleQuesObj;

import java.util.List;

/**
 * One of the two grids of a drag-and-drop fill-in-the-blanks question: the option pool (isTop) or
 * the answer slots, one per blank, in blank order. An empty slot holds a placeholder whose id is
 * null and whose text is the slot number.
 * A long press drags an option. Dropped on a slot, it fills it, and the option that was there goes
 * back to the pool; dropped on the pool, an option from a slot goes back there.
 */
public class DragListAdapter extends RecyclerView.Adapter<DragListAdapter.MyViewHolder> implements View.OnLongClickListener {

    private List<SingleQuesObj.OptionItem> list;
    private Listener listener;
    private boolean isTop;
    private DragListener dragListener = new DragListener();

    public DragListAdapter(List<SingleQuesObj.OptionItem> list, Listener listener, boolean isTop) {
        this.list = list;
        this.listener = listener;
        this.isTop = isTop;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_option, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SingleQuesObj.OptionItem item = list.get(position);
        holder.tv_option.setText(item.options);
        holder.tv_option.setBackgroundResource(item.id == null ? R.color.d3 : R.color.d1);
        // Only a real option can be dragged, and only a slot takes a drop on itself.
        holder.itemView.setOnLongClickListener(item.id == null ? null : this);
        holder.itemView.setOnDragListener(isTop ? null : dragListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<SingleQuesObj.OptionItem> getList() {
        return list;
    }

    /**
     * For the pool's RecyclerView, so options dropped anywhere on it go back to the pool.
     */
    public View.OnDragListener getDragInstance() {
        return dragListener;
    }

    @Override
    public boolean onLongClick(View view) {
        view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
        return true;
    }

    private void updateEmpty() {
        if (isTop) {
            listener.setEmptyListTop(list.isEmpty());
        } else {
            boolean isEmpty = true;
            for (SingleQuesObj.OptionItem item : list) {
                if (item.id != null) {
                    isEmpty = false;
                }
            }
            listener.setEmptyListBottom(isEmpty);
        }
    }

    private class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View target, DragEvent event) {
            if (event.getAction() != DragEvent.ACTION_DROP) {
                return true;
            }
            View dragged = (View) event.getLocalState();
            RecyclerView sourceView = (RecyclerView) dragged.getParent();
            DragListAdapter source = (DragListAdapter) sourceView.getAdapter();
            int from = sourceView.getChildAdapterPosition(dragged);
            SingleQuesObj.OptionItem item = source.list.get(from);
            if (target instanceof RecyclerView) {
                // Dropped on the pool: only an option from a slot moves, and its slot empties.
                if (source == DragListAdapter.this) {
                    return true;
                }
                source.list.set(from, new SingleQuesObj.OptionItem(null, "" + (from + 1), "" + (from + 1), "" + (from + 1)));
                list.add(item);
            } else {
                // Dropped on a slot: the slot takes the option, and what it held goes where the
                // option came from (an emptied pool entry is removed, a slot swaps).
                int to = ((RecyclerView) target.getParent()).getChildAdapterPosition(target);
                SingleQuesObj.OptionItem old = list.set(to, item);
                if (source.isTop) {
                    source.list.remove(from);
                    if (old.id != null) {
                        source.list.add(old);
                    }
                } else {
                    source.list.set(from, old);
                }
            }
            source.notifyDataSetChanged();
            notifyDataSetChanged();
            source.updateEmpty();
            updateEmpty();
            return true;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_option;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_option = itemView.findViewById(R.id.tv_option);
        }
    }
}
