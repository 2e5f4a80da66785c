package com.renvozo.chaos.util;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up the host of a URL off the calling thread.
 */
public class DnsResolver {

    public interface Callback {
        /**
         * @param ip the host's address, or null when it could not be resolved
         */
        void onResolved(String ip);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void resolve(final String url, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ip = null;
                String host = UrlUtils.getUrlHost(url);
                if (host != null) {
                    try {
                        ip = InetAddress.getByName(host).getHostAddress();
                    } catch (Exception e) {
                        ChaosLogger.log("resolve " + host + " failed: " + e);
                    }
                }
                callback.onResolved(ip);
            }
        });
    }
}
