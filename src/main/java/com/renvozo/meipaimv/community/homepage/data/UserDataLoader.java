/*
 * Holds the user whose homepage is shown, known by a UserBean, a screen name or both, and fetches
 * fresh data for it. setUser and setScreenName fill the user from the local UserDatabaseManager
 * cache when they can. loadUser then asks UserApi by id or by name and hands the result to a
 * UserLoadListener through UserLoadCallback. The callback writes each parsed user that has an id
 * back to the cache, and removeCachedUser deletes the cached entry by screen name. Because
 * setScreenName can replace the user, calling it after setUser decides which user loadUser asks
 * for.
 */
package com.renvozo.meipaimv.community.homepage.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;

import java.lang.ref.WeakReference;

public class UserDataLoader {
    @Nullable
    private UserBean user;
    private String screenName;
    private int source;

    public String getScreenName() {
        return screenName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Only the first non-null user is patched: if it has an id but no avatar or no screen name, a
     * cached record with that id replaces it. Later calls store the argument as is, including
     * null.
     */
    public void setUser(UserBean user) {
        if (this.user == null && user != null) {
            if (user.getId() != null &&
                    (TextUtils.isEmpty(user.getAvatar()) || TextUtils.isEmpty(user.getScreen_name()))) {
                UserBean cached = UserDatabaseManager.getInstance().getUserById(user.getId().longValue());
                if (cached != null) {
                    user = cached;
                }
            }
        }
        this.user = user;
    }

    public void loadUser(UserLoadListener userLoadListener) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());
        if (isNetworkAvailable) {
            long id = -1;
            if (user != null && user.getId() != null) {
                id = user.getId().longValue();
            }
            // With no id (it stays -1) and an empty screen name, no request is sent and the
            // listener hears nothing. When offline, onLoadFailed is called at once instead.
            if (id > 0 || !TextUtils.isEmpty(screenName)) {
                OauthBean oauthBean = AccountHelper.getOauthBean();
                UserApi userAPI = new UserApi(oauthBean);
                userAPI.showUser(id, screenName, source, new UserLoadCallback(userLoadListener));
            }
        } else {
            userLoadListener.onLoadFailed();
        }
    }

    public void setScreenName(String screenName) {
        String originScreenName = this.screenName;
        this.screenName = screenName;
        // A null or empty name, or the same name again, leaves user alone. A new name swaps user
        // for the cached record with that name, which may be null.
        boolean hasChanged = !TextUtils.isEmpty(screenName) && !screenName.equals(originScreenName);
        if (hasChanged) {
            user = UserDatabaseManager.getInstance().getUserByName(screenName);
        }
    }

    @Nullable
    public UserBean getUser() {
        return user;
    }

    /**
     * 删除已缓存的用户信息
     */
    public void removeCachedUser() {
        if (!TextUtils.isEmpty(screenName)) {
            UserDatabaseManager.getInstance().deleteUser(screenName);
        }
    }

    private static final class UserLoadCallback extends ApiRequest<UserBean> {
        /**
         * Held weakly so a pending request does not keep the listener alive; once the listener is
         * collected, results are dropped.
         */
        private final WeakReference<UserLoadListener> listenerRef;

        UserLoadCallback(UserLoadListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onParsed(int httpCode, @Nullable UserBean dataJson) {
            // Parsed users are written to the cache here, separately from listener delivery, and
            // only if they carry an id.
            cacheUser(httpCode, (UserBean) dataJson);
        }

        @Override
        public void onSuccess(int httpCode, UserBean dataJson) {
            onUserLoaded(httpCode, (UserBean) dataJson);
        }

        @Override
        public void onException(APIException e) {
            super.onException(e);
            UserLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            UserLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError(errorBean);
            }
        }

        public void onUserLoaded(int httpCode, UserBean userBean) {
            super.onSuccess(httpCode, userBean);
            UserLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onUserLoaded(userBean);
            }
        }

        public void cacheUser(int httpCode, UserBean userBean) {
            if (userBean != null && userBean.getId() != null) {
                UserDatabaseManager.getInstance().saveUser(userBean);
            }
        }
    }
}
