/* Stand-in for the share library's platform, under its readable names. */
package com.renvozo.libmtsns.framwork.platform;

import android.content.Context;

import com.renvozo.libmtsns.framwork.i.a_2;

public abstract class SnsPlatform extends a_2 {
    /** Action code of a sign-in. */
    public static final int ACTION_AUTHORIZE = 65537;

    protected SnsPlatform(Context context) {
        super(context);
    }

    public void setListener(SnsListener listener) {
        a(listener);
    }

    public void setCallback(SnsListener listener) {
        a(listener);
    }

    public void share(a_2.b params) {
        b(params);
    }

    public void authorize() {
        answer(ACTION_AUTHORIZE, notInstalledMessage(null));
    }

    public void release() {
        b();
    }
}
