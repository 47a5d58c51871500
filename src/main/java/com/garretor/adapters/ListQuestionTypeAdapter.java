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

/**
 * Lists the subcategories of one practice category. positionType is the index into
 * practiceSession.data.category, and each row is one subcategory.
 */
public class ListQuestionTypeAdapter extends RecyclerView.Adapter<ListQuestionTypeAdapter.MyViewHolder> {

    private Context mContext;
    private OnQuestionTypeClick onQuestionTypeClick;
    PracticeSet practiceSession;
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
        // positionType must be a valid index into category here, in getItemCount and in onClick.
        holder.tv_questiontype.setText(practiceSession.data.category.get(positionType).subcategory.get(position).category);
        String id = practiceSession.data.category.get(positionType).subcategory.get(position).id;
        // The subcategory id string picks the icon, and "23" and "22" share one. With no default
        // branch, an unknown id leaves the image from the previous bind. A null id throws
        // NullPointerException from the switch.
        switch (id) {
            case "9":
                holder.iv_image.setImageResource(R.drawable.short_question);
                break;
            case "8":
                holder.iv_image.setImageResource(R.drawable.retell_lecture);
                break;
            case "7":
                holder.iv_image.setImageResource(R.drawable.describe_img);
                break;
            case "6":
                holder.iv_image.setImageResource(R.drawable.repeat_sentence);
                break;
            case "5":
                holder.iv_image.setImageResource(R.drawable.read_aloud);
                break;
            case "18":
                holder.iv_image.setImageResource(R.drawable.listening_multi_answer);
                break;
            case "17":
                holder.iv_image.setImageResource(R.drawable.listening_summarize_text);
                break;
            case "16":
                holder.iv_image.setImageResource(R.drawable.rwfill_blank);
                break;
            case "15":
                holder.iv_image.setImageResource(R.drawable.fill_blank);
                break;
            case "14":
                holder.iv_image.setImageResource(R.drawable.re_order);
                break;
            case "13":
                holder.iv_image.setImageResource(R.drawable.multi_ans);
                break;
            case "12":
                holder.iv_image.setImageResource(R.drawable.single_ans);
                break;
            case "24":
                holder.iv_image.setImageResource(R.drawable.write_dictation);
                break;
            case "23":
            case "22":
                holder.iv_image.setImageResource(R.drawable.listening_missing_word);
                break;
            case "21":
                holder.iv_image.setImageResource(R.drawable.listening_single_answer);
                break;
            case "20":
                holder.iv_image.setImageResource(R.drawable.listening_highlight_summary);
                break;
            case "19":
                holder.iv_image.setImageResource(R.drawable.listening_fill_blanks);
                break;
            case "11":
                holder.iv_image.setImageResource(R.drawable.writtten_easy);
                break;
            case "10":
                holder.iv_image.setImageResource(R.drawable.summarize_written);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return practiceSession.data.category.get(positionType).subcategory.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_questiontype;
        ImageView iv_image;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_questiontype = itemView.findViewById(R.id.tv_questiontype);
            iv_image = itemView.findViewById(R.id.iv_image);
            // The whole row is clickable.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View viewItem) {
            // The listener gets the subcategory id, not the position. It is called without a null
            // check, so the constructor argument must be non-null.
            onQuestionTypeClick.onQuestionTypeClick(practiceSession.data.category.get(positionType).subcategory.get(getAdapterPosition()).id);
        }
    }
}
