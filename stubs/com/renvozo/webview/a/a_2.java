/*
 * Stand-in for the web view SDK's page listener (CommonWebView.setCommonWebViewListener). The
 * client core.c calls it: a(view, uri) for an mtcommand:// script, b(view, uri) for a link to
 * another app's scheme, a(view) when the page may take its init scripts, and the page events.
 * A true answer means "handled"; otherwise the web view does its default.
 */
package com.renvozo.webview.a;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface a_2 {

    boolean a(CommonWebView webView, Uri uri);

    boolean b(CommonWebView webView, Uri uri);

    void a(WebView webView, int errorCode, String description, String failingUrl);

    /** Page finished. */
    void a(WebView webView, String url);

    /** Page started. */
    void a(WebView webView, String url, Bitmap favicon);

    /** A download link; false lets the system open it. */
    boolean a(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /** The page has loaded: time to inject its init scripts. */
    boolean a(CommonWebView webView);
}
