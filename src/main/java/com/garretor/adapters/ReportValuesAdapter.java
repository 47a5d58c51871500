/*
 * Lists score tiles from one ReportData, in one of two sets chosen by the type string given at
 * construction. Type "0" gives four section scores (speaking, reading, writing, listening), and
 * "1" gives six skill scores. getItemCount and onBindViewHolder both branch on that string, so for
 * these two values the row count and the row contents stay in step. Each tile gets a tint, a
 * number and a fixed label, all picked by its position.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.model.ReportData;

public class ReportValuesAdapter extends RecyclerView.Adapter<ReportValuesAdapter.MyViewHolder> {

    private Context mContext;
    ReportData reportData;

    /**
     * Compared case-insensitively against "0" and "1". The constructor always replaces this empty
     * default.
     */
    String type="";

    public ReportValuesAdapter(Context context, String fragTyape, ReportData reportData) {
        this.mContext = context;
        this.type=fragTyape;
        this.reportData = reportData;
    }

    @Override
    public ReportValuesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false);
        return new ReportValuesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportValuesAdapter.MyViewHolder holder, int position) {

        // Within a matching branch, each position sets the tint, the value and the label together,
        // so a recycled holder shows none of an earlier tile's contents.
        if(type.equalsIgnoreCase("0")){
            if(position==0){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d1));
                // The (int) cast drops any fraction, so a score of 72.8 shows as "72".
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreSpeakinigSection));
                holder.tv_skill.setText("Speaking");
            }
            if(position==1){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d2));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreReadingSection));
                holder.tv_skill.setText("Reading");
            }
            if(position==2){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d3));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreWritingSection));
                holder.tv_skill.setText("Writing");
            }
            if(position==3){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d4));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreListeningSection));
                holder.tv_skill.setText("Listening");
            }
        }else if(type.equalsIgnoreCase("1")){
            // The skill set cycles the tints d1 to d4, then starts again at d1 for position 4 and
            // d2 for position 5.
            if(position==0){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d1));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreGrammar));
                holder.tv_skill.setText("Grammar");
            }
            if(position==1){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d2));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreFluency));
                holder.tv_skill.setText("Oral Fluency");
            }
            if(position==2){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d3));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scorePronunciation));
                holder.tv_skill.setText("Pronunciation");
            }
            if(position==3){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d4));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreSpelling));
                holder.tv_skill.setText("Spelling");
            }
            if(position==4){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d1));
                holder.tv_value.setText(String.valueOf((int) reportData.data.scoreVocab));
                holder.tv_skill.setText("Vocabulary");
            }

            if(position==5){
                holder.r_layout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.d2));
                // Unlike the other tiles, scoreForm is not cast to int. String.valueOf therefore
                // shows it in its own type's form, including decimals if it has them.
                holder.tv_value.setText(String.valueOf( reportData.data.scoreForm));
                holder.tv_skill.setText("Written Discourse");
            }

        }


    }

    @Override
    public int getItemCount() {
        // The section set has four rows; every other type string gets six.
        if(type.equalsIgnoreCase("0")){
            return 4;
        }else {
            return 6;

        }

    }

    /**
     * Holds the tile's container, value and label views. They are looked up once per inflated row,
     * so binding only has to set them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_value;
        TextView tv_skill;
        RelativeLayout r_layout;

        MyViewHolder(View view) {
            super(view);
            tv_value = view.findViewById(R.id.tv_value);
            tv_skill = view.findViewById(R.id.tv_skill);
            r_layout = view.findViewById(R.id.r_layout);
            r_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
