/* Stand-in for the account SDK's logger. */
package com.renvozo.library.account.util;

import android.util.Log;

public class AccountSdkLog {
    public static void a(String msg) {
        Log.d("AccountSdk", msg);
    }
}
