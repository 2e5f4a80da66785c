/*
 * Loader-wide settings, fixed once built: the Builder starts from defaults (three threads,
 * priority below normal, FIFO order, both cache sizes 0, logs off), its setters overwrite them,
 * and build copies each value into a final field of a new instance. Only the application context
 * is kept, taken from the context the builder is made with.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Settings of the {@link ImageLoader} as a whole: threads, cache sizes and logging.
 * Made by {@link Builder}.
 */
public final class ImageLoaderConfiguration {

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingType;
    final int memoryCacheSize;
    final long diskCacheSize;
    final boolean writeLogs;

    /**
     * A field added to both classes must also be copied here, or the built object keeps its Java
     * default.
     */
    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingType = builder.tasksProcessingType;
        memoryCacheSize = builder.memoryCacheSize;
        diskCacheSize = builder.diskCacheSize;
        writeLogs = builder.writeLogs;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        /**
         * Thread.NORM_PRIORITY is 5, so the default is 3; it does not pass through the clamp in
         * threadPriority but already lies in the range 1 to 10.
         */
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private int memoryCacheSize = 0;
        private long diskCacheSize = 0;
        private boolean writeLogs = false;

        public Builder(Context context) {
            // Keeps the application context, which outlives any single activity; a null context
            // throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        /**
         * Clamped to Thread.MIN_PRIORITY..Thread.MAX_PRIORITY.
         */
        public Builder threadPriority(int threadPriority) {
            // For example, 12 becomes 10, 0 becomes 1, and 4 stays 4.
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
            this.tasksProcessingType = tasksProcessingType;
            return this;
        }

        /**
         * @param memoryCacheSize bytes; 0 leaves the loader's default
         */
        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * @param diskCacheSize bytes; 0 means unlimited
         */
        public Builder diskCacheSize(int diskCacheSize) {
            // The int is widened to the long field, so this setter can reach at most 2,147,483,647
            // bytes, about 2 GB.
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder writeDebugLogs(boolean writeLogs) {
            this.writeLogs = writeLogs;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
