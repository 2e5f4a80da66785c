package com.renvozo.meipaimv.community.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.push.Notifier;
import com.renvozo.meipaimv.community.user.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.widget.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import start.JobTest;

/** Native graphics, so that the pull-to-refresh animation runs and ends as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesJobTest extends JobTest {

    private static final String MESSAGES = "/message/android.json";

    /**
     * Each test has its own app and clock here: the notifier made for an earlier one's app goes,
     * and so does the double-tap guard's time of that clock.
     */
    @Before
    public void freshApp() throws Exception {
        Field instance = Notifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastAction = UiHelper.class.getDeclaredField("lastActionTime");
        lastAction.setAccessible(true);
        lastAction.set(null, 0L);
    }

    /** The badge's number, or "" when it is not shown. */
    private String badge(String id) {
        BadgeView badge = (BadgeView) device.top().findViewById(device.top().getResources().getIdentifier(id, "id", device.top().getPackageName()));
        return badge.isShown() ? badge.getBadgeText() : "";
    }


    @Test
    public void unreadCountsShowOnTheMainPageAndClearOnceACategoryIsRead() throws Exception {
        tapWhenShown("Later");
        signIn();
        // out of the app and back in: the main page fetches the unread counts
        act("back", "back", "launch");
        for (int i = 0; i < 40 && !"5".equals(badge("bv_main_user_avatar_text_tip")); i++) {
            device.settle(250);
        }
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("5", badge("bv_main_user_avatar_text_tip"));
        assertEquals(5, launcherBadge());
        act("tap iv_main_user_avatar");
        assertEquals("2", badge("bv_comment_tip_num"));
        assertEquals("1", badge("bv_like_tip_num"));
        assertEquals("1", badge("bv_fans_count_tip"));
        act("tap tv_like");
        assertTrue(device.screen(), device.waitFor("[item_msg_title] Ana Silva", 20000));
        assertFalse(device.screen().contains("Beautiful colours!"));
        // a pull asks again
        int pulled = requests(MESSAGES);
        act("swipe recyclerListView down");
        assertEquals(pulled + 1, awaited(MESSAGES, pulled + 1));
        // the one who liked opens their homepage
        act("tap Ana Silva");
        assertTrue(device.screen(), device.waitFor("[tvw_title] Ana Silva", 20000));
        assertEquals(HomepageActivity.class, device.top().getClass());
        act("back");
        int before = requests(MESSAGES);
        act("back", "tap tv_comment");
        assertTrue(device.screen(), device.waitFor("[item_msg_subtitle] Where is this?", 20000));
        assertTrue(device.screen(), device.screen().contains("[item_msg_subtitle] Welcome to the app! Read the guide."));
        // at the end of the list the next page, older than the last one, comes
        act("swipe recyclerListView up");
        assertTrue(device.screen(), device.waitFor("[item_msg_subtitle] Beautiful colours!", 20000));
        assertEquals(before + 2, requests(MESSAGES));
        act("tap Beautiful colours!");
        for (int i = 0; i < 80 && !(device.top() instanceof MediaDetailActivity); i++) {
            device.settle(250);
        }
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        // back, as a user does, until the user centre shows (the detail closes its reply first)
        for (int i = 0; i < 5 && !(device.top() instanceof UserCenterActivity); i++) {
            act("back");
        }
        assertEquals("", badge("bv_comment_tip_num"));
        assertEquals("", badge("bv_like_tip_num"));
        // the new followers are read in the fans list
        act("tap homepage_tab_fans");
        assertTrue(device.screen(), device.waitFor("Follows you", 20000));
        act("back");
        assertEquals("", badge("bv_fans_count_tip"));
        act("back");
        // the mention is left, on the main page and on the launcher, and at the next start too
        assertEquals("1", badge("bv_main_user_avatar_text_tip"));
        assertEquals(1, launcherBadge());
        int fetched = requests("/remind/unread_count.json");
        act("back", "back", "launch");
        awaited("/remind/unread_count.json", fetched + 1);
        act("wait 1000");
        assertEquals("1", badge("bv_main_user_avatar_text_tip"));
    }

    @Test
    public void anEmptyCategoryShowsItsHintAndAFailedLoadShowsTheError() throws Exception {
        tapWhenShown("Later");
        signIn("13800000003");
        standIn("/_fail?path=/message/android.json&code=20001");
        act("tap iv_main_user_avatar", "wait 500", "tap tv_mention");
        for (int i = 0; i < 80 && ShadowToast.getTextOfLatestToast() == null; i++) {
            device.settle(250);
        }
        assertEquals("Error 20001 from the API stand-in", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), device.screen().contains("[tvw_no_message] No one has mentioned you yet"));
        ShadowToast.reset();
        act("back", "tap tv_mention");
        assertTrue(device.screen(), device.waitFor("[tvw_no_message] No one has mentioned you yet", 20000));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
