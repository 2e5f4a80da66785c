/*
 * Keeps one Gson deserializer for each bean class that needs custom parsing, creates it on the
 * first lookup and reuses it for later builders. registerAdapters asks getAdapter and registers
 * the result only when there is one. clearCache empties the map, so the next lookup builds fresh
 * instances.
 */
package com.renvozo.meipaimv.api.cache;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.dataanalysis.MessageBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.OauthBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.VersionBeanDeserializer;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.VersionBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the deserializers of the beans that need one, made on first use and shared by requests.
 */
public class ApiCacheManager {
    /**
     * Guarded by the class lock, because every read and write goes through the synchronized
     * getAdapter and clearCache; HashMap itself is not thread-safe.
     */
    private static final Map<Class, JsonDeserializer> adapters = new HashMap<>();

    /**
     * Registers on builder the deserializer that dataClass needs, if any.
     */
    public static void registerAdapters(GsonBuilder builder, Class dataClass) {
        JsonDeserializer adapter = getAdapter(dataClass);
        if (adapter != null) {
            builder.registerTypeAdapter(dataClass, adapter);
        }
    }

    private static synchronized JsonDeserializer getAdapter(Class dataClass) {
        JsonDeserializer adapter = adapters.get(dataClass);
        if (adapter == null) {
            if (dataClass == OauthBean.class) {
                adapter = new OauthBeanDeserializer();
            } else if (dataClass == MessageBean.class) {
                adapter = new MessageBeanDeserializer();
            } else if (dataClass == VersionBean.class) {
                adapter = new VersionBeanDeserializer();
            } else {
                // Classes without a custom deserializer are not stored, so each lookup for them
                // repeats the three checks.
                return null;
            }
            adapters.put(dataClass, adapter);
        }
        return adapter;
    }

    public static synchronized void clearCache() {
        adapters.clear();
    }
}
