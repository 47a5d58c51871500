/*
 * Supplies one ListQuestionTypeFragment per tab, each built from its tab position and the
 * PracticeSet given at construction. The caller fixes the tab count.
 */
package com.garretor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garretor.fragments.ListQuestionTypeFragment;
import com.garretor.questions_module.modal.PracticeSet;

public class Pager extends FragmentStatePagerAdapter {

    int tabCount;
    PracticeSet practiceSession;

    public Pager(FragmentManager fm, int tabCount,PracticeSet practiceSet) {
        super(fm);
        this.tabCount = tabCount;
        this.practiceSession=practiceSet;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is made on each request, and the position is passed through unchanged.
        return ListQuestionTypeFragment.newInstance(position,practiceSession);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
