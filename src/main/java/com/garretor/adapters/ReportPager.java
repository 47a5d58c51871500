/*
 * Supplies the report tabs. Each page is a ReportSkillsFragment sharing one ReportData, and a type
 * string built from the tab position tells it what to show.
 */
package com.garretor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garretor.fragments.ReportSkillsFragment;
import com.garretor.model.ReportData;

public class ReportPager extends FragmentStatePagerAdapter {

    int tabCount;
    ReportData reportData;

    public ReportPager(FragmentManager fm, int tabCount,ReportData reportData) {
        super(fm);
        this.tabCount = tabCount;
        this.reportData=reportData;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 maps to type "0" and position 1 to "1". These are the same strings
        // ReportValuesAdapter tests to choose between section scores and skill scores.
        switch (position){
            case 0:
                return ReportSkillsFragment.newInstance("0",reportData);
            case 1:
                return ReportSkillsFragment.newInstance("1",reportData);
        }

        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }


}
