/* Stand-in for the analytics SDK's listener that is given the device's group id (gid) and its status. */
package com.renvozo.library.analytics;

public interface d {
    void a(String gid, int status);
}
