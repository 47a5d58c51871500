/*
 * Shows a two-column grid of question types for one practice section and starts practice in the
 * type the user taps. The section index and the PracticeSet come in through newInstance, are kept
 * in the arguments bundle, and are passed to ListQuestionTypeAdapter when the view is built; a
 * tapped cell calls back onQuestionTypeClick with its type.
 */
package com.garretor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretor.R;
import com.garretor.adapters.ListQuestionTypeAdapter;
import com.garretor.interfaces.OnQuestionTypeClick;
import com.garretor.questions_module.QuestionsActivity;
import com.garretor.questions_module.modal.PracticeSet;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ListQuestionTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListQuestionTypeFragment extends Fragment implements OnQuestionTypeClick {

    private static final String ARG_POSITION = "param1";
    private static final String ARG_PRACTICE_SET = "param2";
    private RecyclerView rv_list;
    private int position;
    private PracticeSet practiceSession;

    public ListQuestionTypeFragment() {
    }

    @SuppressLint("ValidFragment")
    public ListQuestionTypeFragment(int position, PracticeSet practiceSession) {
        this.position = position;
        this.practiceSession = practiceSession;
    }

    public static ListQuestionTypeFragment newInstance(int position, PracticeSet practiceSession) {
        ListQuestionTypeFragment fragment = new ListQuestionTypeFragment(position,practiceSession);
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION,position);
        // Stored as a Parcelable so the bundle can carry the whole set across re-creation.
        args.putParcelable(ARG_PRACTICE_SET,practiceSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            // Overwrites the constructor's values; without arguments the fields keep what the
            // constructor set, or 0 and null after the empty constructor.
            practiceSession = getArguments().getParcelable(ARG_PRACTICE_SET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_question_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getContext(),2));
        // The adapter gets this fragment as its click listener plus the position and set read in
        // onCreate, which has already run by the time the view is created.
        rv_list.setAdapter(new ListQuestionTypeAdapter(getContext(),this,position,practiceSession));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onQuestionTypeClick(String type) {

        // Opens the question screen in practice-set mode with the tapped type and no test item.
        new QuestionsActivity().startActivity(getContext(),"practice_set",type,null);
    }
}
