/*
 * Adds 21 fans (users 11 to 31, each following user 4) and 13 copies of the sixth seeded media to
 * the seed, then opens user 4's homepage. The test reads the fans list first and the media grid
 * second, through the same `act` and `device` calls. Each list must fetch a further page only when
 * the user scrolls to its end. The request counts from `requests` show when a page was fetched.
 */
package com.renvozo.meipaimv.community.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import start.JobTest;

/** The fans list and the homepage's media grid page on at their ends. */
public class UserFriendsOrFansJobTest extends JobTest {

    @Test
    public void fansListAndMediaGridPageOnAtTheirEnds() throws Exception {
        JsonObject seed = seed();
        JsonArray users = seed.getAsJsonArray("users"), media = seed.getAsJsonArray("media");
        users.get(3).getAsJsonObject().remove("follower_count");
        // With i from 11 to 31 that is 21 fans, and the branch below runs for 11 to 23, so 13
        // clips are added.
        for (int i = 11; i <= 31; i++) { // 21 fans of Sam (4), a page of 20 and one more; 13 more videos, a grid page of 12 and two
            users.add(new JsonParser().parse("{\"id\":" + i + ",\"screen_name\":\"Fan " + i + "\"}"));
            seed.getAsJsonArray("follows").add(new JsonParser().parse("[" + i + ",4]"));
            if (i < 24) {
                // The copy is deep so that setting the id on one clip changes only that clip; the
                // new ids run from 211 to 223.
                JsonObject clip = media.get(5).getAsJsonObject().deepCopy();
                clip.addProperty("id", 200 + i);
                media.add(clip);
            }
        }
        // The seed is a local JSON object, so every edit above must happen before `resetTo` for
        // the app to see it.
        resetTo(seed);
        act("open mtmv://user?id=4", "wait 1500", "tap tv_fans_count");
        assertTrue(device.waitFor("[item_friend_name] Fan 31", 20000));
        // Fan 31 is on screen but Fan 11 is not, so the first page of 20 holds fans 31 down to 12.
        assertFalse(device.screen().contains("[item_friend_name] Fan 11"));
        // Exactly one follower request so far, so nothing was fetched ahead of the scroll.
        assertEquals(1, requests("/friendship/follower.json"));
        // At most four swipes, and the loop stops as soon as Fan 11 appears.
        for (int i = 0; i < 4 && !device.screen().contains("[item_friend_name] Fan 11"); i++) {
            act("swipe recycler_listview up", "wait 1000");
        }
        assertTrue(device.waitFor("[item_friend_name] Fan 11", 20000)); // only page 2 holds Fan 11
        act("back", "tap btn_style_switcher", "wait 1000");
        // The trailing newline stops a longer count such as 140 from matching; 14 is one more than
        // the 13 copies added.
        assertTrue(device.screen().contains("[tv_tab_count] 14\n"));
        assertFalse(device.screen().contains("No more"));
        // The count is taken before the drags, so the check below proves that the drags fetched
        // another page.
        int pages = requests("/feed/user_media.json");
        act("drag tv_tab_label 200", "drag recycler_listview 100", "drag recycler_listview 100", "drag recycler_listview 100");
        assertTrue(device.waitFor("[tv_no_more_data] No more", 20000));
        assertTrue(requests("/feed/user_media.json") > pages);
    }
}
