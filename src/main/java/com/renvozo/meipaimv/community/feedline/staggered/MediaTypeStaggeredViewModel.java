/*
 * Turns a PublishDataHolder into a staggered grid cell. createViewHolder inflates the layout and
 * maps its views onto a MediaGridViewHolder. bindViewHolder runs bindItem, which resets the
 * holder, binds the owner's avatar and footer, sizes the corner icon, sets the title and passes
 * the cover to the item listener. Since bindItem and inflateItemView are final, subclasses change
 * a cell only by overriding bindMedia. The item listener and both padding values are shared by
 * every cell this instance binds.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.renvozo.meipaimv.community.feedline.viewholder.MediaGridViewHolder;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.image.FeedImageLoader;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.interfaces.ViewModelCallback;
import com.renvozo.meipaimv.community.location.PublishDataHolder;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.glide.lifecycle.GlideAware;
import com.renvozo.meipaimv.glide.lifecycle.GlideBinder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public class MediaTypeStaggeredViewModel implements FeedItemRegistry, ViewModelCallback {
    /**
     * Receives the photo view, cover, location and label for each bound cell. It starts as
     * FeedImageLoader(fragment), and setItemListener ignores null, so it is never null after
     * construction.
     */
    private FeedItemListener itemListener;
    private BaseFragment fragment;
    private final ClickListenerProvider clickProvider;
    /**
     * Footer bottom padding in pixels: 7dp for most covers, and shortBottomPadding (6dp) for
     * covers whose parsed ratio is below 1.
     */
    private int bottomPadding;
    private int shortBottomPadding;

    public MediaTypeStaggeredViewModel(@NonNull BaseFragment fragment, ClickListenerProvider clickProvider) {
        // Checked here because inflateItemView calls getClickListener on the provider for every
        // new cell.
        if (clickProvider == null) {
            throw new NullPointerException("MediaTypeStaggeredViewModel Constructor provider is null");
        }
        this.fragment = fragment;
        this.clickProvider = clickProvider;
        this.itemListener = new FeedImageLoader(fragment);
        bottomPadding = DisplayUtils.dip2px(7.0F);
        shortBottomPadding = DisplayUtils.dip2px(6.0F);
    }

    /**
     * Shows the icon only when the holder has both a region and a scale, loading the region
     * through GlideLoader. Otherwise the icon is hidden, so a recycled cell drops an icon from an
     * earlier item.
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
                        // Width is half the screen times scale, and height keeps the drawable's
                        // aspect. For a 1080px screen, scale 0.5 and a 40×20 drawable, the width
                        // is 270 and the height is 270*20/40 = 135.
                        params.width = (int) (DisplayUtils.getScreenWidth() / 2 * scale);
                        params.height = (params.width * resource.getMinimumHeight()) / resource.getMinimumWidth();
                        imageView.setLayoutParams(params);
                    }
                    // Returning false lets Glide still put the drawable into the view after the
                    // resize.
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
     * An empty or null description hides both the title and the badge. Because bindItem calls this
     * after bindMedia, this hide overrides bindMedia making the badge visible.
     */
    private void bindTitle(MediaGridViewHolder mediaGridViewHolder, PublishDataHolder dataHolder) {
        String title = dataHolder.getDesc();
        if (!TextUtils.isEmpty(title)) {
            mediaGridViewHolder.titleView.setText(title);
            mediaGridViewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            mediaGridViewHolder.titleView.setVisibility(View.GONE);
            if (mediaGridViewHolder.badgeIcon.getVisibility() == View.VISIBLE) {
                mediaGridViewHolder.badgeIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Clears state a recycled holder may carry: the previous avatar drawable, the more icon and
     * the footer, which bindMedia shows again only when media exists. The item is tagged under
     * mediaDetailTagKey on the item, photo and footer views, so code reading that key from any of
     * them gets the current data.
     */
    private void resetHolder(MediaGridViewHolder holder, int position, Object data) {
        PublishDataHolder item = (PublishDataHolder) data;
        holder.shareIcon.setImageDrawable(null);
        holder.moreIcon.setVisibility(View.GONE);
        holder.itemView.setTag(TagKeys.mediaDetailTagKey, item);
        holder.photoView.setTag(TagKeys.mediaDetailTagKey, item);
        holder.footerContainer.setTag(TagKeys.mediaDetailTagKey, item);
        holder.footerContainer.setVisibility(View.GONE);
        itemListener.onImageClick(holder.photoView, item.getName(), position);
    }

    public void setItemListener(FeedItemListener listener) {
        if (listener != null) {
            this.itemListener = listener;
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindItem((MediaGridViewHolder) viewHolder, position, data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    /**
     * Avatar and footer come from the MediaBean's user. A holder with no media keeps the footer
     * hidden and leaves the badge as it was.
     */
    protected void bindMedia(MediaGridViewHolder holder, int position, Object data) {
        PublishDataHolder dataHolder = (PublishDataHolder) data;
        final MediaBean media = dataHolder.getMedia();
        if (media != null) {
            UserBean user = media.getUser();
            // The owner, which may be null, goes in the footer's plain tag, separate from the
            // keyed tag set in resetHolder.
            holder.footerContainer.setTag(user);
            if (user != null) {
                Context context = holder.shareIcon.getContext();
                if (ActivityUtils.isContextValid(context)) {
                    if (fragment instanceof GlideAware) {
                        GlideBinder.bind((GlideAware) fragment, holder.shareIcon);
                    }
                    Glide
                            .with(fragment)
                            .load(ThumbUtils.addThumb60(user.getAvatar()))
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(RoundedDrawableCache.loadRoundedDrawable(context,
                                            R.drawable.icon_avatar_middle)))
                            .into(holder.shareIcon);
                }
            }
            holder.badgeIcon.setVisibility(View.VISIBLE);
            // Bottom padding is reset to 7dp on every bind, so a recycled cell does not keep 6dp
            // from an earlier narrow cover.
            holder.footerContainer.setPadding(holder.footerContainer.getPaddingLeft(), holder.footerContainer.getPaddingTop(), holder.footerContainer.getPaddingRight(), bottomPadding);

            if (!TextUtils.isEmpty(media.getPic_size())) {
                // 宽高比小于1时下边距改小并去掉遮罩
                float media_ratio = NumberFormatUtils.parseAspectRatioWithDefault(media.getPic_size(), 1.0f);
                // For example, a parsed ratio of 0.75 switches to 6dp and hides the badge. A ratio
                // of 1.0, which is also the default passed to the parser, keeps 7dp and the badge.
                if (media_ratio < 1.0) {
                    holder.footerContainer.setPadding(holder.footerContainer.getPaddingLeft(), holder.footerContainer.getPaddingTop(), holder.footerContainer.getPaddingRight(), shortBottomPadding);
                    holder.badgeIcon.setVisibility(View.GONE);
                }
            }

            holder.footerContainer.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * A null parent falls back to the application context, and the layout is inflated without a
     * root. Every holder view is looked up once here. countView is not assigned here, which is why
     * the binders check it for null.
     */
    public final MediaGridViewHolder inflateItemView(ViewGroup parent, int viewType) {
        Context context = parent == null ? BaseApplication.getApplication() : parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.common_staggered_media_type_view_model, null);
        MediaGridViewHolder holder = new MediaGridViewHolder(itemView);
        holder.photoView = (DynamicHeightImageView) itemView.findViewById(R.id.ivw_cover);
        holder.commentIcon = (ImageView) itemView.findViewById(R.id.ivw_icon);
        holder.playIcon = (ImageView) itemView.findViewById(R.id.ivw_hot);
        holder.shareIcon = (ImageView) itemView.findViewById(R.id.ivw_avatar);
        holder.moreIcon = (ImageView) itemView.findViewById(R.id.ivw_v);
        holder.footerContainer = (ViewGroup) itemView.findViewById(R.id.view_click_to_homepage);
        holder.badgeIcon = (ImageView) itemView.findViewById(R.id.ivw_bottom_shadow);
        holder.likeBar = itemView.findViewById(R.id.viewgroup_avatar);
        holder.commentBar = itemView.findViewById(R.id.tv_video_follow_tip);
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_title);
        holder.shareBar = itemView.findViewById(R.id.iv_ar_head_tip);
        holder.stubView = (ViewStub) itemView.findViewById(R.id.vs_interest_flag);

        // The provider's click listener goes on the item root, the same view resetHolder tags with
        // the item under mediaDetailTagKey.
        itemView.setOnClickListener(clickProvider.getClickListener());
        return holder;
    }

    /**
     * Null data leaves the holder untouched. Order matters: resetHolder hides and clears before
     * bindMedia shows, and bindTitle must follow bindMedia so it decides the badge last.
     */
    public final void bindItem(MediaGridViewHolder holder, int position, Object data) {
        if (data != null) {
            PublishDataHolder dataHolder = (PublishDataHolder) data;
            String coverPath = dataHolder.getCover();
            /*绑定数据对象*/
            resetHolder(holder, position, data);
            /*绑定媒体数据模块*/
            bindMedia(holder, position, data);
            /*图标处理*/
            bindCover(holder.commentIcon, dataHolder);
            /*绑定封面文字描述*/
            bindTitle(holder, dataHolder);
            // The listener receives the badge view only after bindMedia and bindTitle have settled
            // its visibility.
            itemListener.onItemClick(holder.photoView, holder.badgeIcon,
                    coverPath, dataHolder.getLocation(), dataHolder.getLabel(), position);
        }
    }
}
