/*
 * Holds a fixed pairing of a homepage view and a page refresher. Both are set once in the
 * constructor and read back through two getters, and neither argument is checked for null.
 */
package com.renvozo.meipaimv.community.homepage.pair;

import com.renvozo.meipaimv.community.homepage.presenter.PageRefresher;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;

public class HomepagePair {
    private final HomepageView firstPart;
    private final PageRefresher secondPart;

    public HomepagePair(HomepageView firstPart, PageRefresher secondPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    public HomepageView getFirstPart() {
        return firstPart;
    }

    public PageRefresher getSecondPart() {
        return secondPart;
    }
}
