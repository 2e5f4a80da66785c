package com.renvozo.meipaimv.community.mediadetail2.section.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailJob;

import org.junit.Test;

/** On a media detail (issue 11): like by double tap, unlike by the button, follow, share, the landscape dialog. */
public class MediaActionsJobTest extends MediaDetailJob {

    @Test
    public void likeUnlikeFollowShareAndTheLandscapeDialog() throws Exception {
        signIn("13800000004");
        open(102, "Noodles at midnight");
        act("doubletap media_detail_item_bg");
        see("[tv_media_detail_like] 13");
        assertEquals(1, requests("/like/create.json"));

        pause();
        act("tap tv_media_detail_like");
        see("[tv_media_detail_like] 12");
        assertEquals(1, requests("/like/destroy.json"));

        pause();
        act("tap iv_media_detail_follow");
        for (int i = 0; i < 100 && shown("iv_media_detail_follow"); i++) {
            device.settle(200);
        }
        assertFalse("the followed author's button fades out", shown("iv_media_detail_follow"));
        assertEquals(1, requests("/friendship/create.json"));
        assertTrue(standIn("/_stats").contains("\"follows\":7"));

        pause();
        act("tap tv_media_detail_share");
        see("Copy link");
        act("back");
        assertFalse(device.screen().contains("Copy link"));

        pause();
        act("tap media_detail_item_bottom_middlelayer");
        see("[tv_media_progress_right] 00:09");
        pause();
        act("tap enter_full_button_container");
        Fragment landscape = ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag("VideoLandScapeDialogFragment");
        assertTrue(landscape != null && landscape.isAdded());
        act("back");
        assertFalse(landscape.isAdded());
    }
}
