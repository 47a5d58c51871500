/*
 * Shows the four section tiles of a test detail. Each tile has a hardcoded title and icon, plus
 * the question total read from the matching entry of the category list. getItemCount always
 * returns 4 and onBindViewHolder reads category.get(position) before choosing labels. The list
 * therefore needs at least four entries, in the order Speaking, Writing, Reading, Listening.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.model.TestDetail;

import java.util.List;

public class MockTestQuestionTypeAdapter extends RecyclerView.Adapter<MockTestQuestionTypeAdapter.MyViewHolder> {

    private Context mContext;
    private List<TestDetail.CategoryItem> category;

    public MockTestQuestionTypeAdapter(Context mContext, List<TestDetail.CategoryItem> category) {
        this.mContext = mContext;
        this.category = category;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // This is read before the position checks, so a list shorter than four fails when the
        // missing index is bound.
        TestDetail.CategoryItem data = category.get(position);
        if (position == 0) {
            holder.tv_title.setText("Speaking");
            // totalQue is appended as it is, for example 20 gives "20 Questions", and 1 gives "1
            // Questions".
            holder.tv_questions.setText(data.totalQue + " Questions");
            holder.iv_image.setImageResource(R.mipmap.speaking_active);
        }

        // The checks are written out of order, but position 1 is Writing and 2 is Reading, which
        // fixes the order the category list must follow.
        if (position == 2) {
            holder.tv_title.setText("Reading");
            holder.tv_questions.setText(data.totalQue + " Questions");
            holder.iv_image.setImageResource(R.mipmap.reading_active);
        }

        if (position == 1) {
            holder.tv_title.setText("Writing");
            holder.tv_questions.setText(data.totalQue + " Questions");
            holder.iv_image.setImageResource(R.mipmap.writing_active);
        }

        if (position == 3) {
            holder.tv_title.setText("Listening");
            holder.tv_questions.setText(data.totalQue + " Questions");
            holder.iv_image.setImageResource(R.mipmap.listening_active);
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title,tv_questions;
        ImageView iv_image;
        LinearLayout ll_bg;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_questions = itemView.findViewById(R.id.tv_questions);
            ll_bg = itemView.findViewById(R.id.ll_bg);
        }
    }
}
