/*
 * Page container holding one child content fragment in the R.id.page_fragment slot of its layout.
 * Until setContent supplies content, a PageNoNotworkFragment placeholder fills the slot;
 * setContent replaces it and uses the key as the child's tag. The key is written to saved state so
 * that onCreate can find the restored child by that tag after recreation. Visibility hints given
 * to the page are passed on to the current content fragment.
 */
package com.renvozo.meipaimv.community.mediadetail2.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.R;

/**
 * 作品详情页主界面
 */
public class PageFragment extends Fragment {
    /**
     * 内容Fragment
     */
    private Fragment contentFragment;
    /**
     * 内容Fragment的Key，也是它的tag
     */
    private String contentKey;
    /**
     * 根View
     */
    private View rootView;

    public static PageFragment newInstance() {
        return new PageFragment();
    }

    /**
     * Does nothing before the view exists or when the top padding already matches; otherwise left,
     * right and bottom padding are reset to 0.
     */
    public void setContentPaddingTop(final int paddingTop) {
        if (rootView != null) {
            if (rootView.getPaddingTop() != paddingTop) {
                rootView.setPadding(0, paddingTop, 0, 0);
                rootView.requestLayout();
            }
        }
    }

    /**
     * 设置内容Fragment
     *
     * @param fragment 内容Fragment
     * @param key      Fragment的Key，用作Fragment的tag
     */
    public void setContent(final Fragment fragment, final String key) {
        this.contentFragment = fragment;
        this.contentKey = key;

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes the placeholder or previous content; commitAllowingStateLoss schedules
        // the change rather than applying it at once.
        transaction.replace(R.id.page_fragment, contentFragment, contentKey);
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    public Fragment getContent() {
        return contentFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String key = savedInstanceState.getString("content_key");
            // The child manager recreates its own fragments, so the saved tag only reconnects this
            // field to the recreated instance.
            contentFragment = getChildFragmentManager().findFragmentByTag(key);
            contentKey = key;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_detail_page_fragment, container, false);
        // Fills only an empty slot, so content restored from saved state is not covered by the
        // placeholder.
        if (getChildFragmentManager().findFragmentById(R.id.page_fragment) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.page_fragment, PageNoNotworkFragment.newInstance(),
                    "PageNoNotworkFragment").commitAllowingStateLoss();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentFragment = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putString("content_key", contentKey);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (contentFragment != null) {
            contentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

}
