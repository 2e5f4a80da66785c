/*
 * Runs NamedTask work on a single background HandlerThread owned by a lazily created singleton.
 * Tasks posted through post or postDelayed execute one at a time, in order, on that thread.
 */
package com.renvozo.meipaimv.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.thread.NamedTask;

/**
 * 后台处理耗时的业务逻辑
 */
public class WorkExecutor {

    private final HandlerThread workThread;

    private final Handler handler;

    /**
     * The holder class defers creating the instance, and so starting the thread, until getInstance
     * is first called; class initialization makes this thread-safe.
     */
    private static class InstanceHolder {

        // Singleton
        private static final WorkExecutor INSTANCE = new WorkExecutor();

    }

    private WorkExecutor() {

        // The thread is started before its Looper is requested, because getLooper returns nothing
        // usable until the thread runs. The thread is never quit.
        workThread = new HandlerThread("MPWorkThread");
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }

    public static WorkExecutor getInstance() {

        return InstanceHolder.INSTANCE;
    }

    public void post(@NonNull NamedTask task) {

        handler.post(task);
    }

    public void postDelayed(@NonNull NamedTask task, long delayMillis) {

        handler.postDelayed(task, delayMillis);
    }

}
