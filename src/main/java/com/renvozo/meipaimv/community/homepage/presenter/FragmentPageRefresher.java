/*
 * Forwards header and footer refresh switches to the list fragment on the pager's current page.
 * getCurrentFragment looks that page up in the HomepagePagerAdapter's fragment list by the pager's
 * current index and returns null when the pager, adapter or matching fragment is missing. Each
 * setter then does nothing unless the fragment is also added.
 */
package com.renvozo.meipaimv.community.homepage.presenter;

import android.support.v4.view.ViewPager;

import com.renvozo.meipaimv.community.homepage.BaseHomepageListFragment;
import com.renvozo.meipaimv.community.homepage.adapter.HomepagePagerAdapter;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;

import java.util.ArrayList;

public class FragmentPageRefresher implements PageRefresher {
    private final HomepageView view;

    public FragmentPageRefresher(HomepageView view) {
        this.view = view;
    }

    private BaseHomepageListFragment getCurrentFragment() {
        ViewPager pager = view.getPager();
        if (pager == null) return null;
        int index = pager.getCurrentItem();
        // The adapter is cast to HomepagePagerAdapter, so any other adapter type throws here.
        HomepagePagerAdapter adapter = (HomepagePagerAdapter) pager.getAdapter();
        if (adapter == null) return null;
        ArrayList<BaseHomepageListFragment> fragments = adapter.getFragments();
        BaseHomepageListFragment fragment = null;
        // An index at or past the list size yields null, e.g. index 3 with three fragments.
        if (fragments != null && fragments.size() > 0 && index < fragments.size()) {
            fragment = fragments.get(index);
        }
        return fragment;
    }

    @Override
    public void setHeaderEnabled(boolean enable) {
        BaseHomepageListFragment homepageListFragment = getCurrentFragment();
        if (homepageListFragment == null || !homepageListFragment.isAdded()) {
            return;
        }
        // The header switch maps to needsRefresh, while setFooterEnabled below maps to
        // refreshData.
        homepageListFragment.needsRefresh(enable);
    }

    @Override
    public void setFooterEnabled(boolean enable) {
        BaseHomepageListFragment homepageListFragment = getCurrentFragment();
        if (homepageListFragment == null || !homepageListFragment.isAdded()) {
            return;
        }
        homepageListFragment.refreshData(enable);
    }

}
