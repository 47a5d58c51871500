/*
 * Binds total grid cells, labels each with its one-based number and highlights the one equal to
 * current. A tap on a cell's parent layout sends the zero-based adapter position to the listener
 * and then dismisses the dialog it was given.
 */
package com.garretor.questions_module.dialog_ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.R;

class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.MyViewHolder> {
    int current, total;
    Context context;
    Dialog mDialog;
    JumpToQuestionDialogFragment.OnQuestionNumberClickListener onQuestionNumberClickListener;
    public QuestionNumberAdapter(Context context, int current, int total, Dialog mDialog, JumpToQuestionDialogFragment.OnQuestionNumberClickListener onQuestionNumberClickListener) {
        this.context = context;
        this.current = current;
        this.total = total;
        this.mDialog = mDialog;
        this.onQuestionNumberClickListener = onQuestionNumberClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question_numbers,
                viewGroup, false);
        return new MyViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        // Labels are one-based: position 0 shows "1".
        myViewHolder.tv_question.setText(Integer.toString(position + 1));
        // current is one-based, so current 3 highlights position 2. Both branches set a background
        // so a recycled cell doesn't keep an old highlight.
        if ((position + 1) == current) {
            myViewHolder.relativeLayout.setBackgroundResource(R.drawable.active_question);
        } else {
            myViewHolder.relativeLayout.setBackgroundResource(R.drawable.inactive_question);
        }
    }

    @Override
    public int getItemCount() {
        // One cell per question; a total of 0 leaves the grid empty.
        return total;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout relativeLayout;
        TextView tv_question;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.relativeLayout = itemView.findViewById(R.id.rl_parent);
            this.tv_question = itemView.findViewById(R.id.question);
            // The listener sits on the cell's parent layout, so a tap anywhere in the cell counts.
            relativeLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener, a tap does nothing and the dialog stays open.
            if(onQuestionNumberClickListener!=null){
                // The listener is called before the dismiss, with the zero-based position of the
                // tapped cell.
                onQuestionNumberClickListener.onQuestionNumberClick(getAdapterPosition());
                mDialog.dismiss();
            }
        }
    }
}
