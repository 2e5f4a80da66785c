/*
 * Runs the app end to end through the JobTest harness. It reads the video address from the JSON
 * that standIn returns for media 101, then taps through to that media page. It checks that
 * CacheManager holds stats for the address while the video plays and drops them once the user
 * leaves for the author's page.
 */
package com.renvozo.chaos.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.renvozo.chaos.CacheManager;

import org.junit.Test;

import start.JobTest;

public class VideoCacheJobTest extends JobTest {

    @Test
    public void theVideoPlayingIsReportedUntilThePlayerLetsItGo() throws Exception {
        String video = new JsonParser().parse(standIn("/media/show.json?id=101")).getAsJsonObject().get("video").getAsString();
        act("tap Later");
        assertTrue(device.waitFor("Sunset at the pier", 20000));
        assertNotNull(CacheManager.getInstance().getStats(video));
        // the user opens the author's page: the player lets the video go
        pause();
        tapWhenShown("tv_media_detail_username");
        assertTrue(device.screen(), device.waitFor("ID: 1", 20000));
        assertNull(CacheManager.getInstance().getStats(video));
    }
}
