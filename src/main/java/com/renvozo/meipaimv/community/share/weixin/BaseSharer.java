/*
 * Base for per-platform sharers: it holds the host fragment, that fragment's activity, the pending
 * share arguments and an optional result callback. share() validates the arguments and asks the
 * subclass whether its platform can be used. Only if it can are the arguments stored and handed to
 * doShare, so later platform listeners in subclasses can read shareArgs. release() nulls every
 * reference, after which notifyCallback does nothing.
 */
package com.renvozo.meipaimv.community.share.weixin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;

public abstract class BaseSharer {

    protected FragmentActivity activity;
    protected Fragment fragment;
    protected ShareArgsBean shareArgs;
    private ShareCallback callback;


    public BaseSharer(@NonNull Fragment fragment, @Nullable ShareCallback callback) {
        if (fragment == null) {
            throw new IllegalArgumentException(" FragmentActivity must be no null ");
        }
        this.fragment = fragment;
        // The activity is captured once here, so a fragment that is not yet attached leaves
        // activity null for every later step.
        this.activity = fragment.getActivity();
        this.callback = callback;
    }

    public void release() {
        com.renvozo.libmtsns.framwork.a_2.a(activity);
        activity = null;
        fragment = null;
        shareArgs = null;
        callback = null;
    }

    public final void share(ShareArgsBean shareArgsBean) {
        if (shareArgsBean == null) {
            throw new IllegalArgumentException(" ShareArgsBean must be no null");
        }
        if (shareArgsBean.getShareListener() == null) {
            throw new IllegalArgumentException(" OnSharesListener must be no null ");
        }
        if (isAvailable()) {
            // Stored before doShare so asynchronous results can find the current arguments; when
            // isAvailable() is false, the previous arguments stay in place.
            this.shareArgs = shareArgsBean;
            doShare(shareArgsBean);
        }
    }

    protected abstract boolean isAvailable();

    protected abstract void doShare(@NonNull ShareArgsBean shareArgsBean);

    /**
     * Exceptions from the callback are swallowed so that a failing listener cannot break the
     * platform result handling that called it.
     */
    protected void notifyCallback(boolean isSuccess) {
        try {
            if (callback != null) {
                callback.onFinished(isSuccess);
            }
        } catch (Exception e) {
            // 回调可能抛出的异常忽略处理
        }
    }

    protected void notifySuccess() {
        notifyCallback(true);
    }
}
