/*
 * Writes web page events to the log and does nothing else. Every boolean callback returns false
 * without acting. The page-started, page-finished and page-error callbacks each log one line
 * through WebLog, using UrlUtils.stripQuery so that query parameters stay out of the log.
 */
package com.renvozo.meipaimv.web.helper;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.a.a_2;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

public class LoggingWebViewListener implements a_2 {

    @Override
    public boolean a(CommonWebView webView, Uri uri) {
        return false;
    }

    @Override
    public boolean b(CommonWebView webView, Uri uri) {
        return false;
    }

    @Override
    public void a(WebView webView, int errorCode, String description, String failingUrl) {
        // The default Locale is used to format the integer error code.
        WebLog.log(String.format(Locale.getDefault(), "onPageError:%s, errorCode:%d, description:%s",
                UrlUtils.stripQuery(failingUrl), errorCode, description));
    }

    @Override
    public void a(WebView webView, String url) {
        WebLog.log(String.format("onPageSuccess:%s", UrlUtils.stripQuery(url)));
    }

    @Override
    public void a(WebView webView, String url, Bitmap favicon) {
        WebLog.log(String.format("onPageStarted:%s", UrlUtils.stripQuery(url)));
        // Assumes that the view passed in is a CommonWebView, or the cast throws. WebLog writes
        // this line only when logging is enabled.
        WebLog.logWebView((CommonWebView) webView);
    }

    @Override
    public boolean a(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    @Override
    public boolean a(CommonWebView webView) {
        return false;
    }
}
