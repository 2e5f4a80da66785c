/* Stand-in for the video cache library's cache-availability record handed to a cache listener. */
package com.danikula.videocache;

public class b_2 {
}
