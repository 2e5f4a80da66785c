/* Stand-in for the analytics SDK's log levels. */
package com.renvozo.library.analytics;

public enum e {
    b, c, e
}
