package com.renvozo.meipaimv.community.friendstrends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

/**
 * The followed-users tab of the main screen, signed in: its list, pull to refresh, paging, the
 * stand-in's error, the empty view, a tap on the tab and the switch back to the hot tab. Native graphics, so that
 * the pull-to-refresh animation runs and ends as on a phone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTrendsFragmentJobTest extends JobTest {

    /**
     * Text of the newest item in the seeded feed; seeing it on screen marks the top of the list.
     */
    private static final String NEWEST = "[media_detail_video_desc] This video asks the app to open a page";

    @Test
    public void feedLoadsPullRefreshesAndTheTabReloadsAtTheTop() throws Exception {
        signIn();
        act("tap Later", "tap Following");
        assertTrue(device.screen(), device.waitFor(NEWEST, 20000));
        assertEquals(1, awaited("/feed/friend.json", 1));

        act("swipe recycler_listview down");
        assertEquals(2, awaited("/feed/friend.json", 2));

        // Two swipes take the newest item off screen, so finding it again below proves that the
        // tab tap scrolled back to the top.
        act("swipe recycler_listview up", "swipe recycler_listview up");
        assertFalse(device.screen(), device.screen().contains(NEWEST));
        act("tap Following");
        assertEquals(3, awaited("/feed/friend.json", 3));
        assertTrue(device.screen(), device.waitFor(NEWEST, 20000));

        // The hot tab must hide the followed feed and show its own author line instead.
        act("tap Hot");
        assertFalse(device.screen(), device.screen().contains(NEWEST));
        assertTrue(device.screen(), device.screen().contains("[tv_media_detail_username] @Mia Chen"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twenty newer videos of a followed user: a full first page, the seed's five come next.
        JsonObject seed = seed();
        for (int i = 1; i <= 20; i++) {
            // Each clone copies the second seeded media and overrides only its id (201 to 220),
            // owner uid 2 and caption. This makes 20 newer items that fill the first page.
            JsonObject m = seed.getAsJsonArray("media").get(1).getAsJsonObject().deepCopy();
            m.addProperty("id", 200 + i);
            m.addProperty("uid", 2);
            m.addProperty("caption", "Clip " + i);
            seed.getAsJsonArray("media").add(m);
        }
        resetTo(seed);
        signIn();
        act("tap Later", "tap Following");
        assertTrue(device.screen(), device.waitFor("Clip 20", 20000));
        // Swipes until the no-more footer shows, at most 40 times, so a list that never ends fails
        // the assertions below instead of looping.
        for (int i = 0; i < 40 && !device.screen().contains("[tv_no_more_data]"); i++) {
            act("swipe recycler_listview up");
        }
        assertEquals(2, awaited("/feed/friend.json", 2));
        assertTrue(device.screen(), device.waitFor("Sunset at the pier", 20000));
    }

    @Test
    public void standInDownShowsItsErrorAndAPullLoadsOnceItIsBack() throws Exception {
        signIn();
        // The first load and the footer's retry of it both fail.
        standIn("/_fail?path=/feed/friend.json&code=500&status=503&times=2");
        act("tap Later", "tap Following");
        // The results of awaited and waitFor are not checked here; the assertions below read the
        // screen and the request count themselves.
        awaited("/feed/friend.json", 2);
        device.waitFor("Follow people to see their new videos here", 20000);
        String screen = device.screen();
        assertTrue(screen, screen.contains("Follow people to see their new videos here"));
        assertFalse(screen, screen.contains(NEWEST));
        assertEquals("Error 500 from the API stand-in", ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests("/feed/friend.json"));

        act("swipe recycler_listview down");
        assertTrue(device.screen(), device.waitFor("[media_detail_video_desc]", 20000));
        assertFalse(device.screen(), device.screen().contains("Follow people to see their new videos here"));
        assertEquals(3, requests("/feed/friend.json"));
    }

    @Test
    public void aFeedWithNothingShowsTheEmptyView() throws Exception {
        // Sam follows nobody and has posted nothing.
        JsonObject seed = seed();
        JsonArray follows = new JsonArray();
        for (JsonElement f : seed.getAsJsonArray("follows")) {
            if (f.getAsJsonArray().get(0).getAsInt() != 4) {
                follows.add(f);
            }
        }
        seed.add("follows", follows);
        JsonArray media = new JsonArray();
        for (JsonElement m : seed.getAsJsonArray("media")) {
            if (m.getAsJsonObject().get("uid").getAsInt() != 4) {
                media.add(m);
            }
        }
        seed.add("media", media);
        resetTo(seed);
        signIn("13800000004");
        act("tap Later", "tap Following");
        // One request followed by the empty view means an empty answer is shown as it is, not
        // retried.
        assertEquals(1, awaited("/feed/friend.json", 1));
        assertTrue(device.screen(), device.waitFor("Follow people to see their new videos here", 20000));
    }


}
