/*
 * Writes an hprof heap dump to a fresh timestamped path under the crash log directory and tells
 * the user the outcome with a long Toast. It needs BaseApplication.a() to return the application
 * and does nothing otherwise.
 */
package com.renvozo.meipaimv.util.monitor;

import android.app.Application;
import android.os.Debug;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.util.monitor.report.CrashLogPaths;

import java.io.File;

public class HeapDumper {

    /**
     * 生成堆内存分析文件
     */
    public static void dumpHeap() {
        dumpHeapIfEnabled(true);
    }

    private static void dumpHeapIfEnabled(final boolean enabled) {
        Application app = BaseApplication.a();
        if (app == null) {
            return;
        }
        if (enabled) {
            File dumpFile = new File(CrashLogPaths.createHprofPath());
            if (!dumpFile.exists() && !CrashLogPaths.isValidFile(dumpFile.getAbsolutePath())) {
                try {
                    // Toast calls are wrapped because they can throw, for example when made on a
                    // thread without a Looper such as a crashing worker thread.
                    Toast.makeText(app, "无法创建堆内存分析文件，请重试。", Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Debug.dumpHprofData(dumpFile.getAbsolutePath());
                    Toast.makeText(app, "内存分析文件已生成，请及时导出!", Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
