/*
 * Lists one category of messages, with pull-to-refresh at the top and load-more at the bottom.
 * onCreateView wires the list, footer and refresh layout and starts a first refresh when a user is
 * logged in; a swipe, a tap on the empty text and the last-item listener all lead into
 * loadMessages. Its API callbacks update the adapter, the footer, the empty view and the paging
 * cursor held in loadState and pendingId. setCategory must be called before loading, because the
 * category picks both the query type and the empty-state text.
 */
package com.renvozo.meipaimv.community.messages;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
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

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Stays null until setCategory is called; loadMessages does nothing while it is null.
     */
    private MessageCategory category;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private MessageListAdapter adapter;
    private FootViewManager footViewManager;

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }

    /**
     * refresh=true restarts from page 1; false requests the next page. The callbacks that touch
     * views first check that the fragment is still attached, since a response can arrive after the
     * screen has gone.
     */
    public void loadMessages(final boolean refresh) {
        if (category == null) {
            return;
        }

        MessageQuery messageQuery = new MessageQuery();
        messageQuery.setType(category.getValue());
        // loadState is the next page number: it is reset to 1 on refresh and advanced after each
        // parsed response.
        loadState = refresh ? 1 : loadState;
        // A refresh, or having no usable last id, requests by page number; otherwise the request
        // asks for messages up to pendingId. Example: a first refresh sends page 1; if its last
        // message has id 500, pendingId becomes 500 and the next load-more sends maxId 500.
        if (refresh || pendingId == null || pendingId <= 0) {
            messageQuery.setPage(loadState);
        } else {
            messageQuery.setMaxId(pendingId);
        }

        if (refresh && footViewManager != null) {
            footViewManager.hideLoading();
        }

        CommonApi api = new CommonApi(AccountHelper.getOauthBean());
        api.fetchMessages(messageQuery, new ApiRequest<MessageBean>() {
            @Override
            public void onListSuccess(int statusCode, ArrayList<MessageBean> messages) {
                // The last message's id becomes the cursor for the next load-more; a null or empty
                // page leaves the previous cursor in place.
                if (messages != null && !messages.isEmpty()) {
                    MessageBean lastMessage = messages.get(messages.size() - 1);
                    if (lastMessage != null) {
                        pendingId = lastMessage.getId();
                    }
                }
            }

            @Override
            public void onException(APIException e) {
                // Ignores a response that arrives after the activity starts finishing, after the
                // fragment is detached, or before its views exist.
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null) {
                    return;
                }
                // Re-enables the swipe that the scroll listener disabled for a load-more, and
                // stops any spinner.
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    // Only a failed load-more offers the footer retry; a failed refresh only stops
                    // the spinner.
                    if (!refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    if (!refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
                // An error that no registered processor handles is shown as a long toast of the
                // server's error text.
                if (!ErrorHandler.getInstance().hasProcessor(errorBean)) {
                    BaseFragment.showLongToast(errorBean.getError());
                }
            }

            @Override
            public void onListParsed(int statusCode, ArrayList<MessageBean> messages) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || refreshLayout == null || adapter == null) {
                    return;
                }
                adapter.setData(messages, refresh);
                // Only a refresh stops the top spinner and clears this category in Notifier; a
                // load-more starts only while no pull refresh is running.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    Notifier.getInstance().clearCategory(category);
                }
                if (footViewManager != null) {
                    // Passes 2 when a page after the first came back empty, otherwise 3. Example:
                    // loadState 3 with zero messages gives 2, while the first page gives 3 even
                    // when it is empty.
                    footViewManager.setRefreshingFromBottomEnable(loadState > 1 && messages.size() == 0 ? 2 : 3);
                }

                // Decided from the adapter's total rather than this page's size, so an empty
                // load-more keeps the existing rows on screen.
                if (adapter.getBasicItemCount() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    showEmptyView();
                }

                refreshLayout.setEnabled(true);
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                    footViewManager.hideLoading();
                }

                // Incremented last, because the footer check above needs loadState to still name
                // the page just received.
                loadState++;
            }
        });
    }

    /**
     * Without network the empty text becomes tappable as a retry; with network it shows the hint
     * for the current category and a tap does nothing.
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
            if (view.getId() == R.id.tvw_no_message) {
                // With network a tap refetches page 1; otherwise, while no rows exist, the empty
                // view is redrawn so it keeps the no-network text and tap handler.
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_message);
        emptyText = (TextView) emptyLayout.findViewById(R.id.tvw_no_message);
        RecyclerListView recyclerListView = (RecyclerListView) rootView.findViewById(R.id.recyclerListView);
        adapter = new MessageListAdapter(this, recyclerListView);
        recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerListView.setAdapter(adapter);
        recyclerListView.setOnLastItemVisibleChangeListener(scrollListener);
        recyclerListView.addItemDecoration(new DividerItemDecoration());
        footViewManager = FootViewManager.creator(recyclerListView, new NetworkRetryChecker());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe made without network stops the spinner at once and calls
                // showNetworkError3 instead of sending a request.
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    if (footViewManager != null) {
                        footViewManager.hideRetryToRefresh();
                        // Clears any leftover retry footer and resets the footer to state 3 before
                        // refetching.
                        footViewManager.setRefreshingFromBottomEnable(3);
                    }
                    loadMessages(true);
                } else {
                    refreshLayout.setRefreshing(false);
                    showNetworkError3();
                }
            }

        });

        // The empty view is shown first and hidden by onListParsed only when rows arrive, so a
        // slow or failed first load still leaves a hint on screen.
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
            // Load-more needs the last row visible, the footer allowing it, no load already
            // running and no pull refresh active, so a new load does not overlap one in progress.
            if (lastItemVisible && footViewManager != null && footViewManager.isLoadMoreEnable() && !footViewManager.isLoading() && refreshLayout != null && !refreshLayout.isRefreshing()) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    footViewManager.showRetryToRefresh();
                } else {
                    if (refreshLayout != null) {
                        // Swipe stays off while this load runs; the parse, exception and error
                        // callbacks turn it back on.
                        refreshLayout.setEnabled(false);
                        footViewManager.showLoading();
                        loadMessages(false);
                    }
                }
            }
        }
    };

}
