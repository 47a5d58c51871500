/*
 * Supplies a RecyclerView with item_analysis cards. onCreateViewHolder inflates a card and caches
 * its title and background views in the holder, and onBindViewHolder fills them from the string at
 * the bound position. The item count is the list size, so the list passed in sets how many cards
 * appear.
 */
package com.garretor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.R;

import java.util.List;
import java.util.Random;

/**
 * Shows one card per answered question, each tinted with a color picked from the androidcolors
 * array. A row is HTML text.
 */
public class AnalysisQuestionAdapter extends RecyclerView.Adapter<AnalysisQuestionAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so its size and contents are read again at every count and
     * bind.
     */
    private List<String> questions;

    public AnalysisQuestionAdapter(Context mContext, List<String> questions) {
        this.mContext = mContext;
        this.questions = questions;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        int[] colors = this.mContext.getResources().getIntArray(R.array.androidcolors);
        // A new Random on each bind picks the color again whenever a card is rebound, for example
        // after scrolling back, so a card's tint does not stay fixed. An empty androidcolors array
        // makes nextInt throw IllegalArgumentException.
        int myRandomColor = colors[new Random().nextInt(colors.length)];
        holder.ll_bg.setBackgroundTintList(ColorStateList.valueOf(myRandomColor));
        holder.tv_title.setText(Html.fromHtml(questions.get(position)));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_title;
        CardView ll_bg;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_bg = itemView.findViewById(R.id.ll_bg);
        }

        @Override
        public void onClick(View viewItem) {

        }
    }
}
