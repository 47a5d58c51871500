/*
 * Shows a reading fill-in-the-blanks question. The passage is rendered from HTML, the answer
 * options appear shuffled in a three-column draggable grid, and a second three-column grid holds
 * one placeholder for each blank counted in the passage. The question and test type come from the
 * fragment arguments in onCreate, and the user record comes from the stored session JSON. The host
 * activity must implement TotalTimerActionListener, because the total timer is started when the
 * view is created and stopped on detach. postAnswer sends the ids in the answer grid, in order,
 * and passes the server's next question id to QuestionsActivity, while showAnswer compares that
 * same grid against the leading options.
 */
package com.garretor.questions_module.reading_sections;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garretor.questions_module.reading_sections.drag_drop.DragListAdapter;
import com.garretor.questions_module.reading_sections.drag_drop.Listener;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading_FillInBlankFragment extends Fragment implements View.OnClickListener, Listener {
    /**
     * Joins the option ids into the optionid parameter that postAnswer sends.
     */
    private static final String SEPARATOR = ",";
    public static String totalTime;
    private String LOG_TAG = Reading_FillInBlankFragment.class.getSimpleName();
    private SingleQuesObj singleQuesObj;
    private String test_type;
    private ImageView iv_image;
    private TextView tv_description, tv_short_title, tv_question;
    private TotalTimerActionListener totalTimerActionListener;
    private EditText returnedText;
    private long responseTime;
    private int currentLength;
    private CountDownTimer response_counter;
    private UserInfo userInfo;
    private LinearLayout option_ll;
    private RecyclerView rv_options;
    private RecyclerView rv_answers;
    /**
     * Holds the number of blanks found in the description. It sizes the answer grid and sets how
     * many leading options showAnswer treats as correct, and it is only ever incremented from
     * zero.
     */
    private int blankCount;
    /**
     * Adapter of the answer grid. postAnswer and showAnswer read the user's current order from it,
     * so both need onViewCreated to have run with a question.
     */
    private DragListAdapter bottomListAdapter;

    /**
     * Required Constructor
     */
    public Reading_FillInBlankFragment() {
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
        return inflater.inflate(R.layout.fragment_fill_in_blank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_description = view.findViewById(R.id.tv_description);
        option_ll = view.findViewById(R.id.option_ll);
        rv_options = view.findViewById(R.id.rv_options);
        rv_answers = view.findViewById(R.id.rv_answers);
        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);

        // There is no null check here. The listener is set in onAttach only when the host
        // implements TotalTimerActionListener, so with any other host this call throws.
        totalTimerActionListener.onStartTimer();

        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            String queString = singleQuesObj.data.mockqestion.get(0).description;
            // The description is HTML, so it is parsed for display, while the raw string is
            // scanned below for blank markers.
            tv_description.setText(Html.fromHtml(queString));
            // count the blanks, each marked by a "{" in the description
            int index = -1;
            // Each pass searches from one past the index. After a hit at k, the index becomes k+1
            // and is incremented again, so the next search starts at k+2. For "a {x} b {y}" the
            // hits are at 2 and 8, giving blankCount 2.
            while (true) {
                index++;
                index = queString.indexOf("{", index);
                if (index == -1) {
                    break;
                }
                System.out.println(index);
                blankCount++;
                index++;
            }
            // Both grids are built only when a question was passed; otherwise both adapters stay
            // null.
            initTopRecyclerView(singleQuesObj);
            initBottomRecyclerView(blankCount);
        }
    }

    private void initTopRecyclerView(SingleQuesObj singleQuesObj) {
        rv_options.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // The options are copied into a new list before shuffling, so singleQuesObj.data.option
        // keeps its server order, which showAnswer relies on.
        List<SingleQuesObj.OptionItem> items = new ArrayList<>();
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            items.add(singleQuesObj.data.option.get(i));
        }

        //   shuffling the list of Draggable Options
        Collections.shuffle(items);

        DragListAdapter myDragRvA = new DragListAdapter(items, this, true);
        rv_options.setAdapter(myDragRvA);
        // The adapter's drag listener is also registered on the option grid view itself; the
        // answer grid gets no such view-level listener.
        rv_options.setOnDragListener(myDragRvA.getDragInstance());
    }

    private void initBottomRecyclerView(int items) {
        rv_answers.setLayoutManager(new GridLayoutManager(getContext(), 3));
        List<SingleQuesObj.OptionItem> list = new ArrayList<>();
        int i = 0;
        // ++i runs before the strings are built, so for items = 3 the placeholders carry "1", "2"
        // and "3" in each string field, with null as the first argument.
        while (i < items) {
            list.add(new SingleQuesObj.OptionItem(null, "" + ++i, "" + i, "" + i));
        }

        // The same adapter type serves both grids, with true for the option grid and false for
        // this one. This fragment receives the Listener callbacks of both.
        bottomListAdapter = new DragListAdapter(list, this, false);
        rv_answers.setAdapter(bottomListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface, yet onViewCreated and
        // onDetach call it unconditionally.
        if (context instanceof TotalTimerActionListener) {
            totalTimerActionListener = (TotalTimerActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the total timer when the fragment leaves its host, pairing with the start in
        // onViewCreated.
        totalTimerActionListener.onStopTimer();
    }

    @Override
    public void onClick(View view) {
    }

    private void onFinishResponseTimeAndMoveToNext() {
        if (test_type.equalsIgnoreCase("mock_test")){
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
        }
    }


    /**
     * Call api to post answer
     */
    public void postAnswer(long reading_section_time) {
        bottomListAdapter.getList();
        StringBuilder builder = new StringBuilder();
        // Builds optionid from the answer grid in display order. For example, ids 4, 7 and 2 give
        // "4,7,2," and the substring below drops the trailing comma.
        for (SingleQuesObj.OptionItem item : bottomListAdapter.getList()) {
            builder.append(item.id).append(SEPARATOR);
        }
        String visibleTextSelected = builder.toString();
        try {
            // On an empty grid the string is empty, so substring(0, -1) throws and the catch
            // leaves optionid as an empty string.
            visibleTextSelected = visibleTextSelected.substring(0, visibleTextSelected.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(visibleTextSelected);
        // The progress dialog shown here is hidden first in both callbacks below.
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        params.put("optionid", visibleTextSelected);
        params.put("user_id", userInfo.data.id);
        // The elapsed reading time comes from the caller and is sent as decimal text.
        params.put("reading_section_timer", "" + reading_section_time);

        ServiceManager.getManager(getActivity()).postStringRequest(params, Constant.add_result_reading, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object string) {
                // The progress dialog is hidden first on both the success and error paths. A body
                // that is not JSON is logged by the catch and shown as a parse error.
                Utils.getInstanse().hideProgressMessage();
                // Skips all UI work if the fragment was detached while the request was in flight,
                // since getContext and getActivity then return null.
                if (!isAdded()) return;
                Log.e("Response", string.toString());
                try {
                    JSONObject object = new JSONObject(string.toString());
                    int status = object.optInt("status");
                    // Only status 1 counts as success. A missing status reads as 0 through optInt
                    // and falls through to a toast with the server's msg.
                    if (status == 1) {
                        // The body is parsed a second time into AnswerObj, and its next field, as
                        // a string, is passed to QuestionsActivity.postQuestion.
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
                // Network or server failures show a dismiss-only alert with the message
                // ServiceManager derives from the error, and the fragment stays on the question.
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
     * Both empty-list callbacks from the drag adapters are ignored.
     */
    @Override
    public void setEmptyListTop(boolean isEmpty) {
    }

    @Override
    public void setEmptyListBottom(boolean isEmpty) {
    }

    public void showAnswer() {
        final ArrayList<String> original_answerlist = new ArrayList<>();
        final ArrayList<String> your_answerlist = new ArrayList<>();

        // The correct answers are the texts of the first blankCount options in server order, so
        // the option list must hold at least blankCount entries.
        for (int i = 0; i < blankCount; i++) {
            original_answerlist.add(singleQuesObj.data.option.get(i).options);
        }
        // The user's answers are the option texts in the answer grid's current order.
        for (int i = 0; i < bottomListAdapter.getList().size(); i++) {
            your_answerlist.add(bottomListAdapter.getList().get(i).options);
        }

        // Tags the question as fill-in-blanks and attaches both lists to the shared question
        // object, so the dialog receives them with it.
        singleQuesObj.data.mockqestion.get(0).answer_type = Constant.QT_READING_FILL_IN_BLANKS;
        singleQuesObj.data.mockqestion.get(0).original_answerlist = original_answerlist;
        singleQuesObj.data.mockqestion.get(0).your_answerlist = your_answerlist;

        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");
    }

}
