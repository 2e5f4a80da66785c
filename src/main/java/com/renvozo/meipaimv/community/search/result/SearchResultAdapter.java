/*
 * Shows user search results in a list and lets the user follow or unfollow each one from its row.
 * setUsers and clearUsers fill the users list, getBasicItemCount reports its size, and
 * createItemViewHolder and bindItem build and fill each row from it, with adapter positions offset
 * by the header count. A follow click updates the row at once through updateFollowState and then
 * sends the request through UserFollowRequester. That requester is given this adapter as its
 * FollowStateCallback, and onFollowStateChanged routes any report it makes to the same update. A
 * click on the rest of a row opens that user's homepage.
 */
package com.renvozo.meipaimv.community.search.result;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.support.widget.RecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listview匹配器
 */
public class SearchResultAdapter extends RecyclerListAdapter implements FollowStateCallback {

    /**
     * Used for Glide request lifetimes, for the hosting activity and for its child fragment
     * manager.
     */
    private BaseFragment fragment;

    /**
     * Built with this adapter as its FollowStateCallback, so follow results come back through
     * onFollowStateChanged.
     */
    private final UserFollowRequester followHelper;
    /**
     * Held by setUsers and clearUsers while they change users and send the matching notifications.
     */
    private final Object lock = new Object();
    /**
     * Null until the first non-empty setUsers; list index i is shown at adapter position
     * getHeaderViewCount() + i.
     */
    private ArrayList<UserBean> users;

    public SearchResultAdapter(@NonNull final BaseFragment fragment,
                               @NonNull final RecyclerListView recyclerView
    ) {
        super(recyclerView);
        this.fragment = fragment;
        followHelper = new UserFollowRequester(this);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Returns the adapter's own list, which may be null.
     */
    public ArrayList<UserBean> getUsers() {
        return users;
    }

    /**
     * Counts adapter positions from the header count while walking users, so the changed row is
     * header count plus list index: with one header and a match at index 2 it notifies position 3.
     * Only the first user with that id is changed, and nothing happens if none matches or users is
     * null.
     */
    public void updateFollowState(final long uid, final boolean followed) {
        if (users != null) {
            int position = getHeaderViewCount();
            for (int i = 0; i < users.size(); i++) {
                final UserBean userBean = users.get(i);
                if (userBean != null && userBean.getId() == uid) {
                    userBean.setFollowing(followed);
                    this.notifyItemChanged(position);
                    return;
                }
                position++;
            }
        }
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // onCreateBasicItemViewHolder builds basic rows through createItemViewHolder, which
        // returns a SearchResultViewHolder, so this cast holds for those rows.
        bindItem((SearchResultViewHolder) holder, position);
    }

    /**
     * Each bind resets every view it touches, including clearing the gender icon and setting both
     * follow views, so a recycled row keeps nothing from its previous user.
     */
    protected void bindItem(SearchResultViewHolder holder, int position) {
        final SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        final UserBean user = users.get(position);
        // Stores the user under the view's own id as key, apart from the plain tag that holds the
        // holder; itemClickListener reads it back with the same key.
        viewHolder.itemView.setTag(viewHolder.itemView.getId(), user);
        String screenName = user.getScreen_name();
        // A name that is empty or the literal text "null" in any letter case, such as "NULL", is
        // shown as an empty label.
        viewHolder.nameView.setText(TextUtils.isEmpty(screenName) || "null".equalsIgnoreCase(screenName) ? "" : screenName);
        // Loads the 90-size thumbnail of the avatar URL cropped to a circle, with a rounded
        // default avatar shown until it arrives.
        Glide.with(fragment).load(ThumbUtils.addThumb90(user.getAvatar())).apply(
                com.bumptech.glide.request.RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(viewHolder.avatarView.getContext(), R.drawable.icon_avatar_middle)))
                .into(viewHolder.avatarView);
        final String sex = user.getGender();
        // Cleared first so a recycled row does not keep the previous user's icon when this user's
        // gender is empty or unrecognised.
        viewHolder.genderView.setImageDrawable(null);
        if (!TextUtils.isEmpty(sex)) {
            // Only "f" and "m", in any case, set an icon; any other value leaves genderView empty.
            if (sex.equalsIgnoreCase("f")) {
                GlideLoader.setImageResource(viewHolder.genderView, R.drawable.ic_sex_female);
            } else if (sex.equalsIgnoreCase("m")) {
                GlideLoader.setImageResource(viewHolder.genderView, R.drawable.ic_sex_male);
            }
        }
        viewHolder.fansView.setText(getFansText(user));
        // The button carries its user so followClickListener knows whom to follow or unfollow.
        viewHolder.followButton.setTag(user);
        // A null following flag counts as not followed, so the follow button shows and the arrow
        // hides; only true hides the button and shows the arrow, which may be absent from the
        // layout.
        if (user.getFollowing() != null && (user.getFollowing())) {
            viewHolder.followButton.setVisibility(View.GONE);
            if (viewHolder.arrowView != null) {
                viewHolder.arrowView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            if (viewHolder.arrowView != null) {
                viewHolder.arrowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFollowStateChanged(Long uid, boolean followed) {
        updateFollowState(uid, followed);
    }

    /**
     * 添加数据
     */
    @MainThread

    public void setUsers(final List<UserBean> userBeans, boolean refresh) {
        final int size = userBeans != null ? userBeans.size() : 0;
        synchronized (lock) {
            // With refresh false and existing users, the current items are cleared and reported
            // removed before the new ones go in; with refresh true, new users are appended after
            // the current ones.
            if (!refresh && this.users != null && !this.users.isEmpty()) {
                final int itemCount = this.users.size();
                this.users.clear();
                this.notifyItemRangeRemoved(getHeaderViewCount(), itemCount);
            }

            // Null or empty input changes nothing beyond the removal above, and users stays null
            // until a non-empty list arrives.
            if (userBeans != null && !userBeans.isEmpty()) {
                if (this.users == null) {
                    this.users = new ArrayList<UserBean>();
                }
                // start is taken before addAll so it points at the first new row: with refresh
                // true, one header and 10 current users, 5 new users are reported inserted at
                // positions 11 to 15.
                final int start = getHeaderViewCount() + getBasicItemCount();
                this.users.addAll(userBeans);
                this.notifyItemRangeInserted(start, size);
            }
        }
    }

    /**
     * Views are looked up once here, and the two click listeners are shared by every row, finding
     * their user through the view tags set in bindItem.
     */
    protected SearchResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_result, parent, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(itemView);
        holder.avatarView = (ImageView) itemView.findViewById(R.id.item_friend_head_pic);
        holder.genderView = (ImageView) itemView.findViewById(R.id.item_friend_sex);
        holder.nameView = (TextView) itemView.findViewById(R.id.item_friend_name);
        holder.fansView = (TextView) itemView.findViewById(R.id.item_friend_fans_amount);
        holder.followButton = (FollowAnimButton) itemView.findViewById(R.id.item_friend_to_follow);
        holder.arrowView = (ImageView) itemView.findViewById(R.id.right_arrow_view);
        holder.followButton.setOnClickListener(followClickListener);
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(holder);
        return holder;
    }

    /**
     * Reports the change with notifyDataSetChanged rather than a range removal, and does nothing
     * when the list is null or already empty.
     */
    public void clearUsers() {
        synchronized (lock) {
            if (users != null && !users.isEmpty()) {
                users.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getBasicItemCount() {
        return this.users == null ? 0 : this.users.size();
    }

    private final View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A true result from UiHelper.checkDoubleClick(200) ends the click before anything
            // changes.
            if (UiHelper.checkDoubleClick(200)) {
                return;
            }
            // Each guard returns without touching the row: no usable activity, not logged in
            // (login opens instead), no network (a toast shows), or no user on the button.
            final FragmentActivity activity = fragment.getActivity();
            if (!ActivityUtils.isActivityAvailable(activity)) {
                return;
            }
            if (!AccountHelper.isLoggedIn()) {
                LoginLauncher.login4((Context) activity);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                ToastUtils.showNetworkError(BaseApplication.getApplication());
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            final UserBean user = (UserBean) v.getTag();
            final long uid = user.getId();

            boolean followed = user.getFollowing() != null && user.getFollowing();
            // Unfollowing asks for confirmation first; the row and the request change only when
            // the positive button is pressed, and the negative button does nothing.
            if (followed) {
                CommonAlertDialogFragment.AlertDialogBuilder alertBuilder = new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication());
                alertBuilder.setMessage(R.string.ensure_cancel_follow);
                alertBuilder.setNegativeButton(activity.getString(R.string.cancel), null).
                        setPositiveButton(activity.getString(R.string.button_sure), new CommonAlertDialogFragment.ButtonClickListener() {

                            @Override
                            public void onClick(int id) {
                                // The row flips before the request goes out, so the list shows the
                                // new state at once.
                                updateFollowState(user.getId(), false);
                                followHelper.unfollow(uid);
                            }
                        });
                CommonAlertDialogFragment commonAlertDialogFragment = alertBuilder.build();
                commonAlertDialogFragment.show(activity.getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
            } else {
                // Following needs no confirmation: the row is shown as followed, the follow tip is
                // offered, then the request is sent.
                updateFollowState(user.getId(), true);
                NotificationTips.showFollowTips(fragment.getActivity(), fragment.getChildFragmentManager());
                followHelper.follow(uid);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag(view.getId()) instanceof UserBean) {
                final UserBean user = (UserBean) view.getTag(view.getId());
                openHomepage(user);
            }
        }
    };

    /**
     * 进入主页
     */
    private void openHomepage(final UserBean user) {
        // A true result from UiHelper.checkDoubleClick(500) ignores the click.
        if (UiHelper.checkDoubleClick(500)) {
            return;
        }

        if (user == null) {
            return;
        }

        HomepageLauncher.launch(fragment.getActivity(),
                new HomepageLaunchParams.HomepageLaunchParamsBuilder(user)
                        .statisticsFrom(5)
                        .build());
    }

    /**
     * Builds the fans label as the search_unity_fans_count string followed by the follower count;
     * a null user gives an empty string.
     */
    private String getFansText(UserBean user) {
        if (user == null)
            return "";

        String followCount = String.valueOf(user.getFollower_count());

        if (TextUtils.isEmpty(followCount))
            return "";
        else
            return BaseApplication.getApplication().getResources().getString(R.string.search_unity_fans_count) + followCount;
    }

}
