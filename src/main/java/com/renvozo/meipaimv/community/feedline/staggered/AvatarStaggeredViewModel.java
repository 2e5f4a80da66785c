/*
 * Binds a staggered grid cell to show the publisher's circular avatar instead of the media
 * owner's. It keeps BlankStaggeredViewModel's listener and the base class's final bindItem flow,
 * and replaces only bindMedia. That method runs after resetHolder has hidden the footer and
 * cleared the avatar drawable.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.viewholder.MediaGridViewHolder;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.location.PublishDataHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;

public class AvatarStaggeredViewModel extends BlankStaggeredViewModel {

    public AvatarStaggeredViewModel(@NonNull BaseFragment fragment, ClickListenerProvider provider) {
        super(fragment, provider);
    }

    @Override
    public void bindMedia(MediaGridViewHolder holder, int position, Object data) {
        if (data == null) {
            return;
        }
        if (holder.countView != null) {
            holder.countView.setVisibility(View.GONE);
        }
        PublishDataHolder item = (PublishDataHolder) data;
        UserBean userBean = item.getUser();
        // The user comes from the PublishDataHolder itself, not from its MediaBean. With no user,
        // the footer stays hidden as resetHolder left it, and the avatar view keeps whatever
        // visibility it already had.
        if (userBean != null) {
            Context context = holder.shareIcon.getContext();
            // With an invalid context no load starts, but the avatar and footer are still shown,
            // holding the empty drawable set by resetHolder.
            if (ActivityUtils.isContextValid(context)) {
                Glide
                        .with(context)
                        .load(ThumbUtils.addThumb60(userBean.getAvatar()))
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(RoundedDrawableCache.loadRoundedDrawable(context,
                                        R.drawable.icon_avatar_middle)))
                        .into(holder.shareIcon);
            }
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.footerContainer.setVisibility(View.VISIBLE);
        }
    }
}
