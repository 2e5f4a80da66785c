/*
 * Loads the current user for the user-center view: it shows the locally cached login user at once,
 * then, when the network is up, fetches the current user from the API, saves the parsed result to
 * the user database and shows it if it still belongs to the logged-in account. The requesting flag
 * is set before the call and cleared on success, error bean or exception, so refresh calls made in
 * the meantime return without a second request and isLoading reports the call in flight.
 */
package com.renvozo.meipaimv.community.user.usercenter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.library.util.net.NetworkUtils;

public class UserCenterPresenter implements UserCenterContract.Presenter {
    private boolean requesting = false;
    private UserCenterContract.View2 view;

    public UserCenterPresenter(UserCenterContract.View2 view2) {
        this.view = view2;
    }

    private boolean isViewAttached() {
        return view != null && view.isActive();
    }

    @Override
    public void refresh() {
        // Nothing happens while the view is inactive or a request is pending.
        if (!isViewAttached() || requesting) return;
        if (AccountHelper.isLoggedIn()) {
            UserBean cacheUser = AccountHelper.getLoginUser();
            view.displayUser(cacheUser, true);
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                UserApi usersAPI = new UserApi(AccountHelper.getOauthBean());
                requesting = true;
                usersAPI.showCurrentUser(new ApiRequest<UserBean>() {
                    //成功cache数据库 失败只需重置requesting标识
                    @Override
                    public void onException(APIException exception) {
                        requesting = false;
                    }

                    @Override
                    public void onErrorBean(ErrorBean errorBean) {
                        requesting = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, UserBean dataBean) {
                        // Drops the response if the view became inactive during the request, or if
                        // the returned id differs from the logged-in user's id.
                        if (dataBean != null && dataBean.getId() != null && isViewAttached()) {
                            if (dataBean.getId() == AccountHelper.getLoginUserId()) {
                                view.displayUser(dataBean, false);
                            }
                        }
                        requesting = false;
                    }

                    @Override
                    public void onParsed(int statusCode, UserBean dataBean) {
                        if (null != dataBean) {
                            // Only saves to the user database, on the parsing thread. Drawing
                            // happens in onSuccess, on the main thread.
                            UserDatabaseManager.getInstance().saveUser(dataBean);
                        }
                    }
                });
            }
        } else {
            // Logged out: passes a null user, which UserCenterFragment's displayUser ignores by
            // returning early.
            view.displayUser(null, false);
        }
    }

    @Override
    public boolean isLoading() {
        return requesting;
    }
}
