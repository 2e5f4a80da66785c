package com.renvozo.meipaimv.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared background pool for short tasks. Tasks run off the caller's thread, possibly in
 * parallel with each other.
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static void execute(NamedTask task) {
        EXECUTOR.execute(task);
    }

    public static Future<?> submit(NamedTask task) {
        return EXECUTOR.submit(task);
    }
}
