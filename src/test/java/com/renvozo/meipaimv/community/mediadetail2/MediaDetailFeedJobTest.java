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

/** A media detail opened from the Following feed (issue 11): its comments, the next media, swiping away. */
public class MediaDetailFeedJobTest extends MediaDetailJob {

    private static final List<String> FEED = Arrays.asList("One-minute omelette #cooking#", "Noodles at midnight",
            "Sunset at the pier #summer# more at Pier guide");

    /** The caption of the media filling the middle of the detail page. */
    private String shownCaption() {
        ViewGroup list = (ViewGroup) device.find("rl_media_list");
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView caption = item.findViewById(R.id.tv_media_detail_desc);
            if (caption != null && item.getTop() <= middle && middle < item.getBottom()) {
                return caption.getText().toString().trim();
            }
        }
        return "";
    }

    @Test
    public void fromTheFeedTheDetailOpensOnItsCommentsSwipesToTheNextMediaAndSwipesAway() throws Exception {
        signIn("13800000003");
        if (device.waitFor("[button2] Later", 5000)) {
            act("tap Later");
        }
        pause();
        act("tap Following");
        see("[media_detail_video_desc]");
        // The user scrolls the feed until an item's comment button is on screen, then taps it.
        for (int i = 0; i < 10 && device.top() instanceof MainActivity; i++) {
            pause();
            View button = device.find("item_video_reply_count");
            int[] at = new int[2];
            button.getLocationInWindow(at);
            act(at[1] >= 0 && at[1] + button.getHeight() <= button.getRootView().getHeight()
                    ? "tap item_video_reply_count" : "swipe recycler_listview up");
        }
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        see("[tv_media_detail_top_comment_title]");
        assertEquals(1, requests("/comment/show.json", 1));

        act("back");
        String first = shownCaption();
        assertTrue(first, FEED.contains(first));
        for (String way : new String[]{"up", "down"}) {
            pause();
            act("swipe rl_media_list " + way);
            device.settle(1000);
            if (!shownCaption().equals(first)) {
                break;
            }
        }
        String next = shownCaption();
        assertFalse(next, next.equals(first));
        assertTrue(next, FEED.contains(next));

        pause();
        act("swipe vp_media_detail_content right");
        for (int i = 0; i < 50 && device.top() instanceof MediaDetailActivity; i++) {
            device.settle(100);
        }
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
