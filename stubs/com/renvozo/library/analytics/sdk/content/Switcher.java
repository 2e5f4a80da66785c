/* Stand-in for the analytics SDK's switches of what it may collect. */
package com.renvozo.library.analytics.sdk.content;

public enum Switcher {
    LOCATION
}
