package com.renvozo.meipaimv.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvozo.meipaimv.account.view.LoginActivity;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.homepage.UserFriendsOrFansActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.settings.CheckUpdateActivity;
import com.renvozo.meipaimv.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class DeepLinkJobTest extends JobTest {

    @Test
    public void linksReachTheirHandlersWhileTheAppRuns() throws Exception {
        act("open mtmv://media?id=102");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("Noodles at midnight", 10000));
        act("open mtmv://user?id=2");
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("[tv_meipai_id] ID: 2", 10000));
        act("open mtmv://check_update");
        assertEquals(CheckUpdateActivity.class, device.top().getClass());
        act("open mtmv://follower?uid=2");
        // A follower link opens tab 3 and a friend link opens tab 2, each for the uid in the link.
        assertFriends(2, 3);
        act("open mtmv://friend?uid=3");
        assertFriends(3, 2);
        // Messages need an account: signed out, the link asks to sign in.
        act("open mtmv://message?type=comment");
        assertEquals(LoginActivity.class, device.top().getClass());
        // Back leaves the login screen, then an unknown host falls to the unsupported-campaign
        // toast.
        act("back", "open mtmv://nosuch?id=1");
        assertEquals("This campaign is not supported by this version", ShadowToast.getTextOfLatestToast());
        // "openapp" of this very app (MTSchemeActivity) opens its scheme link.
        act("open mtcommand://openapp?package=com.renvozo.meipaimv&scheme=mtmv%3A%2F%2Fmedia%3Fid%3D104");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("One-minute omelette", 10000));
        // With no package or scheme, openapp just brings up the main screen.
        act("open mtmv://openapp");
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void withTheAppClosedTheStartUpForwardsTheLink() throws Exception {
        // The user puts off the update the start-up offers, then leaves the app (back twice).
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
        act("back", "back");
        // After two backs no app activity is open, so the next link goes through the start-up
        // path.
        assertFalse(AppUtils.isAppOpened(null));
        act("open mtmv://follower?uid=2");
        assertFriends(2, 3);
        // The start-up path opened the main screen beneath the link's screen.
        assertTrue(AppUtils.isAppOpened(null));

        // Closed again, a link that needs an account opens the main screen, which asks to sign in.
        for (int i = 0; i < 6 && AppUtils.isAppOpened(null); i++) {
            act("back");
        }
        assertFalse(AppUtils.isAppOpened(null));
        act("open mtmv://message?type=comment");
        assertEquals(LoginActivity.class, device.top().getClass());
        assertTrue(AppUtils.isAppOpened(null));
    }

    /**
     * Both extras default to -1, so a missing extra fails the comparison rather than passing
     * silently.
     */
    private void assertFriends(long uid, int tab) {
        Activity top = device.top();
        assertEquals(UserFriendsOrFansActivity.class, top.getClass());
        assertEquals(uid, top.getIntent().getLongExtra("extra_uid", -1));
        assertEquals(tab, top.getIntent().getIntExtra("extra_tab_execute", -1));
    }
}
