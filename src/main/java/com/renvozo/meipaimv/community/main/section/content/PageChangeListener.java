/*
 * Pager callbacks that also carry the ViewPager, so receivers can read its current item; delivered
 * through PageChangeDispatcher.
 */
package com.renvozo.meipaimv.community.main.section.content;

import android.support.v4.view.ViewPager;

public interface PageChangeListener {

    void onPageSelected(ViewPager pager, int position);

    void onPageScrolled(ViewPager pager, int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(ViewPager pager, int state);
}
