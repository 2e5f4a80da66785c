/*
 * Likes version of the message list: the same refresh and load-more flow over the message API,
 * with its own adapter, a tips header above the rows and a refresh spinner that settles 32dp from
 * the top. loadMessages reads the category without a null check, so setCategory must run before
 * onCreateView starts the first load. A tap on the empty text acts only for a logged-in user, and
 * the footer retry follows a failed refresh rather than a failed load-more.
 */
package com.renvozo.meipaimv.community.messages;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.MessageQuery;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.push.Notifier;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;

public class MessageLikeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MessageLikeFragment.class.getSimpleName();

    /**
     * Must be non-null before any load; MessageDetailsActivity sets it before adding this
     * fragment.
     */
    private MessageCategory category;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private MessageLikeAdapter adapter;
    private FootViewManager footViewManager;

    public static MessageLikeFragment newInstance() {
        MessageLikeFragment fragment = new MessageLikeFragment();
        return fragment;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }

    /**
     * Same paging cursor as the list fragment: loadState counts pages from 1 and pendingId holds
     * the last message id received.
     */
    public void loadMessages(final boolean refresh) {
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.setType(category.getValue());
        loadState = refresh ? 1 : loadState;
        // Example: after page 1 ends with id 720, a load-more sends maxId 720, while a refresh
        // ignores the cursor and sends page 1 again.
        if (refresh || pendingId == null || pendingId <= 0) {
            messageQuery.setPage(loadState);
        } else {
            messageQuery.setMaxId(pendingId);
        }

        // A refresh removes any bottom spinner left over from a load-more.
        if (refresh && footViewManager != null) {
            footViewManager.hideLoading();
        }

        CommonApi api = new CommonApi(AccountHelper.getOauthBean());
        api.fetchMessages(messageQuery, new ApiRequest<MessageBean>() {
            @Override
            public void onListSuccess(int statusCode, ArrayList<MessageBean> messages) {
                // A null or empty page keeps the old cursor, so the next load-more sends the same
                // maxId again.
                if (messages != null && !messages.isEmpty()) {
                    MessageBean lastMessage = messages.get(messages.size() - 1);
                    if (lastMessage != null) {
                        pendingId = lastMessage.getId();
                    }
                }
            }

            @Override
            public void onException(APIException e) {
                // Also requires the adapter, so a response arriving after the views are gone is
                // dropped.
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null || adapter == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    // Here the footer retry follows a failed refresh, not a failed load-more.
                    if (refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null || adapter == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    if (refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
                // Falls back to a long toast of the server message when no error processor handles
                // this error.
                if (!ErrorHandler.getInstance().hasProcessor(errorBean)) {
                    BaseFragment.showLongToast(errorBean.getError());
                }
            }

            @Override
            public void onListParsed(int statusCode, ArrayList<MessageBean> messages) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null || adapter == null) {
                    return;
                }
                // The adapter is updated before the empty check below, which reads the adapter's
                // total rather than this page's size.
                adapter.setData(messages, refresh);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    Notifier.getInstance().clearCategory(category);
                }
                if (footViewManager != null) {
                    // Gives 2 only when a page after the first is empty, e.g. loadState 2 with no
                    // messages; the first page or any non-empty page gives 3.
                    footViewManager.setRefreshingFromBottomEnable(loadState > 1 && messages.size() == 0 ? 2 : 3);
                }

                if (adapter.getBasicItemCount() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    showEmptyView();
                }
                // The page counter moves on only after the footer check above has read the old
                // value.
                loadState++;
                refreshLayout.setEnabled(true);
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                    footViewManager.hideLoading();
                }
            }
        });
    }

    /**
     * Without network the empty text works as a retry button; with network it shows the hint for
     * the current category, which is the like hint when opened from MessageDetailsActivity.
     */
    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            emptyText.setText(R.string.no_network_no_message);
            emptyText.setOnClickListener(this);
        } else {
            if (MessageCategory.AT.equals(category)) {
                emptyText.setText(R.string.at_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.COMMENT.equals(category)) {
                emptyText.setText(R.string.comment_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.LIKE.equals(category)) {
                emptyText.setText(R.string.like_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.FOLLOW.equals(category)) {
                emptyText.setText(R.string.follow_no_message_tip);
                emptyText.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!isDoubleClick()) {
            // Taps act only for a logged-in user; without network they just redraw the empty view
            // while no rows exist.
            if (view.getId() == R.id.tvw_no_message && AccountHelper.isLoggedIn()) {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    refreshLayout.setRefreshing(true);
                    loadMessages(true);
                } else if (adapter != null && adapter.getBasicItemCount() == 0) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_message);
        emptyText = (TextView) emptyLayout.findViewById(R.id.tvw_no_message);
        RecyclerListView recyclerListView = (RecyclerListView) rootView.findViewById(R.id.recyclerListView);
        adapter = new MessageLikeAdapter(MessageLikeFragment.this, recyclerListView);
        recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerListView.setAdapter(adapter);
        recyclerListView.setOnLastItemVisibleChangeListener(scrollListener);
        recyclerListView.addItemDecoration(new DividerItemDecoration());

        // Inflated against the list for its layout params but not attached, then registered
        // through addHeaderView.
        View headerTip = inflater.inflate(R.layout.message_like_tips_header_view, recyclerListView, false);
        recyclerListView.addHeaderView(headerTip);

        footViewManager = FootViewManager.creator(recyclerListView, new NetworkRetryChecker());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Keeps the spinner's start offset but makes it settle 32dp from the top, for example 96px
        // at 3x density.
        refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), DisplayUtils.dipToPx(32.0F));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With network a swipe resets the footer and refetches page 1; without it the
                // spinner is cancelled and showNetworkError3 runs.
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    if (footViewManager != null) {
                        footViewManager.hideRetryToRefresh();
                        footViewManager.setRefreshingFromBottomEnable(3);
                    }
                    loadMessages(true);
                } else {
                    refreshLayout.setRefreshing(false);
                    showNetworkError3();
                }
            }

        });

        // The empty view is shown first so a hint stays on screen until onListParsed hides it;
        // offline, the network error is shown and no request is sent.
        if (AccountHelper.isLoggedIn()) {
            showEmptyView();
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                refreshLayout.setRefreshing(true);
                loadMessages(true);
            } else {
                showNetworkError3();
            }
        }

        return rootView;
    }

    private RecyclerListView.OnLastItemVisibleChangeListener scrollListener = new RecyclerListView.OnLastItemVisibleChangeListener() {
        @Override
        public void onChanged(boolean lastItemVisible) {
            // All guards must hold: last row visible, footer allowing load-more, no load running
            // and no pull refresh active.
            if (lastItemVisible && footViewManager != null && footViewManager.isLoadMoreEnable() && !footViewManager.isLoading() && refreshLayout != null && !refreshLayout.isRefreshing()) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    footViewManager.showRetryToRefresh();
                } else {
                    if (refreshLayout != null) {
                        // Swipe stays disabled until the parse, exception or error callback
                        // re-enables it, which keeps a refresh from starting during this
                        // load-more.
                        refreshLayout.setEnabled(false);
                        footViewManager.showLoading();
                        loadMessages(false);
                    }
                }
            }
        }
    };

}
