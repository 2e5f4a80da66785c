/*
 * Feeds start and end events to TimeConsumeAnalysisManager and inspects the BaseAnalysisCache it
 * fills. A cost is stored only when an end arrives on the same thread as an unused start for that
 * URI, under the key URI, underscore, start time. The cache is bounded by weight and evicts its
 * least recently used entries when new costs arrive.
 */
package com.nostra13.universalimageloader.network.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeConsumeAnalysisManagerTest {

    /**
     * Fields not set by a caller stay 0, so start events carry only startTime and end events carry
     * only endTime.
     */
    private static BaseAnalysisEntity event(String uri, long thread, long start, long end) {
        BaseAnalysisEntity e = new BaseAnalysisEntity();
        e.uri = uri;
        e.threadId = thread;
        e.startTime = start;
        e.endTime = end;
        return e;
    }

    @Test
    public void anEndMatchingAStartOnItsThreadKeepsTheCostUntilTheCacheIsFull() {
        BaseAnalysisCache cache = new BaseAnalysisCache(10);
        TimeConsumeAnalysisManager manager = new TimeConsumeAnalysisManager(cache);
        manager.eventStart(event("http://h/a.jpg", 1, 1000, 0));
        manager.eventEnd(event("http://h/a.jpg", 2, 0, 1400)); // another thread: no start
        manager.eventEnd(event("http://h/a.jpg", 1, 0, 1500));
        manager.eventEnd(event("http://h/a.jpg", 1, 0, 1900)); // its start was used
        // 1500 - 1000 = 500 comes from the first end on thread 1. The end at 1900 found no start
        // left and added nothing.
        assertEquals(Long.valueOf(500), cache.get("http://h/a.jpg_1000"));
        assertEquals(1, cache.snapshot().size());
        // a cost weighs about 8 bytes a ms over 1000: 500 ms is 4, 600 ms 4, 700 ms 5 of 10
        manager.eventStart(event("http://h/b.jpg", 1, 2000, 0));
        manager.eventEnd(event("http://h/b.jpg", 1, 0, 2600));
        manager.eventStart(event("http://h/c.jpg", 1, 3000, 0));
        manager.eventEnd(event("http://h/c.jpg", 1, 0, 3700));
        // The weights are a 4, b 4 and c 5, which makes 13, over the limit of 10. So a is evicted
        // and 4 + 5 = 9 remain.
        assertNull(cache.get("http://h/a.jpg_1000"));
        assertEquals(9, cache.size());
        manager.clearMemory();
        assertEquals(0, cache.size());
    }
}
