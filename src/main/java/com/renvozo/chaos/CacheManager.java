package com.renvozo.chaos;

import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.g;
import com.renvozo.chaos.dispatch.CacheConfig;
import com.renvozo.chaos.http.HttpConnectionBase;
import com.renvozo.chaos.http.HttpConnectionFactory;
import com.renvozo.chaos.http.HttpConnector;
import com.renvozo.chaos.report.stats.ReportRecorder;
import com.renvozo.chaos.report.stats.ReportSink;
import com.renvozo.chaos.util.ChaosLogger;
import com.renvozo.chaos.util.UrlUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Entry of the video cache: the report of each address being played, the dispatch config of
 * each address, and the preloading of the first bytes of videos about to be shown.
 */
public class CacheManager {

    /**
     * Bytes fetched by a preload.
     */
    private static final int PRELOAD_BYTES = 512 * 1024;

    private static final CacheManager instance = new CacheManager();

    /**
     * Last known good address of each host (see {@link #updateOriginalIp}).
     */
    private static final Map<String, String> originalIps = new ConcurrentHashMap<String, String>();

    /**
     * Frames the player buffers before it plays on; 0 = not set, the player picks.
     */
    private static int minFrames = 0;

    private volatile Context context;
    private volatile HttpConnectionFactory connectionFactory;
    private final Map<String, ReportRecorder> stats = new ConcurrentHashMap<String, ReportRecorder>();
    private final Map<String, CacheConfig> configs = new ConcurrentHashMap<String, CacheConfig>();
    private final Map<String, Future<?>> preloads = new ConcurrentHashMap<String, Future<?>>();
    private final ExecutorService preloadExecutor = Executors.newSingleThreadExecutor();

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * @param factory makes the preload connections; null = {@link HttpConnector}
     */
    public static void init(Context context, HttpConnectionFactory factory) {
        instance.context = context.getApplicationContext();
        instance.connectionFactory = factory != null ? factory : new HttpConnector(context);
    }

    public static int getMinFrames() {
        return minFrames;
    }

    /**
     * Remembers the address the host of url was reached at in a playback that did not fail.
     */
    public static void updateOriginalIp(String url, String ip) {
        String host = UrlUtils.getUrlHost(url);
        if (host != null && !TextUtils.isEmpty(ip)) {
            originalIps.put(host, ip);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Opens the report of a playback of url (kept until {@link #remove}).
     */
    public void prepare(Context context, String url) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        if (url != null && !stats.containsKey(url)) {
            ReportRecorder recorder = new ReportRecorder();
            recorder.setSessionId(url.hashCode() + "_" + System.currentTimeMillis());
            stats.put(url, recorder);
        }
    }

    public ReportSink getStats(String url) {
        return url == null ? null : stats.get(url);
    }

    public void setConfig(String url, CacheConfig config) {
        if (url != null && config != null) {
            configs.put(url, config);
        }
    }

    /**
     * @return the address the player opens for url: the proxy's cached copy when it has one
     */
    public String getProxyUrl(Context context, g proxy, String url) {
        return proxy != null ? proxy.a(url) : url;
    }

    /**
     * The player let go of url: a preload of it still waiting is dropped.
     */
    public void release(String url) {
        Future<?> preload = url == null ? null : preloads.remove(url);
        if (preload != null) {
            preload.cancel(false);
        }
    }

    /**
     * Forgets the report and dispatch config of url.
     */
    public void remove(String url) {
        if (url != null) {
            stats.remove(url);
            configs.remove(url);
        }
    }

    /**
     * Forgets everything about the addresses seen so far and drops the proxy's copies of the
     * preloaded ones.
     */
    public void reset(Context context, g proxy) {
        Set<String> urls = preloads.keySet();
        for (String url : urls) {
            release(url);
            if (proxy != null) {
                proxy.b(url, false);
            }
        }
        stats.clear();
        configs.clear();
    }

    /**
     * Fetches the first bytes of url in the background so that playing it starts sooner.
     *
     * @param force false skips a url that is cached or being preloaded already
     */
    public void startPreload(Context context, g proxy, boolean force, final String url,
                             final Map<String, String> headers) {
        if (TextUtils.isEmpty(url) || connectionFactory == null) {
            return;
        }
        if (!force && (preloads.containsKey(url) || (proxy != null && proxy.b(url)))) {
            return;
        }
        final String target = proxy != null ? proxy.a(url) : url;
        preloads.put(url, preloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                preload(target, headers);
            }
        }));
    }

    private void preload(String url, Map<String, String> headers) {
        HttpConnectionBase connection = connectionFactory.newConnection();
        long start = System.currentTimeMillis();
        int total = 0;
        try {
            connection.open(url);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setHeader(header.getKey(), header.getValue());
                }
            }
            connection.setHeader("Range", "bytes=0-" + (PRELOAD_BYTES - 1));
            int code = connection.getResponseCode();
            InputStream in = connection.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int count;
                while (total < PRELOAD_BYTES && (count = in.read(buffer)) != -1) {
                    total += count;
                }
            }
            ChaosLogger.log("preload " + url + " code=" + code + " bytes=" + total
                    + " cost=" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            ChaosLogger.log("preload " + url + " failed: " + e);
        } finally {
            connection.close();
        }
    }
}
