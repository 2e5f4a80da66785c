package com.nostra13.universalimageloader.core.decode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Thread pool that decodes GIF frames and reloads GIF data off the main thread.
 */
public class GifTaskExecutor {

    private final ExecutorService executor;

    public GifTaskExecutor(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public Future submitGifTask(Runnable task) {
        return executor.submit(task);
    }
}
