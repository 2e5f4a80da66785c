package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.main.MainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import start.JobTest;

/** What the media detail job tests share: a known user, waits and the stand-in's counts. */
public abstract class MediaDetailJob extends JobTest {

    /**
     * A new process starts with no tap seen. The user has used a detail page before, so its
     * one-time gesture hints (overlays that take every touch for about 3 s) do not play again.
     */
    @Before
    public void knownUser() {
        ReflectionHelpers.setStaticField(UiHelper.class, "lastActionTime", 0L);
        Context app = RuntimeEnvironment.getApplication();
        MediaDetailConfig.setSlidUp(app);
        MediaDetailConfig.setSlidLeft(app);
        MediaDetailConfig.setDoubleClickTipShowed(app);
        MediaDetailConfig.setSlideLeftTipShowed(app);
    }

    protected void see(String text) throws Exception {
        assertTrue("no '" + text + "' on\n" + device.screen(), device.waitFor(text, 20000));
    }

    /** Opens the media from its link; the update notice of the start is put off first. */
    protected void open(long id, String caption) throws Exception {
        if (device.waitFor("[button2] Later", 5000)) {
            act("tap Later");
        }
        act("open mtmv://media?id=" + id);
        see(caption);
        pause();
    }

    /** Scrolls the comment list until the text shows between the list's top and the input bar. */
    protected void scrollTo(String text) throws Exception {
        scrollTo("rv_media_detail_top_comment_list", text);
    }

    protected void scrollTo(String listId, String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            try {
                View v = device.find(text);
                int[] at = new int[2], list = new int[2], bar = new int[2];
                v.getLocationInWindow(at);
                device.find(listId).getLocationInWindow(list);
                device.find("media_detail_comment_input_bar").getLocationInWindow(bar);
                if (at[1] >= list[1] && at[1] + v.getHeight() <= bar[1]) {
                    return;
                }
            } catch (IllegalArgumentException notLaidOut) {
                // further down the list
            }
            act("swipe " + listId + " up");
        }
    }

    protected boolean shown(String key) {
        try {
            return device.find(key) != null;
        } catch (IllegalArgumentException gone) {
            return false;
        }
    }

    /** Waits until the stand-in's stats hold the part. */
    protected void stats(String part) throws Exception {
        for (int i = 0; i < 200 && !standIn("/_stats").contains(part); i++) {
            device.settle(100);
        }
        assertTrue(standIn("/_stats"), standIn("/_stats").contains(part));
    }

    /**
     * Signs in as Ana, opens the Following tab, scrolls the feed until an item's comment button is
     * on screen and taps it: the detail opens on its comments.
     */
    protected void openFromFollowingOnItsComments() throws Exception {
        signIn("13800000003");
        if (device.waitFor("[button2] Later", 5000)) {
            act("tap Later");
        }
        pause();
        act("tap Following");
        see("[media_detail_video_desc]");
        for (int i = 0; i < 10 && device.top() instanceof MainActivity; i++) {
            pause();
            View button = device.find("item_video_reply_count");
            int[] at = new int[2];
            button.getLocationInWindow(at);
            act(at[1] >= 0 && at[1] + button.getHeight() <= button.getRootView().getHeight()
                    ? "tap item_video_reply_count" : "swipe recycler_listview up");
        }
    }
}
