/*
 * Shows the mixed message list in a RecyclerView after the header views of
 * BaseRecyclerHeaderAdapter. The list covers system notices, follows, likes, comments, reposts,
 * recommendations and assistant notices. bindViewHolder first resets the row state that the types
 * share, then branches on MessageBean.getType() against MessageType values to fill the row. The
 * avatar carries a UserBean tag and the right image a Long media id or a String URL, each keyed by
 * the view's own id; the shared listeners read these back to open a homepage, media detail or URL.
 * A tap on the whole row picks its target from the message type in MessageViewHolder.onClick.
 */
package com.renvozo.meipaimv.community.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.widget.FixedViewsLayout;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.TimeFormatter;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.support.widget.BaseRecyclerHeaderAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseRecyclerHeaderAdapter {

    private BaseFragment fragment;
    private LayoutInflater inflater;

    /**
     * Message rows in display order; setData clears and appends to this same list and never
     * replaces it.
     */
    private List<MessageBean> messages = new ArrayList<>();

    @Override
    public int getBasicItemCount() {
        // Counts message rows only, without headers.
        return messages == null ? 0 : messages.size();
    }

    public MessageListAdapter(BaseFragment fragment, RecyclerListView recyclerListView) {
        super(recyclerListView);
        this.fragment = fragment;

        // Built from the fragment's context, so the fragment needs a context when the adapter is
        // created.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * Shared by every right image. A Long tag (media rows) opens media detail without a reply
     * comment, and a String tag (assistant notices) goes to processUrl. A null tag is ignored.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UiHelper.isDoubleClick()) {
                Object tag = v.getTag(v.getId());
                if (tag != null) {
                    if (tag instanceof Long) {
                        openMediaDetail((Long) tag, null);
                    } else if (tag instanceof String) {
                        processUrl((String) tag);
                    }
                }
            }
        }
    };

    /**
     * Shared by every avatar; it acts only on a UserBean tag, so rows bound without a user ignore
     * avatar taps.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UiHelper.isDoubleClick()) {
                Object tag = v.getTag(v.getId());
                if (tag != null && tag instanceof UserBean) {
                    UserBean user = (UserBean) tag;
                    openUserHomepage(user);
                }
            }
        }
    };

    /**
     * Used by the like, comment, repost and recommended branches: it always shows the image, loads
     * it through GlideLoader with the fragment, and tags it with the media id. A null id makes a
     * right-image tap do nothing.
     */
    private void loadImage(ImageView imageView, String url, Long mediaId) {
        imageView.setVisibility(View.VISIBLE);

        GlideLoader.load(fragment, url, imageView);

        imageView.setTag(imageView.getId(), mediaId);
    }

    /**
     * Returns without effect when the message has no media; otherwise it passes a one-element
     * MediaData list holding the media id, which openMediaDetail does not provide.
     */
    private void openMedia(MessageBean item) {
        if (item.media == null) {
            return;
        }
        List<MediaData> mediaDatas = new ArrayList<>();
        mediaDatas.add(new MediaData(item.media.id, null));

        LaunchParams.LaunchParamsBuilder launchBuilder = new LaunchParams.LaunchParamsBuilder(item.media.id, mediaDatas)
                .withPlayFrom(6);

        MediaDetailLauncher.startFromFragment(null, fragment, launchBuilder.build());
    }

    /**
     * Ignores a null user and launches only when ActivityUtils.isContextValid accepts the
     * fragment's current activity.
     */
    private void openUserHomepage(UserBean user) {
        if (user != null) {
            final FragmentActivity activity = fragment.getActivity();
            if (ActivityUtils.isContextValid(activity)) {
                HomepageLauncher.launch(activity, new HomepageLaunchParams.HomepageLaunchParamsBuilder(user)
                        .statisticsFrom(12)
                        .build());
            }
        }
    }

    /**
     * mediaId is unboxed, so it must be non-null. When msgBean has a positive comment id and a
     * user, a CommentBean with that id and user is attached as the reply comment. Example:
     * comment_id 0, null, or a missing user opens plain detail. tagClickListener passes null, so
     * right-image taps never attach a reply comment.
     */
    private void openMediaDetail(Long mediaId, MessageBean msgBean) {
        LaunchParams.LaunchParamsBuilder launchBuilder = new LaunchParams.LaunchParamsBuilder(mediaId.longValue(), null)
                .withPlayFrom(6);
        if (null != msgBean) {
            Long commentId = msgBean.getComment_id();
            if (null != commentId && commentId > 0) {
                UserBean user = msgBean.getUser();
                if (null != user) {
                    CommentBean commentBean = new CommentBean();
                    commentBean.setId(commentId);
                    commentBean.setUser(user);
                    launchBuilder.withReplyComment(commentBean);
                }
            }
        }
        MediaDetailLauncher.startFromFragment(null, fragment, launchBuilder.build());
    }


    /**
     * A network URL opens the web screen, a URL accepted by StoragePaths.isMtmvScheme becomes a
     * view Intent, and anything else, or an empty string, is only logged.
     */
    private void processUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isNetworkUrl(url)) //Web
            {
                LaunchWebParams.Builder paramBuilder = new LaunchWebParams.Builder(url, "");
                LaunchWebParams params = paramBuilder.build();
                WebLauncher.launchFromFragment(fragment, params);
            } else if (StoragePaths.isMtmvScheme(url)) {
                Intent intent = SchemeIntents.createViewIntentFromString(url);
                fragment.startActivity(intent);
            } else {
                Debug.log("MessageLikeAdapter", "processUrl url is illegal");
            }
        } else {
            Debug.log("MessageLikeAdapter", "processUrl url is empty");
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public MessageBean getItem(int position) {
        if (messages == null || position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds only MessageViewHolder rows.
        bindViewHolder((MessageViewHolder) holder, position);
    }

    protected void bindViewHolder(MessageViewHolder holder, int position) {

        final MessageBean item = getItem(position);

        if (item != null) {
            String title = null;
            String avatarUrl = null;
            String msgType = item.getType();
            String contentText = item.getComment();
            String caption = item.getCaption();
            String url = null;

            if (item.media != null) {
                url = item.media.cover_pic;
            }

            UserBean user = item.getUser();
            // Only title, avatar URL and the avatar tag depend on the user; the system notice and
            // recommended branches later replace the avatar image.
            if (user != null) {
                title = user.getScreen_name();
                avatarUrl = ThumbUtils.addThumb60(user.getAvatar());

                holder.avatar.setTag(holder.avatar.getId(), user);
                holder.verifiedIcon.setVisibility(View.GONE);
            } else {
                holder.verifiedIcon.setVisibility(View.GONE);
                // Cleared because holders are recycled; otherwise an avatar tap could open a
                // previous row's user.
                holder.avatar.setTag(holder.avatar.getId(), null);
            }

            Context context = holder.avatar.getContext();
            // Glide is started only for a valid context; with no user, avatarUrl is null and the
            // placeholder shows.
            if (ActivityUtils.isContextValid(context)) {
                Glide.with(context).load(avatarUrl)
                        .apply(RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(context, R.drawable.icon_avatar_middle)))
                        .into(holder.avatar);
            }

            // Holders are reused across message types, so these four defaults are restored on
            // every bind; each branch then changes only what differs. Without this reset, a follow
            // row could keep the visible comment or centered gravity of a like row bound earlier.
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
            holder.contentContainer.setGravity(Gravity.TOP);

            // Read here for the assistant notice branch; the system notice branch reads
            // getThumbnail_pic again.
            String thumbnailUrl = item.getThumbnail_pic();
            Long mediaId = item.media != null ? item.media.id : null;

            // A system notice swaps the avatar for a local icon and uses a fixed title. The right
            // image shows only when there is a thumbnail, and it is tagged with the media id.
            if (MessageType.SYSTEM_NOTICE.getValue().equals(msgType)) {
                GlideLoader.setImageResource(holder.avatar, R.drawable.ic_system_notice);

                holder.title.setText(R.string.notice);
                holder.subtitle.setText(MTURLSpan.identity(item.getCaption()));

                if (TextUtils.isEmpty(item.getThumbnail_pic())) {
                    holder.rightImage.setVisibility(View.GONE);
                } else {
                    holder.rightImage.setVisibility(View.VISIBLE);
                    GlideLoader.load(holder.rightImage.getContext(), item.getThumbnail_pic(), holder.rightImage);
                    holder.rightImage.setTag(holder.rightImage.getId(), mediaId);
                }
            } else if (MessageType.FOLLOW.getValue().equals(msgType)) {
                // Follow rows use the caption as subtitle and hide the right image.
                holder.title.setText(title);
                holder.subtitle.setText(MTURLSpan.identity(item.getCaption()));
                holder.rightImage.setVisibility(View.GONE);

                // The arrow is hidden only when following is explicitly false. A null user or a
                // null following value shows it; for example, Boolean.TRUE shows it and
                // Boolean.FALSE hides it.
                if (user != null && user.getFollowing() != null && !user.getFollowing()) {
                    holder.rightArrow.setVisibility(View.GONE);
                } else {
                    holder.rightArrow.setVisibility(View.VISIBLE);
                }

            } else if (MessageType.LIKE.getValue().equals(msgType) || MessageType.LIKE_REPOST.getValue().equals(msgType)) {
                // In like rows the subtitle carries the comment text and is hidden when it is
                // empty. The comment view shows the description, falling back to the caption.
                holder.title.setText(title);
                holder.subtitle.setText(MTURLSpan.identity(contentText));
                holder.subtitle.setVisibility(holder.subtitle.getText().length() > 0 ? View.VISIBLE : View.GONE);

                String desc = item.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    holder.comment.setText(MTURLSpan.identity(desc));
                } else {
                    holder.comment.setText(caption);
                }

                // Once the subtitle is gone, the content column is centered vertically rather than
                // kept at the top.
                holder.comment.setVisibility(holder.comment.getText().length() > 0 ? View.VISIBLE : View.GONE);
                if (holder.subtitle.getVisibility() == View.GONE) {
                    holder.contentContainer.setGravity(Gravity.CENTER_VERTICAL);
                }

                loadImage(holder.rightImage, url, mediaId);

            } else if (MessageType.COMMENT.getValue().equals(msgType) || MessageType.COMMENT_REPOST.getValue().equals(msgType)) {
                // Fills the row the same way as the like branch; only the row-tap target in
                // onClick differs.
                holder.title.setText(title);
                holder.subtitle.setText(MTURLSpan.identity(contentText));
                holder.subtitle.setVisibility(holder.subtitle.getText().length() > 0 ? View.VISIBLE : View.GONE);

                String desc = item.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    holder.comment.setText(MTURLSpan.identity(desc));
                } else {
                    holder.comment.setText(caption);
                }

                holder.comment.setVisibility(holder.comment.getText().length() > 0 ? View.VISIBLE : View.GONE);
                if (holder.subtitle.getVisibility() == View.GONE) {
                    holder.contentContainer.setGravity(Gravity.CENTER_VERTICAL);
                }

                loadImage(holder.rightImage, url, mediaId);
            } else if (MessageType.MEDIA_RECOMMENDED.getValue().equals(msgType)) {
                // A recommendation uses a local icon for the avatar and the caption as its title,
                // with no subtitle.
                GlideLoader.setImageResource(holder.avatar, R.drawable.ic_msg_recomment);

                holder.title.setText(MTURLSpan.identity(caption));
                holder.subtitle.setVisibility(View.GONE);
                loadImage(holder.rightImage, url, mediaId);
            } else if (MessageType.ASSISTANT_NOTICE.getValue().equals(msgType)) {
                // An assistant notice tags the right image with the message URL as a String, so
                // tagClickListener routes the tap through processUrl. The image is hidden when
                // there is no thumbnail.
                holder.title.setText(title);
                holder.subtitle.setText(MTURLSpan.identity(item.getCaption()));
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    holder.rightImage.setVisibility(View.GONE);
                } else {
                    holder.rightImage.setTag(holder.rightImage.getId(), item.getUrl());
                    holder.rightImage.setVisibility(View.VISIBLE);
                    GlideLoader.load(holder.rightImage.getContext(), thumbnailUrl, holder.rightImage);
                }
            } else if (MessageType.REPOST.getValue().equals(msgType)) {
                // Reposts fill the row like comment rows; the gravity check reads only the
                // subtitle, so its place before the comment visibility update does not change the
                // result.
                holder.title.setText(title);
                holder.subtitle.setText(MTURLSpan.identity(contentText));
                holder.subtitle.setVisibility(holder.subtitle.getText().length() > 0 ? View.VISIBLE : View.GONE);

                String desc = item.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    holder.comment.setText(MTURLSpan.identity(desc));
                } else {
                    holder.comment.setText(item.getCaption());
                }

                if (holder.subtitle.getVisibility() == View.GONE) {
                    holder.contentContainer.setGravity(Gravity.CENTER_VERTICAL);
                }

                holder.comment.setVisibility(holder.comment.getText().length() > 0 ? View.VISIBLE : View.GONE);
                loadImage(holder.rightImage, url, mediaId);
            }

            // The relative time is set for every row, whatever its type.
            holder.time.setText(TimeFormatter.formatRelativeTime(item.getCreated_at()));

        }

    }

    /**
     * Refresh removes the old rows and then appends the new ones. The notified positions are list
     * indices here, with no header offset. Example: refreshing 5 old rows with 3 new ones notifies
     * removal (0, 5) and then insertion (0, 3); appending 3 to 5 existing rows inserts at 5. Null
     * or empty data adds nothing.
     */
    public void setData(List<MessageBean> data, boolean isRefresh) {
        if (isRefresh) {
            int oldDataSize = messages.size();
            if (oldDataSize > 0) {
                messages.clear();
                notifyItemRangeRemoved(0, oldDataSize);
            }
        }
        if (data != null && data.size() > 0) {
            int startPosition = messages.size();
            messages.addAll(data);
            notifyItemRangeInserted(startPosition, data.size());
        }
    }

    protected MessageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false gives the row the RecyclerView's layout
        // params without adding it; RecyclerView attaches it later.
        return new MessageViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
    }

    /**
     * Caches the row's views once per holder and wires the shared avatar and right-image
     * listeners; the holder handles taps on the rest of the row.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        ImageView verifiedIcon;
        TextView title;
        TextView subtitle;
        TextView time;
        ImageView rightImage;
        ImageView rightArrow;

        TextView comment;
        FixedViewsLayout fixedViews;
        LinearLayout contentContainer;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_msg_fans_head_pic);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.ivw_v);
            title = (TextView) itemView.findViewById(R.id.item_msg_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_msg_subtitle);
            time = (TextView) itemView.findViewById(R.id.item_msg_time);
            rightImage = (ImageView) itemView.findViewById(R.id.item_msg_right_image);
            rightArrow = (ImageView) itemView.findViewById(R.id.item_msg_right_arrow);

            comment = (TextView) itemView.findViewById(R.id.item_comment);
            fixedViews = (FixedViewsLayout) itemView.findViewById(R.id.fixed_views_layout);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);

            // Sets an 8dp top and bottom child margin on the fixed-views layout, converted to
            // pixels.
            fixedViews.setChildTopBottomMargin(DisplayUtils.dip2px(8f));

            avatar.setOnClickListener(userClickListener);
            rightImage.setOnClickListener(tagClickListener);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Subtracts the headers to get the message index. Example: with 1 header, adapter
            // position 3 is message 2. A holder with no position gives a negative index, so
            // getItem returns null and the tap is dropped.
            int position = getAdapterPosition() - getHeaderViewCount();
            if (!UiHelper.isDoubleClick()) {
                MessageBean item = getItem(position);
                if (item != null) {

                    String msgType = item.getType();
                    // Comment taps open media detail with the comment as a reply target, when the
                    // message has media.
                    if (MessageType.COMMENT.getValue().equals(msgType) || MessageType.COMMENT_REPOST.getValue().equals(msgType)) {
                        if (item.media != null) {
                            openMediaDetail(Long.valueOf(item.media.id), item);
                        }
                    } else if (MessageType.REPOST.getValue().equals(msgType)) {
                        // A repost with comment text and media opens detail with the reply
                        // comment; otherwise openMedia opens the media alone, or does nothing when
                        // there is none.
                        if (!TextUtils.isEmpty(item.getComment()) && item.media != null) {
                            openMediaDetail(Long.valueOf(item.media.id), item);
                        } else {
                            openMedia(item);
                        }
                    } else if (MessageType.ASSISTANT_NOTICE.getValue().equals(msgType)) {
                        // An assistant notice tap follows the message URL through processUrl.
                        processUrl(item.getUrl());
                    } else {
                        // The remaining types need a user: like and like-repost open the media,
                        // and any other type, such as follow or system notice, opens the user's
                        // homepage.
                        UserBean user = item.getUser();
                        if (user != null) {
                            if (MessageType.LIKE.getValue().equals(msgType) || MessageType.LIKE_REPOST.getValue().equals(msgType)) {
                                openMedia(item);
                            } else {
                                openUserHomepage(user);
                            }
                        }
                    }

                }
            }
        }
    }

}
