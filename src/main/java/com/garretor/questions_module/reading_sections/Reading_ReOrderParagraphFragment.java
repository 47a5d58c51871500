/*
 * Shows a reading re-order question: its paragraphs appear in shuffled order in a vertical list
 * that the user reorders by dragging through an ItemTouchHelper. The arguments supply the question
 * and test type, and the session supplies the user. The host activity must implement
 * TotalTimerActionListener, because the timer is started on view creation and stopped on detach.
 * postAnswer sends the option ids in the order the adapter's list holds them, and showAnswer opens
 * AnswerDialogFragment with the question.
 */
package com.garretor.questions_module.reading_sections;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.UserInfo;
import com.garretor.questions_module.QuestionsActivity;
import com.garretor.questions_module.TotalTimerActionListener;
import com.garretor.questions_module.dialog_ui.AnswerDialogFragment;
import com.garretor.questions_module.modal.AnswerObj;
import com.garretor.questions_module.modal.SingleQuesObj;
import com.garretor.questions_module.reading_sections.re_order.OnStartDragListener;
import com.garretor.questions_module.reading_sections.re_order.RecyclerListAdapter;
import com.garretor.questions_module.reading_sections.re_order.SimpleItemTouchHelperCallback;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading_ReOrderParagraphFragment extends Fragment implements OnStartDragListener, View.OnClickListener {
    private String LOG_TAG = Reading_ReOrderParagraphFragment.class.getSimpleName();
    public static String totalTime;
    private static final String SEPARATOR = ",";
    private SingleQuesObj singleQuesObj;
    private String test_type;
    private ImageView iv_image;
    private TextView tv_description, tv_short_title, tv_question;
    private TotalTimerActionListener totalTimerActionListener;
    private long responseTime;
    private UserInfo userInfo;
    private RecyclerView rv_list;
    /**
     * Created in setParagraphs and used by onStartDrag, so it must exist before any row asks to
     * start a drag.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the paragraph list whose order postAnswer submits.
     */
    private RecyclerListAdapter adapter;

    /**
     * Required Constructor
     */
    public Reading_ReOrderParagraphFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reorder_paragraph, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_description = view.findViewById(R.id.tv_description);
        rv_list = view.findViewById(R.id.rv_list);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);

        // This call throws unless the host implements TotalTimerActionListener, since onAttach
        // sets the listener only in that case.
        totalTimerActionListener.onStartTimer();

        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            // Copies the category id into answer_type here, ahead of showAnswer passing the object
            // to the dialog.
            singleQuesObj.data.mockqestion.get(0).answer_type = singleQuesObj.data.mockqestion.get(0).categoryId;
        }
        // Called outside the null check, so this fragment needs the SINGLE_QUESTION argument to
        // build its list.
        setParagraphs(singleQuesObj);
    }

    private void setParagraphs(SingleQuesObj singleQuesObj) {
        // Shuffles the question's own option list in place, unlike the copy in the fill-in-blank
        // fragment, and the adapter is passed that same list reference.
        Collections.shuffle(singleQuesObj.data.option);
        adapter = new RecyclerListAdapter(getActivity(), singleQuesObj.data.option, this);
        rv_list.setHasFixedSize(true);
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The helper's callback is built around the adapter, and attaching the helper to rv_list
        // enables the drags that onStartDrag begins.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_list);

        adapter.getList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only for a host implementing the interface, yet it is used without a
        // check in onViewCreated and onDetach.
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the timer start in onViewCreated.
        totalTimerActionListener.onStopTimer();
    }

    @Override
    public void onClick(View view) {

    }

    private void onFinishResponseTimeAndMoveToNext() {
        if (test_type.equalsIgnoreCase("mock_test")) {
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }


    /**
     * Call api to post answer
     */
    public void postAnswer(long reading_section_time) {
        adapter.getList();
        StringBuilder builder = new StringBuilder();
        // The ids go out in the order adapter.getList() returns; for example, ids 3, 1 and 2
        // become "3,1,2" once the trailing comma is cut below.
        for (SingleQuesObj.OptionItem item : adapter.getList()) {
            builder.append(item.id).append(SEPARATOR);
        }
        String visibleTextSelected = builder.toString();
        try {
            // On an empty list, substring(0, -1) throws and the catch leaves optionid empty.
            visibleTextSelected = visibleTextSelected.substring(0, visibleTextSelected.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(visibleTextSelected);
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("optionid", visibleTextSelected);
        params.put("user_id", userInfo.data.id);
        params.put("reading_section_timer", "" + reading_section_time);

        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_reading, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object string) {
                Utils.getInstanse().hideProgressMessage();
                // Stops UI work if the fragment was detached before the response arrived.
                if (!isAdded()) return;
                Log.e("Response", string.toString());
                try {
                    JSONObject object = new JSONObject(string.toString());
                    int status = object.optInt("status");
                    // Only status 1 moves on to the next question; any other value, including a
                    // missing one read as 0, shows the server's msg.
                    if (status == 1) {
                        AnswerObj answerObj = new Gson().fromJson(string.toString(), AnswerObj.class);

                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                String errorMessage = ServiceManager.getError(error);
                // Failures show a dismiss-only alert, and the fragment stays on the current
                // question.
                Utils.getInstanse().showAlertMessage(getContext(), errorMessage, "ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * The fragment is passed to RecyclerListAdapter as its OnStartDragListener; this method hands
     * the given row to the touch helper to begin a drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * No answer lists are built here, unlike the fill-in-blank fragment. The dialog gets the
     * question with the answer_type set in onViewCreated.
     */
    public void showAnswer() {
        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }
}
