/*
 * Links the history adapter to the search listener and owns the loader. Row taps read the word
 * from the tapped view's tag and pass it to search with SEARCH_FROM.DEFAULT. attachLoader starts a
 * history load that reports to the given callback, and release stops further callbacks.
 */
package com.renvozo.meipaimv.community.search.history;

import android.view.View;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SearchWordListener;

class SearchHistoryController {
    private SearchHistoryLoader loader;
    private SearchWordListener searchProxy;

    public void release() {
        if (loader != null) {
            loader.cancel();
        }
    }

    public void setSearchProxy(SearchWordListener searchProxy) {
        this.searchProxy = searchProxy;
    }

    public void bindAdapter(SearchHistoryAdapter adapter) {
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchProxy is read at tap time, so it may be set before or after bindAdapter.
                // Taps on views without a String tag do nothing.
                if (searchProxy != null && !UiHelper.isDoubleClick() &&
                        v.getTag() instanceof String) {
                    String searchWord = (String) v.getTag();
                    searchProxy.search(searchWord, SEARCH_FROM.DEFAULT);
                }
            }
        });
    }

    public void attachLoader(SearchHistoryLoader.Callback callback) {
        if (loader == null) {
            loader = new SearchHistoryLoader();
        }
        loader.loadHistory(callback);
    }
}
