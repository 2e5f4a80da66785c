/*
 * Singleton that routes server error beans to the first matching processor, with the activity at
 * the end of the tracked list as the host. handleError moves work onto the main thread,
 * dispatchToTopActivity picks the activity, and dispatchError runs the processor. It wraps the
 * activity's own DialogListener so show and dismiss events are logged first.
 */
package com.renvozo.meipaimv.api.error;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误处理器
 */
public class ErrorHandler {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ErrorHandler instance;

    public static ErrorHandler getInstance() {
        if (instance == null) {
            synchronized (ErrorHandler.class) {
                if (instance == null) {
                    instance = new ErrorHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: matching stops at the first hit, so an earlier processor shadows any later
     * one that matches the same code.
     */
    private final List<ErrorProcessor> processors = new ArrayList<>();
    /**
     * Bound to the main looper so posted dispatches run on the UI thread, where fragments can be
     * shown.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fixed set registered once. Each processor is a single instance, so their dialogShowing flags
     * hold across all activities.
     */
    private ErrorHandler() {
        processors.add(new AccountBannerProcessor());
        processors.add(new WebPageProcessor());
        processors.add(new UnbindPhoneProcessor());
        processors.add(new LogoutProcessor());
        processors.add(new RedirectProcessor());
        processors.add(new NoStorageProcessor());
        processors.add(new InternetPermissionProcessor());
    }

    @MainThread
    private void dispatchError(FragmentActivity activity, ErrorBean errorBean) {
        DialogListener dialogListener = null;
        // The host activity is optional as a listener. When it does not implement DialogListener,
        // the wrapper still logs but forwards nothing.
        if (activity instanceof DialogListener) {
            dialogListener = (DialogListener) activity;
        }
        for (ErrorProcessor processor : processors) {
            if (processor.matches(errorBean)) {
                DialogListenerWrapper dialogListenerWrapper = new DialogListenerWrapper(activity, processor, dialogListener);
                processor.handleError(activity, errorBean, dialogListenerWrapper);
                // Only the first matching processor handles the error; unmatched codes are dropped
                // without a log.
                break;
            }
        }
    }

    @MainThread
    private void dispatchToTopActivity(ErrorBean errorBean) {
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        if (activities.isEmpty()) {
            return;
        }
        int size = activities.size();
        // Walks from the last tracked activity backwards and stops at the first live
        // FragmentActivity. Entries that are not FragmentActivity are passed over without a log.
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity instanceof FragmentActivity) {
                if (ActivityUtils.isActivityAlive(activity)) {
                    // An ErrorIgnorable host ends the search outright. Older activities below it
                    // are not tried, so the error is discarded.
                    if (activity instanceof ErrorIgnorable) {
                        ErrorLogger.log(activity.getClass().getSimpleName(), " is ignored");
                        break;
                    }
                    // Also ends the search without dispatch while ErrorLogger reports processing.
                    if (ErrorLogger.isProcessing()) {
                        ErrorLogger.log(activity.getClass().getSimpleName(), " isProcessing");
                        break;
                    }
                    dispatchError((FragmentActivity) activity, errorBean);
                    break;
                } else {
                    // Only a dead FragmentActivity makes the loop continue to the next older
                    // entry.
                    ErrorLogger.log(activity.getClass().getSimpleName(), " is destroyed, go to next page");
                }
            }
        }
    }

    /**
     * 处理错误对象
     *
     * @param errorBean 错误对象
     */
    public void handleError(final ErrorBean errorBean) {
        // A null bean is ignored before any thread hop.
        if (errorBean == null) {
            return;
        }

        // Off the main thread the dispatch is posted and so runs later. On the main thread it runs
        // at once, inside this call.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchToTopActivity(errorBean);
                }
            });
        } else {
            dispatchToTopActivity(errorBean);
        }
    }

    /**
     * 是否存在处理{@link ErrorBean}的Processor
     *
     * @param errorBean {@link ErrorBean}
     * @return 存在时为true
     */
    public boolean hasProcessor(ErrorBean errorBean) {
        // Checks only the code match, not whether a live activity exists, so true does not mean
        // the error will be shown.
        if (errorBean != null) {
            for (ErrorProcessor processor : processors) {
                if (processor.matches(errorBean)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created once per dispatch. It logs each event with the activity and processor names before
     * passing it on to the optional host listener.
     */
    private static class DialogListenerWrapper implements DialogListener {

        private DialogListener listener;
        private ErrorProcessor processor;
        private FragmentActivity activity;

        DialogListenerWrapper(FragmentActivity activity, ErrorProcessor processor, DialogListener listener) {
            this.listener = listener;
            this.processor = processor;
            this.activity = activity;
        }

        @Override
        public void onShow(String tag) {
            ErrorLogger.log(activity.getClass().getSimpleName(), ":", processor.getClass().getSimpleName(), " dialog show");
            if (listener != null) {
                listener.onShow(tag);
            }
        }

        @Override
        public void onDismiss(String tag) {
            ErrorLogger.log(activity.getClass().getSimpleName(), ":", processor.getClass().getSimpleName(), " dialog dismiss");
            if (listener != null) {
                listener.onDismiss(tag);
            }
        }
    }
}
