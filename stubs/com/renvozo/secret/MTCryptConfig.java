/* Stand-in for the secret library's crypt config: keeps the application context the check runs on. */
package com.renvozo.secret;

import android.content.Context;

public class MTCryptConfig {
    static Context context;

    public static void init(Context context) {
        MTCryptConfig.context = context.getApplicationContext();
    }
}
