/*
 * Stand-in for the web view SDK's CommonWebView client. It takes mtcommand:// scripts (to the page
 * listener, else the built-in scripts) and links to other apps' schemes (to the page listener,
 * else the system), and tells the page listener of page events. shouldOverrideUrlLoading is true
 * when it took the URL.
 */
package com.renvozo.webview.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.renvozo.webview.a.a_2;
import com.renvozo.webview.mtscript.f;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class c extends WebViewClient {

    private static a_2 listener(WebView view) {
        return view instanceof CommonWebView ? ((CommonWebView) view).getCommonWebViewListener() : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!(view instanceof CommonWebView) || url == null) {
            return false;
        }
        CommonWebView webView = (CommonWebView) view;
        a_2 listener = webView.getCommonWebViewListener();
        Uri uri = Uri.parse(url);
        if (f.b(url)) {
            if (listener == null || !listener.a(webView, uri)) {
                webView.runBuiltInScript(uri);
            }
            return true;
        }
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isFileUrl(url) && !URLUtil.isAboutUrl(url)
                && !URLUtil.isJavaScriptUrl(url) && !URLUtil.isDataUrl(url)) {
            if (listener == null || !listener.b(webView, uri)) {
                webView.openExternal(uri);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CommonWebView.log("page started: " + url);
        a_2 listener = listener(view);
        if (listener != null) {
            listener.a(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonWebView.log("page finished: " + url);
        a_2 listener = listener(view);
        if (listener != null) {
            listener.a((CommonWebView) view);
            listener.a(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w("CommonWebView", "page error " + errorCode + " " + description + ": " + failingUrl);
        a_2 listener = listener(view);
        if (listener != null) {
            listener.a(view, errorCode, description, failingUrl);
        }
    }
}
