/*
 * Wraps the analytics SDK behind static methods. init passes the application, the listener and
 * constants chosen by ApplicationConfigure.isAlphaOrInternal into the SDK's builder chain, then
 * passes the channel id and binds the account. The listener forwards the string it receives to the
 * push SDK's bindGID. The other methods pass Switcher.LOCATION to one of two calls by flag, rebind
 * the account id, or read the device id.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;
import android.support.annotation.Nullable;

import com.renvozo.library.analytics.d;
import com.renvozo.library.analytics.e;
import com.renvozo.library.analytics.i;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.pushkit.sdk.MeituPush;

public final class AnalyticsHelper {
    private static final d eventListener = new d() {
        @Override
        public void a(String s, int i) {
            // The string from this callback goes unchanged to bindGid; the int argument is
            // ignored.
            bindGid(s);
        }
    };

    /**
     * 获取设备唯一ID
     */
    @Nullable
    public static String getDeviceId() {
        // Stays null when the SDK call throws, so callers must handle null as @Nullable states.
        String deviceId = null;
        try {
            deviceId = i.a();
        } catch (Exception ignored) {
        }
        return deviceId;
    }

    public static void init(final Application app) {
        // Alpha or internal builds pick e.e below, others pick e.c.
        boolean isDebug = ApplicationConfigure.isAlphaOrInternal();
        i.a(app)
                .b(true)
                .a(false)
                .a(isDebug ? e.e : e.c)
                .b(e.b)
                .a(eventListener)
                .a(0)
                .a();
        i.b(ApplicationConfigure.getChannelId());
        // Runs last, after the chain above and the channel id, so the account is bound on a set-up
        // SDK.
        bindAccountId();
    }

    public static void setLocationEnabled(boolean enabled){
        if (enabled){
            i.a(Switcher.LOCATION);
        } else {
            i.b(Switcher.LOCATION);
        }
    }

    public static void bindAccountId() {
        long loginUserId = AccountHelper.getLoginUserId();
        // An id that fails isValidUid is sent as null; a valid 123 is sent as "123".
        String id = AccountHelper.isValidUid(loginUserId) ? String.valueOf(loginUserId) : null;
        i.a(id);
    }

    private static void bindGid(String gid) {
        MeituPush.bindGID(gid);
    }
}
