/*
 * Measures named tasks between startTrace and endTrace and writes a warning when one took longer
 * than the threshold, labelling whether it ran on the main thread.
 */
package com.renvozo.meipaimv.util.monitor.trace;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 耗时日志记录
 *
 */
public class TraceLogger {
    private final String tag;
    private final long thresholdMs;
    /**
     * A concurrent map lets tasks start and end on different threads. A task's start time is
     * overwritten by each new start and is never removed.
     */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * 实例化 {@link TraceLogger}
     *
     * @param tag         标签
     * @param thresholdMs 阀值（毫秒）
     */
    public TraceLogger(@NonNull String tag, long thresholdMs) {
        this.tag = tag;
        this.thresholdMs = thresholdMs;
    }

    /**
     * 开始统计
     *
     * @param task 任务名
     */
    public void startTrace(@NonNull String task) {
        startTimes.put(task, System.currentTimeMillis());
    }

    /**
     * 结束统计
     *
     * @param task 任务名
     */
    public void endTrace(@NonNull String task) {
        if (startTimes.get(task) == null) {
            return;
        }

        final long pass = System.currentTimeMillis() - startTimes.get(task);
        final String thread = Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker";
        // The comparison is strict: with a 20 ms threshold, a start at 1000 and an end at 1035
        // give pass 35 and log a warning, while exactly 20 does not.
        if (pass > thresholdMs) {
            Log.w("TimeSprite", String.format(Locale.getDefault(), "[%s][%s][%s][%s] pass:%d", tag, Thread.currentThread().getName(), thread, task, pass));
        }
    }

}
