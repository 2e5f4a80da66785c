/* Stand-in for the web view SDK's marker of script parameter models (their fields are read by name). */
package com.renvozo.webview.utils;

public interface UnProguard {
}
