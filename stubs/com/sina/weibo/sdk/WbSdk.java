/* Stand-in for the Weibo SDK entry: the Weibo app is not installed here, so installing sets nothing up. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
    }
}
