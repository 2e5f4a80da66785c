package com.renvozo.meipaimv.community.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import start.JobTest;

public class MainStartTest extends JobTest {

    @Test
    public void startShowsMainActivityWithTheHotMediaFromTheStandIn() throws Exception {
        assertEquals(MainActivity.class, device.top().getClass());
        // Waits up to 20 seconds, since the media load after the activity appears; the screen text
        // serves as the failure message.
        assertTrue(device.screen(), device.waitFor("@Mia Chen", 20000));
        assertTrue(standIn("/_stats").contains("/hot/recommend.json"));
    }
}
