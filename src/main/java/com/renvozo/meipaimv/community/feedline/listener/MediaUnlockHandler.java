/*
 * Turns a click on a locked media item into a confirmation dialog and, once the user confirms, an
 * unlock request to the media API. onClick opens the dialog, its positive button calls
 * requestUnlock, and the request's callback reports back into this handler through a weak
 * reference. The dialog and unlocking fields are shared guards. The first stays set while a dialog
 * is showing so that a second one is not opened. The second stays true from sending the request
 * until a success, exception or error callback clears it. On a positive result the media is marked
 * unlocked, an event is posted and the optional callback is told.
 */
package com.renvozo.meipaimv.community.feedline.listener;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.event.MediaHolderFinal;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.library.util.net.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 解锁私密视频处理事件
 */
public class MediaUnlockHandler implements View.OnClickListener {
    private static final String TAG = MediaUnlockHandler.class.getSimpleName();

    private final Activity activity;
    /**
     * Taken once from the activity in the constructor and used only to show the confirmation
     * dialog.
     */
    private final FragmentManager fragmentManager;
    private final MediaBean media;
    @Nullable
    private final MediaUnlockCallback listener;
    /**
     * True while an unlock request is in flight; requestUnlock refuses with a toast while it is
     * set, and each callback path clears it if the host can still be reached.
     */
    private boolean unlocking = false;

    /**
     * Non-null while the confirmation dialog is showing, which stops showUnlockDialog from opening
     * a second one; cleared by dismissListener or when showing throws.
     */
    private CommonAlertDialogFragment dialog;

    public MediaUnlockHandler(FragmentActivity activity, MediaBean media, @Nullable MediaUnlockCallback listener) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.media = media;
        this.listener = listener;
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped by the shared double-click check before any dialog work
        // starts.
        if (!UiHelper.isDoubleClick()) {
            showUnlockDialog();
        }
    }

    private void showUnlockDialog() {
        // All three conditions must hold; a finishing activity or an already open dialog makes the
        // click do nothing.
        if (dialog == null && fragmentManager != null && isActivityAlive()) {
            try {
                final CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                        .setMessage(R.string.dialog_message_media_locked)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {
                            @Override
                            public void onClick(int which) {
                                requestUnlock();
                            }
                        })
                        .setOnDismissListener(dismissListener);
                dialog = builder.create();
                //显示提示对话框
                dialog.show(fragmentManager, CommonAlertDialogFragment.FRAGMENT_TAG);
            } catch (Exception e) {
                // Reset on failure so that a later click can try again instead of being blocked by
                // a dialog that never appeared.
                dialog = null;
                Debug.logError(TAG, e);
            }
        }
    }

    /**
     * 对话框关闭事件，将dialog置空
     */
    private final CommonAlertDialogFragment.OnDismissListener dismissListener = new CommonAlertDialogFragment.OnDismissListener() {
        @Override
        public void onDismiss() {
            dialog = null;
        }
    };

    private void requestUnlock() {
        // A second confirmation while a request is pending only shows a toast, so each handler
        // runs at most one request at a time.
        if (unlocking) {
            UiHelper.showToastById(R.string.media_unlocking);
            return;
        }

        if (!isActivityAlive()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getBaseApplication())) {
            UiHelper.showToastById(R.string.error_network);
            return;
        }

        // Stays -1 when the media or its id is null, so the check below covers those cases too; an
        // id of 0 or below is never sent.
        long mediaId = -1;
        if (media != null && media.getId() != null) {
            mediaId = media.getId();
        }
        if (mediaId <= 0) {
            return;
        }

        // Set only after every early return above, so a rejected attempt cannot leave the flag
        // stuck at true.
        unlocking = true;
        MediaApi mediaApi = new MediaApi(AccountHelper.getOauthBean());
        // The callback holds the media directly but this handler only weakly, so the pending
        // request does not keep the handler and its activity alive.
        mediaApi.unlockMedia(mediaId, new UnlockRequestCallback(media, this));
    }

    /**
     * Routes API results back: onParsed goes through onUnlockResult, onSuccess through updateHost,
     * and failures through onException and onErrorBean, which clear the host's unlocking flag when
     * the host still exists.
     */
    private static final class UnlockRequestCallback extends ApiRequest {
        private final MediaBean media;
        private final WeakReference<MediaUnlockHandler> hostRef;

        public UnlockRequestCallback(MediaBean media, MediaUnlockHandler host) {
            this.media = media;
            this.hostRef = new WeakReference<>(host);
        }

        /**
         * Marks the media unlocked as soon as a positive result is parsed, even if the host has
         * already been collected, then passes the result on to the base class.
         */
        public void onUnlockResult(int statusCode, CommonBean response) {
            if (media != null && response != null && response.isResult()) {
                media.setLocked(false);
            }
            super.onParsed(statusCode, response);
        }

        /**
         * The unlocking flag is cleared on any success response, but onUnlockSuccess runs only
         * when response.isResult() is true; a false result ends the request without any message.
         */
        public void updateHost(int statusCode, CommonBean response) {
            super.onSuccess(statusCode, response);
            if (hostRef != null) {
                MediaUnlockHandler host = hostRef.get();
                if (host != null) {
                    host.unlocking = false;
                    if (response != null && response.isResult()) {
                        host.onUnlockSuccess();
                    }
                }
            }
        }

        @Override
        public void onException(APIException e) {
            super.onException(e);
            MediaUnlockHandler host = hostRef.get();
            if (host != null) {
                host.unlocking = false;
            }
            if (e != null) {
                UiHelper.showDefaultToast(e.errorType);
            }
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            super.onErrorBean(errorBean);
            MediaUnlockHandler host = hostRef.get();
            if (host != null) {
                host.unlocking = false;
            }
            // Errors that ErrorHandler has a processor for are left to it; only the unhandled ones
            // get the default toast here.
            if (errorBean != null && !ErrorHandler.getInstance().hasProcessor(errorBean)) {
                UiHelper.showDefaultToast(errorBean.getError());
            }
        }


        @Override
        public void onSuccess(int statusCode, Object o) {
            // The cast expects a CommonBean; a response of any other type would throw
            // ClassCastException here.
            updateHost(statusCode, (CommonBean) o);

        }

        @Override
        public void onParsed(int statusCode, Object baseBean) {
            onUnlockResult(statusCode, (CommonBean) baseBean);

        }
    }

    /**
     * Runs only after a positive result while the host is still reachable. It clears the lock,
     * posts MediaHolderFinal on the default EventBus, shows a toast if the activity is alive, and
     * then tells the optional callback.
     */
    private void onUnlockSuccess() {
        if (media != null) {
            media.setLocked(false);
            EventBus.getDefault().post(new MediaHolderFinal(media));
        }
        if (isActivityAlive()) {
            ToastUtils.showToastWithIcon(BaseApplication.getBaseApplication(), BaseApplication.getBaseApplication().getResources().getString(R.string.media_unlock_succ), R.drawable.icon_success);
        }
        if (listener != null) {
            listener.onMediaUnlocked(media);
        }
    }

    /**
     * Optional receiver that is told after a successful unlock; when it is null, only the event
     * and the toast happen.
     */
    public interface MediaUnlockCallback {
        void onMediaUnlocked(MediaBean media);
    }
}
