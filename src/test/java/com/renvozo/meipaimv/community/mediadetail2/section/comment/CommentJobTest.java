/*
 * Sets up a failure for `/comment/show.json` before opening media 101, so that the comment panel
 * first shows the retry prompt. Tapping the prompt loads the 4 comments, with the hot section
 * above the rest. The test then long-presses a comment to copy it through the system clipboard.
 * Last, it opens the replies of a comment found by scrolling, and backs out to the list.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailJob;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The comments of a media: a failed load retried, hot ones first, copying one, a comment's replies opened at the tapped one. */
public class CommentJobTest extends MediaDetailJob {

    @Test
    public void commentsLoadAfterARetryHotFirstAndACommentIsCopiedAndOpensItsReplies() throws Exception {
        // The failure carries HTTP status 500 and code 20001 and applies to `/comment/show.json`
        // only.
        standIn("/_fail?path=/comment/show.json&code=20001&status=500");
        open(101, "Sunset at the pier");
        act("tap tv_media_detail_comment");
        see("Load failed, tap to retry");
        pause();
        act("tap Load failed, tap to retry");
        see("4 comments");
        see("Mia Chen: Thanks!");
        // Two loads: the failed one and the retry.
        assertEquals(2, awaited("/comment/show.json", 2));
        String screen = device.screen();
        // Comparing `indexOf` values checks the order on screen: the "Hot comments" header must
        // come before the comment.
        assertTrue(screen, screen.contains("Hot comments") && screen.indexOf("Hot comments") < screen.indexOf("Beautiful colours!"));

        pause();
        act("longpress Beautiful colours!");
        see("Copy comment");
        act("tap Copy comment");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the comment alone, without its author.
        assertEquals("Beautiful colours!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pause();
        scrollTo("Where is this?");
        screen = device.screen();
        // This comment sits under the "Latest comments" header, below it on screen.
        assertTrue(screen, screen.contains("Latest comments") && screen.indexOf("Latest comments") < screen.indexOf("Where is this?"));
        scrollTo("Next time take me along");
        act("tap Next time take me along");
        see("Replies");
        see("[tv_comment_content] Next time take me along");
        // Opening the replies makes exactly one `/comment/sub.json` request.
        assertEquals(1, awaited("/comment/sub.json", 1));
        act("back");
        // Back returns to the comment list, and the count is unchanged.
        see("4 comments");
    }
}
