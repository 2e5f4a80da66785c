/*
 * Default lower half of the search page: it hosts a history-record child fragment and passes
 * search requests up to its parent fragment when that parent implements SearchWordListener. New
 * words reach the history fragment through showSearchWord, which the parent calls after each
 * search.
 */
package com.renvozo.meipaimv.community.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.search.history.HistorySearchRecordFragment;

/**
 * <p>
 * 主搜索页面中的默认部分碎片，显示历史搜索记录
 */
public class SearchDefaultPageFragment extends BaseFragment implements SearchWordListener {

    private HistorySearchRecordFragment recordFragment;
    /**
     * Set only in onCreateView, so a search before the view exists, or under a parent that doesn't
     * implement the listener, is dropped.
     */
    private SearchWordListener searchListener;

    public static SearchDefaultPageFragment newInstance() {
        return new SearchDefaultPageFragment();
    }

    @Override
    public void search(String keyword, SEARCH_FROM searchFrom) {
        if (searchListener != null) {
            searchListener.search(keyword, searchFrom);
        }
    }

    public void showSearchWord(String word) {
        if (recordFragment != null) {
            recordFragment.addSearchRecord(word);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getParentFragment() instanceof SearchWordListener) {
            searchListener = (SearchWordListener) getParentFragment();
        }

        View view = inflater.inflate(R.layout.search_default_page_fragment, container, false);
        // Each view creation puts a new history fragment into the container, replacing any earlier
        // one.
        recordFragment = HistorySearchRecordFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_history_record, recordFragment)
                .commit();

        return view;
    }
}
