/* Stand-in for a vivo notification message; n() is its skip content (the app's payload). */
package com.vivo.push.e;

public class b {
    private final String skipContent;

    public b(String skipContent) {
        this.skipContent = skipContent;
    }

    public String n() {
        return skipContent;
    }
}
