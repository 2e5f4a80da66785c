/*
 * Attaches FootViewManager to a RecyclerListView with a two-item adapter and steps the footer
 * through its loading, retry and no-more-data states. After each change the main looper is idled
 * so that posted adapter updates and layout finish before the footer is inspected. Retry taps are
 * counted through the list's last-item-visible listener.
 */
package com.renvozo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.footerloading.R;
import com.renvozo.support.widget.RecyclerBaseAdapter;
import com.renvozo.support.widget.RecyclerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FootViewManagerTest {

    @Test
    public void footerShowsLoadingThenRetryThenNoMoreData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerListView list = new RecyclerListView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reports two basic items. The footer adds one to that count, which is why
        // three items are expected once loading shows.
        list.setAdapter(new RecyclerBaseAdapter<RecyclerView.ViewHolder>(list) {
            public int getBasicItemCount() { return 2; }
            protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup p, int t) {
                return new RecyclerView.ViewHolder(new TextView(p.getContext())) { };
            }
            protected void onBindBasicItemView(RecyclerView.ViewHolder h, int i) { }
        });
        activity.setContentView(list);
        final int[] retries = {0};
        // Only calls with visible set to true are counted. The retry tap is expected to produce
        // exactly one.
        list.setOnLastItemVisibleChangeListener(visible -> { if (visible) retries[0]++; });
        // No retry checker is given. The cast picks the creator overload that takes an
        // OnRetryConditionChecker.
        FootViewManager footer = FootViewManager.creator(list, (OnRetryConditionChecker) null);

        footer.showLoading();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(footer.isLoading());

        footer.showRetryToRefresh();
        ShadowLooper.idleMainLooper();
        assertFalse(footer.isLoading());
        assertTrue(footer.isRetryViewShowing());
        int before = retries[0];
        // The footer is the last child laid out, so clicking it acts as the user tapping retry.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(before + 1, retries[0]);

        // Once load-more is turned off with STATUS_NO_MORE_DATA, showLoading shows neither loading
        // nor retry. The footer reveals its no-more-data view instead.
        footer.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
        footer.showLoading();
        ShadowLooper.idleMainLooper();
        assertFalse(footer.isLoadMoreEnable());
        assertFalse(footer.isLoading() || footer.isRetryViewShowing());
        assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.no_more_data_parent).getVisibility());
    }
}
