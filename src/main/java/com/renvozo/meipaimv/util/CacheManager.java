/*
 * Measures and wipes the external cache directory, together with the user database data, and
 * deletes lists of paths. It also asks the user to clear when the media save folder holds too many
 * entries. Background work runs on one shared pool of two threads named CacheTaskUtil, so two jobs
 * can overlap. The instance-level clear steps are synchronized on the single instance, so each
 * runs alone. SizeCallback results arrive on the main thread from calculateCacheSize. From the
 * other async methods they arrive on a pool thread, or on the caller's thread when the cache
 * directory is missing.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.service.CacheOptService;
import com.renvozo.meipaimv.util.monitor.report.CrashLogPaths;
import com.renvozo.meipaimv.util.thread.NamedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static CacheManager instance = null;
    /**
     * Shared by every static helper and instance method, and two tasks can run at the same time.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2, new CacheThreadFactory());
    /**
     * Holds the last size measured by calculateCacheSize and is written from a pool thread.
     */
    private volatile long cacheSize = 0L;
    private File cacheDir = null;
    /**
     * Read and set under the instance lock in claimDialog, which is the only gate that stops a
     * second prompt.
     */
    private volatile boolean clearing = false;
    /**
     * Lets calculateCacheSize deliver its result on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CacheManager(Context context) {
        // Every measure and clear method below works on this one directory.
        cacheDir = new File(StoragePaths.getExternalCachePath());
    }

    /**
     * <pre>
     * 返回指定目录下所有文件所占的字节数
     * 目录不存在或不是目录时返回0
     * <p>
     * 本方法不适合大目录的统计
     * </pre>
     *
     * @param file 要统计的目录
     * @return 返回字节数,大小受类型 {@code long}限制
     */
    public static long calculateSize(File file) {
        // Sums the lengths of all files, going into subfolders recursively. For example, a folder
        // with files of 10 and 20 bytes plus a subfolder holding a 5-byte file gives 35.
        long size = 0L;
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return size;
        }
        for (File subFile : listFiles) {
            size += subFile.isDirectory() ? calculateSize(subFile) : subFile.length();
        }
        return size;
    }

    /**
     * Lazy singleton: the lock is taken only while no instance exists yet.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The file count runs on a pool thread. showClearDialog then moves to the UI thread by itself.
     */
    public static void clearIfTooManyFiles(final BaseActivity activity) {
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                boolean hasTooManyFiles = hasTooManyFiles();
                if (hasTooManyFiles) {
                    final CacheManager cacheManager = CacheManager.getInstance(BaseApplication.getApplication());
                    cacheManager.showClearDialog(activity);
                }
            }
        });
    }

    public interface SizeCallback {
        void onResult(long size);
    }

    /**
     * Null lists and empty path strings are skipped. The callback gets 0 on a pool thread whatever
     * the deletes did.
     */
    public static void deleteFiles(@Nullable final ArrayList<String> paths, final SizeCallback callback) {
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                if (paths != null) {
                    for (String path : paths) {
                        if (!TextUtils.isEmpty(path)) {
                            com.renvozo.library.util.file.FileUtils.deleteDirectory(new File(path), true);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(0L);
                }
            }
        });
    }

    static class CacheThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "CacheTaskUtil");
        }
    }

    /**
     * Counts only direct entries, not nested ones. If dir is not a directory, the thrown exception
     * is caught and logged and the result is false. With a count of 1000, 1001 entries gives true
     * and exactly 1000 gives false.
     */
    private static boolean hasMoreFilesThan(String dir, int count) {
        boolean overflow = false;
        try {
            File file = new File(dir);
            if (!file.isDirectory()) {
                throw new IllegalArgumentException("传入的路径必须是文件夹的路径");
            }

            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and that case counts as zero entries.
            int length = (files == null) ? 0 : files.length;
            overflow = length > count;
        } catch (Exception e) {
            Debug.logException(e);
        }
        return overflow;
    }

    /**
     * While clearing is true a later check does not open a second dialog. It becomes true before
     * the dialog is posted, and false again on dismiss or when showing fails.
     */
    private void showClearDialog(final BaseActivity activity) {
        // claimDialog sets the flag atomically, so two checks running at the same time cannot both
        // open a dialog.
        if (!claimDialog(activity)) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(activity);
                    builder.setMessage(R.string.cached_files_clear_hint);
                    builder.setNegativeButton(activity.getString(R.string.clear_later), new CommonAlertDialogFragment.ButtonClickListener() {
                        @Override
                        public void onClick(int which) {

                        }
                    });
                    builder.setPositiveButton(activity.getString(R.string.clear_now), new CommonAlertDialogFragment.ButtonClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The clearing itself is done by CacheOptService, not by this class.
                            startClearService(activity);
                        }
                    });
                    builder.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            clearing = false;
                        }
                    });
                    try {
                        builder.create().show(activity.getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
                        clearing = true;
                    } catch (Exception e) {
                        Debug.printException(e);
                        // Resets the flag so that a later check may try to show the dialog again.
                        clearing = false;
                    }
                }
            });
        }
    }

    private synchronized boolean claimDialog(BaseActivity activity) {
        // Refuses when a prompt is already claimed, the activity is null or finishing, or the app
        // is not in the foreground.
        if (clearing || activity == null || activity.isFinishing() || !AppUtils.isAppInForeground(BaseApplication.getApplication())) {
            return false;
        }
        clearing = true;
        return true;
    }

    private static void startClearService(BaseActivity activity) {
        Intent intent = new Intent(BaseApplication.getApplication(), CacheOptService.class);
        intent.putExtra("EXTRA_CLEAR_TYPE", 1);
        BaseApplication.getApplication().startService(intent);
    }

    /**
     * Synchronized so that overlapping pool jobs never reset the data twice at the same time.
     */
    private synchronized void clearBeanCache() {
        UserDatabaseManager.getInstance().resetData();
    }

    private synchronized void clearCacheDir() {
        com.renvozo.library.util.file.FileUtils.deleteDirectory(cacheDir, false);
        // After wiping the cache, also removes an old heap-dump folder.
        clearStaleFile();
    }

    private void clearStaleFile() {
        File hprofDir = new File(CrashLogPaths.getHprofDir());
        long hprofDirLastModified = hprofDir.lastModified();
        // 超过 7 天则删除
        if (hprofDir.exists() && (System.currentTimeMillis() - hprofDirLastModified > 604800000L)) {
            com.renvozo.library.util.file.FileUtils.delete(hprofDir);
        }
    }

    private static boolean hasTooManyFiles() {
        boolean moreFiles = false;
        try {
            // Exceptions, for example from resolving the path, are logged and count as not too
            // many.
            moreFiles = hasMoreFilesThan(StoragePaths.getMediaSavePath(), 1000);
        } catch (Exception e) {
            Debug.logException(e);
        }
        return moreFiles;
    }

    /**
     * Does the same work as clearCacheNow, but on the pool and with no callback.
     */
    public void clearAll() {
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                clearCacheDir();
                clearBeanCache();
            }
        });
    }

    public void clearCacheInBackground() {
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                clearCacheNow();
            }
        });
    }

    public void clearIfExceedsDefault(SizeCallback callback) {
        // 300MB
        long defSize = 314572800L;
        clearIfExceeds(callback, defSize);
    }

    /**
     * Runs on the caller's thread and blocks while files are deleted.
     */
    public void clearCacheNow() {
        clearCacheDir();
        clearBeanCache();
    }

    public void calculateCacheSize(final SizeCallback callback) {
        // A missing directory returns at once and the callback is never called.
        if (cacheDir == null || !cacheDir.exists()) {
            return;
        }
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                final long measuredSize = calculateSize(cacheDir);
                cacheSize = measuredSize;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(measuredSize);
                        }
                    });
                }
            }
        });
    }

    public void clearIfExceeds(final SizeCallback callback, final long size) {
        if (cacheDir == null || !cacheDir.exists()) {
            if (callback != null) {
                callback.onResult(0L);
            }
            return;
        }
        // Makes two hops: the size is measured on the pool and posted to the main thread, then
        // clearing is queued on the pool again. The check is >=, so with the 300 MB default a 400
        // MB cache is cleared and reported as 400 MB. A cache of exactly 300 MB is also cleared. A
        // 200 MB cache is kept and reported as 0.
        calculateCacheSize(new SizeCallback() {
            @Override
            public void onResult(final long cacheSize) {
                executor.execute(new NamedTask("CacheTaskUtil") {
                    @Override
                    public void execute() {
                        long clearedSize = 0;
                        if (cacheSize >= size) {
                            clearCacheDir();
                            clearBeanCache();
                            clearedSize = cacheSize;
                        }
                        if (callback != null) {
                            callback.onResult(clearedSize);
                        }
                    }
                });
            }
        });
    }

    public void clearCacheWithCallback(final SizeCallback callback) {
        // Unlike calculateCacheSize, a missing directory still answers the callback, with 0 on the
        // caller's thread.
        if (cacheDir == null || !cacheDir.exists()) {
            if (callback != null) {
                callback.onResult(0L);
            }
            return;
        }
        executor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                clearCacheDir();
                clearBeanCache();
                if (callback != null) {
                    callback.onResult(0L);
                }
            }
        });
    }

}
