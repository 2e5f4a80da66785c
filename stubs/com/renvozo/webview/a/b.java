/*
 * Stand-in for the web view SDK's listener for its built-in mtcommand:// scripts (those no page
 * listener took). Of these this stand-in runs "openwebview" (params url, title, fullscreen), which
 * calls a(context, false, url, title, j).
 */
package com.renvozo.webview.a;

import android.content.Context;

import com.renvozo.webview.mtscript.i;
import com.renvozo.webview.mtscript.j;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface b {

    void b(Context context, boolean isStart);

    void a(Context context, boolean isGoBack);

    boolean b(Context context, String url);

    boolean a(Context context, String url);

    void a(Context context, WebView webView, String url);

    String a(Context context, String url, HashMap<String, String> statisticsMap, i callback);

    void a(Context context, String lastUrl, String currentUrl, a_2 callback);

    String a(Context context, String url, HashMap<String, String> params, HashMap<String, String> statisticsMap, i callback);

    void a(Context context, String eventId, HashMap<String, String> statisticsMap);

    /** Opens a web page. */
    void a(Context context, boolean isStart, String url, String title, j fullScreen);

    void a(Context context, String eventId, String key, String value, String statisticsInfo, b_2 callback);

    void a(Context context, String eventId, String key, int type, b_2 callback);

    /** Download result: a() done, b() failed. */
    interface a_2 {
        void a();

        void b();
    }

    /** Result of a statistics request. */
    interface b_2 {
    }
}
