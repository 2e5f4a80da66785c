package com.renvozo.meipaimv.community.homepage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvozo.meipaimv.community.homepage.BaseHomepageListFragment;
import com.renvozo.meipaimv.community.homepage.HomepageMVTabFragment;

import java.util.ArrayList;

/**
 * Pages of the homepage. Page 0 is always the user's media tab.
 */
public class HomepagePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseHomepageListFragment> fragments = new ArrayList<>();

    public HomepagePagerAdapter(FragmentManager fm, long uid) {
        super(fm);
        fragments.add(HomepageMVTabFragment.newInstance(uid));
    }

    public ArrayList<BaseHomepageListFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Clears every added page, so nothing of the previous user stays shown.
     */
    public void reset() {
        for (BaseHomepageListFragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.initData();
            }
        }
    }

    /**
     * Reloads the first page of every added tab, since what a list holds depends on who is logged in.
     */
    public void onLoginStateChanged() {
        for (BaseHomepageListFragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.needsRefresh(true);
            }
        }
    }
}
