/*
 * Keeps the main screen's top bar in step with account state: it loads the user's avatar through
 * Glide and chooses between a text badge, a plain red dot or neither. refreshAvatar falls back to
 * the logged-in user and hands loadAvatar a user only when AccountHelper accepts it. updateBadge
 * works as a priority chain that leaves at most one indicator visible.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ViewUtils;

public class TopBarView {

    /**
     * Used both to check that its activity is still alive and to read the new-version string.
     */
    @NonNull
    private final Context context;

    @NonNull
    private final ImageView avatarView;
    @NonNull
    private final BadgeView badgeView;
    @NonNull
    private final View redDotView;

    public TopBarView(@NonNull Context context,
                      @NonNull ImageView avatarView,
                      @NonNull BadgeView badgeView,
                      @NonNull View redDotView) {
        this.context = context;
        this.avatarView = avatarView;
        this.badgeView = badgeView;
        this.redDotView = redDotView;
    }

    /**
     * A null argument makes the method read the logged-in account instead; a user that
     * AccountHelper.isValidUser rejects is treated like no user and gets the default avatar.
     */
    public void refreshAvatar(@Nullable UserBean user) {
        if (user == null) {
            user = AccountHelper.getLoginUser();
        }
        if (AccountHelper.isValidUser(user)) {
            loadAvatar(user);
        } else {
            loadAvatar(null);
        }
    }

    /**
     * Placeholder and error both use the same rounded default icon, so a null avatar URL or a
     * failed load still ends on that icon rather than an empty view.
     */
    private void loadAvatar(@Nullable UserBean user) {
        String avatar = null;
        if (user != null) {
            avatar = user.getAvatar();
        }
        Glide.with(avatarView)
                .load(avatar)
                .apply(RequestOptions.centerCropTransform()
                        .centerInside()
                        .error(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle))
                        .placeholder(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle)))
                .into(avatarView);
    }

    /**
     * Checks run in a fixed order: new-version text, then unread count, then the red dot for an
     * upgrade, else nothing. For example, false, 5, true shows a bold badge with the formatted 5
     * and hides the dot, because the count branch returns before the upgrade check.
     */
    public void updateBadge(boolean isNewVersion, int unreadNotificationNum, boolean isUpgrade) {
        // When the activity is reported not alive, both views are left unchanged.
        if (ActivityUtils.isActivityAlive(context)) {
            if (AccountHelper.isLoggedIn()) {
                if (isNewVersion) {
                    String versionStr = context.getResources().getString(R.string.new_version);
                    badgeView.setFontBold(false);
                    badgeView.setBadgeText(versionStr);
                    badgeView.setVisibility(View.VISIBLE);
                    redDotView.setVisibility(View.GONE);
                    return;
                }
                if (unreadNotificationNum > 0) {
                    badgeView.setFontBold(true);
                    badgeView.setBadgeText(NumberFormatUtils.formatCapped999(unreadNotificationNum));
                    badgeView.setVisibility(View.VISIBLE);
                    redDotView.setVisibility(View.GONE);
                    return;
                }
                if (isUpgrade) {
                    badgeView.setVisibility(View.GONE);
                    redDotView.setVisibility(View.VISIBLE);
                    return;
                }
                badgeView.setVisibility(View.GONE);
                redDotView.setVisibility(View.GONE);
            } else {
                // A logged-out user never sees either indicator, whatever flags are passed.
                ViewUtils.setGone(badgeView);
                ViewUtils.setGone(redDotView);
            }
        }
    }
}
