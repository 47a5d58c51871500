/*
 * Two fragments share one container and are told apart by their tags, which showFragment uses to
 * find them in the fragment manager. Each button hides the other tag's fragment and either shows
 * its own or, the first time, adds it. The change-password button opens a dialog fragment over
 * whichever page is showing.
 */
package com.garretor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garretor.R;
import com.garretor.dialogs.ChangePasswordDialogFragment;
import com.garretor.fragments.DashboardFragment;
import com.garretor.fragments.PracticeFragment;

/**
 * The logged-in home. The bottom buttons switch between the dashboard, shown first, and practice.
 * Each is added once and then only hidden or shown, so practice keeps its pages.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG_HOME = "home";
    private static final String TAG_PRACTICE = "practice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a re-creation the fragment manager brings back the fragments itself.
        if (savedInstanceState == null) {
            showFragment(TAG_HOME, TAG_PRACTICE);
        }
    }

    public void onHomeClick(View view) {
        showFragment(TAG_HOME, TAG_PRACTICE);
    }

    public void onPracticeClick(View view) {
        showFragment(TAG_PRACTICE, TAG_HOME);
    }

    public void onChangePasswordClick(View view) {
        new ChangePasswordDialogFragment().show(getSupportFragmentManager(), "change_password");
    }

    /**
     * Example: on first launch neither tag is found, so nothing is hidden and the dashboard is
     * added as "home". The first practice tap hides home and adds "practice"; later taps only
     * toggle visibility. The hide and the show or add go in one transaction, so both change
     * together.
     */
    private void showFragment(String showTag, String hideTag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment hide = manager.findFragmentByTag(hideTag);
        if (hide != null) {
            transaction.hide(hide);
        }
        Fragment show = manager.findFragmentByTag(showTag);
        if (show != null) {
            transaction.show(show);
        } else if (TAG_HOME.equals(showTag)) {
            transaction.add(R.id.container, DashboardFragment.newInstance(null, null), showTag);
        } else {
            transaction.add(R.id.container, PracticeFragment.newInstance(null, null), showTag);
        }
        transaction.commit();
    }
}
