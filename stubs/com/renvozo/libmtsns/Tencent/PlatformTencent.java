/* Stand-in for the QQ / Qzone share platform: QQ is not installed here (see a_2). */
package com.renvozo.libmtsns.Tencent;

import android.content.Context;

import com.renvozo.libmtsns.framwork.platform.SnsPlatform;

import java.util.ArrayList;

public class PlatformTencent extends SnsPlatform {

    public PlatformTencent(Context context) {
        super(context);
    }

    @Override
    protected String notInstalledMessage(b params) {
        return context.getString(R.string.share_uninstalled_qq);
    }

    /** A picture share to QQ. */
    public static class ShareParams extends b {
        public String imagePath;
        public boolean isPicture;
        public String content;

        public ShareParams() {
            super(1002);
        }
    }

    /** A link share to a QQ friend: b title, c summary, d link, l image URL. */
    public static class h extends b {
        public String b;
        public String c;
        public String d;
        public String l;
        public boolean f;
        public boolean k;

        public h() {
            super(1009);
        }
    }

    /** A link share to Qzone: a title, b summary, c link, d image paths. */
    public static class e extends b {
        public String a;
        public String b;
        public String c;
        public ArrayList<String> d;
        public boolean e;
        public boolean k;

        public e() {
            super(1008);
        }
    }
}
