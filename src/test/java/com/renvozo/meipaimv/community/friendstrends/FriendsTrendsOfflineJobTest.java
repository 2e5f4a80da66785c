package com.renvozo.meipaimv.community.friendstrends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

/**
 * The followed-users tab offline. The network event that ConnectStateReceiver posts has no
 * listener among the screens, so once the network is back the user pulls to load. Native
 * graphics, so that the pull-to-refresh animation runs and ends as on a phone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTrendsOfflineJobTest extends JobTest {

    @Test
    public void offlineTheFeedAsksNothingAndAPullLoadsOnceTheNetworkIsBack() throws Exception {
        tapWhenShown("Later");
        signIn();
        act("network off", "tap Following");
        assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), device.screen().contains("Follow people to see their new videos here"));
        assertFalse(standIn("/_stats"), standIn("/_stats").contains("/feed/friend.json"));
        act("network wifi", "swipe recycler_listview down");
        assertTrue(device.screen(), device.waitFor("[media_detail_video_desc] This video asks the app to open a page", 20000));
    }
}
