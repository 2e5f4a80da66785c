package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renvozo.meipaimv.community.main.MainActivity;

import org.junit.Test;

/** A media detail opened from the Following feed (issue 11): a short drag down springs back, a long one leaves. */
public class MediaDetailDragJobTest extends MediaDetailJob {

    @Test
    public void aShortDragDownSpringsBackAndALongOneLeavesTheDetail() throws Exception {
        signIn("13800000003");
        if (device.waitFor("[button2] Later", 5000)) {
            act("tap Later");
        }
        pause();
        act("tap Following");
        see("[media_detail_video_desc]");
        // The user scrolls the feed until an item's comment button is on screen, taps it and
        // closes the comments that the detail opens on.
        for (int i = 0; i < 10 && device.top() instanceof MainActivity; i++) {
            pause();
            View button = device.find("item_video_reply_count");
            int[] at = new int[2];
            button.getLocationInWindow(at);
            act(at[1] >= 0 && at[1] + button.getHeight() <= button.getRootView().getHeight()
                    ? "tap item_video_reply_count" : "swipe recycler_listview up");
        }
        see("[tv_media_detail_top_comment_title]");
        act("back");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        // Above the first media a drag down pages back to the one before.
        for (int i = 0; i < 5 && device.find("rl_media_list").canScrollVertically(-1); i++) {
            pause();
            act("drag rl_media_list -300");
            device.settle(1000);
        }
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        pause();

        act("drag rl_media_list -40");
        device.settle(1000);
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertEquals(0f, device.find("rl_media_list").getTranslationY(), 0f);

        pause();
        act("drag rl_media_list -200");
        for (int i = 0; i < 50 && device.top() instanceof MediaDetailActivity; i++) {
            device.settle(100);
        }
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
