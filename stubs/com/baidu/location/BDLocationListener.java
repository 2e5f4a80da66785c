/* Stand-in for the Baidu location listener: receives a fix (onReceiveLocation). */
package com.baidu.location;

public interface BDLocationListener {
    void a(BDLocation location);
}
