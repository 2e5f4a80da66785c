/*
 * Stand-in for the share library's platform registry: one platform object per context and
 * platform class, made on first use and dropped on release.
 */
package com.renvozo.libmtsns.framwork;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    private static final Map<Context, Map<Class<?>, com.renvozo.libmtsns.framwork.i.a_2>> platforms = new HashMap<>();

    /** The platform of the given class for context, made when missing. */
    public static synchronized com.renvozo.libmtsns.framwork.i.a_2 a(Context context, Class<? extends com.renvozo.libmtsns.framwork.i.a_2> cls) {
        if (context == null) {
            return null;
        }
        Map<Class<?>, com.renvozo.libmtsns.framwork.i.a_2> map = platforms.get(context);
        if (map == null) {
            map = new HashMap<>();
            platforms.put(context, map);
        }
        com.renvozo.libmtsns.framwork.i.a_2 platform = map.get(cls);
        if (platform == null) {
            try {
                platform = cls.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalArgumentException(cls.getName(), e);
            }
            map.put(cls, platform);
        }
        return platform;
    }

    /** Releases the platforms of context. */
    public static synchronized void a(Context context) {
        Map<Class<?>, com.renvozo.libmtsns.framwork.i.a_2> map = platforms.remove(context);
        if (map != null) {
            for (com.renvozo.libmtsns.framwork.i.a_2 platform : map.values()) {
                platform.b();
            }
        }
    }

    /** Releases every platform. */
    public static synchronized void a(boolean releaseListeners, boolean clearPlatforms) {
        for (Iterator<Context> it = platforms.keySet().iterator(); it.hasNext(); ) {
            Map<Class<?>, com.renvozo.libmtsns.framwork.i.a_2> map = platforms.get(it.next());
            for (com.renvozo.libmtsns.framwork.i.a_2 platform : map.values()) {
                platform.b();
            }
            it.remove();
        }
    }

    /** An activity result for a platform: no platform app is ever started here. */
    public static void a(int requestCode, int resultCode, Intent data) {
    }
}
