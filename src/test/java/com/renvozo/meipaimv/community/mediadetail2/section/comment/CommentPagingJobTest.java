/*
 * Rebuilds the seed with 25 comments on media 102, plus 24 replies to the newest of them. Both the
 * comment list and the reply list then hold more than one page. The test scrolls each list to its
 * oldest entry and checks that more than one request was made for each. Scrolling relies on
 * `scrollTo` from `MediaDetailJob`.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailJob;


import org.junit.Test;

/** More comments and replies than a page: both lists page on as the user scrolls. */
public class CommentPagingJobTest extends MediaDetailJob {

    /** 25 comments on media 102, the newest with 24 replies: more than a page (20) of each. */
    private void seedManyComments() throws Exception {
        JsonObject seed = seed();
        // Without this field the panel shows 49, the 25 comments plus the 24 replies added below.
        seed.getAsJsonArray("media").get(1).getAsJsonObject().remove("comment_count");
        JsonArray comments = seed.getAsJsonArray("comments");
        for (int i = 1; i <= 25; i++) {
            // `uid` alternates: odd i gives 3 and even i gives 2. Zero-padding keeps "Note 1" from
            // matching Notes 10 to 19, and the rising `created_at` makes Note 25 the newest.
            comments.add(JsonParser.parseString("{\"id\": " + (2000 + i) + ", \"media_id\": 102, \"uid\": " + (2 + i % 2)
                    + ", \"content\": \"Note " + (i < 10 ? "0" : "") + i + "\", \"created_at\": " + (1700100000 + i) + "}"));
        }
        for (int i = 1; i <= 24; i++) {
            // Every reply points to comment 2025 (2000 + 25), the newest comment, as both its root
            // and the comment it replies to.
            comments.add(JsonParser.parseString("{\"id\": " + (3000 + i) + ", \"media_id\": 102, \"uid\": 3, \"content\": \"Answer " + (i < 10 ? "0" : "") + i
                    + "\", \"created_at\": " + (1700200000 + i) + ", \"root_id\": 2025, \"reply_comment_id\": 2025}"));
        }
        resetTo(seed);
    }

    @Test
    public void commentsAndRepliesPageOn() throws Exception {
        seedManyComments();
        open(102, "Noodles at midnight");
        act("tap tv_media_detail_comment");
        see("49 comments");
        // The newest comment shows first.
        see("Note 25");
        // None of these comments appears under a hot section.
        assertFalse(device.screen().contains("Hot comments"));

        pause();
        scrollTo("View all 24 replies");
        act("tap View all 24 replies");
        see("Replies");
        // Replies also come newest first, so Answer 24 leads and Answer 01 needs a second page.
        see("Answer 24");
        scrollTo("rv_media_detail_sub_comment_list", "Answer 01");
        see("Answer 01");
        assertTrue(requests("/comment/sub.json") >= 2);
        act("back");
        see("49 comments");

        // Note 01 is the oldest of 25; with pages of 20 it arrives only with the second page.
        scrollTo("Note 01");
        see("Note 01");
        assertTrue(requests("/comment/show.json") >= 2);
    }
}
