/* Stand-in for the Baidu location client's options: the client stand-in needs none of them. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    public void a(LocationMode mode) {
    }

    /** Coordinate type, e.g. "gcj02". */
    public void a(String coorType) {
    }

    /** Scan span in ms. */
    public void a(int scanSpanMs) {
    }

    /** Whether the address is wanted. */
    public void a(boolean needAddress) {
    }

    /** Whether GPS may be used. */
    public void b(boolean openGps) {
    }

    /** Timeout in ms. */
    public void b(int timeoutMs) {
    }
}
