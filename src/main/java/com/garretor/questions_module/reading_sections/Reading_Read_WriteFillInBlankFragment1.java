/*
 * Renders a reading fill-in-the-blanks question. The passage from the first mock question is split
 * into words inside a FlowLayout, and each word containing "{" becomes a tappable blank. Tapping a
 * blank opens a single-choice dialog limited to options whose sequence matches the blank's number.
 * The choice is stored by slot in two parallel lists: option ids in answerList and option text in
 * yourAnswer. postAnswer sends the ids as one comma-joined string and, on success, asks the
 * hosting QuestionsActivity to load the next question, while showAnswer hands the correct and
 * chosen answers to an AnswerDialogFragment.
 */
package com.garretor.questions_module.reading_sections;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an activity implementing TotalTimerActionListener, because onViewCreated and
 * onDetach call the listener without a null check. The network callbacks also cast getActivity()
 * to QuestionsActivity.
 */
public class Reading_Read_WriteFillInBlankFragment1 extends Fragment implements View.OnClickListener {

    /**
     * Question payload taken from the arguments; only mockqestion.get(0) and data.option are read
     * from it.
     */
    private SingleQuesObj singleQuesObj;
    private String test_type;
    private TextView tv_short_title, tv_question;
    private final static String SEPARATOR = ",";
    private String LOG_TAG = "Reading_Read_WriteFillInBlankFragment";
    private UserInfo userInfo;
    private TextView tv_description;
    private FlowLayout flow_layout;

    private EditText returnedText;

    private TotalTimerActionListener totalTimerActionListener;
    public static String totalTime;
    /**
     * Selected option id per blank, indexed by blank number minus one; a slot stays null until an
     * option is chosen. setFlowLayoutText creates it once, sized to the count of "{" in the
     * passage.
     */
    ArrayList<String> answerList;
    private ArrayList<String> originalAnswer;
    /**
     * Text of every option flagged correct, rebuilt at the start of each showAnswer call.
     */
    private ArrayList<String> answerListoption = new ArrayList<>();
    /**
     * Chosen option text per blank, in the same slots as answerList, holding "-" while a blank is
     * unanswered.
     */
    ArrayList<String> yourAnswer = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both values come from the arguments under "SINGLE_QUESTION" and "TEST_TYPE"; without
            // arguments they stay null and no passage is drawn.
            singleQuesObj = (SingleQuesObj) getArguments().getSerializable("SINGLE_QUESTION");
            test_type = getArguments().getString("TEST_TYPE");
        }
        // Logged-in user details parsed from the JSON saved in the session under "userinfo";
        // data.id is later sent as user_id.
        userInfo = new Gson().fromJson(SessionManager.readString(getActivity(), "userinfo", ""), UserInfo.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fill_in_blank_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_description = view.findViewById(R.id.tv_description);
        flow_layout = view.findViewById(R.id.flow_layout);

        tv_short_title = view.findViewById(R.id.tv_short_title);
        tv_question = view.findViewById(R.id.tv_question);

        // Starts the host's timer each time the view is built; onDetach stops it.
        totalTimerActionListener.onStartTimer();
        if (singleQuesObj != null) {
            tv_short_title.setText(singleQuesObj.data.mockqestion.get(0).shortTitle);
            String description = singleQuesObj.data.mockqestion.get(0).description;

            // Passing null as the answer list renders every blank as a numbered "__n__"
            // placeholder.
            setFlowLayoutText(new StringBuffer(description), null);

        }

    }


    //Label
    private final TextView buildLabel(String label) {

        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding((int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2));
        return textView;
    }

    /**
     * Turns a placeholder word into a tappable blank. All digits in the word are joined into the
     * blank number, so "{12}," gives 12. That number becomes the view id, which the click handler
     * passes to showOptions as the option sequence, and the number minus one is the slot. A word
     * with "{" but no digits leaves the string empty, and Integer.parseInt then throws
     * NumberFormatException.
     */
    private final TextView buildBlankLable(String blankLabel, final ArrayList<String> answerList) {

        final TextView blankView = new TextView(getContext());
        blankView.setTextColor(getResources().getColor(R.color.blue_accent));
        // collect the blank number from a placeholder such as "{1}"
        String numberOnly = "";
        for (int i = 0; i < blankLabel.length(); i++) {
            Character c = blankLabel.charAt(i);
            if (Character.isDigit(c)) {
                numberOnly = numberOnly + c;
            }
        }
        int pos = Integer.parseInt(numberOnly) - 1;

        // When a list is supplied, the blank shows the stored value at its slot instead of the
        // numbered placeholder.
        if (answerList != null) {
            blankView.setTextColor(getResources().getColor(R.color.d2));

            blankView.setText(answerList.get(pos));
        } else {
            blankView.setText("__" + numberOnly + "__");

        }


        // The id carries the blank number to the click listener below, which reads it back through
        // v.getId().
        blankView.setId(Integer.parseInt(numberOnly));
        blankView.setMaxLines(1);
        blankView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        blankView.setTag("BLANK");
        blankView.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        blankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        blankView.setGravity(Gravity.CENTER);
        blankView.setPadding((int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2), (int) dpToPx(2));
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(v.getId(), blankView);
                v.invalidate();

            }
        });

        return blankView;
    }


    /**
     * Converts density-independent pixels to pixels for this screen; for example, 2dp at density
     * 2.0 gives 4.0, and callers cast the result to int, dropping any fraction.
     */
    private final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Rebuilds the FlowLayout from the passage. The answerList parameter only decides how blanks
     * are labelled, while the field of the same name is filled separately below.
     */
    private void setFlowLayoutText(StringBuffer description, ArrayList<String> answerList) {
        flow_layout.removeAllViews();
        // Every CRLF, lone CR or bare LF becomes a single space, so the text splits into words on
        // one separator.
        String oneLine = description.toString().replaceAll("\\r\\n|\\r|\\n", " ");
        StringBuffer passage = new StringBuffer(oneLine);

        // Splitting on single spaces yields empty strings for runs of spaces, and the isEmpty
        // check below skips them.
        List<String> items = Arrays.asList(passage.toString().split(" "));
        int cursor = 0;

        for (int i = 0; i < items.size(); i++) {
            // start and end track each word's position only for the debug print; they do not
            // affect which views are added.
            int start = passage.indexOf(items.get(i), cursor);
            int end = start + items.get(i).length();
            cursor = end;

            if (!items.get(i).isEmpty()) {
                System.out.println(items.get(i) + " " + start + ":" + end);
                // Any word containing "{" counts as a blank, including one with trailing
                // punctuation such as "{2}.".
                if (items.get(i).contains("{")) {
                    flow_layout.addView(buildBlankLable(items.get(i), answerList));
                } else {
                    flow_layout.addView(buildLabel(items.get(i)));
                }
            }
        }


        // one empty answer slot per "{" placeholder
        if(this.answerList==null){
            this.answerList = new ArrayList<>();
            yourAnswer = new ArrayList<>();
            // Slots are created only while the field is still null, so a later rebuild keeps
            // earlier selections. Each "{" found adds one null id and one "-" text, and stepping
            // lastIndex by 2 moves past the brace and the next character. For "a {1} b {2}" the
            // scan finds two braces and so gives two slots.
            int lastIndex = 0;
            while(lastIndex != -1){

                lastIndex = passage.indexOf("{",lastIndex);

                if(lastIndex != -1){
                    this.answerList.add(null);
                    yourAnswer.add("-");
                    lastIndex += 2;
                }
            }
        }

    }

    public void showAnswer() {

        // Joins the chosen ids with commas only for the debug print; a null slot is appended as
        // the text "null".
        StringBuilder sBuilder = new StringBuilder();
        for (String s : answerList) {
            sBuilder.append(s);
            sBuilder.append(SEPARATOR);
        }
        String strSep = sBuilder.toString();
        // With no blanks the string is empty, so substring(0, -1) throws
        // StringIndexOutOfBoundsException; the catch keeps the empty string.
        try {
            strSep = strSep.substring(0, strSep.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(strSep);

        answerListoption.clear();
        // Collects the text of each option whose correct flag is "1", in the order the options
        // appear in data.option.
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            if (singleQuesObj.data.option.get(i).correct.equalsIgnoreCase("1")) {
                answerListoption.add(singleQuesObj.data.option.get(i).options);
            }

        }

        singleQuesObj.data.mockqestion.get(0).answer_type=Constant.QT_READING_FILL_IN_BLANKS;
        // The same answerListoption instance is stored on the question, so the clear() at the
        // start of the next call also empties the list the question holds.
        singleQuesObj.data.mockqestion.get(0).original_answerlist=answerListoption;
        singleQuesObj.data.mockqestion.get(0).your_answerlist=yourAnswer;

        // The dialog receives the whole question object, now carrying the answer type, the correct
        // answers and the chosen answers.
        AnswerDialogFragment.newInstance(singleQuesObj).show(getFragmentManager(), "");

    }

    /**
     * Taps on blanks are handled by the listener attached to each blank in buildBlankLable, so
     * this handler does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TotalTimerActionListener)
            totalTimerActionListener = (TotalTimerActionListener) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the host's timer when the fragment leaves its activity, pairing with the start in
        // onViewCreated.
        totalTimerActionListener.onStopTimer();
    }

    //on response time completion
    private void onFinishResponseTimeAndMoveToNext() {
        //if type mock_test then go to next question
        if (test_type.equalsIgnoreCase("mock_test"))
            ((QuestionsActivity) getActivity()).onSubmitAnswerClick(null);
    }


    /**
     * Submits the selections. Slot ids are joined by commas and the trailing comma is cut, so ids
     * [12, null, 30] become "12,null,30". A progress message stays up until one of the two
     * listeners hides it.
     */
    public void postAnswer(long totalTime) {
        StringBuilder sBuilder = new StringBuilder();
        for (String s : answerList) {
            sBuilder.append(s);
            sBuilder.append(SEPARATOR);
        }
        String strSep = sBuilder.toString();
        try {
            strSep = strSep.substring(0, strSep.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(strSep);
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", singleQuesObj.data.mockqestion.get(0).id);
        map.put("optionid", strSep);
        map.put("user_id", userInfo.data.id);
        // totalTime, in seconds, is sent as a decimal string, for example 45 as "45".
        map.put("reading_section_timer", totalTime + "");
        ServiceManager.getManager(getActivity()).postStringRequest(map, Constant.add_result_reading, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                // Each listener hides the progress message first and then stops if the fragment is
                // no longer attached, because the toasts, the alert and the activity cast below
                // need a context.
                if (!isAdded()) return;
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Status 1 means the answer was accepted: the response is parsed as AnswerObj,
                    // and data.next is passed to the activity to load the following question. Any
                    // other status shows the server's msg text.
                    if (jsonObject.optInt("status") == 1) {
                        AnswerObj answerObj =
                                new Gson().fromJson(response.toString(), AnswerObj.class);
                        ((QuestionsActivity) getActivity()).postQuestion(String.valueOf(answerObj.data.next));
                    } else {
                        Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported through the same error-text
                    // mapping that network failures use.
                    Toast.makeText(getContext(), ServiceManager.getError(new ParseError(e)), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                if (!isAdded()) return;
                // Network and server failures are turned into readable text by ServiceManager and
                // shown in an alert whose only button dismisses it.
                String resultError = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), resultError, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Shows the choices for one blank. sequence is the blank number, and only options whose
     * sequence string equals it, ignoring case, are added. If none match, the dialog lists no
     * rows.
     */
    public void showOptions(int sequence, TextView blankView) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(R.mipmap.app_icon);
        alertDialog.setTitle("Select One Option:-");
        final ArrayAdapter<SingleQuesObj.OptionItem> arrayAdapter = new ArrayAdapter<SingleQuesObj.OptionItem>(getContext(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < singleQuesObj.data.option.size(); i++) {
            if (singleQuesObj.data.option.get(i).sequence.equalsIgnoreCase(sequence + "")) {
                arrayAdapter.add(singleQuesObj.data.option.get(i));
            }
        }
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the filtered adapter, not the index in data.option.
                SingleQuesObj.OptionItem optionItem = arrayAdapter.getItem(which);
                // Sequence "1" to "9" maps to slot 0 to 8, and any higher sequence n to slot n - 1.
                switch (optionItem.sequence) {
                    case "1":
                        answerList.set(0, optionItem.id);
                        yourAnswer.set(0, optionItem.options);
                        break;

                    case "2":
                        answerList.set(1, optionItem.id);
                        yourAnswer.set(1, optionItem.options);
                        break;
                    case "3":
                        answerList.set(2, optionItem.id);
                        yourAnswer.set(2, optionItem.options);
                        break;
                    case "4":
                        answerList.set(3, optionItem.id);
                        yourAnswer.set(3, optionItem.options);
                        break;
                    case "5":
                        answerList.set(4, optionItem.id);
                        yourAnswer.set(4, optionItem.options);
                        break;
                    case "6":
                        answerList.set(5, optionItem.id);
                        yourAnswer.set(5, optionItem.options);
                        break;
                    case "7":
                        answerList.set(6, optionItem.id);
                        yourAnswer.set(6, optionItem.options);
                        break;
                    case "8":
                        answerList.set(7, optionItem.id);
                        yourAnswer.set(7, optionItem.options);
                        break;
                    case "9":
                        answerList.set(8, optionItem.id);
                        yourAnswer.set(8, optionItem.options);
                        break;
                    default:
                        // The slot must fall within the count of "{" found in the passage;
                        // otherwise set() throws IndexOutOfBoundsException.
                        answerList.set(Integer.parseInt(optionItem.sequence) - 1, optionItem.id);
                        yourAnswer.set(Integer.parseInt(optionItem.sequence) - 1, optionItem.options);
                        break;
                }


                dialog.dismiss();

                // The blank now shows the chosen option's toString text, the same text the adapter
                // rows display, in place of the placeholder.
                blankView.setTextColor(getResources().getColor(R.color.blue_accent));
                blankView.setText(optionItem.toString());


            }
        });
        alertDialog.show();
    }


}
