package com.renvozo.meipaimv.community.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Locale;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import start.JobTest;

/** A user's homepage, its media tab and the followers and following lists. */
public class HomepageJobTest extends JobTest {

    /**
     * Takes one screen snapshot and checks every text in it, with the whole screen in the failure
     * message.
     */
    private void assertShown(String... texts) {
        String screen = device.screen();
        for (String text : texts) {
            assertTrue(text + " not in:\n" + screen, screen.contains(text));
        }
    }

    /** The colour the view draws at a quarter of its width and height. */
    private int pixel(String key) {
        // Draws the view alone into an offscreen bitmap of its own size, so the colour comes from
        // the view and not the window behind it. For example, a 200 by 200 view is sampled at (50,
        // 50).
        View v = device.find(key);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 4, v.getHeight() / 4);
    }

    @Test
    public void linkOpensTheHomepageItsMediaInBothStylesAndItsFans() throws Exception {
        act("open mtmv://user?id=2", "wait 1500");
        assertEquals(HomepageActivity.class, device.top().getClass());
        // The trailing newlines make these checks match the whole view text, so a count of 2
        // cannot be matched by 20.
        assertShown("[tvw_title] Leo Park\n", "[tv_user_signature] Skateboards, slow motion.", "[tv_home_page_profile_label_location] Huangpu",
                "[tv_friends_count] 2\n", "[tv_fans_count] 86\n", "[tv_praised_count] 43 likes", "[tv_tab_count] 2\n",
                "[media_detail_video_desc] This video asks the app to open a page");
        act("tap btn_style_switcher", "wait 500");
        assertShown("[tv_no_more_data] No more");
        assertFalse(device.screen().contains("[media_detail_video_desc]"));
        act("tap tv_fans_count", "wait 500");
        assertEquals(UserFriendsOrFansActivity.class, device.top().getClass());
        assertShown("[tvw_title] Fans", "[item_friend_name] Sam Ortiz", "[item_friend_name] Mia Chen");
        String stats = standIn("/_stats");
        assertTrue(stats, stats.contains("\"/feed/user_media.json\":2") && stats.contains("\"/friendship/follower.json\":2"));
    }

    @Test
    public void tensOfThousandsOfFansShowInWanOnAPhoneWithACommaDecimalMark() throws Exception {
        JsonObject seed = seed();
        // Setting 20000 fans on the user the id 2 link opens expects 2万, a whole number of
        // ten-thousands, so the German comma decimal mark has nothing to change.
        seed.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("follower_count", 20000);
        resetTo(seed);
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so finally restores it even when an assertion
        // fails; otherwise later tests would format numbers the German way.
        Locale.setDefault(Locale.GERMANY);
        try {
            act("open mtmv://user?id=2", "wait 1500");
            assertShown("[tvw_title] Leo Park\n", "[tv_fans_count] 2万\n");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorOnTheMainScreenOpensHerHomepageAndHerFollowingOpenTheirs() throws Exception {
        act("tap tv_media_detail_username", "wait 1500");
        assertShown("[tvw_title] Mia Chen\n", "[tv_fans_count] 1240\n", "[tv_home_page_profile_label_location] Dongcheng");
        // The avatar shows her colour, apart from the blurred copy of it behind.
        assertEquals(0xFFF06292, pixel("ivw_homepage_avatar"));
        assertNotEquals(0xFFF06292, pixel("iv_user_cover"));
        act("tap tv_friends_count", "wait 500");
        assertEquals(UserFriendsOrFansActivity.class, device.top().getClass());
        assertShown("[tvw_title] Following", "[item_friend_name] Ana Silva", "[item_friend_name] Leo Park");
        act("tap Ana Silva", "wait 1500");
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertShown("[tvw_title] Ana Silva\n", "[tv_user_signature] Cooking in one minute.", "[tv_home_page_profile_label_location] Brazil");
    }

    /** Lets the app run until the stand-in's stats hold the text (a request it waits on). */
    private void untilStandInHas(String text) throws Exception {
        // Polls up to 80 times with 250 ms of app time between reads, about 20 seconds in all. The
        // final assertion puts the stats in the failure message.
        for (int i = 0; i < 80 && !standIn("/_stats").contains(text); i++) {
            device.settle(250);
        }
        assertTrue(standIn("/_stats"), standIn("/_stats").contains(text));
    }

    @Test
    public void followAndUnfollowReachTheStandInAndTheCounts() throws Exception {
        // The count on the open page follows the stand-in's answer only when the app's database
        // write (queued on its DB thread) beats the event read on the main thread: reopened here.
        signIn();
        act("open mtmv://user?id=4");
        assertTrue(device.waitFor("[tv_fans_count] 0\n", 20000));
        act("wait 1000", "tap tv_friendship");
        untilStandInHas("\"follows\":7");
        act("back", "open mtmv://user?id=4");
        assertTrue(device.waitFor("[tv_fans_count] 1\n", 20000));
        act("wait 1000", "tap tv_friendship");
        assertShown("Unfollow this user?");
        act("tap OK");
        untilStandInHas("\"follows\":6");
        act("back", "open mtmv://user?id=4");
        assertTrue(device.waitFor("[tv_fans_count] 0\n", 20000));
    }

    @Test
    public void unknownAndSuspendedUsersAndAnEmptyFansListShowTheirMessages() throws Exception {
        act("open mtmv://user?id=99", "wait 1000");
        assertShown("[tvw_no_user] This user does not exist");
        act("back", "open mtmv://user?id=5", "wait 1000");
        assertShown("[tvw_no_user] This account has been suspended");
        act("back", "open mtmv://user?id=4", "wait 1500", "tap tv_fans_count", "wait 500");
        assertShown("[tv_empty_message] No fans yet");
    }
}
