/*
 * Shows like messages in a RecyclerView after the header views of BaseRecyclerHeaderAdapter and
 * turns taps into navigation. setData fills the messages list and sends range notifications
 * shifted by the header count. bindViewHolder reads one MessageBean per row, builds the title line
 * and loads the avatar and media cover with Glide. It also stores the UserBean on the avatar and
 * the media id on the right image, as view tags keyed by each view's own id. The two shared
 * listeners read those tags back to open a homepage or media detail, and a tap on the row itself
 * opens the sender's homepage.
 */
package com.renvozo.meipaimv.community.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailLauncher;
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

public class MessageLikeAdapter extends BaseRecyclerHeaderAdapter {

    private BaseFragment fragment;
    private LayoutInflater inflater;

    /**
     * Message rows in display order, after any headers; setData clears and appends to this same
     * list and never replaces it.
     */
    private List<MessageBean> messages = new ArrayList<>();

    @Override
    public int getBasicItemCount() {
        // Counts only message rows, without headers, which is why setData adds getHeaderViewCount
        // to its notified positions.
        return messages == null ? 0 : messages.size();
    }

    public MessageLikeAdapter(BaseFragment fragment, RecyclerListView recyclerListView) {
        super(recyclerListView);
        this.fragment = fragment;
        // The inflater comes from the fragment's context, so the fragment needs a context when the
        // adapter is built.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * Shared by every row's right image; the tag type picks the action (Long opens media detail,
     * String goes to processUrl), and a null tag or any other type is ignored.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UiHelper.isDoubleClick()) {
                Object tag = v.getTag(v.getId());
                if (tag != null) {
                    if (tag instanceof Long) {
                        openMediaDetail((Long) tag);
                    } else if (tag instanceof String) {
                        processUrl((String) tag);
                    }
                }
            }
        }
    };

    /**
     * Shared by every avatar; it acts only when bindViewHolder left a UserBean tag, so rows
     * without a user do nothing on an avatar tap.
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
     * mediaId is unboxed, so callers pass a non-null id; the builder gets null as its second
     * argument.
     */
    private void openMediaDetail(Long mediaId) {
        LaunchParams.LaunchParamsBuilder launchBuilder = new LaunchParams.LaunchParamsBuilder(mediaId.longValue(), null)
                .withPlayFrom(6);

        MediaDetailLauncher.startFromFragment(null, fragment, launchBuilder.build());
    }

    /**
     * Routes by form: a network URL (per URLUtil.isNetworkUrl) opens the web screen, a URL that
     * StoragePaths.isMtmvScheme accepts becomes a view Intent, and anything else, or an empty
     * string, is only logged.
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
     * Bounds-checked, so a stale or negative index gives null instead of throwing; callers must
     * handle null.
     */
    public MessageBean getItem(int position) {
        if (messages == null || position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds only LikeViewHolder rows.
        bindViewHolder((LikeViewHolder) holder, position);
    }

    protected void bindViewHolder(LikeViewHolder holder, int position) {

        final MessageBean item = getItem(position);

        if (item != null) {
            String title = null;
            String avatarUrl = null;

            String contentText = item.getComment();
            String caption = item.getCaption();
            String subtitle = item.getDescription();

            String url = null;
            // With no media the cover URL stays null and is still passed to GlideLoader.load.
            if (item.media != null) {
                url = item.media.cover_pic;
            }

            UserBean user = item.getUser();
            if (user != null) {
                title = user.getScreen_name();
                avatarUrl = ThumbUtils.addThumb60(user.getAvatar());

                // The key is the avatar's own id, matching v.getTag(v.getId()) in
                // userClickListener.
                holder.avatar.setTag(holder.avatar.getId(), user);
                // The verified icon is hidden in both branches.
                holder.verifiedIcon.setVisibility(View.GONE);
            } else {
                holder.verifiedIcon.setVisibility(View.GONE);
                // Holders are recycled, so the tag is cleared; otherwise an avatar tap could open
                // the previous row's user.
                holder.avatar.setTag(holder.avatar.getId(), null);
            }

            Context context = holder.avatar.getContext();
            // Glide is started only for a valid context; Glide refuses loads for a destroyed
            // activity. With no user, avatarUrl is null and the placeholder shows.
            if (ActivityUtils.isContextValid(context)) {
                Glide.with(context).load(avatarUrl)
                        .apply(RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(context, R.drawable.icon_avatar_middle)))
                        .into(holder.avatar);
            }

            // A null id becomes a null tag on the right image, so a tap there is ignored by
            // tagClickListener.
            Long mediaId = item.media != null ? item.media.id : null;

            // Example: user "Ann" with comment "nice" gives "Ann: nice"; an empty comment gives
            // "Ann"; no user with comment "nice" gives "nice"; neither gives null.
            if (contentText != null && !contentText.equals("")) {
                contentText = title != null ? title + ": " + contentText : contentText;
            } else {
                contentText = title;
            }

            holder.title.setText(contentText);
            holder.caption.setText(caption);

            // The subtitle shows only when the description has text; otherwise it is hidden.
            if (TextUtils.isEmpty(subtitle)) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(MTURLSpan.identity(subtitle));
            }

            // The right image is always made visible for like rows, even when there is no cover
            // URL.
            holder.rightImage.setVisibility(View.VISIBLE);

            GlideLoader.load(holder.rightImage.getContext(), url, holder.rightImage);

            // Rewritten on each bind so a recycled view never keeps an older media id.
            holder.rightImage.setTag(holder.rightImage.getId(), mediaId);

            holder.time.setText(TimeFormatter.formatRelativeTime(item.getCreated_at()));

        }

    }

    /**
     * Refresh first removes the old rows, then appends at the end; positions are shifted past the
     * headers. Example with 2 headers: refreshing 5 old rows with 3 new ones removes (2, 5) and
     * then inserts (2, 3), while appending 3 rows to 5 existing ones inserts at 7. Null or empty
     * data adds nothing, so a refresh with empty data only clears.
     */
    public void setData(List<MessageBean> data, boolean isRefresh) {
        if (isRefresh) {
            if (!messages.isEmpty()) {
                int oldDataSize = messages.size();
                messages.clear();
                notifyItemRangeRemoved(getHeaderViewCount(), oldDataSize);
            }
        }
        if (data != null && data.size() > 0) {
            int startPosition = messages.size() + getHeaderViewCount();
            messages.addAll(data);
            notifyItemRangeInserted(startPosition, data.size());
        }

    }

    protected LikeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without a parent.
        return new LikeViewHolder(inflater.inflate(R.layout.message_like_fragment_item, null));
    }

    /**
     * Caches the row's views and wires the avatar and right image to the shared listeners; the
     * holder itself handles taps on the rest of the row.
     */
    class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        ImageView verifiedIcon;
        TextView title;
        TextView subtitle;
        TextView caption;
        TextView time;
        ImageView rightImage;
        View dividerLine;

        public LikeViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_msg_fans_head_pic);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.ivw_v);
            title = (TextView) itemView.findViewById(R.id.item_msg_title);
            caption = (TextView) itemView.findViewById(R.id.item_msg_caption);
            subtitle = (TextView) itemView.findViewById(R.id.item_msg_subtitle);
            time = (TextView) itemView.findViewById(R.id.item_msg_time);
            rightImage = (ImageView) itemView.findViewById(R.id.item_msg_right_image);
            dividerLine = itemView.findViewById(R.id.divider_line);


            avatar.setOnClickListener(userClickListener);
            rightImage.setOnClickListener(tagClickListener);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Turns the adapter position into a message index. Example: with 2 headers, adapter
            // position 4 is message 2. A holder with no position gives -1 from getAdapterPosition,
            // the index goes negative, and getItem returns null.
            int position = getAdapterPosition() - getHeaderViewCount();
            if (!UiHelper.isDoubleClick()) {
                MessageBean item = getItem(position);
                if (item != null) {
                    UserBean user = item.getUser();
                    // A row tap opens the sender's homepage, and only when the message has a user.
                    if (user != null) {
                        openUserHomepage(user);
                    }
                }

            }
        }
    }

}
