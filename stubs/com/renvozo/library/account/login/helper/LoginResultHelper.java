/* Stand-in for the account SDK's sign-in saver: keeps the response of a sign-in (see m). */
package com.renvozo.library.account.login.helper;

import com.renvozo.library.account.util.m;

public class LoginResultHelper {
    public static void saveLoginResult(String loginType, String authResponse) {
        m.save(authResponse);
    }
}
