/* Stand-in for the account SDK's token refresher; only its callback type is used. */
package com.renvozo.library.account.util;

public class k {
    /** Told the outcome of a token refresh: 0 on success, else an error code and message. */
    public interface a_2 {
        void a(int errorCode, String errorMsg);
    }
}
