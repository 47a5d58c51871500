/*
 * Shows the static reset layout, with a back control that acts like the system Back button.
 */
package com.garretor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garretor.R;

public class ResetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
    }

    public void onBackClick(View view){
        onBackPressed();
    }
}
