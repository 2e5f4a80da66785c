/* Stand-in for the WeChat share platform: WeChat is not installed here (see a_2). */
package com.renvozo.libmtsns.Weixin;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.platform.SnsPlatform;

public class PlatformWeixin extends SnsPlatform {

    public PlatformWeixin(Context context) {
        super(context);
    }

    @Override
    protected String notInstalledMessage(b params) {
        String text = params instanceof k ? ((k) params).b : null;
        return TextUtils.isEmpty(text) ? "WeChat is not installed" : text;
    }

    /**
     * A link share: b the not-installed text, c link, e to the friend feed, g summary, l image
     * path, m title.
     */
    public static class k extends b {
        public boolean a;
        public String b;
        public String c;
        public boolean e;
        public String g;
        public boolean k;
        public String l;
        public String m;

        public k() {
            super(3003);
        }
    }
}
