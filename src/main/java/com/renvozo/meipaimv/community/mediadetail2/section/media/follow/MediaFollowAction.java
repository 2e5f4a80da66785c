/*
 * Runs the follow-user flow for a media item's author. follow checks the context, the media, its
 * author and the login state, then calls FriendshipApi.createFriendship and handles the callbacks.
 * A followRequesting flag, shared between follow and those callbacks, blocks overlapping requests.
 * It is set before the call and cleared in onSuccess, onException and onErrorBean. The avatar
 * margin animation runs forward when the request leaves and is reversed on failure, but only if
 * the layout still shows the same media. Successful responses and error code 20506 write follow
 * info to UserDatabaseManager.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.follow;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoLayout;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class MediaFollowAction {
    private final BaseFragment fragment;
    private final FragmentActivity activity;
    private final LaunchParams launchParams;
    /**
     * This flag is true from dispatch until onSuccess, onException or onErrorBean runs; while it
     * is true, follow only shows a busy toast.
     */
    private boolean followRequesting = false;

    public MediaFollowAction(@NonNull FragmentActivity activity,
                             @NonNull BaseFragment fragment,
                             @NonNull LaunchParams launchParams) {
        this.activity = activity;
        this.fragment = fragment;
        this.launchParams = launchParams;
    }

    /**
     * Reverses the avatar animation only when the layout still shows the media that was followed,
     * so an item the user has since moved to is left alone; with no shown media it does nothing.
     */
    private void updateFollowState(@NonNull final MediaBean mediaBean, @NonNull MediaInfoLayout infoLayout) {
        MediaData mediaData = infoLayout.getShowMediaData();
        if (mediaData == null) {
            return;
        }
        if (MediaDetailChecks.isSameMedia(mediaBean, mediaData.getMediaBean())) {
            infoLayout.animateAvatarMargin(false);
        }
    }

    public void follow(@NonNull final MediaData mediaData, @NonNull MediaInfoLayout infoLayout) {

        // If the activity context is no longer valid, the whole flow is skipped silently, with no
        // toast.
        if (ActivityUtils.isContextValid(activity)) {
            if (followRequesting) {
                ToastUtils.showToastRes(R.string.request_busy);
                return;
            }

            final MediaBean mediaBean = mediaData.getMediaBean();
            if (mediaBean == null) {
                return;
            }
            // The media owner's user id is the follow target; zero or a negative value ends the
            // flow before any request is made.
            long oauthId = mediaBean.getUserId();
            if (oauthId <= 0) {
                return;
            }
            final UserBean mediaUser = mediaBean.getUser();
            if (mediaUser == null) {
                return;
            }

            // 登录
            if (!AccountHelper.isLoggedIn()) {
                // When the user is not logged in, the login screen opens instead and
                // followRequesting stays false, so a later tap can retry.
                LoginLauncher.loginOnCurrentWindow3(activity);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToastRes(R.string.error_network);
                return;
            }
            // Setting the flag before the async call makes a second tap during the request hit the
            // busy check above.
            followRequesting = true;
            NotificationTips.showFollowTips(activity, fragment.getChildFragmentManager());
            // The animation runs forward before any response arrives; onException and most
            // onErrorBean cases undo it through updateFollowState.
            infoLayout.animateAvatarMargin(true);
            FriendshipApi friendshipApi = new FriendshipApi(AccountHelper.getOauthBean());
            friendshipApi.createFriendship(oauthId, launchParams.statistics.followFrom, new ApiRequest<UserBean>() {
                // Not an override: it is reached only through onParsed. It copies following and
                // followed_by from the response onto the user re-read from mediaBean, saves that
                // user, then posts UserBeanFlags for the author captured before the request.
                public void onFollowSuccess(int statusCode, UserBean userBean) {
                    if (userBean != null) {
                        final UserBean user = mediaBean.getUser();
                        if (user != null) {
                            user.setFollowing(userBean.getFollowing());
                            user.setFollowed_by(userBean.getFollowed_by());
                            UserDatabaseManager.getInstance().updateUsersFollowInfo(user);
                            EventBus.getDefault().post(new UserBeanFlags(mediaUser, true));
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, UserBean responseBean) {
                    final UserBean user = (UserBean) responseBean;
                    // Success clears the busy flag through onFollowFinished, which ignores both
                    // arguments.
                    onFollowFinished(statusCode, user);
                }

                @Override
                public void onException(APIException e) {
                    super.onException(e);
                    followRequesting = false;
                    // On an exception the flag is cleared and the avatar animation is reversed for
                    // the same media.
                    updateFollowState(mediaBean, infoLayout);
                }

                @Override
                public void onErrorBean(final ErrorBean errorBean) {
                    followRequesting = false;
                    if (errorBean != null) {
                        ToastUtils.showToast(errorBean.getError());
                        // For error code 20506 the animation is left in its followed state,
                        // matching onErrorParsed, which marks the author as followed for that same
                        // code; the error text is shown either way.
                        if (errorBean.getError_code() != 20506) {
                            updateFollowState(mediaBean, infoLayout);
                        }
                    }
                }

                @Override
                public void onErrorParsed(ErrorBean errorBean) {
                    // Only code 20506 changes local data: the author is set to following and
                    // saved. The busy flag is left for onErrorBean to clear.
                    if (errorBean.getError_code() == 20506) {
                        mediaUser.setFollowing(true);
                        UserDatabaseManager.getInstance().updateUsersFollowInfo(mediaUser);
                    }
                }

                public void onFollowFinished(int statusCode, UserBean user) {
                    followRequesting = false;
                }

                @Override
                public void onParsed(int statusCode, UserBean responseBean) {
                    // Parsed responses are routed to onFollowSuccess, so the local follow state is
                    // updated there rather than in onSuccess.
                    onFollowSuccess(statusCode, (UserBean) responseBean);
                }
            });
        }
    }
}
