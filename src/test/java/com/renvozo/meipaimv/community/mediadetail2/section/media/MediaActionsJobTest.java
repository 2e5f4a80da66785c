/*
 * Signs in as a user who has not liked media 102 and runs the detail page's actions in order. A
 * double tap likes, then the button unlikes, after the like's answer unlocks it. The test follows
 * the author, then copies the share link from the share sheet. Last, it opens the landscape dialog
 * and closes it. After the dialog closes, the buffering view must again be drawn above the video
 * view in the item's root.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.R;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailJob;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** On a media detail: like by double tap, unlike by the button, follow, share by link, the landscape dialog. */
public class MediaActionsJobTest extends MediaDetailJob {

    @Test
    public void likeUnlikeFollowShareAndTheLandscapeDialog() throws Exception {
        signIn("13800000004");
        open(102, "Noodles at midnight");
        act("doubletap media_detail_item_bg");
        // The double tap takes the like count from 12 to 13.
        see("[tv_media_detail_like] 13");
        assertEquals(1, awaited("/like/create.json", 1));
        device.settle(1000); // its answer unlocks the button

        pause();
        act("tap tv_media_detail_like");
        // Unliking takes it back to 12.
        see("[tv_media_detail_like] 12");
        assertEquals(1, awaited("/like/destroy.json", 1));

        pause();
        act("tap iv_media_detail_follow");
        // The loop waits up to 100 × 200 ms (20 s) for the follow button to leave the screen.
        for (int i = 0; i < 100 && shown("iv_media_detail_follow"); i++) {
            device.settle(200);
        }
        assertFalse("the followed author's button fades out", shown("iv_media_detail_follow"));
        stats("\"follows\":7");
        assertEquals(1, requests("/friendship/create.json"));

        pause();
        act("tap tv_media_detail_share");
        see("Copy link");
        act("tap Copy link");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the link is checked, `/web/index.html?media=102`.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/web/index.html?media=102"));
        // Copying the link also closes the share sheet.
        assertFalse(device.screen().contains("Copy link"));

        pause();
        act("tap media_detail_item_bottom_middlelayer");
        // Tapping the middle layer brings up the controls, which show a duration of 00:09.
        see("[tv_media_progress_right] 00:09");
        pause();
        View item = device.find("enter_full_button_container");
        // The loop climbs from the button to `video_item_root`. The root is kept before the dialog
        // opens, so the same views are checked after it closes.
        while (item.getId() != R.id.video_item_root) {
            item = (View) item.getParent();
        }
        act("tap enter_full_button_container");
        // The dialog is found by its tag in the top activity's support fragment manager.
        Fragment landscape = ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag("VideoLandScapeDialogFragment");
        assertTrue(landscape != null && landscape.isAdded());
        act("back");
        assertFalse(landscape.isAdded());
        ViewGroup root = (ViewGroup) item;
        // A later child of a `ViewGroup` is drawn on top, so the buffer view's index must be
        // higher than the video view's.
        assertTrue("the buffering spinner is drawn over the video again",
                root.indexOfChild(root.findViewById(R.id.buffer_view)) > root.indexOfChild(root.findViewById(R.id.video_view)));
    }
}
