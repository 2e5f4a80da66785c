/*
 * Checks that get hands back the smallest pooled array long enough for the request, and that a
 * request no pooled array fits gets a new array of exactly that length.
 */
package com.nostra13.universalimageloader.cache.custompool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LruBytesPoolTest {

    @Test
    public void getHandsOutTheSmallestPooledArrayLargerThanAsked() {
        LruBytesPool pool = new LruBytesPool(1024);
        byte[] big = new byte[200];
        byte[] small = new byte[50];
        pool.put(big);
        pool.put(small);
        assertSame(small, pool.get(20));
        assertSame(big, pool.get(100));
        assertEquals(300, pool.get(300).length);
    }
}
