/* Stand-in for the analytics SDK's event types. */
package com.renvozo.library.analytics;

public enum EventType {
    ACTION
}
