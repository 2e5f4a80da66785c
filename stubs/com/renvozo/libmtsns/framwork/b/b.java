/* Stand-in for the share library's result of a platform action: a code (0 success, -1006 app not installed) and a message. */
package com.renvozo.libmtsns.framwork.b;

public class b {
    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
