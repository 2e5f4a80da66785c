/*
 * Fills the media save folder and the external cache, then drives the main screen to check
 * CacheOptService. More than 1000 saved files bring up a Clear now offer that removes both
 * folders. Later, leaving the main screen clears the cache only once it is over 300 MB.
 * waitUntilGone polls for the background deletion, and cacheFile makes sized files.
 */
package com.renvozo.meipaimv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class CacheOptServiceJobTest extends JobTest {

    /**
     * Over 1000 saved files, the main screen offers to clear the cache (CacheOptService, type 1);
     * leaving the main screen starts it again, which clears a cache over 300 MB only.
     */
    @Test
    public void theMainScreenHasItsCachesCleared() throws Exception {
        File cached = cacheFile("feed.cache", 1 << 20);
        File saved = new File(StoragePaths.getMediaSavePath());
        // Runs 0 to 1000 inclusive, so there are 1001 files, one more than the threshold.
        for (int i = 0; i <= 1000; i++) {
            new File(saved, i + ".mp4").createNewFile();
        }
        // The steps dismiss the update prompt and end by tapping the Clear now offer.
        act("waitfor Later", "tap Later", "shake", "back", "waitfor Clear now", "tap Clear now");
        waitUntilGone(cached);
        assertFalse(cached.exists() || new File(saved, "0.mp4").exists());
        assertEquals("Cached files cleared", ShadowToast.getTextOfLatestToast());

        File small = cacheFile("small.cache", 1 << 20);
        act("back", "back", "wait 1000");
        // A 1 MiB cache stays after leaving, being under the 300 MB limit.
        assertTrue(small.exists());
        // 301 << 20 is 301 MiB, just over the limit, so this time leaving clears it and the small
        // file with it.
        File big = cacheFile("video.cache", 301L << 20);
        act("launch", "waitfor Sunset at the pier", "back", "back");
        waitUntilGone(big);
        assertFalse(big.exists() || small.exists());
    }

    private void waitUntilGone(File file) throws Exception {
        // Deletion runs in the background, so this waits up to 50 × 100 ms, about 5 s.
        for (int i = 0; i < 50 && file.exists(); i++) {
            device.settle(100);
        }
    }

    private static File cacheFile(String name, long length) throws Exception {
        File file = new File(StoragePaths.getExternalCachePath(), name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Sets the file's length without writing any content, so a large file costs no time to
            // make.
            f.setLength(length);
        }
        return file;
    }
}
