package com.renvozo.meipaimv.util.scroll;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * ScrollTopHelper for a fragment: the top bar and the list are looked up in its view.
 */
public class FragmentScrollTopHelper extends ScrollTopHelper {

    private final Fragment fragment;

    public FragmentScrollTopHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null until the fragment has created its view.
     */
    @Override
    protected View getRootView() {
        return fragment == null ? null : fragment.getView();
    }
}
