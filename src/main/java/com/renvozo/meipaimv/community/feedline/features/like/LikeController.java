/*
 * Toggles the like state of a feed media item for the logged-in user. toggleLike checks login,
 * media and network, and then performLike updates the bean and views at once and sends a create or
 * destroy request through LikeApi. The context's Lockable is locked before the request and
 * unlocked by LikeCallback when it ends, so a tap in between only shows a busy toast. Subclasses
 * can override the flag and count drawing and the player hook.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.LikeApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.event.LongHolder;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class LikeController {

    /**
     * Style used only for the busy toast in performLike, set once in the constructor to a small,
     * centered, short toast.
     */
    private final ToastUtils.ToastConfig toastConfig;
    /**
     * Also read by LikeCallback to show the liked tips after a successful like.
     */
    private FragmentActivity activity;

    public LikeController(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
        toastConfig = new ToastUtils.ToastConfig();
        toastConfig.layoutRes = R.layout.toast_text_small;
        toastConfig.gravity = Gravity.CENTER;
        toastConfig.duration = Toast.LENGTH_SHORT;
    }

    /**
     * Set by requireLogin; it selects which LoginLauncher entry point showLoginIfNeeded uses.
     */
    private boolean loginRequired = false;

    /**
     * With loginRequired set, login opens on the current window, and only while the activity
     * context is still valid. Otherwise LoginLauncher.login is called without that check, and
     * nothing happens when the activity is null.
     */
    private void showLoginIfNeeded() {
        if (activity != null) {
            if (loginRequired) {
                if (ActivityUtils.isContextValid(activity)) {
                    LoginLauncher.loginOnCurrentWindow(activity);
                }
            } else {
                LoginLauncher.login(activity);
            }
        }
    }

    /**
     * Unlocks the context's Lockable so the next toggle is accepted; LikeCallback calls this when
     * a request ends.
     */
    private void resetLikeState(LikeContext context) {
        if (context != null && context.getRequestState() != null) {
            context.getRequestState().setLocked(false);
        }
    }

    /**
     * Returns false and sends nothing while the previous request still holds the lock; otherwise
     * it returns true after sending.
     */
    private boolean performLike(@NonNull final LikeContext context) {
        final MediaBean work = context.getMedia();
        final Lockable requestState = context.getRequestState();
        if (requestState != null && requestState.isLocked()) {
            ToastUtils.showToastWithResId(BaseApplication.getApplication(), R.string.request_busy, toastConfig);
        } else {
            final LikeViewHolder holder = context.getLikeViews();
            final int position = context.getFeedContext().getPosition();

            // Missing bean values fall back to a count of zero, not liked, and media id 0.
            final int likeCount = work.getLike_count() == null ? 0 : work.getLike_count();
            final boolean liked = work.getLiked() == null ? false : work.getLiked();
            final long mediaId = work.getId() == null ? 0 : work.getId();

            ImageView flagView = null;
            TextView countView = null;
            if (holder != null) {
                flagView = holder.getLikeFlag();
                countView = holder.getLikeCount();
                final PlayerHost host = holder.getPlayer();
                if (host != null) {
                    // The player hook and the flag receive the new state, which is the negation of
                    // the state before the tap.
                    onPlayerLikeChanged(host, !liked);
                }
            }

            updateLikeFlag(flagView, !liked);

            // Unlike path: a LongHolder with the media id is posted before the bean changes. The
            // count drops by one but not below zero, so a liked bean with count 0 stays at 0 and
            // shows the plain like label.
            if (liked) {
                EventBus.getDefault().post(new LongHolder(mediaId));
                work.setLiked(false);
                final int newLikeCount = Math.max(0, likeCount - 1);
                work.setLike_count(newLikeCount);
                // The lock is taken before the request starts, so taps are rejected until
                // LikeCallback calls finishRequest.
                if (requestState != null) {
                    requestState.setLocked(true);
                }
                updateLikeCount(countView, newLikeCount);
                final LikeApi likeAPI = new LikeApi(AccountHelper.getOauthBean());
                likeAPI.destroyLike(mediaId, new LikeCallback(LikeController.this, context, work));
            } else {
                // Like path: a count of 5 becomes 6, and the request also carries the item's feed
                // position from PositionHolder.
                work.setLiked(true);
                final int newLikeCount = likeCount + 1;
                work.setLike_count(newLikeCount);
                if (requestState != null) {
                    requestState.setLocked(true);
                }
                updateLikeCount(countView, newLikeCount);
                LikeApi likeAPI = new LikeApi(AccountHelper.getOauthBean());
                likeAPI.createLike(mediaId, position, new LikeCallback(LikeController.this, context, work));
            }
            return true;
        }
        return false;
    }

    /**
     * Builder-style switch that returns this, so it can be chained after the constructor.
     */
    public LikeController requireLogin() {
        loginRequired = true;
        return this;
    }

    /**
     * Skipped for a null view. LikeCallback also calls this to correct the flag after error codes
     * 20402 and 20403.
     */
    protected void updateLikeFlag(ImageView imageView, boolean like) {
        if (imageView != null) {
            if (like) {
                GlideLoader.setImageResource(imageView, R.drawable.feedline_ic_like);
            } else {
                GlideLoader.setImageResource(imageView, R.drawable.feedline_ic_dislike);
            }
        }
    }

    /**
     * A count above zero is shown as formatted by NumberFormatUtils. Zero or less shows the
     * label_like string, so an item with no likes shows a word rather than 0.
     */
    protected void updateLikeCount(TextView textView, int likeCount) {
        if (textView != null) {
            if (likeCount > 0) {
                textView.setText(NumberFormatUtils.formatIntCount(likeCount));
            } else {
                textView.setText(R.string.label_like);
            }
        }
    }

    /**
     * Empty hook for subclasses. It receives the new liked state before the flag is redrawn, and
     * runs only when the like views carry a player.
     */
    public void onPlayerLikeChanged(PlayerHost host, boolean liked) {
    }

    /**
     * Entry point for a tap; it returns true only when performLike sent a request. When the user
     * is not logged in, the login screen opens. A null context, null media or no network shows the
     * network error toast.
     */
    public final boolean toggleLike(@NonNull LikeContext context) {
        boolean changed = false;
        if (!AccountHelper.isLoggedIn()) {
            showLoginIfNeeded();
        } else if (context == null || context.getMedia() == null
                || !NetworkUtils.isNetworkAvailable(
                BaseApplication.getApplication())) {
            ToastUtils.showNetworkError(null);
        } else {
            changed = performLike(context);
        }
        return changed;
    }

    /**
     * Static nested callback that keeps the controller, context and bean for one request.
     * onSuccess, onException and onErrorBean each end up calling finishRequest, which releases the
     * lock.
     */
    private static class LikeCallback extends ListCallback<CommonBean> {
        private final MediaBean media;
        private final LikeContext likeContext;
        private final LikeController likeController;

        LikeCallback(LikeController controller, LikeContext context, MediaBean bean) {
            media = bean;
            likeContext = context;
            likeController = controller;
        }

        /**
         * True when a valid login user id equals the media author's id. It is false when the bean,
         * the author or the author id is missing.
         */
        private boolean isOwnMedia() {
            boolean ret = false;
            MediaBean mediaBean = media;
            if (mediaBean != null) {
                UserBean userBean = mediaBean.getUser();
                if (userBean != null) {
                    long uid = AccountHelper.getLoginUserId();
                    ret = AccountHelper.isValidUid(uid) && userBean.getId() != null &&
                            userBean.getId() == uid;
                }
            }
            return ret;
        }

        private void finishRequest() {
            LikeController controller = likeController;
            LikeContext context = likeContext;
            if (controller != null && context != null) {
                controller.resetLikeState(context);
            }
        }

        /**
         * Called from onParsed. It replaces the author with the local database copy, when one
         * exists, so that onLikeSuccess can read a follow state.
         */
        public void refreshUserInfo(int statusCode, CommonBean commonBean) {
            if (media != null) {
                final boolean liked = media.getLiked() != null && media.getLiked();
                //已点赞但作者的关注状态未知时，从本地数据库补全作者信息
                if (liked && !isOwnMedia()) {
                    final UserBean userBean = media.getUser();
                    if (userBean != null && userBean.getFollowing() == null) {
                        final UserBean userFromDB = UserDatabaseManager.getInstance().getUserById(userBean.getId());
                        if (userFromDB != null) {
                            media.setUser(userFromDB);
                        }
                    }
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, CommonBean bean) {
            CommonBean commonBean = (CommonBean) bean;
            onLikeSuccess(statusCode, commonBean);
        }

        @Override
        public void onException(APIException e) {
            finishRequest();
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            // The lock is released first, so the early returns below cannot leave the item busy.
            finishRequest();
            final int errorCode = errorBean.getError_code();
            final LikeController controller = likeController;
            final LikeContext context = likeContext;
            // The server message is toasted only when it is non-empty and ErrorHandler has no
            // processor for this error.
            if (!TextUtils.isEmpty(errorBean.getError())) {
                if (!ErrorHandler.getInstance().hasProcessor(errorBean)) {
                    UiHelper.showDefaultToast(errorBean.getError());
                }
            }

            if (media == null) {
                return;
            }

            ImageView flagView = null;
            if (context != null) {
                LikeViewHolder viewHolder = context.getLikeViews();
                if (viewHolder != null) {
                    flagView = viewHolder.getLikeFlag();
                }
            }
            // Codes 20402 and 20403 set the bean's liked flag to true or false, redraw the icon
            // when a flag view exists, and return before the switch.
            if (errorCode == 20402) {
                media.setLiked(true);
                if (controller != null && flagView != null) {
                    controller.updateLikeFlag(flagView, true);
                }
                return;
            } else if (errorCode == 20403) {
                media.setLiked(false);
                if (controller != null && flagView != null) {
                    controller.updateLikeFlag(flagView, false);
                }
                return;
            }

            // Code 20401 posts an IdNameHolder with the media id and the server message on the
            // event bus; other codes need nothing more.
            switch (errorCode) {
                case 20401:
                    EventBus.getDefault().post(new IdNameHolder(media.getId(), errorBean.getError()));
                    break;
                default:
                    break;
            }
        }


        /**
         * Posts the bean in a MediaBeanHolder event. The liked tips show only when the item is
         * liked, its author is followed and is not the user, and the activity exists. The lock is
         * released even when the bean is null.
         */
        public void onLikeSuccess(int statusCode, CommonBean commonBean) {
            if (media != null) {

                EventBus.getDefault().post(new MediaBeanHolder(media));

                final boolean liked = media.getLiked() != null && media.getLiked();
                final UserBean userBean = media.getUser();
                final boolean hasFollow = userBean != null && userBean.getFollowing() != null && userBean.getFollowing();
                //已点赞且已关注作者时显示提示
                if (liked && hasFollow && !isOwnMedia() && likeController != null) {
                    if (likeController.activity != null) {
                        NotificationTips.showLikedTips(likeController.activity, likeController.activity.getSupportFragmentManager());
                    }
                }
            }
            finishRequest();
        }

        @Override
        public void onParsed(int statusCode, CommonBean bean) {
            CommonBean commonBean = (CommonBean) bean;
            refreshUserInfo(statusCode, commonBean);
        }
    }
}
