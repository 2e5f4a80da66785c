/* Stand-in for the share library's manager: passes activity results on (see a_2). */
package com.renvozo.libmtsns.framwork;

import android.content.Intent;

public class SnsManager {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2.a(requestCode, resultCode, data);
    }
}
