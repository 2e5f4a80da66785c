/*
 * Loads a user's avatar URL, resized through ThumbUtils.addThumb120, twice with Glide. It is
 * circle-cropped into the avatar view and blurred into the cover view behind it. Both requests use
 * the same URL with DiskCacheStrategy.ALL. showDefaultAvatar only puts the rounded default icon
 * into the avatar view.
 */
package com.renvozo.meipaimv.community.user.usercenter.avatar;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.blur.BlurTransformation;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;

/**
 * 头像封装加载类
 */
public class AvatarLoader {

    /**
     * Either view may be null; both public methods check before touching them.
     */
    private ImageView avatarView;
    private ImageView coverView;

    public AvatarLoader(ImageView avatarView, ImageView coverView) {
        this.avatarView = avatarView;
        this.coverView = coverView;
    }

    /**
     * 显示默认头像
     */
    public void showDefaultAvatar() {
        if (avatarView != null){
            avatarView.setImageDrawable(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large));
        }
    }

    /**
     * 加载头像
     */
    public void loadAvatar(UserBean userBean) {
        // Both views must exist and the cover view's activity must still be alive. Otherwise
        // nothing is loaded and the views keep whatever they already show.
        if (avatarView == null ||
            coverView == null ||
            !ActivityUtils.isActivityAlive(coverView.getContext())) {
            return;
        }
        //加载头像
        final String avatarUrl = ThumbUtils.addThumb120(userBean.getAvatar());
        // The rounded default icon serves both while loading and on failure, so the avatar slot is
        // never left blank, and the crossfade smooths the swap.
        Glide.with(avatarView).load(avatarUrl)
                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large))
                                .placeholder(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                        .withCrossFade())
                .into(avatarView);

        //加载头像背景
        Glide.with(coverView).load(avatarUrl)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .transform(new BlurTransformation(160))
                        .placeholder(R.drawable.user_default_cover)
                        .error(R.drawable.user_default_cover))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                        .withCrossFade(160))
                .into(coverView);
    }
}
