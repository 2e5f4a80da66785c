/*
 * Acts as the process-wide uncaught exception handler and wraps whatever default handler was set
 * before install. Known cases are absorbed through ErrorHandler; everything else goes to the
 * reporter and then to the previous handler.
 */
package com.renvozo.meipaimv.util.monitor.crash;

import android.database.sqlite.SQLiteFullException;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.monitor.HeapDumper;
import com.renvozo.meipaimv.util.CacheManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    private final CrashReporter reporter = new CrashReporter();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only for a full SQLite database (error code -2), a SecurityException whose
     * message mentions INTERNET (code -4), or a ClassNotFoundException naming the receiver class
     * in the literal. Null and all other throwables return false.
     */
    public boolean handleException(Throwable throwable) {
        boolean handled = false;
        if (throwable != null) {
            // On alpha builds an OutOfMemoryError first triggers a heap dump; it still returns
            // false and reaches the default handler.
            if (ApplicationConfigure.isAlpha() && throwable instanceof OutOfMemoryError) {
                HeapDumper.dumpHeap();
            }

            if (throwable instanceof SQLiteFullException) {
                ErrorBean errorBean = new ErrorBean();
                errorBean.setError_code(-2);
                ErrorHandler.getInstance().handleError(errorBean);
                handled = true;
            } else if (throwable instanceof SecurityException && throwable.getMessage() != null && throwable.getMessage().contains("INTERNET")) {
                ErrorBean errorBean = new ErrorBean();
                errorBean.setError_code(-4);
                ErrorHandler.getInstance().handleError(errorBean);
                handled = true;
            } else if (throwable instanceof ClassNotFoundException && throwable.getMessage() != null && throwable.getMessage().contains("com.igexin.sdk.PushReceiver")) {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Call once: a second call would capture this handler as its own default, so forwarding would
     * loop back into uncaughtException.
     */
    public void install() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        // The cache is cleared for every uncaught throwable, before it is classified.
        CacheManager.getInstance(BaseApplication.a()).clearCacheNow();
        // A handled throwable is swallowed here, so the previous handler never sees it. With no
        // previous handler, unhandled throwables are neither reported nor forwarded.
        if (!this.handleException(throwable) && this.defaultHandler != null) {
            this.reporter.report(throwable);
            this.defaultHandler.uncaughtException(t, throwable);
        }
    }
}
