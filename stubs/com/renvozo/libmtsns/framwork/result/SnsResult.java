/* Stand-in for the share library's result, under its readable name. */
package com.renvozo.libmtsns.framwork.result;

import com.renvozo.libmtsns.framwork.b.b;

public class SnsResult extends b {
    public SnsResult(int code, String message) {
        super(code, message);
    }

    public int getResultCode() {
        return b();
    }

    public String getMessage() {
        return a();
    }
}
