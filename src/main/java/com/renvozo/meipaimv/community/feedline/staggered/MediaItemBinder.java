/*
 * Creates and fills feed rows for single videos and reposts held in a FollowViewHolder.
 * createMediaHolder inflates the row and wires the player's cover loader. bindItem then resolves a
 * MediaBean, prepares the media view and player, and hands off to the caption, like, comment,
 * share and follow binders. The media stored under the row's same-media tag on one bind is read
 * back on the next, so a row rebound with the same media id keeps its player instead of resetting
 * it. The followEnabled flag decides whether bindFollow shows the button at all.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.RepostMVBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.click.CopyTextLongClickListener;
import com.renvozo.meipaimv.community.feedline.action.follow.FeedExtraHelper;
import com.renvozo.meipaimv.community.feedline.image.GlideImageLoader;
import com.renvozo.meipaimv.community.feedline.interfaces.LikeActions;
import com.renvozo.meipaimv.community.feedline.presenter.FeedPresenter;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.viewholder.FollowViewHolder;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.feedline.media.callback.NetworkMessageListener;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.videobinding.FeedVideoBinder;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.utils.UserFollowHelper;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.glide.lifecycle.GlideAware;
import com.renvozo.meipaimv.glide.lifecycle.GlideBinder;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.span.UrlSpanUtils;
import com.renvozo.support.widget.RecyclerListView;

/**
 * feedLine 媒体View Factory
 */
public class MediaItemBinder implements LikeActions<FollowViewHolder> {

    /**
     * 上下文
     */
    private final BaseFragment fragment;
    /**
     * Long-click helper built once per binder and handed out through getActionHelper.
     */
    private final CopyTextLongClickListener actionHelper;
    private final LayoutInflater inflater;
    /**
     * Cover image loader given to every MPVideoView player that createMediaHolder builds.
     */
    private final GlideImageLoader imageLoader;
    /**
     * Supplies media by position, the feed config, the player controller, the media player and the
     * follow helper.
     */
    private final FeedPresenter dataSource;
    private FragmentActivity activity;
    /**
     * Defaults to on. bindFollow reads it on every bind, so a change takes effect from the next
     * bind of each row.
     */
    private boolean followEnabled = true;

    public MediaItemBinder(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView, @NonNull FeedPresenter dataSource) {
        // The inflater and the activity are both taken from the fragment's activity as it is at
        // construction.
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.dataSource = dataSource;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.actionHelper = new CopyTextLongClickListener(fragment);
        this.imageLoader = new GlideImageLoader(fragment);
    }

    /**
     * 绑定描述文字
     *
     * @param viewHolder
     * @param media
     * @param position
     */
    private void bindCaption(FollowViewHolder viewHolder, MediaBean media, int position) {
        String caption = media.getCaption();
        // TextUtils.isEmpty treats both null and "" as empty. Either one hides the caption, so a
        // reused row does not show a stale caption.
        if (!TextUtils.isEmpty(caption)) {
            viewHolder.captionView.setVisibility(View.VISIBLE);
            viewHolder.captionView.setText(caption);
            viewHolder.captionView.setTag(media);
            // Link spans come from the caption URL params, and mentions are applied on top of
            // them.
            UrlSpanUtils.setUrlText(viewHolder.captionView, media.getCaption_url_params());
            MTURLSpan.setTextWithMentions(viewHolder.captionView, viewHolder.itemView);
        } else {
            viewHolder.captionView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        return createMediaHolder(parent, itemType);
    }

    /**
     * 获取长按代理复制文本
     *
     * @return 对应长按事件监听器
     */
    public CopyTextLongClickListener getActionHelper() {
        return actionHelper;
    }

    /**
     * 绑定分享数
     *
     * @param view
     * @param media 媒体数据
     */
    public void bindShareCount(@NonNull TextView view, @Nullable MediaBean media) {
        // Starts at 0, so a null media or a null share count shows the plain share label instead
        // of a number.
        int shareCount = 0;
        if (media != null && media.getShare_count() != null) {
            shareCount = media.getShare_count();
        }
        if (shareCount == 0) {
            view.setText(R.string.share);
        } else {
            CommentTextUtil.setCommentCountText(shareCount, view);
        }
    }

    /**
     * Resolves the media in one of three ways. A null item takes the media at the position from
     * the data source. A MediaBean is used as it is. A RepostMVBean binds the repost but shows its
     * reposted media. Any other type leaves media null, and then nothing below runs.
     */
    public void bindItem(FollowViewHolder viewHolder, final int position, Object itemData) {
        // 获取当前位置的媒体数据
        MediaBean media = null;

        if (null == itemData) {
            // A position with no media returns null here, which leaves the row untouched.
            media = dataSource.getMediaAt(position);
            if (null != media) {
                FeedVideoBinder.bindVideoItemWithBean(this, viewHolder, dataSource, media);
            }
        } else if (itemData instanceof MediaBean) {
            media = (MediaBean) itemData;
            FeedVideoBinder.bindVideoItemWithBean(this, viewHolder, dataSource, media);
        } else if (itemData instanceof RepostMVBean) {
            RepostMVBean repost = (RepostMVBean) itemData;
            media = repost.getReposted_media();
            // The video binder gets the repost bean itself, while the rest of this method works on
            // the reposted media.
            FeedVideoBinder.bindVideoItemWithBean(this, viewHolder, dataSource, (RepostMVBean) itemData);

        }
        // 绑定item数据
        if (null != media) {
            // The media stored under this key by the previous bind of this row, set near the end
            // of this method. It is null on a fresh holder.
            MediaBean target = (MediaBean) viewHolder.itemView.getTag(TagKeys.mediaSameTagKey);
            Long targetId = media.getId();
            // True only when both ids are non-null and equal, e.g. previous id 42 and new id 42. A
            // fresh holder or a null id gives false, which forces a player reset.
            boolean updateVideo = targetId != null && (target == null ? null : target.getId()) != null && targetId.equals
                    (target.getId());
            // 媒体信息绑定
            if (media.getLocked() == null ? false : media.getLocked()) {
                MediaCompat.openMediaView(fragment, media, viewHolder.getMediaView());
            } else {
                viewHolder.getMediaView().prepareMedia(media);
            }
            // Read before the branch so that it is applied below on every bind, even when the
            // player is kept.
            int statisticsPlayFrom = dataSource.getFeedlineConfig().getPosition()
;
            // The listener swap, reset and prepare happen only when the media changed, so
            // rebinding the same media does not restart playback.
            if (!updateVideo) {
                if (viewHolder.getPlayerHost() instanceof MPVideoView) {
                    MPVideoView playerHost = (MPVideoView) viewHolder.getPlayerHost();
                    // Only MPVideoView players get this listener; other player hosts are still
                    // reset and prepared.
                    playerHost.setOnNetworkMessage(new NetworkMessageListener() {
                        @Override
                        public void onNetworkMessage() {

                        }

                        @Override
                        public void onPlayerReady(PlayerHost playerHost) {
                            // The controller is fetched when the player becomes ready, not at bind
                            // time. If there is no controller at that point, the player is
                            // released instead of started.
                            AutoPlayController playController = dataSource.getPlayerController();
                            if (playController != null) {
                                playController.onPlayerStarted(playerHost);
                            } else {
                                playerHost.release();
                            }
                        }
                    });
                }

                // Reset runs before prepare so the reused holder drops the previous media's state
                // before it takes the new position and media.
                viewHolder.getPlayerHost().reset();
                viewHolder.getPlayerHost().prepare(position, media);
            }
            viewHolder.getMediaView().setTag(media);
            viewHolder.getPlayerHost().setStatisticsPlayFrom(statisticsPlayFrom);
            // The media id is turned into a string here, and a null id becomes "null".
            viewHolder.getMediaView().showMedia(media, media.getId() + "");
            // Replaced on every bind so the position captured by the callback matches the current
            // row.
            viewHolder.getPlayerHost().setOnStartPlayListener(new StartPlayListener() {
                // When playback starts, media from position + 1 onward is preloaded; for example,
                // position 5 asks for getMediaRange(6, 3). The media player, if the data source
                // has one, is then told about the start.
                @Override
                public void onStartPlay(boolean autoPlay) {
                    /**
                     * 预加载接下来的视频
                     */
                    VideoPreloader.preload(dataSource.getMediaRange(position + 1, 3));
                    if (null != dataSource.getMediaPlayer()) {
                        dataSource.getMediaPlayer().onPlayStart(position);
                    }
                }
            });
            // Caption, like and comment binding run for every media, whether or not it has a user.
            bindCaption(viewHolder, media, position);
            bindLikeState(viewHolder, media);
            bindCommentCount(viewHolder, media);
            UserBean user = media.getUser();
            // Name, avatar, share button and follow state are bound only for a user with an id.
            // Otherwise those views keep whatever an earlier bind left in them.
            if (null != user && null != user.getId()) {
                // Fetched once and passed to both the share and follow binders, so they compare
                // against the same id.
                final long currentUserId = UserFollowHelper.getCurrentUserId();
                viewHolder.userNameView.setText(user.getScreen_name());
                String avatar = ThumbUtils.addThumb60(user.getAvatar());
                // 若条件允许才加载图片
                Context context = viewHolder.avatarView.getContext();
                if (ActivityUtils.isAlive(context)) {
                    if (fragment instanceof GlideAware) {
                        GlideAware aware = (GlideAware) fragment;
                        GlideBinder.bindGlide(aware, viewHolder.avatarView);
                    }
                    // The avatar loads from the ThumbUtils thumbnail URL with a circle crop. A
                    // rounded default avatar shows until the image arrives.
                    Glide.with(fragment)
                            .load(avatar)
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(RoundedDrawableCache.loadRoundedDrawable(context, R.drawable.icon_avatar_middle)))
                            .into(viewHolder.avatarView);
                }
                // 绑定分享按钮
                bindShareButton(viewHolder, media, user, currentUserId);
                // 绑定关注
                bindFollow(viewHolder, user, currentUserId, position);
            }
            // The untagged slot holds the holder itself, while the keyed slots below hold the
            // media or user.
            viewHolder.itemView.setTag(viewHolder);
            ((View) viewHolder.commentCountView.getParent()).setTag(TagKeys.mediaDetailTagKey, media);
            ((View) viewHolder.commentCountView.getParent()).setTag(R.id.friends_medias_item, viewHolder.itemView);
            // This is the value read back at the top of the next bind to decide updateVideo.
            viewHolder.itemView.setTag(TagKeys.mediaSameTagKey, media);
            viewHolder.itemView.setTag(TagKeys.mediaDetailTagKey, media);
            // user may be null here. In that case null is stored, replacing any user from an
            // earlier bind.
            viewHolder.avatarView.setTag(TagKeys.homepageBindKey, user);
            viewHolder.userNameView.setTag(TagKeys.homepageBindKey, user);
        }
    }

    /**
     * 绑定媒体数据
     *
     * @param viewHolder
     * @param media
     */
    public void bindMediaAction(FollowViewHolder viewHolder, MediaBean media) {
        // Same check as in bindItem: a null locked flag counts as unlocked.
        boolean isLocked = media.getLocked() == null ? false : media.getLocked();
        if (isLocked) {
            MediaCompat.openMediaView(fragment, media, viewHolder.getMediaView());
        } else {
            viewHolder.getMediaView().prepareMedia(media);
        }
    }

    /**
     * 绑定分享按钮
     *
     * @param viewHolder
     * @param media
     * @param user
     * @param currentUserId
     */
    public void bindShareButton(FollowViewHolder viewHolder, MediaBean media, @Nullable UserBean user, long
            currentUserId) {
        // The id null check must come first, because comparing the Long id with a long unboxes it
        // and would throw on null. The viewer's own media gets the more icon and no text; any
        // other media gets the share icon and count.
        if (null != user && null != user.getId() && user.getId() == currentUserId) {
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feedline_more, 0, 0, 0);
            viewHolder.titleView.setText(null);
        } else {
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feedline_ic_share, 0, 0, 0);
            bindShareCount(viewHolder.titleView, media);
        }
        ((View) viewHolder.titleView.getParent()).setTag(media);
    }

    /**
     * 评论数绑定
     *
     * @param viewHolder
     * @param media
     */
    public void bindCommentCount(FollowViewHolder viewHolder, MediaBean media) {
        int count;
        // A null count becomes 0, and any count of 0 or less shows the comment label instead of a
        // number.
        if (media.getComment_count() == null) {
            count = 0;
        } else {
            count = media.getComment_count();
        }
        if (count > 0) {
            viewHolder.commentCountView.setText(NumberFormatUtils.formatIntCount(count));
        } else {
            viewHolder.commentCountView.setText(R.string.comment);
        }
    }

    /**
     * 点赞状态及赞数绑定
     *
     * @param viewHolder
     * @param media
     */
    public void bindLikeState(FollowViewHolder viewHolder, MediaBean media) {
        final boolean isLike;
        int lc;
        // A null like count becomes 0, and any count of 0 or less shows the like label.
        if (media.getLike_count() == null) {
            lc = 0;
        } else {
            lc = media.getLike_count();
        }
        if (lc > 0) {
            viewHolder.getLikeCountView().setText(NumberFormatUtils.formatIntCount(lc));
        } else {
            viewHolder.getLikeCountView().setText(R.string.label_like);
        }
        // A null liked flag counts as not liked, which picks the dislike icon.
        isLike = media.getLiked() == null ? false : media.getLiked();
        GlideLoader.setImageResource(viewHolder.getLikeIcon(), isLike ? R.drawable.feedline_ic_like : R.drawable.feedline_ic_dislike);
        // The like button carries the media as its plain tag and the media view under likeKey.
        viewHolder.getLikeButton().setTag(media);
        viewHolder.getLikeButton().setTag(TagKeys.likeKey, viewHolder.getMediaView());
    }

    /**
     * 绑定用户关注状态
     *
     * @param viewHolder
     * @param user
     * @param currentUserId
     * @param position
     */
    private void bindFollow(FollowViewHolder viewHolder, UserBean user, long currentUserId, int position) {
        // When follow is disabled, the button is only hidden; its tags and click listener stay as
        // they were.
        if (followEnabled) {
            // 绑定登录组件
            viewHolder.followButton.setTag(TagKeys.loginBindKey, user);
            viewHolder.followButton.setTag(TagKeys.followKey, user);
            // A null user id becomes 0 before it is compared with the current user id.
            long userId = user.getId() != null ? user.getId() : 0L;
            boolean isMe = userId == currentUserId;
            boolean isFount = user.getFollowing() != null ? user.getFollowing() : false;
            // The button is hidden, and its listener cleared, both for the viewer's own posts and
            // for users already followed. So only a visible button can have a listener.
            if (isMe) {
                viewHolder.followButton.setOnClickListener(null);
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                // Any running animation from a recycled row is cleared before the follow state is
                // set: 1 if followed, 0 otherwise.
                viewHolder.followButton.clearAnimation();
                viewHolder.followButton.setFollowState(isFount ? 1 : 0, false);
                if (isFount) {
                    viewHolder.followButton.setVisibility(View.GONE);
                    viewHolder.followButton.setOnClickListener(null);
                } else {
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    FeedExtraHelper extraHelper = dataSource.getExtraHelper();
                    if (extraHelper != null) {
                        // The listener comes from the data source's helper for this position and
                        // user. With no helper, the visible button has no listener.
                        viewHolder.followButton.setOnClickListener(extraHelper.createClickListener(position, user, viewHolder.followButton, viewHolder.followButton));
                    } else {
                        viewHolder.followButton.setOnClickListener(null);
                    }
                }
            }
        } else {
            viewHolder.followButton.setVisibility(View.GONE);
        }
    }


    /**
     * @param followEnabled the followEnabled to set
     */
    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }

    /**
     * 创建视频媒体ViewHolder
     *
     * @param parent
     * @param itemType 视图类型
     * @return 视频媒体ViewHolder
     */
    public FollowViewHolder createMediaHolder(ViewGroup parent, int itemType) {
        // item 布局
        final View view = inflater.inflate(R.layout.list_item_common_media_viewmodel, parent, false);
        // 产生 item holder
        FollowViewHolder holder = new FollowViewHolder(view);
        // 初始化 视频控制数据
        FeedVideoBinder.bindVideoItem(this, holder, dataSource);
        // 设置视频封面加载器与进度监听
        if (MPVideoView.class.isInstance(holder.getPlayerHost())) {
            MPVideoView videoView = (MPVideoView) holder.getPlayerHost();
            videoView.setOnFeedlineImageLoader(imageLoader);
            // Both progress callbacks are empty, so progress changes have no effect here.
            videoView.setOnProgressChangedListener(new MPVideoView.ProgressListener() {
                @Override
                public void onProgressBarVisibilityChanged(MPVideoView view, int visibility) {

                }

                @Override
                public void onProgressChanged(int progress) {


                }
            });
        }
        return holder;
    }
}
