/*
 * Displays purchasable mock tests as cards with the name, short description and a Glide-loaded
 * image, and shows buttons according to each item's state string. Every registered view in a card,
 * the card itself and its three buttons, sends the whole TestlistItem to the single
 * OnListItemClick method. The receiver gets the same call whichever of them was tapped.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretor.R;
import com.garretor.interfaces.OnListItemClick;
import com.garretor.model.TestList;
import com.garretor.service_manager.Constant;

import java.util.List;

public class MockTestAdapter extends RecyclerView.Adapter<MockTestAdapter.MyViewHolder> {

    private Context mContext;
    private boolean isDashboard;
    private OnListItemClick onListItemClick;
    private List<TestList.TestlistItem> testlist;

    public MockTestAdapter(Context mContext, boolean isDashboard, List<TestList.TestlistItem> testlist, OnListItemClick onListItemClick) {
        this.mContext = mContext;
        this.onListItemClick = onListItemClick;
        this.isDashboard = isDashboard;
        this.testlist = testlist;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mock_test, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TestList.TestlistItem data = testlist.get(position);
        holder.tv_name.setText(data.name);
        holder.tv_short_desc.setText(data.shortDesc);
        Glide.with(mContext).load(Constant.TEST_IMAGE_URL + data.image).apply(new RequestOptions().placeholder(R.mipmap.test_icon)).into(holder.iv_image);
        // State "0" shows Buy now with the price, "1" the subscribe button with the price, and "2"
        // only the start button. Any other value matches no case and leaves the texts and
        // visibilities from the view's previous bind. A null state throws NullPointerException
        // from the switch.
        switch (data.state) {

            case "0":
                holder.btn_price.setText("Buy now");
                // For a price of "49" the label reads "$ 49 AUD". The currency text is fixed and
                // not taken from the item.
                holder.tv_price.setText("$ " + data.price + " AUD");

                holder.btn_price.setVisibility(View.VISIBLE);
                holder.btn_start_test.setVisibility(View.GONE);
                holder.btn_subscribe.setVisibility(View.GONE);
                holder.tv_price.setVisibility(View.VISIBLE);
                break;
            case "1":
                holder.btn_price.setVisibility(View.GONE);
                holder.btn_start_test.setVisibility(View.GONE);
                holder.btn_subscribe.setVisibility(View.VISIBLE);
                holder.tv_price.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.btn_price.setVisibility(View.GONE);
                holder.btn_start_test.setVisibility(View.VISIBLE);
                holder.btn_subscribe.setVisibility(View.GONE);
                holder.tv_price.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (isDashboard) {
            return testlist.size();
        } else {
            return testlist.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView item;
        ImageView iv_image;
        TextView tv_name, tv_short_desc, tv_price;
        Button btn_start_test, btn_subscribe, btn_price;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            btn_price = itemView.findViewById(R.id.btn_price);
            tv_short_desc = itemView.findViewById(R.id.tv_short_desc);
            btn_start_test = itemView.findViewById(R.id.btn_start_test);
            btn_subscribe = itemView.findViewById(R.id.btn_subscribe);
            tv_price = itemView.findViewById(R.id.tv_price);

            // The card and all three buttons share this holder as their listener, and onClick does
            // not check which view was tapped.
            item.setOnClickListener(this);
            btn_start_test.setOnClickListener(this);
            btn_subscribe.setOnClickListener(this);
            btn_price.setOnClickListener(this);
        }

        @Override
        public void onClick(View viewItem) {
            if (onListItemClick != null) {
                // The item is looked up at tap time by adapter position, so it reflects the list
                // as it stands then. The call is skipped when no listener was given.
                onListItemClick.onItemClickListenerObject(testlist.get(getAdapterPosition()));
            }
        }
    }
}
