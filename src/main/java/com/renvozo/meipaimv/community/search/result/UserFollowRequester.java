/*
 * Sends follow and unfollow requests through FriendshipApi for the logged-in account. When the
 * server confirms the new state, the returned UserBean is posted on the EventBus as UserBeanFlags,
 * which SearchResultFragment uses to update its list. Otherwise the callback gets the state to
 * fall back to: false after a failed follow and true after a failed unfollow. Non-empty server
 * error messages are shown as toasts.
 */
package com.renvozo.meipaimv.community.search.result;

import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.event.UserBeanFlags;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注/取消关注用户
 */
class UserFollowRequester {
    private final FollowStateCallback callback;

    UserFollowRequester(FollowStateCallback followStateCallback) {
        this.callback = followStateCallback;
    }

    void follow(final long userId) {
        FriendshipApi followUserAPI =
                new FriendshipApi(AccountHelper.getOauthBean());
        followUserAPI.createFriendship(userId, 5,
                new ListCallback<UserBean>(null) {
                    @Override
                    public void onSuccess(int statusCode, UserBean returnValue) {
                        super.onSuccess(statusCode, returnValue);
                        // Success counts only when the returned user says following; a null body
                        // or a not-following answer reports false.
                        if (returnValue != null
                                && returnValue.getFollowing()) {
                            // The returned bean's id is replaced with the requested id, so event
                            // subscribers match the right user.
                            returnValue.setId(userId);
                            EventBus.getDefault()
                                    .post(new UserBeanFlags(returnValue));
                        } else {
                            callback.onFollowStateChanged(userId, false);
                        }
                    }

                    @Override
                    public void onException(APIException e) {
                        super.onException(e);
                        callback.onFollowStateChanged(userId, false);
                    }

                    @Override
                    public void onErrorBean(ErrorBean errorBean) {
                        super.onErrorBean(errorBean);
                        // Error code 20506 reports true; any other error reports false.
                        callback.onFollowStateChanged(userId, errorBean.getError_code() == 20506);
                        if (!TextUtils.isEmpty(errorBean.getError())) {
                            ToastUtils.showToast(errorBean.getError());
                        }
                    }
                });
    }

    void unfollow(final long userId) {
        FriendshipApi destroyUserAPI =
                new FriendshipApi(AccountHelper.getOauthBean());
        destroyUserAPI.destroyFriendship(userId, new ListCallback<UserBean>(null) {
            @Override
            public void onSuccess(int statusCode, UserBean returnValue) {
                super.onSuccess(statusCode, returnValue);
                // Mirrors follow: success needs a non-null body that says not following. Every
                // other outcome reports true, meaning the user is still followed.
                if (returnValue != null
                        && !returnValue.getFollowing()) {
                    returnValue.setId(userId);
                    EventBus.getDefault()
                            .post(new UserBeanFlags(returnValue));
                } else {
                    callback.onFollowStateChanged(userId, true);
                }
            }

            @Override
            public void onException(APIException e) {
                super.onException(e);
                callback.onFollowStateChanged(userId, true);
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                super.onErrorBean(errorBean);
                if (!TextUtils.isEmpty(errorBean.getError())) {
                    ToastUtils.showToast(errorBean.getError());
                }
                callback.onFollowStateChanged(userId, true);
            }
        });
    }
}
