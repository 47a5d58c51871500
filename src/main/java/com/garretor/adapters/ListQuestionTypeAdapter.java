/*
 * Lists the subcategories of one category of a PracticeSet as rows with a name and an icon, and
 * reports a tapped row's subcategory id to an OnQuestionTypeClick callback. The constructor's
 * positionType picks the category index. Count, bind and click all walk
 * practiceSession.data.category.get(positionType).subcategory with the adapter position, so the
 * adapter shows that one category only and the index must lie within the category list. The
 * PracticeSet is kept by reference and read again on every call.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.interfaces.OnQuestionTypeClick;
import com.garretor.questions_module.modal.PracticeSet;
import com.garretor.service_manager.Constant;

public class ListQuestionTypeAdapter extends RecyclerView.Adapter<ListQuestionTypeAdapter.MyViewHolder> {

    private Context mContext;
    private OnQuestionTypeClick onQuestionTypeClick;
    PracticeSet practiceSession;
    /**
     * Index into practiceSession.data.category. No method here changes it after construction, so
     * every row comes from the same category.
     */
    int positionType;

    public ListQuestionTypeAdapter(Context mContext, OnQuestionTypeClick onQuestionTypeClick, int positionType, PracticeSet practiceSession) {
        this.mContext = mContext;
        this.onQuestionTypeClick = onQuestionTypeClick;
        this.practiceSession = practiceSession;
        this.positionType = positionType;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_ques_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The row text comes from the subcategory's category field and the id from the same entry,
        // so the text and the icon always describe one subcategory.
        holder.tv_questiontype.setText(practiceSession.data.category.get(positionType).subcategory.get(position).category);
        String id = practiceSession.data.category.get(positionType).subcategory.get(position).id;
        // The subcategory id string picks the icon, and the incorrect-word and missing-word types
        // share one. With no default branch, an unknown id leaves the image from the previous
        // bind. A null id throws NullPointerException from the switch.
        switch (id) {
            // Each case label must be a compile-time constant String from Constant. If two of
            // these constants held the same value, the switch would not compile.
            case Constant.QT_SPEAKING_ANSWER_SHORT_QUESTIONS:
                holder.iv_image.setImageResource(R.drawable.short_question);
                break;
            case Constant.QT_SPEAKING_RETELL_LECTURE:
                holder.iv_image.setImageResource(R.drawable.retell_lecture);
                break;
            case Constant.QT_SPEAKING_DESCRIBE_IMAGE:
                holder.iv_image.setImageResource(R.drawable.describe_img);
                break;
            case Constant.QT_SPEAKING_REPEAT_SENTENCE:
                holder.iv_image.setImageResource(R.drawable.repeat_sentence);
                break;
            case Constant.QT_SPEAKING_READ_ALOUD:
                holder.iv_image.setImageResource(R.drawable.read_aloud);
                break;
            case Constant.QT_LISTENING_CHOOSE_MULTIPLE_ANSWER:
                holder.iv_image.setImageResource(R.drawable.listening_multi_answer);
                break;
            case Constant.QT_LISTENING_SUMMARIZE_SPOKEN_TEXT:
                holder.iv_image.setImageResource(R.drawable.listening_summarize_text);
                break;
            case Constant.QT_READING_READ_WRITE_FILL_IN_BLANK:
                holder.iv_image.setImageResource(R.drawable.rwfill_blank);
                break;
            case Constant.QT_READING_FILL_IN_BLANKS:
                holder.iv_image.setImageResource(R.drawable.fill_blank);
                break;
            case Constant.QT_READING_REORDER_PARAGRAPH:
                holder.iv_image.setImageResource(R.drawable.re_order);
                break;
            case Constant.QT_READING_CHOOSE_MULTIPLE_ANSWER:
                holder.iv_image.setImageResource(R.drawable.multi_ans);
                break;
            case Constant.QT_READING_CHOOSE_SINGLE_ANSWER:
                holder.iv_image.setImageResource(R.drawable.single_ans);
                break;
            case Constant.QT_LISTENING_WRITE_FROM_DICTATION:
                holder.iv_image.setImageResource(R.drawable.write_dictation);
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_INCORRECT_WORD:
            case Constant.QT_LISTENING_SELECT_MISSING_WORD:
                holder.iv_image.setImageResource(R.drawable.listening_missing_word);
                break;
            case Constant.QT_LISTENING_CHOOSE_SINLGE_ANSWER:
                holder.iv_image.setImageResource(R.drawable.listening_single_answer);
                break;
            case Constant.QT_LISTENING_HIGHLIGHT_CORRECT_SUMMARY:
                holder.iv_image.setImageResource(R.drawable.listening_highlight_summary);
                break;
            case Constant.QT_LISTENING_FILL_IN_BLANK:
                holder.iv_image.setImageResource(R.drawable.listening_fill_blanks);
                break;
            case Constant.QT_WRITING_WRITE_ESSAY:
                holder.iv_image.setImageResource(R.drawable.writtten_easy);
                break;
            case Constant.QT_WRITING_SUMMARIZE_WRITTEN_TEXT:
                holder.iv_image.setImageResource(R.drawable.summarize_written);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the subcategory list's current size, so rows appear or vanish with
        // that list after a notify. A positionType outside the category list fails here before any
        // row is bound.
        return practiceSession.data.category.get(positionType).subcategory.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_questiontype;
        ImageView iv_image;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_questiontype = itemView.findViewById(R.id.tv_questiontype);
            iv_image = itemView.findViewById(R.id.iv_image);
            // Listening on itemView makes a tap anywhere on the row report its subcategory.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View viewItem) {
            // The callback is called without a null check, so the constructor needs a non-null
            // OnQuestionTypeClick. The id sent is the one that chose the row's icon.
            onQuestionTypeClick.onQuestionTypeClick(practiceSession.data.category.get(positionType).subcategory.get(getAdapterPosition()).id);
        }
    }
}
