package com.renvozo.meipaimv.util.monitor.crash;

import com.renvozo.meipaimv.util.monitor.report.CrashLogPaths;
import com.renvozo.meipaimv.util.monitor.report.ReportInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends an uncaught crash to the local crash log (CrashLogPaths.getErrorLogPath): the time, the
 * app facts and the stack trace. A log that cannot be written is skipped.
 */
class CrashReporter {

    void report(Throwable throwable) {
        File file = new File(CrashLogPaths.getErrorLogPath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(new Date() + " " + ReportInfo.getStringInfo());
            throwable.printStackTrace(writer);
            writer.println();
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
