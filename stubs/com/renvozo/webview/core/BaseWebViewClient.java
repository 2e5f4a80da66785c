/* Stand-in for the web view SDK's base client for pages: the script handling of c. */
package com.renvozo.webview.core;

public class BaseWebViewClient extends c {
}
