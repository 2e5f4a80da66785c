/* Stand-in for the web view SDK's chrome client that CommonWebView takes. */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {
}
