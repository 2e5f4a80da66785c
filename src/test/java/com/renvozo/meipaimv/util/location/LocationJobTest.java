package com.renvozo.meipaimv.util.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.config.BaiduLocationCache;

import org.junit.Test;

import start.JobTest;

public class LocationJobTest extends JobTest {

    @Test
    public void theDevicesFixIsKeptAndSentWithRequests() throws Exception {
        Context app = BaseApplication.getApplication();
        // The fix comes while the started app listens (the network provider's answer).
        act("location 31.2304 121.4737");
        assertArrayEquals(new double[]{31.2304, 121.4737}, BaiduLocationCache.getBaiduLocation(app), 1e-9);
        // The device moves while the app is closed; the next start asks the location client.
        act("waitfor Later", "tap Later", "back", "back", "location 22.5431 114.0579", "launch", "waitfor Sunset at the pier");
        assertArrayEquals(new double[]{22.5431, 114.0579}, BaiduLocationCache.getBaiduLocation(app), 1e-9);
        // A new process builds its common request params afresh, as StartupActivity does on the grant.
        ApiConfig.getInstance().refresh(app);
        act("back", "back", "launch", "waitfor Sunset at the pier");
        String stats = standIn("/_stats");
        assertTrue(stats, stats.contains("\"lat\":\"22.5431\",\"lon\":\"114.0579\""));
    }

    /** Baidu reports no fix as Double.MIN_VALUE; (1, 1) is no place either; neither is kept. */
    @Test
    public void placesWithoutAFixAreNotKept() throws Exception {
        Context app = BaseApplication.getApplication();
        assertFalse(LocationHelper.isValidCoordinate(Double.MIN_VALUE, 114.0579));
        assertFalse(LocationHelper.isValidCoordinate(22.5431, Double.MIN_VALUE));
        assertFalse(LocationHelper.isValidCoordinate(1, 1));
        assertTrue(LocationHelper.isValidCoordinate(1, 2));
        BaiduLocationCache.saveBaiduLocation(app, 1, 1);
        assertNull(BaiduLocationCache.getBaiduLocation(app));
        // Started without a fix on the device, the app keeps no place.
        BaiduLocationCache.clearBaiduLocation(app);
        act("wait 1000");
        assertNull(BaiduLocationCache.getBaiduLocation(app));
    }
}
