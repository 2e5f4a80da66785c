/*
 * Builds and drives a share sheet with two horizontal lists: share targets, and actions such as
 * delete and copy link. Each entry is identified by its drawable resource ID. createView inflates
 * the layout and must run before show, which stores the activity, dispatcher, arguments, menu
 * state and callback, then fills both lists from the menu state. refresh rebuilds the lists after
 * updating the media's user. Taps on share entries go through shareToPlatform to the dispatcher,
 * action taps go through onFunctionClick, and dismissal hides the progress bar and reports to the
 * callback; release clears the stored references so later taps return early.
 */
package com.renvozo.meipaimv.community.share.dialog;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockListener;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.menu.ShareMenuState;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.weixin.ShareDispatcher;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.util.ViewUtils;

import java.util.ArrayList;

public class ShareDialog implements ShareDialogView {
    private View rootView;
    private ShareDispatcher shareAction;
    private ShareItemAdapter shareListAdapter;
    private ShareItemAdapter functionListAdapter;
    /**
     * Drawable resource IDs of the share entries; this same list object is handed to the share
     * adapter, so clearing or refilling it changes what that adapter reads.
     */
    private final ArrayList<Integer> shareItems = new ArrayList<Integer>();
    /**
     * Drawable resource IDs of the action entries, shared by reference with the action adapter in
     * the same way.
     */
    private final ArrayList<Integer> functionItems = new ArrayList<Integer>();
    private FragmentActivity activity;
    private ShareMenuState shareConfig;
    private ShareArgsBean shareArgs;
    /**
     * Receives onFinished(false) each time dismissProgress runs while it is set.
     */
    private ShareCallback loadingCallback;

    /**
     * Passed to ShareUtils.deleteMedia, so the dismissal path runs when that media callback fires.
     */
    private final MediaUnlockListener mediaListener = new MediaUnlockListener() {
        @Override
        public void onMediaUnlocked(MediaBean media) {
            dismissProgress();
        }
    };

    /**
     * Maps a tapped share entry's drawable ID to one dispatcher call. Nothing happens when
     * checkDoubleClick(1000L) reports true, when the network check fails (which also shows a
     * toast), or when the dispatcher or menu state is null before show or after release. For
     * example, tapping the ic_share_qq_selector entry while online calls shareToQq with the stored
     * arguments; an ID matching none of the five branches is ignored.
     */
    private void shareToPlatform(int sharePlatform) {
        if (!UiHelper.checkDoubleClick(1000L) && checkNetwork() && shareAction != null && shareConfig != null) {
            MediaBean media = ShareUtils.getMediaBean(shareArgs.getShareListener());
            // When the arguments resolve to media, the menu state can veto this platform; without
            // media no check is made.
            if (media != null && !shareConfig.checkShareAllowed(media, sharePlatform)) {
                return;
            }
            if (sharePlatform == R.drawable.ic_share_weixin_circle_selector) {
                shareAction.shareToWechatSession(shareArgs);
            } else if (sharePlatform == R.drawable.ic_share_weixin_selector) {
                shareAction.shareToWechatTimeline(shareArgs);
            } else if (sharePlatform == R.drawable.ic_share_sina_selector) {
                shareAction.shareToWeibo(shareArgs);
            } else if (sharePlatform == R.drawable.ic_share_qzone_selector) {
                shareAction.shareToQzone(shareArgs);
            } else if (sharePlatform == R.drawable.ic_share_qq_selector) {
                shareAction.shareToQq(shareArgs);
            }
        }
    }

    /**
     * Runs only when the share list has entries and show has supplied the dispatcher, menu state
     * and activity; otherwise the RecyclerView keeps the visibility its layout gives it. A new
     * adapter is created on every call, so a refresh replaces the previous one.
     */
    private void setupShareList(View rootView) {
        if (shareItems.size() > 0 && shareAction != null && shareConfig != null && activity != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view_share);
            // Horizontal layout built with the application context rather than the activity.
            recyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.getBaseApplication(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            shareListAdapter = new ShareItemAdapter(shareItems, shareConfig, true);
            recyclerView.setAdapter(shareListAdapter);
            // With no item animator, rebinds appear without change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors setupShareList for the action list; the false flag makes its entries route taps to
     * onFunctionClick.
     */
    private void setupFunctionList(View rootView) {
        if (functionItems.size() > 0 && shareAction != null && shareConfig != null && activity != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view_function);
            recyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.getBaseApplication(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            functionListAdapter = new ShareItemAdapter(functionItems, shareConfig, false);
            recyclerView.setAdapter(functionListAdapter);
            recyclerView.setItemAnimator(null);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The separator between the lists is made visible only when both hold entries; with two share
     * targets and zero actions it keeps whatever visibility the layout defines.
     */
    private void setupDivider(View rootView) {
        if (this.shareItems.size() > 0 && this.functionItems.size() > 0) {
            rootView.findViewById(R.id.rv_recycler_view_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles taps on action entries. Copy link skips the network check, any other action needs a
     * connection, and the dispatcher and menu state must still be set. Delete passes the resolved
     * media and mediaListener to ShareUtils.deleteMedia. Copy link runs dismissProgress only when
     * ShareUtils.copyUrl returns true, so a failed copy leaves the sheet as it is.
     */
    private void onFunctionClick(int functionId) {
        if (UiHelper.checkDoubleClick(1000L)) {
            return;
        }
        // copying the link works offline, everything else needs the network
        if (functionId != R.drawable.ic_share_copy_url_selector && !NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            ToastUtils.showNetworkError(BaseApplication.getApplication());
            return;
        }
        if (shareAction == null || shareConfig == null) {
            return;
        }

        if (functionId == R.drawable.ic_share_delete_selector) {
            if (checkNetwork()) {
                ShareUtils.deleteMedia(activity, ShareUtils.getMediaBean(shareArgs.getShareListener()), mediaListener);
            }
        } else if (functionId == R.drawable.ic_share_copy_url_selector) {
            if (ShareUtils.copyUrl(shareArgs.getShareListener().getShareUrl())) {
                dismissProgress();
            }
        }
    }

    /**
     * Rebuilds the share list from the menu state's flags in the order of the checks below, one
     * drawable ID per enabled flag. With two flags enabled the list holds two IDs; with
     * getShowShareItems false it ends empty whatever the other flags say.
     */
    private void loadShareItems() {
        if (shareConfig == null) {
            return;
        }

        // Clearing first keeps repeated calls from refresh from duplicating entries.
        if (shareItems.size() > 0) {
            shareItems.clear();
        }
        if (shareConfig.getShowShareItems()) {
            if (shareConfig.getShowWeixin()) {
                shareItems.add(R.drawable.ic_share_weixin_circle_selector);
            }
            if (shareConfig.getShowWeixinCircle()) {
                shareItems.add(R.drawable.ic_share_weixin_selector);
            }
            if (shareConfig.getShowQzone()) {
                shareItems.add(R.drawable.ic_share_qzone_selector);
            }
            if (shareConfig.getShowQq()) {
                shareItems.add(R.drawable.ic_share_qq_selector);
            }
            if (shareConfig.getShowSina()) {
                shareItems.add(R.drawable.ic_share_sina_selector);
            }
        }
    }

    /**
     * Action list: delete comes first when getMine is true, then copy link when enabled; with both
     * set there are two entries, delete before copy link.
     */
    private void loadFunctionItems() {
        if (shareConfig == null) {
            return;
        }

        if (functionItems.size() > 0) {
            functionItems.clear();
        }
        if (shareConfig.getMine()) {
            functionItems.add(R.drawable.ic_share_delete_selector);
        }
        if (shareConfig.getShowCopyUrl()) {
            functionItems.add(R.drawable.ic_share_copy_url_selector);
        }
    }

    /**
     * Wires the dismissal targets, then fills both lists before building their views, because the
     * setup methods read the lists and skip empty ones. The divider check comes last since it
     * depends on both lists being filled.
     */
    private void initViews(View rootView, OnSharesListener shares) {
        rootView.findViewById(R.id.alpha_click_view).setOnClickListener(clickListener);

        View btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(clickListener);
        btnCancel.setBackgroundResource(R.drawable.bg_share_dialog_four_radius);

        loadShareItems();
        loadFunctionItems();
        setupShareList(rootView);
        setupFunctionList(rootView);
        setupDivider(rootView);
    }

    /**
     * Returns false and shows the network-error toast when no connection is available; callers use
     * it as a gate before acting.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            ToastUtils.showNetworkError(BaseApplication.getApplication());
            return false;
        }
        return true;
    }

    /**
     * Attached to the backdrop view and the cancel button; a tap on either runs dismissProgress.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R ids are not constants here, so they cannot be switch labels.
            int id = v.getId();
            if (id == R.id.alpha_click_view || id == R.id.btn_cancel) {
                dismissProgress();
            }
        }
    };

    /**
     * Hides the progress bar inside rootView and swallows any exception from the lookup or hide,
     * so the callback still runs afterwards with onFinished(false). After release the callback is
     * null and only the view step remains.
     */
    private void dismissProgress() {
        try {
            if (rootView != null) {
                ViewUtils.hideView(rootView.findViewById(R.id.ll_del_progress_bar));
            }
        } catch (Exception e) {
        }
        if (loadingCallback != null) {
            loadingCallback.onFinished(false);
        }
    }

    /**
     * Inflates the sheet without attaching it to the container and keeps it in rootView, which
     * every later method reads. When not full, the backdrop gets the black50 color; in full mode
     * the layout's own background stays.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean full) {
        rootView = inflater.inflate(R.layout.share_dialog_fragment_abtest, container, false);
        if(!full){
            rootView.findViewById(R.id.alpha_click_view).setBackgroundColor(BaseApplication.getApplication().getResources().getColor(R.color.black50));
        }
        return rootView;
    }

    /**
     * Drops the activity, dispatcher, menu state and callback and has each adapter drop its
     * filter. Pending taps then fall through the null checks, and later binds skip setting
     * content. The stored arguments and rootView are kept.
     */
    @Override
    public void release() {
        loadingCallback = null;
        activity = null;
        shareAction = null;
        shareConfig = null;
        if (shareListAdapter != null) {
            shareListAdapter.release();
        }
        if (functionListAdapter != null) {
            functionListAdapter.release();
        }
    }
    /**
     * Stores every collaborator before initViews because the list setup checks them; rootView must
     * already exist from createView.
     */
    @MainThread
    public void show(@NonNull FragmentActivity activity,
                     @NonNull ShareDispatcher shareDispatcher,
                     @NonNull ShareArgsBean args,
                     @NonNull ShareMenuState menuState,
                     @NonNull ShareCallback listener) {
        this.activity = activity;
        this.shareAction = shareDispatcher;
        this.shareConfig = menuState;
        this.shareArgs = args;
        this.loadingCallback = listener;
        initViews(rootView, args.getShareListener());
    }

    /**
     * Acts only between show and release. If the arguments resolve to media with a positive user
     * ID, a user record found in UserDatabaseManager replaces the media's user, and the lists are
     * rebuilt whenever media exists. For example, user ID 0 skips the lookup but still rebuilds,
     * while no media means no rebuild.
     */
    @Override
    public void refresh() {
        if (shareAction != null) {
            MediaBean mediaBean = ShareUtils.getMediaBean(shareArgs.getShareListener());
            if (mediaBean != null) {
                long userId = mediaBean.getUserId();
                if (userId > 0) {
                    UserBean dbUserBean = UserDatabaseManager.getInstance().getUserById(userId);
                    if (dbUserBean != null) {
                        mediaBean.setUser(dbUserBean);
                    }
                }
                initViews(rootView, shareArgs.getShareListener());
            }
        }
    }

    /**
     * Hides the progress bar only if it is currently visible and returns true in that case; it
     * returns false when the bar is absent or already hidden. Unlike dismissProgress it does not
     * notify the callback.
     */
    @Override
    public boolean hideProgressBar(){
        View loadingBar = rootView.findViewById(R.id.ll_del_progress_bar);
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Adapter used by both lists; isShareList chooses whether a tap goes to shareToPlatform or
     * onFunctionClick. It keeps the dialog's list object itself rather than a copy.
     */
    private class ShareItemAdapter extends RecyclerView.Adapter {
        private ArrayList<Integer> items;
        private ShareMenuState platformFilter;
        private boolean isShareList = true;

        ShareItemAdapter(ArrayList<Integer> items, @NonNull ShareMenuState filter, boolean isShareList) {
            this.items = items;
            this.platformFilter = filter;
            this.isShareList = isShareList;
        }

        public ShareItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_list_item_abtest, parent, false);
            return new ShareItemViewHolder(v);
        }

        void release() {
            platformFilter = null;
        }

        /**
         * Binds only when the position is in range and the filter is still set; the label comes
         * from the menu state's label map keyed by drawable ID. An entry with a non-positive ID or
         * an empty label gets no icon, text or click listener.
         */
        public void bindItem(ShareItemViewHolder holder, int position) {
            if (position < items.size() && platformFilter != null) {
                final int resId = items.get(position);
                final String name = platformFilter.getLabels().get(resId);
                if (resId > 0 && !TextUtils.isEmpty(name)) {
                    GlideLoader.setImageResource(holder.iconView, resId);
                    holder.labelView.setText(name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isShareList) {
                                shareToPlatform(resId);
                            } else {
                                onFunctionClick(resId);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShareItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    /**
     * Caches the icon and label views of one inflated item so binding does not search the view
     * tree each time.
     */
    private class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView labelView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            initialize();
        }

        private void initialize() {
            iconView = (ImageView) itemView.findViewById(R.id.share_item_icon);
            labelView = (TextView) itemView.findViewById(R.id.share_item_label);
        }

    }

}
