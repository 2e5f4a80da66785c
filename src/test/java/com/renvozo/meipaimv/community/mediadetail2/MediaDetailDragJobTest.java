package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertEquals;

import com.renvozo.meipaimv.community.main.MainActivity;

import org.junit.Test;

/** A media detail opened from the Following feed: a short drag down springs back, a long one leaves. */
public class MediaDetailDragJobTest extends MediaDetailJob {

    @Test
    public void aShortDragDownSpringsBackAndALongOneLeavesTheDetail() throws Exception {
        openFromFollowingOnItsComments();
        // The user closes the comments that the detail opens on.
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
