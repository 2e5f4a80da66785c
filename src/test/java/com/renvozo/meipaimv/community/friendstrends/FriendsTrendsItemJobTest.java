/*
 * Acts on items of the followed-users tab as a user would. It likes with the button and by double
 * tap, opens the author, the share panel, a link and the comments, checks that the first video
 * plays and stops on scroll, and unlocks a locked video. Helpers walk the view tree to find a
 * shown view of a class, read the highest progress below a view, and send a raw tap to a view with
 * no id or text.
 */
package com.renvozo.meipaimv.community.friendstrends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvozo.meipaimv.community.feedline.features.like.LikeAnimImageView;
import com.renvozo.meipaimv.community.feedline.media.view.MediaLockedFlagView;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.web.WebOnlineActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.JobTest;

/**
 * What a user does on an item of the followed-users tab. A tall phone, so that the first items
 * show whole without scrolling; native graphics, so that the video surface is made and the player
 * stand-in plays into it.
 */
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTrendsItemJobTest extends JobTest {

    @Test
    public void likeWithTheButtonUnlikeAndLikeWithADoubleTap() throws Exception {
        // Ana's feed: her omelette (7 likes), then Mia's noodles and sunset.
        signIn("13800000003");
        act("tap Later", "tap Following");
        assertTrue(device.screen(), device.waitFor("[item_video_like_count] 7", 20000));

        act("tap item_video_like_or_dislike_button");
        assertTrue(device.screen(), device.waitFor("[item_video_like_count] 8", 20000));
        act("tap item_video_like_or_dislike_button");
        assertTrue(device.screen(), device.waitFor("[item_video_like_count] 7", 20000));

        // The heart is looked for before the settle, while the double-tap like is still animating
        // on the video.
        device.perform("doubletap media_detail_videoview");
        assertTrue("the heart shows", contains(device.find("media_detail_videoview"), LikeAnimImageView.class));
        device.settle(800);
        assertTrue(device.screen(), device.waitFor("[item_video_like_count] 8", 20000));
        // Button like, button unlike and double-tap like make two creates and one destroy.
        assertEquals(2, awaited("/like/create.json", 2));
        assertEquals(1, requests("/like/destroy.json"));
        assertTrue(standIn("/_stats"), standIn("/_stats").contains("\"likes\":4"));
    }

    @Test
    public void authorShareLinkAndCommentsOpenTheirScreens() throws Exception {
        signIn("13800000003");
        act("tap Later", "tap Following");
        assertTrue(device.screen(), device.waitFor("[media_detail_user_name] Mia Chen", 20000));
        act("tap Mia Chen");
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.screen().contains("[tvw_title] Mia Chen"));

        act("back", "tap Share");
        // The share panel opens on the main screen, not as a new activity, so the top activity is
        // unchanged and its Cancel button shows.
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.screen().contains("[btn_cancel] Cancel"));

        act("back", "tap Pier guide");
        assertEquals(WebOnlineActivity.class, device.top().getClass());

        // Mia's sunset has 4 comments: its detail opens with them.
        act("back", "tap 4");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("Beautiful colours!", 20000));
    }

    @Test
    public void theFirstVideoPlaysWithItsProgressUntilItLeavesAndALockedOneAsksToUnlock() throws Exception {
        // Mia's feed: Leo's page video, Ana's omelette, then Leo's locked kickflip.
        signIn();
        act("tap Later", "tap Following");
        assertTrue(device.screen(), device.waitFor("[media_detail_video_desc]", 20000));
        // Keeps the first item's player so that the later checks follow the same video after the
        // list scrolls.
        MPVideoView first = ((MediaView) device.find("media_detail_videoview")).getVideoView();
        act("wait 2000");
        assertTrue(first.isPlaying());
        // progressOf gives the largest progress of any ProgressBar under the player view, so one
        // bar past zero is enough.
        assertTrue(progressOf(first) > 0);

        // The locked kickflip shows a lock (an image with no text or id): a tap on it asks.
        tap(find(device.top().getWindow().getDecorView(), MediaLockedFlagView.class));
        device.settle(800);
        assertTrue(device.screen(), device.screen().contains("This video is locked"));
        act("tap OK");
        assertEquals(1, awaited("/media/unlock.json", 1));
        assertFalse(standIn("/media/show.json?id=103"), standIn("/media/show.json?id=103").contains("\"locked\":true"));

        // Scrolled out of view, the first video stops.
        act("swipe recycler_listview up", "swipe recycler_listview up");
        assertFalse(first.isPlaying());
    }

    /**
     * Depth first: a ProgressBar returns its own progress without looking at children, a group
     * returns the maximum over its children, and any other view returns 0.
     */
    private static int progressOf(View v) {
        if (v instanceof ProgressBar) {
            return ((ProgressBar) v).getProgress();
        }
        int progress = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            progress = Math.max(progress, progressOf(((ViewGroup) v).getChildAt(i)));
        }
        return progress;
    }

    private static boolean contains(View v, Class<?> type) {
        return find(v, type) != null;
    }

    /**
     * Checks v itself first, then its children in order, and stops at the first match; only shown
     * views count. Returns null when none match.
     */
    private static View find(View v, Class<?> type) {
        View found = type.isInstance(v) && v.isShown() ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    /** A finger on the middle of the view. */
    private static void tap(View v) {
        // Window coordinates suit the root view that receives the events. For example, a view at
        // (0, 800) sized 400 by 200 is touched at (200, 900).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, read as a tap rather than a long press or a drag.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

}
