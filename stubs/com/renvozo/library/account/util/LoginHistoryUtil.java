/* Stand-in for the account SDK's sign-in history: the phone of the last signed-in user. */
package com.renvozo.library.account.util;

public class LoginHistoryUtil {
    public static String getLastLoginPhone() {
        return m.getLastPhone();
    }
}
