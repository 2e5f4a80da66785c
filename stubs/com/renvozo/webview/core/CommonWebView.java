/*
 * Stand-in for the web view SDK's CommonWebView: the X5-style WebView (here over android.webkit)
 * with JavaScript and DOM storage on, the client c and a chrome client set by default, a page
 * listener (a_2), a listener for the built-in scripts (b), a host white list and downloads that
 * go to the page listener or else to the system.
 */
package com.renvozo.webview.core;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;

import com.renvozo.webview.a.a_2;
import com.renvozo.webview.a.b;
import com.renvozo.webview.mtscript.j;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonWebView extends WebView {
    private static Application application;
    private static boolean writeLog;
    private a_2 commonWebViewListener;
    private b scriptListener;

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.webkit.WebView view = (android.webkit.WebView) getView();
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (commonWebViewListener == null
                        || !commonWebViewListener.a(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    openExternal(Uri.parse(url));
                }
            }
        });
        setWebViewClient(new c());
        setWebChromeClient(new CommonWebChromeClient());
    }

    public static void initEnvironment(Application app) {
        application = app;
    }

    public static void setExtraHostWhiteList(List<String> hosts) {
        com.renvozo.webview.utils.d.a.addAll(hosts);
    }

    public static void setWriteLog(boolean write) {
        writeLog = write;
    }

    static void log(String text) {
        if (writeLog) {
            Log.d("CommonWebView", text);
        }
    }

    /** The page language sent as Accept-Language; null sends none. */
    public String getWebLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else {
            loadUrl(url, new HashMap<String, String>());
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        String language = getWebLanguage();
        if (language != null && !headers.containsKey("Accept-Language")) {
            headers = new HashMap<>(headers);
            headers.put("Accept-Language", language);
        }
        log("load: " + url);
        super.loadUrl(url, headers);
    }

    /** This web view has no image menu on long press, so there is nothing to save either way. */
    public void setIsCanSaveImageOnLongPress(boolean canSave) {
    }

    public void setCommonWebViewListener(a_2 listener) {
        this.commonWebViewListener = listener;
    }

    public a_2 getCommonWebViewListener() {
        return commonWebViewListener;
    }

    public void setMTCommandScriptListener(b listener) {
        this.scriptListener = listener;
    }

    /** Always the system core here. */
    public boolean isSystemCore() {
        return true;
    }

    public String getWebCoreDes() {
        return "android.webkit";
    }

    /** No built-in script starts an activity for a result, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A script no page listener took: "openwebview" goes to the script listener, others are dropped. */
    void runBuiltInScript(Uri uri) {
        log("script: " + uri);
        if ("openwebview".equalsIgnoreCase(uri.getHost()) && scriptListener != null) {
            j options = new j();
            options.b = "1".equals(uri.getQueryParameter("fullscreen")) || "true".equals(uri.getQueryParameter("fullscreen"));
            scriptListener.a(getContext(), false, uri.getQueryParameter("url"), uri.getQueryParameter("title"), options);
        }
    }

    void openExternal(Uri uri) {
        Context context = getContext() != null ? getContext() : application;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("CommonWebView", "no app for " + uri);
        }
    }
}
