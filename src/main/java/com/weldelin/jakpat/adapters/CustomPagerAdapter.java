package com.weldelin.jakpat.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldelin.global.helper.fragments.GITFragment;

/**
 * Pages a fixed array of fragments. getItem returns the array's own instance, so callers can
 * reach a page before the pager has attached it.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {

    private final GITFragment[] fragments;

    public CustomPagerAdapter(FragmentManager fm, GITFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public GITFragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
