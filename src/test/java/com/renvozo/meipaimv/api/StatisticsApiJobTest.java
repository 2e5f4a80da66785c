package com.renvozo.meipaimv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.test.TestConfigActivity;

import org.junit.Test;

import start.JobTest;

/**
 * Statistics: play records and push callbacks reach the pre statistics host, on the app
 * started on the test screen's pre host, which the phone's proxy setting sends to the stand-in.
 */
public class StatisticsApiJobTest extends JobTest {

    @Override
    protected String appHost(String standIn) {
        return "http://preapi.api.example";
    }

    @Test
    public void playRecordsAndPushCallbacksReachTheStandIn() throws Exception {
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
        // The test screen shows the pre host in use.
        act("shake");
        assertTrue(device.top() instanceof TestConfigActivity);
        assertFalse(device.find("btnPreHost").isEnabled());
        assertTrue(device.find("btnApiHost").isEnabled());
        act("back");

        // The video plays in the detail; leaving it reports the play.
        act("open mtmv://media?id=102", "waitfor Noodles at midnight", "wait 3000", "back");
        String play = stat("\"id\":\"102\"");
        assertTrue(play, play.contains("\"kind\":\"video_play\"") && play.contains("\"media_time\":\"9\"")
                && play.contains("\"network\":\"wifi\"") && !play.contains("uid"));

        // A push whose link carries st: tapping it reports the callback, the link without localfrom.
        act("broadcast com.renvozo.pushkit.RECEIVE payload={\"desc\":\"Leo\\u0020liked\",\"url\":\"mtyum://media?id=103&st=push\"}",
                "wait 500", "notification 1", "waitfor Kickflip in slow motion");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        String push = stat("\"kind\":\"push_callback\"");
        assertTrue(push, push.contains("\"type\":\"push\"") && push.contains("\"scheme\":\"mtyum://media?id=103&st=push\""));
    }
}
