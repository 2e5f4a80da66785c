/*
 * Runs cache-clearing work in a started service, choosing the job from the EXTRA_CLEAR_TYPE extra.
 * Type 1 clears the cache; if the app is in the foreground it then shows a toast and broadcasts a
 * finish action. Type 2 deletes the paths listed in EXTRA_FILE_LIST. Any other value, including a
 * missing extra, runs the clear-if-exceeds-default check. Whenever a CacheManager job is started,
 * its callback calls stopSelf, so the service lives until that callback fires.
 */
package com.renvozo.meipaimv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CacheManager;

import java.util.ArrayList;

/**
 * 清除缓存
 */
public class CacheOptService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so work arrives only through onStartCommand intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra gives 0, which falls to the default branch.
            int type = intent.getIntExtra("EXTRA_CLEAR_TYPE", 0);
            switch (type) {
                case 1:
                    CacheManager.getInstance(BaseApplication.a()).clearCacheWithCallback(new CacheManager.SizeCallback() {
                        @Override
                        public void onResult(long size) {
                            try {
                                // The toast and broadcast are skipped while the app is in the
                                // background; the catch keeps a failure here from skipping
                                // stopSelf.
                                if (AppUtils.isAppForeground(BaseApplication.a())) {
                                    UiHelper.showToastWithDuration(getString(R.string.cached_files_cleared), Toast.LENGTH_SHORT);
                                    Intent finishCleanCacheIntent = new Intent("com.renvozo.meipaimv.action_finish_clear_cache");
                                    // Sent with BaseFragment.PERMISSION_RECEIVER, so only
                                    // receivers holding that permission get it.
                                    CacheOptService.this.sendBroadcast(finishCleanCacheIntent, BaseFragment.PERMISSION_RECEIVER);
                                }
                            } catch (Exception e) {
                                Debug.c(e);
                            }
                            // Outside the try, so the service stops whether or not the notice
                            // succeeded.
                            stopSelf();
                        }
                    });
                    break;
                case 2:
                    final ArrayList<String> fileList = intent.getStringArrayListExtra("EXTRA_FILE_LIST");
                    if (fileList != null) {
                        CacheManager.deleteFiles(fileList, new CacheManager.SizeCallback() {
                            @Override
                            public void onResult(long size) {
                                stopSelf();
                            }
                        });
                    }
                    break;
                default:
                    CacheManager.getInstance(BaseApplication.a()).clearIfExceedsDefault(new CacheManager.SizeCallback() {
                        @Override
                        public void onResult(long size) {
                            stopSelf();
                        }
                    });
                    break;
            }
            // Both paths return the base class's start mode; a null intent just does no work.
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
