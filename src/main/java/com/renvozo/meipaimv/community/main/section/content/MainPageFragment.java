/*
 * Hosts the content pager: onCreateView builds a ContentPagerController on the child fragment
 * manager, and key, visibility, save and refresh calls are forwarded to it while the view exists.
 * The PageChangeDispatcher belongs to the fragment rather than the view; other sections register
 * on it through getPageListeners, and its listeners are cleared in onDestroyView.
 */
package com.renvozo.meipaimv.community.main.section.content;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;
import com.renvozo.meipaimv.util.ActivityUtils;

public class MainPageFragment extends BaseFragment {

    /**
     * One instance for the fragment's life, handed to each new controller.
     */
    private final PageChangeDispatcher pageListeners = new PageChangeDispatcher();

    private ContentPagerController contentController;

    public boolean handleKeyEvent(final int keyCode, final KeyEvent event) {
        // Returns false when the activity is gone or the view, and with it the controller, has
        // been destroyed.
        return ActivityUtils.isActivityAlive(getActivity()) && contentController != null &&
                contentController.handleKeyEvent(keyCode, event);
    }

    public void refreshContent() {
        if (contentController != null) {
            contentController.refreshMediaDetail();
        }
    }

    public PageChangeDispatcher getPageListeners() {
        return pageListeners;
    }

    public HomepageFragment getHomepageFragment() {
        return contentController != null ? contentController.getHomepageFragment() : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_page_fragment, container, false);
        FragmentActivity activity = getActivity();
        // The child manager is used so that restored pages are found among this fragment's own
        // children.
        FragmentManager fragmentManager = getChildFragmentManager();
        contentController = new ContentPagerController(activity, fragmentManager, contentView, savedInstanceState, pageListeners);
        // The playback session starts as soon as the view is built.
        contentController.onResume();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the session. Nulling the controller turns the forwarding methods into no-ops, and
        // clearing the dispatcher means listeners must register again for the next view.
        contentController.onPause();
        contentController = null;
        pageListeners.clearListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (contentController != null) {
            contentController.onVisibilityChanged(hidden);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentController != null) {
            contentController.saveState(outState);
        }
    }
}
