/*
 * Serves a fixed list of fragments to a pager through FragmentPagerAdapter: the page count is the
 * list size, and each position maps to the fragment at that index.
 */
package com.renvozo.meipaimv.community.widget;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's list itself, not a copy.
     */
    public final List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, @NonNull List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size-1 makes List.get throw IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
