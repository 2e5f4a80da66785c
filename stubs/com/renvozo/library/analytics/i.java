/* Stand-in for the analytics SDK's entry point: it keeps its settings and logs them, sends nothing. */
package com.renvozo.library.analytics;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.renvozo.library.analytics.sdk.content.Switcher;

import java.util.EnumSet;

public class i {
    private static final String TAG = "Analytics";
    private static Application app;
    private static final EnumSet<Switcher> switchers = EnumSet.noneOf(Switcher.class);

    /** The device id (Android id), null before setup. */
    public static String a() {
        return app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Starts the setup; the returned builder's a() finishes it. */
    public static Builder a(Application application) {
        app = application;
        return new Builder();
    }

    /** Sets the channel. */
    public static void b(String channel) {
        Log.d(TAG, "channel " + channel);
    }

    /** Sets the user id, null when logged out. */
    public static void a(String uid) {
        Log.d(TAG, "uid " + uid);
    }

    public static void a(Switcher switcher) {
        switchers.add(switcher);
    }

    public static void b(Switcher switcher) {
        switchers.remove(switcher);
    }

    public static class Builder {
        private e logLevel;

        /** Automatic location. */
        public Builder b(boolean enabled) {
            return this;
        }

        /** Upload in the background. */
        public Builder a(boolean enabled) {
            return this;
        }

        /** Log level of the console. */
        public Builder a(e level) {
            logLevel = level;
            return this;
        }

        /** Log level of the file log. */
        public Builder b(e level) {
            return this;
        }

        /** The gid listener: no gid server here, so it is never called. */
        public Builder a(d listener) {
            return this;
        }

        /** Start delay. */
        public Builder a(int delay) {
            return this;
        }

        public void a() {
            Log.d(TAG, "started, log level " + logLevel);
        }
    }
}
