/*
 * Writes a heap snapshot (HPROF file) of the app process to a timestamped file in the dumps folder
 * of external storage and reports progress with toasts. dumpHprof returns early with a message
 * when the write-storage permission is missing or a dump is already running. Otherwise it sets the
 * shared dumping flag and runs the dump in an AsyncTask. The flag is cleared in onPostExecute
 * whether the dump succeeded or not.
 */
package com.renvozo.meipaimv.community.test;

import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtpermission.MTPermission;

import java.io.File;
import java.io.IOException;

public class HprofDumper {
    /**
     * Guards against starting a second dump before the first one's onPostExecute has run.
     */
    private static boolean dumping = false;

    /**
     * 导出内存SNAPSHOT文件到SD卡
     */
    public static void dumpHprof() {
        final boolean hasSDCardPermission = MTPermission.hasPermission(BaseApplication.getApplication(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (!hasSDCardPermission) {
            Toast.makeText(BaseApplication.getApplication(), "当前没有SD卡权限，请先点击拍摄按钮进行授权", Toast.LENGTH_SHORT).show();
        } else if (dumping) {
            Toast.makeText(BaseApplication.getApplication(), "已经在导出HPROF文件了，请稍候...", Toast.LENGTH_SHORT).show();
        } else {
            dumping = true;
            Toast.makeText(BaseApplication.getApplication(), "开始导出HPROF文件，请稍候...", Toast.LENGTH_SHORT).show();
            File dumpsDir = new File(Environment.getExternalStorageDirectory(), "dumps");
            if (!dumpsDir.exists()) {
                dumpsDir.mkdir();
            }
            // The millisecond timestamp gives each dump its own file name, for example
            // dump_1700000000000.hprof.
            final String path = new File(dumpsDir, "dump_" + System.currentTimeMillis() + ".hprof").getAbsolutePath();
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Waits one second before dumping, and an interruption during the wait is
                        // reported as a failure.
                        Thread.sleep(1000);
                        Debug.dumpHprofData(path);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (Boolean.TRUE.equals(success)) {
                        Toast.makeText(BaseApplication.getApplication(), "导出成功！文件已存储在 " + path, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApplication.getApplication(), "导出HPROF文件失败", Toast.LENGTH_LONG).show();
                    }
                    // Cleared only after the result toast, so a new dump can start once this one
                    // has finished or failed.
                    dumping = false;
                }
            }.execute();
        }
    }
}
