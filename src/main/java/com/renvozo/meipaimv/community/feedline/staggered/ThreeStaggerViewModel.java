/*
 * Builds a three-column staggered cell from a PublishDataHolder, with a cover held at height ratio
 * 1, the owner's avatar, a like icon with its count, and a corner icon. bindItem resets the
 * holder, sends the cover through coverBinder, binds user info, then sizes the corner icon.
 * resetHolder hides the like, comment and footer views, and bindUserInfo shows them again only
 * when the item has media. The image listener is fixed at construction.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.viewholder.MediaViewHolder;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.image.PlainFeedImageLoader;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.interfaces.ViewModelCallback;
import com.renvozo.meipaimv.community.location.PublishDataHolder;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public class ThreeStaggerViewModel implements FeedItemRegistry, ViewModelCallback {
    private boolean enabled;
    private final ClickListenerProvider clickProvider;
    /**
     * Created once in the constructor and never reassigned. Its onImageClick override only sets
     * the photo view's height ratio to 1.
     */
    private final FeedItemListener coverBinder;

    public ThreeStaggerViewModel(@NonNull BaseFragment fragment, ClickListenerProvider clickProvider) {
        if (clickProvider == null) {
            // Thrown because inflateItemView calls getClickListener on the provider for each new
            // cell.
            throw new NullPointerException("HomepageThreeStaggerViewModel Constructor provider is null");
        }
        this.clickProvider = clickProvider;
        this.coverBinder = new PlainFeedImageLoader(fragment) {

            @Override
            public void onImageClick(DynamicHeightImageView imageView, String url, int position) {
                imageView.setHeightRatio(1f);
            }
        };
    }

    /**
     * Shows the corner icon only when both region and scale exist. Width is half the screen times
     * scale, and height follows the drawable's aspect. For example, a 1080px screen, scale 0.5 and
     * a 40×20 drawable give 270×135.
     */
    private void bindCover(final ImageView imageView, PublishDataHolder dataHolder) {
        if (imageView == null) {
            return;
        }
        if (dataHolder != null && dataHolder.getRegion() != null && dataHolder.getScale() != null) {
            imageView.setVisibility(View.VISIBLE);
            final float scale = dataHolder.getScale();

            GlideLoader.loadWithListener(imageView.getContext(), dataHolder.getRegion(), imageView, new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    if (params != null && resource != null) {
                        params.width = (int) (DisplayUtils.getScreenWidth() / 2 * scale);
                        params.height = (params.width * resource.getMinimumHeight()) / resource.getMinimumWidth();
                        imageView.setLayoutParams(params);
                    }
                    // Returning false lets Glide still put the drawable into the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });

        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the like and comment bars, avatarView and the footer (shareBar), so a recycled cell
     * shows nothing of the previous item until bindUserInfo runs. The item is set as a plain tag
     * on the title view and under mediaDetailTagKey on the item, photo and footer views.
     */
    private void resetHolder(MediaViewHolder holder, int position, Object data) {
        PublishDataHolder media = (PublishDataHolder) data;
        if (holder.likeBar != null) {
            holder.likeBar.setVisibility(View.GONE);
        }
        if (holder.commentBar != null) {
            holder.commentBar.setVisibility(View.GONE);
        }
        // playIcon is the view found by R.id.ivw_avatar and receives the owner's avatar. Clearing
        // it keeps the previous owner's image off the cell while the new load runs.
        holder.playIcon.setImageDrawable(null);

        holder.avatarView.setVisibility(View.GONE);
        if (holder.titleView != null) {
            holder.titleView.setTag(media);
        }
        holder.itemView.setTag(TagKeys.mediaDetailTagKey, media);
        holder.photoView.setTag(TagKeys.mediaDetailTagKey, media);
        holder.shareBar.setTag(TagKeys.mediaDetailTagKey, media);
        holder.shareBar.setVisibility(View.GONE);

        // Through the coverBinder override, this only sets the photo view's height ratio to 1; the
        // name is not used.
        coverBinder.onImageClick(holder.photoView, media.getName(), position);
    }

    /**
     * likeBar is shown only when the item has media, but nameIcon is shown for every item. With
     * media, the avatar, like icon, count, comment bar and footer are bound and shown. Without
     * media they stay hidden from resetHolder.
     */
    private void bindUserInfo(MediaViewHolder holder, int position, Object data) {
        if (holder.likeBar != null && ((PublishDataHolder) data).getMedia() != null) {
            holder.likeBar.setVisibility(View.VISIBLE);
        }

        holder.nameIcon.setVisibility(View.VISIBLE);
        PublishDataHolder media = (PublishDataHolder) data;
        final MediaBean item = media.getMedia();
        if (item != null) {
            final UserBean owner = item.getUser();
            holder.shareBar.setTag(owner);
            if (owner != null) {
                Context context = holder.playIcon.getContext();
                if (ActivityUtils.isContextValid(context)) {
                    Glide.with(context)
                            .load(ThumbUtils.addThumb60(owner.getAvatar()))
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(RoundedDrawableCache.loadRoundedDrawable(context,
                                            R.drawable.icon_avatar_middle)))
                            .into(holder.playIcon);
                }
            }

            // A null liked flag counts as not liked and picks the normal icon.
            boolean isLikedThisMedia = item.getLiked() != null && item.getLiked().booleanValue();
            if (holder.badgeIcon != null) {
                int rid = isLikedThisMedia ?
                        R.drawable.multi_columns_like_liked :
                        R.drawable.multi_columns_like_normal;
                GlideLoader.setImageResource(holder.badgeIcon, rid);
            }
            // A null count is shown as 0 through formatIntCount. A negative count leaves the text
            // from the previous bind.
            int cnt_like = item.getLike_count() == null ? 0 : item.getLike_count();
            if (cnt_like >= 0 && holder.titleView != null) {
                holder.titleView.setText(NumberFormatUtils.formatIntCount(Integer.valueOf(cnt_like)));
            }
            if (holder.commentBar != null) {
                holder.commentBar.setVisibility(View.VISIBLE);
            }

            holder.shareBar.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            if (holder.commentBar != null) {
                holder.commentBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItemListener(FeedItemListener listener) {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindItem((MediaViewHolder) viewHolder, position, data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    /**
     * Null data leaves the holder untouched. coverBinder receives null for both the badge view and
     * the label, and bindCover targets captionIcon, the view found by R.id.ivw_icon.
     */
    public final void bindItem(MediaViewHolder holder, int position, Object data) {
        if (data != null) {
            PublishDataHolder media = (PublishDataHolder) data;
            String coverPath = media.getCover();
            resetHolder(holder, position, data);
            coverBinder.onItemClick(holder.photoView, null,
                    coverPath, media.getLocation(), null, position);

            bindUserInfo(holder, position, data);
            bindCover(holder.captionIcon, media);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null parent falls back to the application context, and the layout is inflated without a
     * root. The ids map as follows: playIcon to ivw_avatar, titleView to tv_likecount, badgeIcon
     * to igv_islikeicon, and shareBar to view_click_to_homepage.
     */
    public final MediaViewHolder inflateItemView(ViewGroup parent, int viewType) {
        Context context = parent == null ? BaseApplication.getApplication() : parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.homepage_three_staggered_media_type_view_model, null);
        MediaViewHolder holder = new MediaViewHolder(itemView);
        holder.photoView = (DynamicHeightImageView) itemView.findViewById(R.id.ivw_cover);
        holder.captionIcon = (ImageView) itemView.findViewById(R.id.ivw_icon);
        holder.commentIcon = (ImageView) itemView.findViewById(R.id.ivw_hot);
        holder.playIcon = (ImageView) itemView.findViewById(R.id.ivw_avatar);
        holder.avatarView = (ImageView) itemView.findViewById(R.id.ivw_v);
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_likecount);
        holder.badgeIcon = (ImageView) itemView.findViewById(R.id.igv_islikeicon);
        holder.commentBar = itemView.findViewById(R.id.layout_like);
        holder.shareBar = itemView.findViewById(R.id.view_click_to_homepage);
        holder.likeBar = itemView.findViewById(R.id.right_viewgroup_of_layout_like);
        holder.moreBar = itemView.findViewById(R.id.tv_media_top_corner);

        itemView.setOnClickListener(clickProvider.getClickListener());
        // These three views are looked up after the click listener is attached. nameIcon is the
        // view bindUserInfo shows for every item.
        holder.nameIcon = (ImageView) itemView.findViewById(R.id.ivw_bottom_shadow);
        holder.footerBar = itemView.findViewById(R.id.viewgroup_avatar);
        holder.contentBar = itemView.findViewById(R.id.ivw_live_bg_in_third_colums);
        return holder;
    }
}
