package com.renvozo.meipaimv.community.mediadetail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.JobTest;

/** Media detail and comments (issue 11), opened from a deep link and from the feed, against the API stand-in. */
public class MediaDetailJobTest extends JobTest {

    /**
     * A new process starts with no tap seen. The user has used a detail page before, so its
     * one-time gesture hints (overlays that take every touch for about 3 s) do not play again.
     */
    @Before
    public void knownUser() {
        ReflectionHelpers.setStaticField(UiHelper.class, "lastActionTime", 0L);
        Context app = RuntimeEnvironment.getApplication();
        MediaDetailConfig.setSlidUp(app);
        MediaDetailConfig.setSlidLeft(app);
        MediaDetailConfig.setDoubleClickTipShowed(app);
        MediaDetailConfig.setSlideLeftTipShowed(app);
    }

    private void see(String text) throws Exception {
        assertTrue("no '" + text + "' on\n" + device.screen(), device.waitFor(text, 20000));
    }

    /** Opens the media from its link; the update notice of the start is put off first. */
    private void open(long id, String caption) throws Exception {
        if (device.waitFor("[button2] Later", 5000)) {
            act("tap Later");
        }
        act("open mtmv://media?id=" + id);
        see(caption);
        pause();
    }

    /** Scrolls the comment list until the text shows between the list's top and the input bar. */
    private void scrollTo(String text) throws Exception {
        scrollTo("rv_media_detail_top_comment_list", text);
    }

    private void scrollTo(String listId, String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            try {
                View v = device.find(text);
                int[] at = new int[2], list = new int[2], bar = new int[2];
                v.getLocationInWindow(at);
                device.find(listId).getLocationInWindow(list);
                device.find("media_detail_comment_input_bar").getLocationInWindow(bar);
                if (at[1] >= list[1] && at[1] + v.getHeight() <= bar[1]) {
                    return;
                }
            } catch (IllegalArgumentException notLaidOut) {
                // further down the list
            }
            act("swipe " + listId + " up");
        }
    }

    /** The caption of the media filling the middle of the detail page. */
    private String shownCaption() {
        ViewGroup list = (ViewGroup) device.find("rl_media_list");
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView caption = item.findViewById(R.id.tv_media_detail_desc);
            if (caption != null && item.getTop() <= middle && middle < item.getBottom()) {
                return caption.getText().toString();
            }
        }
        return "";
    }

    private boolean shown(String key) {
        try {
            return device.find(key) != null;
        } catch (IllegalArgumentException gone) {
            return false;
        }
    }

    private int requests(String path) throws Exception {
        String stats = standIn("/_stats");
        int at = stats.indexOf("\"" + path + "\":");
        return at < 0 ? 0 : Integer.parseInt(stats.substring(at + path.length() + 3).split("[,}]")[0]);
    }

    @Test
    public void deepLinkShowsTheMediaAndItsCommentsHotFirstWithRepliesAndCopy() throws Exception {
        open(101, "Sunset at the pier");
        String screen = device.screen();
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[tv_media_detail_like] 128") && screen.contains("[tv_media_detail_comment] 4")
                && screen.contains("[tv_media_detail_username] @Mia Chen"));

        act("tap tv_media_detail_comment");
        see("4 comments");
        see("Mia Chen: Thanks!");
        screen = device.screen();
        assertTrue(screen, screen.indexOf("Hot comments") < screen.indexOf("Beautiful colours!")
                && screen.indexOf("Beautiful colours!") < screen.indexOf("Leo Park: Next time take me along"));

        pause();
        act("longpress Beautiful colours!");
        see("Copy comment");
        act("tap Copy comment");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Beautiful colours!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pause();
        scrollTo("Where is this?");
        screen = device.screen();
        assertTrue(screen, screen.indexOf("Latest comments") < screen.indexOf("Where is this?"));
        assertEquals(1, requests("/comment/show.json"));

        scrollTo("Next time take me along");
        act("tap Next time take me along");
        see("Replies");
        assertEquals(1, requests("/comment/sub.json"));
        act("back");
        see("4 comments");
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
        assertEquals(1, requests("/comment/show.json"));

        act("back");
        String first = shownCaption();
        assertTrue(first, first.equals("One-minute omelette #cooking#") || first.equals("Noodles at midnight")
                || first.startsWith("Sunset at the pier"));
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
        assertTrue(next, next.equals("One-minute omelette #cooking#") || next.equals("Noodles at midnight")
                || next.startsWith("Sunset at the pier"));

        pause();
        act("swipe vp_media_detail_content right");
        assertEquals(MainActivity.class, device.top().getClass());
    }

    /** 25 comments on media 102, the newest with 24 replies: more than a page (20) of each. */
    private void seedManyComments() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), "UTF-8")).getAsJsonObject();
        seed.getAsJsonArray("media").get(1).getAsJsonObject().remove("comment_count");
        JsonArray comments = seed.getAsJsonArray("comments");
        for (int i = 1; i <= 25; i++) {
            comments.add(JsonParser.parseString("{\"id\": " + (2000 + i) + ", \"media_id\": 102, \"uid\": " + (2 + i % 2)
                    + ", \"content\": \"Note " + (i < 10 ? "0" : "") + i + "\", \"created_at\": " + (1700100000 + i) + "}"));
        }
        for (int i = 1; i <= 24; i++) {
            comments.add(JsonParser.parseString("{\"id\": " + (3000 + i) + ", \"media_id\": 102, \"uid\": 3, \"content\": \"Answer " + (i < 10 ? "0" : "") + i
                    + "\", \"created_at\": " + (1700200000 + i) + ", \"root_id\": 2025, \"reply_comment_id\": 2025}"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationConfigure.getHost() + "/_reset").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(seed.toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void commentsAndRepliesPageOn() throws Exception {
        seedManyComments();
        open(102, "Noodles at midnight");
        act("tap tv_media_detail_comment");
        see("49 comments");
        see("Note 25");
        assertFalse(device.screen().contains("Hot comments"));

        pause();
        scrollTo("View all 24 replies");
        act("tap View all 24 replies");
        see("Replies");
        see("Answer 24");
        scrollTo("rv_media_detail_sub_comment_list", "Answer 01");
        assertTrue(requests("/comment/sub.json") >= 2);
        act("back");
        see("49 comments");

        scrollTo("Note 01");
        assertTrue(requests("/comment/show.json") >= 2);
    }

    @Test
    public void aLinkToADeletedVideoClosesAndAFailedCommentLoadOffersARetry() throws Exception {
        act("open mtmv://media?id=999");
        for (int i = 0; i < 100 && device.top() instanceof MediaDetailActivity; i++) {
            device.settle(100);
        }
        assertEquals(MainActivity.class, device.top().getClass());

        standIn("/_fail?path=/comment/show.json&code=20001&status=500");
        open(101, "Sunset at the pier");
        act("tap tv_media_detail_comment");
        see("Load failed, tap to retry");
        pause();
        act("tap Load failed, tap to retry");
        see("Beautiful colours!");
        assertEquals(2, requests("/comment/show.json"));
    }

    @Test
    public void postReplyAndDeleteCommentsAsASignedInUser() throws Exception {
        signIn("13800000003");
        open(101, "Sunset at the pier");
        act("tap tv_media_detail_comment");
        see("4 comments");
        assertFalse(device.find("tv_media_detail_comment_send").isEnabled());

        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 111; i++) {
            tooLong.append('\u00fc');
        }
        pause();
        act("type et_media_detail_comment_content " + tooLong, "tap tv_media_detail_comment_send");
        assertEquals("Your comment is too long", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/comment/create.json"));

        pause();
        act("type et_media_detail_comment_content Lovely light tonight", "tap tv_media_detail_comment_send");
        see("5 comments");
        scrollTo("Lovely light tonight");
        String screen = device.screen();
        assertTrue(screen, screen.indexOf("Latest comments") < screen.indexOf("Lovely light tonight")
                && screen.contains("[tv_media_detail_comment] 5"));

        pause();
        act("tap Lovely light tonight");
        for (int i = 0; i < 50 && device.screen().split("tv_media_detail_comment_send").length < 3; i++) {
            device.settle(100);
        }
        act("type et_media_detail_comment_content Near the old lighthouse", "tap tv_media_detail_comment_send");
        see("Ana Silva: Near the old lighthouse");
        see("6 comments");
        assertTrue(standIn("/_stats").contains("\"comments\":7"));

        pause();
        act("tap Delete");
        see("Delete this?");
        act("tap OK");
        see("4 comments");
        assertFalse(device.screen().contains("Lovely light tonight"));
        assertTrue(standIn("/_stats").contains("\"comments\":5"));

        // The author has just limited comments to people they follow: the refusal closes the input.
        standIn("/_fail?path=/comment/create.json&code=20310");
        pause();
        act("type et_media_detail_comment_content Still here", "tap tv_media_detail_comment_send");
        see("[tv_media_detail_comment_forbid] Only people the author follows can comment");
        assertEquals("Error 20310 from the API stand-in", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen().contains("4 comments"));
    }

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
        for (int i = 0; i < 50 && !standIn("/_stats").contains("\"follows\":7"); i++) {
            device.settle(100);
        }
        assertEquals(1, requests("/friendship/create.json"));
        device.settle(500);
        for (int i = 0; i < 4; i++) {
            pause();
        }
        assertFalse("the followed author's button fades out", shown("iv_media_detail_follow"));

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
