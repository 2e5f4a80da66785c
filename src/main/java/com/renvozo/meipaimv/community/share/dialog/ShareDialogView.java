/*
 * Defines the lifecycle a share sheet implementation follows. A view is created first, then bound
 * to its activity, dispatcher, arguments, menu state and callback. It can then be refreshed or
 * have its progress bar hidden, and it is finally released. Creation, binding and refresh are
 * annotated to run on the main thread.
 */
package com.renvozo.meipaimv.community.share.dialog;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.menu.ShareMenuState;
import com.renvozo.meipaimv.community.share.weixin.ShareDispatcher;

public interface ShareDialogView {
    @MainThread
    View createView(LayoutInflater inflater, ViewGroup container, boolean fullscreen);

    @MainThread
    void show(@NonNull FragmentActivity activity,
              @NonNull ShareDispatcher shareDispatcher,
              @NonNull ShareArgsBean args,
              @NonNull ShareMenuState menuState,
              @NonNull ShareCallback listener);

    @MainThread
    void refresh();

    boolean hideProgressBar();

    void release();
}
