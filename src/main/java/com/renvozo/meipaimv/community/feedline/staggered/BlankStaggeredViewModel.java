/*
 * Binds a staggered cell that shows only the cover, the corner icon and the title. Its bindMedia
 * hides the count, the avatar, the footer and the badge. The base class's final bindItem still
 * resets the holder, binds the icon and title, and passes the cover to the listener.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.viewholder.MediaGridViewHolder;
import com.renvozo.meipaimv.community.feedline.image.FeedImageLoader;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;

public class BlankStaggeredViewModel extends MediaTypeStaggeredViewModel {

    public BlankStaggeredViewModel(@NonNull BaseFragment fragment, ClickListenerProvider clickProvider) {
        super(fragment, clickProvider);
        // Replaces the FeedImageLoader(fragment) set by the super constructor with one built with
        // false.
        setItemListener(new FeedImageLoader(fragment, false));
    }

    @Override
    public void bindMedia(MediaGridViewHolder holder, int position, Object data) {
        if (holder.countView != null) {
            holder.countView.setVisibility(View.GONE);
        }
        holder.shareIcon.setVisibility(View.GONE);
        holder.footerContainer.setVisibility(View.GONE);
        holder.badgeIcon.setVisibility(View.GONE);
    }
}
