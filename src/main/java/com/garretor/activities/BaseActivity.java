package com.garretor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garretor.R;
import com.garretor.fragments.HistoryFragment;

/**
 * Hosts the test lists of the dashboard tiles: TYPE 0 the attempted tests, which can be
 * continued, and TYPE 1 the completed ones, with report and analysis.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        boolean isAttemptType = getIntent().getIntExtra("TYPE", 0) == 0;
        ((TextView) findViewById(R.id.title)).setText(isAttemptType ? "Attempt Test" : "Completed Test");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HistoryFragment.newInstance(isAttemptType, null))
                    .commit();
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
