/*
 * Feeds exceptions to CrashHandler directly, then throws them uncaught on worker threads to see
 * which ones reach the crash log. The first group shows that the handler absorbs an exception only
 * by its type and message. It returns false for null and for look-alike messages. The second group
 * checks that an absorbed worker crash writes no log and that any other one is written with its
 * message.
 */
package com.renvozo.meipaimv.util.monitor.crash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteFullException;

import com.renvozo.meipaimv.util.monitor.report.CrashLogPaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import start.JobTest;

/** The Crash button of the test screen is in community.test.TestScreensJobTest. */
public class CrashJobTest extends JobTest {

    /** Known exceptions are absorbed unrecorded; any other, from any thread, is recorded. */
    @Test
    public void knownExceptionsAreAbsorbedOthersRecorded() throws Exception {
        CrashHandler handler = CrashHandler.getInstance();
        // Null is not absorbed.
        assertFalse(handler.handleException(null));
        assertTrue(handler.handleException(new SQLiteFullException()));
        // A SecurityException is absorbed only with the missing INTERNET permission message;
        // "Permission denial" is not.
        assertTrue(handler.handleException(new SecurityException("Permission denied (missing INTERNET permission?)")));
        // A ClassNotFoundException is absorbed only for the named class, not for any other name.
        assertTrue(handler.handleException(new ClassNotFoundException("com.igexin.sdk.PushReceiver")));
        assertFalse(handler.handleException(new SecurityException("Permission denial")));
        assertFalse(handler.handleException(new ClassNotFoundException("com.example.Gone")));

        File log = new File(CrashLogPaths.getErrorLogPath());
        crashOnWorker(new SQLiteFullException("disk full"));
        // Assumes no log exists yet, so an absorbed crash must leave none behind.
        assertFalse(log.exists());
        crashOnWorker(new IllegalStateException("worker broke"));
        assertTrue(read(log).contains("java.lang.IllegalStateException: worker broke"));
    }

    private static void crashOnWorker(final RuntimeException e) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw e;
            }
        });
        worker.start();
        // The uncaught handler runs on the dying worker before it ends, so after join the log is
        // complete.
        worker.join();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
