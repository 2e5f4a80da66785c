package com.renvozo.meipaimv.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.meipaimv.R;

/**
 * A ListView under a refresh indicator. The indicator shows while a refresh from the top runs;
 * a "no more" footer shows once the last page is in, until new data arrives.
 */
public class PullToRefreshListView extends PullToRefreshBase {

    private final ProgressBar headerProgress;
    private final ListView listView;
    private final TextView loadEndView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        ((LayoutParams) headerProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        listView = new ListView(context, attrs);
        // The ListView reads this view's attributes; it must not take this view's id too.
        listView.setId(View.NO_ID);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        loadEndView = new TextView(context);
        loadEndView.setGravity(Gravity.CENTER);
        loadEndView.setText(R.string.pull_to_refresh_load_end);
        loadEndView.setVisibility(GONE);
        addView(loadEndView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        headerProgress.setVisibility(refreshing && getCurMode() == Mode.PULL_FROM_START ? VISIBLE : GONE);
    }

    /**
     * New data is in: the list redraws and the "no more" footer goes away.
     */
    public void notifyDataLoaded() {
        loadEndView.setVisibility(GONE);
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void showLoadEnd() {
        loadEndView.setVisibility(VISIBLE);
    }
}
