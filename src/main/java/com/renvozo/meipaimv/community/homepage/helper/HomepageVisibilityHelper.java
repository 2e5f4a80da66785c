/*
 * Toggles the header widgets of a HomepageView: the id bar, the image and the follow button, each
 * skipped when the host returns null. The combined setters keep the image apart from the other
 * widgets: loading shows the id bar and hides the image, an empty state shows the follow button
 * and hides the image, and both leave the image visible otherwise.
 */
package com.renvozo.meipaimv.community.homepage.helper;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.meipaimv.community.homepage.view.HomepageView;

/**
 * 用户主页可见性切换帮助类
 */
public class HomepageVisibilityHelper {
    private final HomepageView view;

    public HomepageVisibilityHelper(HomepageView view) {
        this.view = view;
    }

    /**
     * 设置id栏的可见性
     *
     * @param visibility 可见性
     */
    public void setTopVisibility(int visibility) {
        View idView = view.getIdView();
        if (idView != null) {
            idView.setVisibility(visibility);
        }
        /*显示id栏时隐藏图片*/
        if (visibility == View.VISIBLE) {
            setImageVisibility(View.GONE);
        }
    }

    public void setLoadingVisibility(final boolean loading) {
        // When loading, setTopVisibility already hides the image and the next line hides it again;
        // when not loading the image is shown. The follow button is hidden in both cases.
        setTopVisibility(loading ? View.VISIBLE : View.GONE);
        setImageVisibility(loading ? View.GONE : View.VISIBLE);
        setBottomVisibility(View.GONE);
    }

    /**
     * 设置关注按钮的可见性
     *
     * @param visibility 可见性
     */
    public void setBottomVisibility(int visibility) {
        View followButton = view.getFollowButton();
        if (followButton != null) {
            followButton.setVisibility(visibility);
        }
    }

    public void setEmptyVisibility(final boolean isEmpty) {
        // An empty state shows the follow button in place of the image, and a non-empty one swaps
        // them back.
        setBottomVisibility(isEmpty ? View.VISIBLE : View.GONE);
        setImageVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置图片的可见性
     *
     * @param visibility 可见性
     */
    public void setImageVisibility(int visibility) {
        ImageView imageView = view.getImageView();
        if (imageView != null) {
            imageView.setVisibility(visibility);
        }
    }
}
