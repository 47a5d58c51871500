/*
 * Renders purchased test entries as history cards and routes button taps to an
 * OnHistoryItemClickListener. The isResumeTest flag, fixed at construction, decides for every row
 * whether the continue button or the report and analysis pair is visible. onBindViewHolder loads
 * the test image with Glide from TEST_IMAGE_URL plus the item's image name, then fills duration,
 * purchase date, completion state, test time and question count. The holder maps each button to
 * one listener method, passing the test id or, for continue, the whole item.
 */
package com.garretor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.garretor.interfaces.OnHistoryItemClickListener;
import com.garretor.model.TestHistory;
import com.garretor.service_manager.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Indexed by both onBindViewHolder and the holder's click handler through the adapter
     * position, so the two stay aligned only while changes to this list are matched by adapter
     * notifications.
     */
    private final List<TestHistory.TestItem> testhistory;
    private boolean isResumeTest;
    private OnHistoryItemClickListener onHistoryItemClickListener;

    public HistoryAdapter(Context mContext, boolean isResumeTest, OnHistoryItemClickListener onHistoryItemClickListener, List<TestHistory.TestItem> testhistory) {
        this.mContext = mContext;
        this.isResumeTest = isResumeTest;
        this.onHistoryItemClickListener = onHistoryItemClickListener;
        this.testhistory = testhistory;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TestHistory.TestItem data = testhistory.get(position);
        // The placeholder shows while the image loads. The URL is a plain concatenation, so a null
        // image name becomes the text "null" inside the URL.
        Glide.with(mContext).load(Constant.TEST_IMAGE_URL + data.details.image).apply(new RequestOptions().placeholder(R.mipmap.test_icon)).into(holder.iv_image);
        if (isResumeTest) {
            holder.continue_btn.setVisibility(View.VISIBLE);
            holder.report_btn.setVisibility(View.GONE);
            holder.analysis_btn.setVisibility(View.GONE);

        } else {
            holder.continue_btn.setVisibility(View.GONE);
            holder.report_btn.setVisibility(View.VISIBLE);
            holder.analysis_btn.setVisibility(View.VISIBLE);
        }

        // duration is parsed as a clock time, e.g. "01:30:00" gives "1h 30m". If parsing fails,
        // tv_total_time shows duration as it came.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date date = sdf.parse(data.details.duration);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The parser is lenient by default, so a value such as "25:10:00" rolls into the next
            // day and shows as "1h 10m". Seconds are dropped.
            int hr = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            holder.tv_total_time.setText(hr + "h " + min + "m");
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_total_time.setText(data.details.duration);
        }
        holder.tv_testname.setText(data.details.name);
        holder.tv_buytest.setText("Purchased on " + data.buyDate);
        // A completedStatut of "1", compared ignoring case, puts the check icon above the label,
        // and any other value puts the close icon there. A null completedStatut throws
        // NullPointerException.
        if (data.completedStatut.equalsIgnoreCase("1")) {
            holder.tv_iscompleted.setText("Completed");
            holder.tv_iscompleted.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.check_icon, 0, 0);
        } else {
            holder.tv_iscompleted.setText("Completed");
            holder.tv_iscompleted.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.close, 0, 0);
        }

        // An empty testTime is replaced by "0" in the item itself, so the change stays in the
        // shared list after this bind. A null testTime throws here.
        if(data.testTime.equalsIgnoreCase("")){
            data.testTime="0";
        }
        // The newline puts the value above its caption, for example testTime "45" shows as 45 over
        // Test Time.
        holder.tv_testtime.setText(data.testTime+"\nTest Time");
        holder.tv_total_ques.setText(data.testQuestionNumber+"\nTotal Questions");




    }

    @Override
    public int getItemCount() {
        return testhistory.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button report_btn, analysis_btn, continue_btn;
        ImageView iv_image;
        TextView tv_testname,tv_total_time,tv_buytest,tv_iscompleted,tv_testtime,tv_total_ques;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            continue_btn = itemView.findViewById(R.id.continue_btn);
            report_btn = itemView.findViewById(R.id.report_btn);
            analysis_btn = itemView.findViewById(R.id.analysis_btn);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_testname = itemView.findViewById(R.id.tv_testname);
            tv_total_time = itemView.findViewById(R.id.tv_total_time);
            tv_buytest = itemView.findViewById(R.id.tv_buytest);
            tv_iscompleted = itemView.findViewById(R.id.tv_iscompleted);
            tv_testtime=itemView.findViewById(R.id.tv_testtime);
            tv_total_ques=itemView.findViewById(R.id.tv_total_ques);

            report_btn.setOnClickListener(this);
            analysis_btn.setOnClickListener(this);
            continue_btn.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Views are matched by identity against the three buttons. Each check skips the call
            // when no listener was given.
            if (view == report_btn) {
                if (onHistoryItemClickListener != null) {
                    onHistoryItemClickListener.onReportClick(testhistory.get(getAdapterPosition()).testId);
                }
            }

            if (view == analysis_btn) {
                if (onHistoryItemClickListener != null) {
                    onHistoryItemClickListener.onAnalysisClick(testhistory.get(getAdapterPosition()).testId);
                }
            }

            if (view == continue_btn) {
                if (onHistoryItemClickListener != null) {
                    // Continue passes the full TestItem rather than its testId, so the receiver
                    // gets the details, dates and status as well.
                    onHistoryItemClickListener.onContinueClick(testhistory.get(getAdapterPosition()));
                }
            }
        }
    }


}
