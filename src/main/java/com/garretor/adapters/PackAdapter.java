/*
 * Shows a fixed list of eight pack rows from item_pack with no per-row data bound. Each row's
 * holder sets its own click handler, which marks that row as selected by swapping its background
 * and adding a check icon above the plan text.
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

public class PackAdapter extends RecyclerView.Adapter<PackAdapter.MyViewHolder>{

    private Context mContext;

    public PackAdapter(Context context){
        this.mContext=context;
    }

    @Override
    public PackAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pack,parent,false);
        return new PackAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackAdapter.MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed, so eight rows are shown whatever data exists.
        return 8;
    }

    /**
     * An inner class rather than a static one, so onClick can use the adapter's mContext to load
     * the selected drawable.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_plan;
        RelativeLayout r_layout;

        MyViewHolder(View view) {
            super(view);
            tv_plan = view.findViewById(R.id.tv_plan);
            r_layout = view.findViewById(R.id.r_layout);
            r_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == r_layout) {
                r_layout.setBackground(mContext.getDrawable(R.drawable.circle_selected));
                tv_plan.setCompoundDrawablesWithIntrinsicBounds(0 , R.mipmap.check_icon, 0, 0);
            }
        }
    }
}
