package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailJob;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Posting, replying to and deleting comments as a signed-in user, and the refusals. */
public class CommentPostJobTest extends MediaDetailJob {

    @Test
    public void postReplyAndDeleteComments() throws Exception {
        signIn("13800000003");
        open(101, "Sunset at the pier");
        act("tap tv_media_detail_comment");
        see("4 comments");
        // With an empty input the send button is disabled.
        assertFalse("nothing typed, nothing to send", device.find("tv_media_detail_comment_send").isEnabled());

        StringBuilder tooLong = new StringBuilder();
        // 111 copies of a non-ASCII letter make up the rejected text.
        for (int i = 0; i < 111; i++) {
            tooLong.append('\u00fc');
        }
        pause();
        act("type et_media_detail_comment_content " + tooLong, "tap tv_media_detail_comment_send");
        assertEquals("Your comment is too long", ShadowToast.getTextOfLatestToast());
        // The length refusal happens in the app, so no create request is sent.
        assertEquals(0, requests("/comment/create.json"));

        pause();
        act("type et_media_detail_comment_content Lovely light tonight", "tap tv_media_detail_comment_send");
        see("5 comments");
        scrollTo("Lovely light tonight");
        String screen = device.screen();
        // The new comment appears under the "Latest comments" header.
        assertTrue(screen, screen.indexOf("Latest comments") < screen.indexOf("Lovely light tonight"));

        pause();
        act("tap Lovely light tonight");
        // `split` with at least 3 parts means the send id appears twice, which means the reply
        // input is up. The loop waits at most 5 s for it.
        for (int i = 0; i < 50 && device.screen().split("tv_media_detail_comment_send").length < 3; i++) {
            device.settle(100);
        }
        act("type et_media_detail_comment_content Near the old lighthouse", "tap tv_media_detail_comment_send");
        see("Ana Silva: Near the old lighthouse");
        // 4 comments, plus the post, plus the reply, make 6 in the panel.
        see("6 comments");
        stats("\"comments\":7");

        pause();
        act("tap Delete");
        see("Delete this?");
        act("tap OK");
        // Deleting the comment also removes its reply, so the panel goes from 6 to 4 and the total
        // from 7 to 5.
        see("4 comments");
        assertFalse(device.screen().contains("Lovely light tonight"));
        stats("\"comments\":5");

        // The author has just limited comments to people they follow: the refusal closes the input.
        standIn("/_fail?path=/comment/create.json&code=20310");
        pause();
        act("type et_media_detail_comment_content Still here", "tap tv_media_detail_comment_send");
        see("[tv_media_detail_comment_forbid] Only people the author follows can comment");
        assertEquals("Error 20310 from the API stand-in", ShadowToast.getTextOfLatestToast());
        // The refused post leaves the count at 4.
        assertTrue(device.screen().contains("4 comments"));
    }

    @Test
    public void aTopLevelCommentRefusedWithCode20308KeepsTheDetailAndTheNextPostGoesThrough() throws Exception {
        signIn("13800000003");
        open(101, "Sunset at the pier");
        act("tap tv_media_detail_comment");
        see("4 comments");

        // `times=1` limits the failure to the next create request.
        standIn("/_fail?path=/comment/create.json&code=20308&times=1");
        pause();
        act("type et_media_detail_comment_content Lovely light tonight", "tap tv_media_detail_comment_send");
        assertEquals(1, requests("/comment/create.json"));
        // After the refusal the panel still shows 4 comments and the send button stays, so the
        // user can try again.
        see("[tv_media_detail_top_comment_title] 4 comments");
        see("[tv_media_detail_comment_send]");
        assertEquals("Error 20308 from the API stand-in", ShadowToast.getTextOfLatestToast());

        pause();
        act("type et_media_detail_comment_content Lovely light tonight", "tap tv_media_detail_comment_send");
        assertEquals(2, requests("/comment/create.json"));
        see("5 comments");
        // The one accepted post takes the total from 5 to 6.
        stats("\"comments\":6");
    }
}
