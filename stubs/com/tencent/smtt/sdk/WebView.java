/*
 * Stand-in for the X5 (TBS) web SDK's WebView. The real SDK loads a downloaded browser core and
 * falls back to the system one; this stand-in is always the system one: a FrameLayout holding an
 * android.webkit.WebView, whose events go to the X5-style clients.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    /** The title the engine reported for the page shown, null until it reports one. */
    private String title;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                com.tencent.smtt.export.external.interfaces.WebResourceResponse r = client.shouldInterceptRequest(WebView.this, url);
                return r == null ? null : new android.webkit.WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getData());
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                title = null;
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
        // Only progress and title reach the chrome client in this stub, while the X5 SDK's WebView
        // also passes its other chrome events, such as JavaScript alerts and confirms, on to its
        // WebChromeClient.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                chromeClient.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                WebView.this.title = title;
                chromeClient.onReceivedTitle(WebView.this, title);
            }
        });
    }

    /** The system web view that shows the page. */
    public View getView() {
        return webView;
    }

    public WebSettings getSettings() {
        return new WebSettings(webView.getSettings());
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
    }

    public void setWebChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient != null ? chromeClient : new WebChromeClient();
    }

    /** A javascript: URL runs its script in the page shown, as the system core does. */
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring(11), null);
        } else {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return title != null ? title : webView.getTitle();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebBackForwardList copyBackForwardList() {
        android.webkit.WebBackForwardList list = webView.copyBackForwardList();
        return list == null ? null : new WebBackForwardList(list);
    }

    /** Blanks the page shown. */
    public void clearView() {
        webView.loadUrl("about:blank");
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }
}
