/*
 * Checks RecordFileManager's queued file writes and FileRecordAnalysisCache, which writes entries
 * to its file when they are evicted. Writes run on the manager's executor, so each test queues a
 * marker task and waits for it before reading the file.
 */
package com.nostra13.universalimageloader.network.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordFileManagerTest {

    /**
     * The latch counts down only after every earlier write has finished, because tasks run one at
     * a time in submission order. If 10 s pass first, the file is read as it stands.
     */
    private static String readAfterWrites(File file) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        RecordFileManager.getInstance().executor.execute(done::countDown); // single worker: runs after queued writes
        done.await(10, TimeUnit.SECONDS);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesAppendRecordsInOrder() throws Exception {
        File file = File.createTempFile("records", ".txt");
        // The temp file is deleted first, so writeToFile must also create the file.
        file.delete();
        RecordFileManager.getInstance().writeToFile(file, "first\n");
        RecordFileManager.getInstance().writeToFile(file, "second\n");
        assertEquals("first\nsecond\n", readAfterWrites(file));
        file.delete();
    }

    @Test
    public void evictedCostTimeIsRecordedToTheFile() throws Exception {
        File file = File.createTempFile("analysis", ".txt");
        file.delete();
        FileRecordAnalysisCache cache = new FileRecordAnalysisCache(5, file.getPath());
        // The key is the URI and the start time joined by an underscore. The recorded line strips
        // only the last underscore part, so the underscore inside a_b.jpg survives.
        cache.put("http://h/a_b.jpg_1700000000000", 500L); // size 4
        cache.put("http://h/c.jpg_1700000001000", 600L);   // size 4: evicts the first
        cache.remove("http://h/c.jpg_1700000001000");       // removal is not recorded
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        assertEquals(date + " : http://h/a_b.jpg ; Time Consumed : 500 ms;\n\n", readAfterWrites(file));
        file.delete();
    }
}
