/* Stand-in for the web view SDK's callback of a proxied request script (no members called here). */
package com.renvozo.webview.mtscript;

public interface i {
}
