package com.renvozo.meipaimv.community.user.usercenter.avatar;

import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.e;
import com.bumptech.glide.load.engine.i;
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

    private ImageView avatarView;
    private ImageView coverView;

    /**
     * Neither view is null-checked here; loadAvatar returns early when either one is null.
     */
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
        // Both views must exist and the cover's activity must still be alive, or nothing is
        // loaded. userBean must be non-null.
        if (avatarView == null ||
            coverView == null ||
            !ActivityUtils.isActivityAlive(coverView.getContext())) {
            return;
        }
        //加载头像
        final String avatarUrl = ThumbUtils.addThumb120(userBean.getAvatar());
        // The URL is computed once, and the cover request below reuses the same thumbnail URL as
        // the avatar.
        c_2.a(avatarView).a(avatarUrl)
                .a(e.b().b(i.a)
                                .c(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large))
                                .b(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large)))
                .a(com.bumptech.glide.load.resource.b.c
                        .c())
                .a(avatarView);

        //加载头像背景
        c_2.a(coverView).a(avatarUrl)
                .a(e.a(i.a)
                        .a(new BlurTransformation(160))
                        .b(R.drawable.user_default_cover)
                        .c(R.drawable.user_default_cover))
                .a(com.bumptech.glide.load.resource.b.c
                        .a(160))
                .a(coverView);
    }
}
