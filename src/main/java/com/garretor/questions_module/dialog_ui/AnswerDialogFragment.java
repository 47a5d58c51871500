/*
 * Shows a full-screen dialog that the user can't cancel, comparing their answer with the correct
 * one for a single question passed as a serialized SingleQuesObj. newInstance puts the question
 * into the arguments, onCreate reads it back, and onCreateDialog builds the dialog. findViews then
 * binds the views, and setData fills the section that matches the first mockqestion's answer_type.
 * Text and speaking types fill two text views, the reorder type lists the options sorted by their
 * correct position, and the fill-in-blanks type fills two lists. Only the close button dismisses
 * the dialog.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.R;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.questions_module.reading_sections.re_order.RecyclerListAdapter;
import com.garretor.service_manager.Constant;

import java.util.Collections;
import java.util.Comparator;

public class AnswerDialogFragment extends DialogFragment {

    private Dialog mDialog;
    private ScrollView layout_text;
    private LinearLayout ll_fillblank;
    private TextView tv_your_answer, tv_original_answer;
    private ListView rv_your_answer, rv_original_answer;
    private RecyclerView rv_list;
    SingleQuesObj singleQuesObj;


    public static AnswerDialogFragment newInstance(SingleQuesObj singleQuesObj) {
        AnswerDialogFragment answerDialogFragment = new AnswerDialogFragment();
        Bundle bundle = new Bundle();
        // Kept under "QUESTION" in the arguments so the question is restored along with the
        // fragment.
        bundle.putSerializable("QUESTION", singleQuesObj);
        answerDialogFragment.setArguments(bundle);
        return answerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance; onCreate runs before onCreateDialog, so
        // singleQuesObj is ready when findViews uses it.
        singleQuesObj = (SingleQuesObj) getArguments().getSerializable("QUESTION");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_answer);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the white background set two lines above, so the dimmed colour is the one that
        // shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_dim)));
        // Back presses and taps outside are ignored; ib_close is the only way out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        findViews(mDialog);
        return mDialog;
    }

    private void findViews(final Dialog dialog) {
        ImageButton ib_close = dialog.findViewById(R.id.ib_close);
        layout_text = dialog.findViewById(R.id.layout_text);
        ll_fillblank = dialog.findViewById(R.id.ll_fillblank);
        tv_your_answer = dialog.findViewById(R.id.tv_your_answer);
        tv_original_answer = dialog.findViewById(R.id.tv_original_answer);

        rv_list = dialog.findViewById(R.id.rv_list);
        rv_original_answer = dialog.findViewById(R.id.rv_original_answer);
        rv_your_answer = dialog.findViewById(R.id.rv_your_answer);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only the first mockqestion entry is checked; if its answer_type is null, no section is
        // filled and a toast is shown instead.
        if (singleQuesObj.data.mockqestion.get(0).answer_type != null) {
            setData();
        } else {
            Toast.makeText(getContext(), "working in progress from backend", Toast.LENGTH_SHORT).show();
        }

    }

    private void setData() {
        // Each type is tested in its own if, not else-if, and compared ignoring case, so "Text"
        // and "TEXT" both match.
        if (singleQuesObj.data.mockqestion.get(0).answer_type.equalsIgnoreCase("text")) {
            layout_text.setVisibility(View.VISIBLE);
            tv_your_answer.setText(singleQuesObj.data.mockqestion.get(0).answer);
            tv_original_answer.setText(singleQuesObj.data.mockqestion.get(0).description);
        }
        if(singleQuesObj.data.mockqestion.get(0).answer_type.equalsIgnoreCase("speaking_section")){
            layout_text.setVisibility(View.VISIBLE);
            // The speaking type shows your_answer against correct_answer, while the text type
            // above shows answer against description.
            tv_your_answer.setText(singleQuesObj.data.mockqestion.get(0).your_answer);
            tv_original_answer.setText(singleQuesObj.data.mockqestion.get(0).correct_answer);
        }
        if (singleQuesObj.data.mockqestion.get(0).answer_type.equalsIgnoreCase(Constant.QT_READING_REORDER_PARAGRAPH)) {
            rv_list.setVisibility(View.VISIBLE);
            // Sorts the option list in place by correct read as an integer, so the rows come out
            // in the correct order: values "2","1","3" give 1,2,3. A non-numeric correct throws
            // NumberFormatException.
            Collections.sort(singleQuesObj.data.option, new Comparator<SingleQuesObj.OptionItem>() {
                @Override
                public int compare(SingleQuesObj.OptionItem optionItem1, SingleQuesObj.OptionItem optionItem2) {
                    return (Integer.parseInt(optionItem1.correct) - Integer.parseInt(optionItem2.correct));
                }
            });
            // The adapter wraps the list that was just sorted, so its rows follow the correct
            // order.
            RecyclerListAdapter recyclerListAdapter = new RecyclerListAdapter(getContext(), singleQuesObj.data.option, null);
            rv_list.setHasFixedSize(true);
            rv_list.setAdapter(recyclerListAdapter);
            rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        if (singleQuesObj.data.mockqestion.get(0).answer_type.equalsIgnoreCase(Constant.QT_READING_FILL_IN_BLANKS)) {
            ll_fillblank.setVisibility(View.VISIBLE);
            // Concatenating with "" turns a null list into the text "null" instead of passing null
            // to Log.
            Log.e("Constraints", singleQuesObj.data.mockqestion.get(0).original_answerlist + "");
            Log.e("Constraints", singleQuesObj.data.mockqestion.get(0).your_answerlist + "");

            // mDialog was assigned in onCreateDialog before findViews ran, so its context is set
            // here; each list string becomes one row.
            ArrayAdapter originalAnswerAdapter = new ArrayAdapter(mDialog.getContext(), android.R.layout.simple_list_item_1, singleQuesObj.data.mockqestion.get(0).original_answerlist);
            ArrayAdapter yourAnswerAdapter = new ArrayAdapter(mDialog.getContext(), android.R.layout.simple_list_item_1, singleQuesObj.data.mockqestion.get(0).your_answerlist);
            rv_original_answer.setAdapter(originalAnswerAdapter);
            rv_your_answer.setAdapter(yourAnswerAdapter);
        }
    }
}
