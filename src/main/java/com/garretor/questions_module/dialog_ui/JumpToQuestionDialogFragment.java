/*
 * Shows a full-screen dialog that the user can't cancel, with a grid of question numbers from 1 to
 * total, five per row, and the current one highlighted. newInstance stores both numbers in the
 * arguments, and onCreate reads them back. onCreateDialog builds the dialog, and findViews and
 * setData attach a QuestionNumberAdapter. Taps go to the hosting activity, which is cast to
 * OnQuestionNumberClickListener, so the host must implement that interface.
 */
package com.garretor.questions_module.dialog_ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.garretor.R;

public class JumpToQuestionDialogFragment extends DialogFragment {
    private Dialog mDialog;
    private RecyclerView rv_questions;
    /**
     * current is one-based (the adapter compares it with position + 1); total is the number of
     * cells.
     */
    public int current, total;

    public static JumpToQuestionDialogFragment newInstance(int currentPos,int totalNo) {
        JumpToQuestionDialogFragment jumpToQuestionDialogFragment = new JumpToQuestionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CURRENT",currentPos);
        bundle.putInt("TOTAL",totalNo);
        jumpToQuestionDialogFragment.setArguments(bundle);
        return jumpToQuestionDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when a key is missing, and with current 0 no cell is highlighted.
        current = getArguments().getInt("CURRENT");
        total = getArguments().getInt("TOTAL");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_jump_questions);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the white background, so the dimmed colour shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_dim)));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        findViews(mDialog);
        return mDialog;
    }

    private void findViews(final Dialog dialog) {
        ImageButton ib_close = dialog.findViewById(R.id.ib_close);
        rv_questions = dialog.findViewById(R.id.rv_questions);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Called once the views are bound, because setData needs rv_questions.
        setData();
    }

    private void setData(){
        // Five columns filled row by row: a total of 12 gives rows of 5, 5 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);
        rv_questions.setLayoutManager(gridLayoutManager);
        // The cast throws ClassCastException if the host activity doesn't implement the interface;
        // the dialog is passed so the adapter can close it after a tap.
        QuestionNumberAdapter questionNumberAdapter = new QuestionNumberAdapter(getContext(),current,total,mDialog, (OnQuestionNumberClickListener) getActivity());
        rv_questions.setAdapter(questionNumberAdapter);
    }

    public interface OnQuestionNumberClickListener{
        /**
         * position is the zero-based adapter position, so the cell labelled "3" reports 2.
         */
        void onQuestionNumberClick(int position);
    }
}
