/* Stand-in for the video cache library's cache listener: told of download errors and cache availability. */
package com.danikula.videocache;

public interface a_2 {
    void a();

    void a(b_2 cacheAvailability);
}
