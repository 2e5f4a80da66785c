package com.renvozo.meipaimv.community.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import start.JobTest;

public class MainStartTest extends JobTest {

    @Test
    public void startShowsMainActivityWithTheHotMediaFromTheStandIn() throws Exception {
        assertEquals(MainActivity.class, device.top().getClass());
        String screen = device.screen();
        assertTrue(screen, screen.contains("@Mia Chen"));
        assertTrue(standIn("/_stats").contains("/hot/recommend.json"));
    }
}
