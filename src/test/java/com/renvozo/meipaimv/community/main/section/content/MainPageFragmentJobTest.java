package com.renvozo.meipaimv.community.main.section.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.renvozo.meipaimv.web.WebOnlineActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import start.JobTest;

/**
 * The hot media pager of the main screen (MainPageFragment), from the start, signed out. Native
 * graphics, so that the pull-to-refresh animation runs and ends as on a phone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageFragmentJobTest extends JobTest {

    @Test
    public void swipesMoveThroughTheHotMediaAndSidewaysToTheAuthor() throws Exception {
        // Hot media come most liked first: Mia's 128 likes, then Leo's 40.
        assertTrue(device.screen(), device.waitFor("[tv_media_detail_username] @Mia Chen", 20000));
        assertTrue(device.screen(), device.screen().contains("[tv_media_detail_like] 128"));
        act("tap Later", "swipe rl_media_list up");
        assertTrue(device.screen(), device.waitFor("[tv_media_detail_desc] Kickflip in slow motion @Mia Chen", 20000));
        act("swipe rl_media_list down");
        assertTrue(device.screen(), device.screen().contains("[tv_media_detail_desc] Sunset at the pier"));

        act("swipe vp_media_detail_content left");
        ViewPager pager = (ViewPager) device.find("vp_media_detail_content");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(device.screen(), device.waitFor("[tvw_title] Mia Chen", 20000));
        assertTrue(awaited("/feed/user_media.json", 1) > 0);
        act("back");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pullRefreshesAndTheEndLoadsMore() throws Exception {
        assertEquals(1, awaited("/hot/recommend.json", 1));
        act("tap Later", "swipe rl_media_list down");
        assertEquals(2, awaited("/hot/recommend.json", 2));

        for (int i = 0; i < 8 && !device.screen().contains("[tv_media_detail_desc] First post"); i++) {
            act("swipe rl_media_list up");
            // The fifth video asks the app to open a page: the user reads it and comes back.
            if (device.top() instanceof WebOnlineActivity) {
                act("back");
            }
        }
        assertTrue(device.screen(), device.screen().contains("[tv_media_detail_username] @Sam Ortiz"));
        assertEquals(3, awaited("/hot/recommend.json", 3));
    }

    @Test
    public void followingTheAuthorFromAnItemBringsTheirVideosToTheFollowingTab() throws Exception {
        // Ana does not follow Leo: the follow button of his kickflip follows him.
        tapWhenShown("Later");
        signIn("13800000003");
        act("swipe rl_media_list up");
        assertTrue(device.screen(), device.waitFor("[tv_media_detail_username] @Leo Park", 20000));
        act("tap iv_media_detail_follow");
        assertEquals(1, awaited("/friendship/create.json", 1));
        act("tap Following");
        assertTrue(device.screen(), device.waitFor("[media_detail_user_name] Leo Park", 20000));
    }

}
