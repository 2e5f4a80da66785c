/* Stand-in for the account SDK's result of a sign-in step: the page it came from (a) and its JSON data (c). */
package com.renvozo.library.account.b;

import android.app.Activity;

public class h {
    public Activity a;
    public String c;

    public h(Activity activity, String data) {
        a = activity;
        c = data;
    }
}
