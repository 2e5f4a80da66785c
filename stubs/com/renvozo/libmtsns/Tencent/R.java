/* Stand-in for the Tencent share library's resource ids: its strings are the app's. */
package com.renvozo.libmtsns.Tencent;

public final class R {
    public static final class string {
        public static final int share_uninstalled_qq = com.renvozo.meipaimv.R.string.share_uninstalled_qq;
    }
}
