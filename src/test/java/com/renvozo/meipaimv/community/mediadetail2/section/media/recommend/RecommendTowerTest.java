/*
 * Drives `RecommendTower` directly, with a callback that records each page's size or counts an
 * error. The seed is grown by 19 copies of the sixth media, which gives 25 hot videos. Four loads
 * then run, each followed by an 800 ms settle so that its response arrives before the next call. A
 * one-time server failure on the second load must be followed by the same page, not a skipped one.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.recommend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import start.JobTest;

/** The hot pager's pages (RecommendTower, the main screen's media list) against the stand-in. */
public class RecommendTowerTest extends JobTest {

    @Test
    public void pagesFollowOneAnotherAndAFailedPageIsAskedForAgain() throws Exception {
        // 25 hot videos: a page of 20, then 5, then none.
        JsonObject seed = seed();
        for (int i = 1; i <= 19; i++) {
            // Each copy is deep and gets its own id, from 201 to 219.
            JsonObject m = seed.getAsJsonArray("media").get(5).getAsJsonObject().deepCopy();
            m.addProperty("id", 200 + i);
            seed.getAsJsonArray("media").add(m);
        }
        resetTo(seed);

        // A null list would be recorded as -1, so it cannot pass for an empty page.
        final List<Integer> sizes = new ArrayList<>();
        // A one-element array lets the anonymous callback change the count.
        final int[] errors = new int[1];
        MediaListSignalTower.MediaListCallback callback = new MediaListSignalTower.MediaListCallback() {
            @Override
            public void onLoadError(boolean reset, ErrorData errorData) {
                errors[0]++;
            }

            @Override
            public void onLoadSuccess(boolean reset, List<MediaData> list, boolean hasNext) {
                sizes.add(list == null ? -1 : list.size());
            }
        };
        RecommendTower tower = new RecommendTower();
        tower.load(true, false, callback);
        device.settle(800);
        // The failure applies to the next `/hot/recommend.json` request only.
        standIn("/_fail?path=/hot/recommend.json&code=500&times=1");
        tower.load(false, false, callback);
        device.settle(800);
        // The failed load is counted as an error and adds nothing to `sizes`.
        assertEquals(1, errors[0]);
        tower.load(false, false, callback);
        device.settle(800);
        tower.load(false, false, callback);
        device.settle(800);
        // Sizes 20, 5 and 0 show that the retry fetched the page that had failed.
        assertEquals(Arrays.asList(20, 5, 0), sizes);
    }
}
