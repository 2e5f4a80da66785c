/*
 * Inflates an empty-state view from a ViewStub on first show, then only toggles its visibility.
 * bindView must run before showEmpty, or nothing appears because the stub is null.
 */
package com.renvozo.meipaimv.community.friendstrends.empty;

import android.view.View;
import android.view.ViewStub;

import com.renvozo.meipaimv.community.R;

public class EmptyViewController {

    private ViewStub emptyStub;

    private View emptyView;

    public EmptyViewController() {
    }

    public void bindView(View root) {
        emptyStub = root.findViewById(R.id.empty_viewstub);
    }

    public void showEmpty() {
        // A ViewStub inflates only once, so the inflated view is cached and reused on later calls.
        if (emptyStub != null && emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
