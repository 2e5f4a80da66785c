/* Stand-in for the share library's response (a result read through getCode()). */
package com.renvozo.libmtsns.framwork.response;

import com.renvozo.libmtsns.framwork.result.SnsResult;

public class SnsResponse extends SnsResult {
    public SnsResponse(int code, String message) {
        super(code, message);
    }

    public int getCode() {
        return b();
    }
}
