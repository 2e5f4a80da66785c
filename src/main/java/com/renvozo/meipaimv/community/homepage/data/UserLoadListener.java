/*
 * Receives the outcome of UserDataLoader.loadUser, each method marked for the main thread: a
 * server error, a failed or offline load, or the loaded user.
 */
package com.renvozo.meipaimv.community.homepage.data;

import android.support.annotation.MainThread;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;

public interface UserLoadListener {
    @MainThread
    void onError(ErrorBean error);

    @MainThread
    void onLoadFailed();

    @MainThread
    void onUserLoaded(UserBean user);
}
