/*
 * Runs the search screen against the standIn server and reads back what it did. openSearch puts
 * off the update dialog and taps the search icon. searches reads how many /search/user.json
 * requests the server counted, and history collects the shown history words in screen order. The
 * tests cover a first search and a repeat from the history, the three-newest fold and clearing, a
 * failed and an offline search, and following a result once signed in.
 */
package com.renvozo.meipaimv.community.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

/** Search: users from the stand-in, the search history, following from the results. */
public class SearchJobTest extends JobTest {

    /** A new process starts with no tap seen; the clock starts again with each test, statics do not. */
    @Before
    public void freshTapGuard() {
        ReflectionHelpers.setStaticField(UiHelper.class, "lastActionTime", 0L);
    }

    /** Opens search from the main screen, after putting off the update notice the start shows. */
    private void openSearch() throws Exception {
        putOffUpdate();
        tapWhenShown("iv_main_search");
    }

    private void putOffUpdate() throws Exception {
        // Waits up to 10 s for the dialog's Later button and goes on if it never shows.
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
    }

    private int searches() throws Exception {
        String stats = standIn("/_stats");
        int at = stats.indexOf("\"/search/user.json\":");
        // 20 is the length of the key "/search/user.json": including its quotes and colon. The
        // digits up to the next comma or brace are the count, so {"/search/user.json":3,...} gives
        // 3, and a missing key gives 0.
        return at < 0 ? 0 : Integer.parseInt(stats.substring(at + 20).split("[,}]")[0]);
    }

    private String history() {
        StringBuilder words = new StringBuilder();
        for (String line : device.screen().split("\n")) {
            if (line.contains("[tv_search_history_record] ")) {
                // Keeps the text after "] ", so "[tv_search_history_record] leo" adds "leo".
                words.append(line.substring(line.indexOf("] ") + 2)).append(' ');
            }
        }
        return words.toString().trim();
    }

    @Test
    public void searchListsUsersSavesTheWordAndSearchesItAgainFromTheHistory() throws Exception {
        openSearch();
        assertEquals(SearchUnifyActivity.class, device.top().getClass());
        act("ime edt_search_unity");
        // An empty query only shows a toast; no request is sent.
        assertEquals("Enter something to search for", ShadowToast.getTextOfLatestToast());
        assertEquals(0, searches());

        act("type edt_search_unity leo", "ime edt_search_unity");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[item_friend_name] Leo Park") && screen.contains("Fans: 86"));
        assertFalse(screen, screen.contains("[item_friend_name] Mia Chen"));
        assertTrue(searches() >= 1);

        pause();
        act("tap btn_clear_edit_text");
        assertEquals("leo", history());
        assertTrue(device.screen().contains("Clear search history"));
        pause();
        int before = searches();
        act("tap leo");
        assertTrue(device.screen().contains("[item_friend_name] Leo Park"));
        assertTrue(searches() > before);

        pause();
        act("tap Leo Park");
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertTrue(device.screen().contains("[tv_meipai_id] ID: 2"));
    }

    @Test
    public void historyShowsThreeNewestFirstThenAllAndIsKeptUntilCleared() throws Exception {
        openSearch();
        for (String word : new String[]{"mia", "ana", "sam", "leo", "ana"}) {
            act("type edt_search_unity " + word, "ime edt_search_unity");
        }
        pause();
        act("tap btn_clear_edit_text");
        // Five searches with ana twice. The history is newest first, with the repeat moved to the
        // front rather than listed twice. It is folded to three until Show all history adds mia.
        assertEquals("ana leo sam", history());
        pause();
        act("tap Show all history");
        assertEquals("ana leo sam mia", history());

        act("back");
        tapWhenShown("iv_main_search");
        device.settle(500);
        // History survives leaving the search page and is folded to three again.
        assertEquals("ana leo sam", history());
        pause();
        act("tap Show all history");
        pause();
        act("tap Clear search history");
        assertEquals("", history());
        act("back");
        tapWhenShown("iv_main_search");
        device.settle(500);
        assertEquals("", history());
    }

    @Test
    public void aFailedSearchShowsNoResultsAndOfflineSendsNothingButKeepsTheWord() throws Exception {
        // times=1 fails only the next search, with code 10008.
        standIn("/_fail?path=/search/user.json&code=10008&times=1");
        openSearch();
        act("type edt_search_unity leo", "ime edt_search_unity");
        assertTrue(device.screen(), device.screen().contains("[empty_search_result_tv] No results found"));

        act("network off", "type edt_search_unity mia", "ime edt_search_unity");
        assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast());
        // Offline, the mia search is never sent, so the count stays at the one failed request, yet
        // mia still enters the history.
        assertEquals(1, searches());
        act("network wifi");
        pause();
        act("tap btn_clear_edit_text");
        assertEquals("mia leo", history());
    }

    @Test
    public void followFromTheResultsChangesTheButtonAndTheStandInRecordsIt() throws Exception {
        putOffUpdate();
        signIn();
        tapWhenShown("iv_main_search");
        act("type edt_search_unity sam", "ime edt_search_unity");
        assertTrue(device.screen().contains("Fans: 0"));
        assertTrue(device.find("item_friend_to_follow").isShown());
        pause();
        act("tap item_friend_to_follow");
        device.settle(500);
        assertTrue(device.find("right_arrow_view").isShown());
        assertTrue(device.screen(), device.screen().contains("Fans: 1"));
        // The server recorded the follow, and user 4's follower_count is now 1.
        assertTrue(standIn("/_stats").contains("\"follows\":7"));
        assertTrue(standIn("/user/show.json?id=4").contains("\"follower_count\":1"));
    }
}
