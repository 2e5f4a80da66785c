/* Stand-in for the web view SDK's options of an "openwebview" script: b = full screen (no top bar). */
package com.renvozo.webview.mtscript;

public class j {
    public boolean b;
}
