/*
 * Supplies a SubscriptionPackFragment for every tab, each created with null arguments whatever the
 * position, so every page is built the same way. The caller sets the tab count.
 */
package com.garretor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garretor.fragments.SubscriptionPackFragment;

public class SubscriptionPager extends FragmentStatePagerAdapter {

    int tabCount;

    public SubscriptionPager(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return SubscriptionPackFragment.newInstance(null,null);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
