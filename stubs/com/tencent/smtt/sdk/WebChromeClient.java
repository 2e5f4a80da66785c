/* Stand-in for the X5 (TBS) web SDK's WebChromeClient: progress and title hooks WebView calls. */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
