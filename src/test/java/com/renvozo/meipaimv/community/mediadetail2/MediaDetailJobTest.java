/*
 * Signed in as Ana, the test first opens a link to media 999 and waits for the detail to close
 * back to `MainActivity`. It then opens media 101 and reads its views. It checks the author, the
 * like, comment and share counts, and that the like icon is drawn as selected.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.main.MainActivity;

import org.junit.Test;

/** A media detail opened from its link: the media as the stand-in holds it for the viewer. */
public class MediaDetailJobTest extends MediaDetailJob {

    /**
     * The view behind `id` must be a `TextView`, or the cast fails.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void aLinkShowsTheMediaWithItsCountsAndLikeStateAndOneToADeletedVideoCloses() throws Exception {
        signIn("13800000003");
        act("open mtmv://media?id=999");
        // The loop waits up to 100 × 100 ms (10 s) for the detail to give way.
        for (int i = 0; i < 100 && device.top() instanceof MediaDetailActivity; i++) {
            device.settle(100);
        }
        assertEquals(MainActivity.class, device.top().getClass());

        open(101, "Sunset at the pier");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertEquals("@Mia Chen", text("tv_media_detail_username"));
        // The three counts are joined with spaces: 128 likes, 4 comments, 3 shares.
        assertEquals("128 4 3", text("tv_media_detail_like") + " " + text("tv_media_detail_comment") + " " + text("tv_media_detail_share"));
        TextView like = (TextView) device.find("tv_media_detail_like");
        // Drawables loaded from the same resource share one `ConstantState`, so `assertSame`
        // matches the selected praise icon; index 1 of the compound drawables is the top one.
        assertSame("Ana has liked it", ResourcesCompat.getDrawable(like.getResources(), R.drawable.media_detail2_praise_ic_selected_ab, null)
                .getConstantState(), like.getCompoundDrawables()[1].getConstantState());
    }
}
