/*
 * Shows a fixed three-entry dashboard menu and reports taps back by position. onBindViewHolder
 * picks the title, tint color and icon from hardcoded values for positions 0, 1 and 2, and
 * getItemCount pins the count at three, so the two must change together. Each holder registers
 * itself as the click listener of its card background and forwards the adapter position to the
 * OnDashboardItemClick callback given at construction, which may be null.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.R;

public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.MyViewHolder> {

    private Context mContext;
    private OnDashboardItemClick onDashboardItemClick;

    public DashBoardAdapter(Context mContext, OnDashboardItemClick onDashboardItemClick) {
        this.mContext = mContext;
        this.onDashboardItemClick = onDashboardItemClick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions 0 to 2 map to Attempt Test, Completed Test and Mock Test. Any other position
        // would leave a recycled holder's previous content untouched, but getItemCount never
        // yields one.
        if (position == 0) {
            holder.ll_bg.setBackgroundTintList(this.mContext.getResources().getColorStateList(R.color.d1));
            holder.tv_title.setText("Attempt Test");
            holder.iv_image.setImageResource(R.mipmap.attempt_icon);
        }

        if (position == 1) {
            holder.tv_title.setText("Completed Test");
            holder.ll_bg.setBackgroundTintList(this.mContext.getResources().getColorStateList(R.color.d2));
            holder.iv_image.setImageResource(R.mipmap.completed_test);
        }

        if (position == 2) {
            holder.tv_title.setText("Mock Test");
            holder.ll_bg.setBackgroundTintList(this.mContext.getResources().getColorStateList(R.color.d3));
            holder.iv_image.setImageResource(R.mipmap.mocktest_icon);
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_title;
        ImageView iv_image;
        CardView ll_bg;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_image = itemView.findViewById(R.id.iv_image);
            ll_bg = itemView.findViewById(R.id.ll_bg);
            ll_bg.setOnClickListener(this);
        }

        @Override
        public void onClick(View viewItem) {
            if (onDashboardItemClick != null) {
                // The key passed on is the adapter position, 0 to 2, in the same order as the
                // titles set in onBindViewHolder, so the receiver must use that mapping.
                onDashboardItemClick.onDashboardMenuClick(getAdapterPosition());
            }
        }
    }

    public interface OnDashboardItemClick {

        public void onDashboardMenuClick(int key);
    }


}
