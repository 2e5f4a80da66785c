/*
 * Opens a media detail from the Following feed on its comments and checks that exactly one comment
 * load ran. Back closes the comments, then a swipe moves to another media. `shownCaption`
 * identifies the media by the caption of the list child under the list's vertical midpoint. The
 * test also counts delayed posts made across the swipe, and finally swipes the pager right to
 * return to `MainActivity`.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.main.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A media detail opened from the Following feed: its comments, the next media, swiping away. */
public class MediaDetailFeedJobTest extends MediaDetailJob {

    /**
     * Any of these captions may be the one the detail shows, so the test only requires membership
     * in this list.
     */
    private static final List<String> FEED = Arrays.asList("One-minute omelette #cooking#", "Noodles at midnight",
            "Sunset at the pier #summer# more at Pier guide");

    /** The caption of the media filling the middle of the detail page. */
    private String shownCaption() {
        ViewGroup list = (ViewGroup) device.find("rl_media_list");
        // For a list 1920 px high the middle is 960, so a child spanning 900 to 1800 is picked.
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView caption = item.findViewById(R.id.tv_media_detail_desc);
            // The bottom edge is excluded, so a child ending exactly at the middle is not picked
            // and the next child is checked instead; children without a caption view are skipped.
            if (caption != null && item.getTop() <= middle && middle < item.getBottom()) {
                return caption.getText().toString().trim();
            }
        }
        // An empty string means no child covered the middle, and that fails the `FEED.contains`
        // checks below.
        return "";
    }

    @Test
    public void fromTheFeedTheDetailOpensOnItsCommentsSwipesToTheNextMediaAndSwipesAway() throws Exception {
        openFromFollowingOnItsComments();
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        see("[tv_media_detail_top_comment_title]");
        assertEquals(1, awaited("/comment/show.json", 1));

        // Back closes the comments panel and leaves the detail page open.
        act("back");
        String first = shownCaption();
        assertTrue(first, FEED.contains(first));
        // What the window's views post outlives the swipe that takes a media off the page.
        final int[] posted = {0, 0};
        // The test tries a swipe up first, then a swipe down, and stops as soon as the caption
        // differs from the first one.
        for (String way : new String[]{"up", "down"}) {
            pause();
            // The 1500 ms delay outlasts the 1000 ms settle after the swipe, so the runnable runs
            // after the media has left the page.
            device.find("rl_media_list").postDelayed(() -> posted[1]++, 1500);
            posted[0]++;
            act("swipe rl_media_list " + way);
            device.settle(1000);
            if (!shownCaption().equals(first)) {
                break;
            }
        }
        String next = shownCaption();
        assertFalse(next, next.equals(first));
        assertTrue(next, FEED.contains(next));
        // With this extra second, at least 2000 ms have passed since the last post, which is more
        // than its 1500 ms delay.
        device.settle(1000);
        assertEquals("posted work was dropped", posted[0], posted[1]);

        pause();
        act("swipe vp_media_detail_content right");
        // The loop waits at most 50 × 100 ms (5 s) for the detail to close.
        for (int i = 0; i < 50 && device.top() instanceof MediaDetailActivity; i++) {
            device.settle(100);
        }
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
