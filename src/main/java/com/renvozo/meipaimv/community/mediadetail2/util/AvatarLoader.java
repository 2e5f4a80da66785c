/*
 * Loads a user's avatar into an ImageView through Glide, cropped to a circle, with a rounded
 * default avatar shown until the image arrives. Both methods use the same request and differ only
 * in which ThumbUtils helper rewrites the URL before loading. When the context check fails,
 * nothing is loaded.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;

public class AvatarLoader {
    public static void loadAvatar(@NonNull Context context, String avatarUrl, @NonNull ImageView imageView) {
        // An invalid context skips the request entirely, so the view keeps whatever it showed
        // before.
        if (ActivityUtils.isContextValid(context)) {
            Glide.with(context)
                    .load(ThumbUtils.addThumb60(avatarUrl))
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()
                            .placeholder(RoundedDrawableCache.loadRoundedDrawable(context, R.drawable.icon_avatar_middle)))
                    .into(imageView);
        }
    }

    public static void loadAvatarThumb(@NonNull Context context, String avatarUrl, @NonNull ImageView imageView) {
        if (ActivityUtils.isContextValid(context)) {
            // This is the same request as loadAvatar, except the URL goes through addThumb90
            // instead of addThumb60.
            Glide.with(context)
                    .load(ThumbUtils.addThumb90(avatarUrl))
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()
                            .placeholder(RoundedDrawableCache.loadRoundedDrawable(context, R.drawable.icon_avatar_middle)))
                    .into(imageView);
        }
    }
}
