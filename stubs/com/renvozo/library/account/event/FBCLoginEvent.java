/* Stand-in for the account SDK's event of a finished sign-in: the page and the sign-in response (c). */
package com.renvozo.library.account.event;

import android.app.Activity;

import com.renvozo.library.account.b.h;

public class FBCLoginEvent extends h {
    public FBCLoginEvent(Activity activity, String loginType, String authResponse) {
        super(activity, authResponse);
    }
}
