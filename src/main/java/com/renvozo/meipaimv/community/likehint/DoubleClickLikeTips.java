/*
 * Reads and clears per-tip flags in the private "DoubleClickLikeMvConfig" preferences. A flag
 * reads true until a reset writes false, and each reset commits synchronously. Tip type 0 uses the
 * key "KEY_IS_SKILL_TIP_SHOWN". Any other type appends its number, so type 3 uses
 * "KEY_IS_SKILL_TIP_SHOWN_3". The class is abstract and has only static methods, all using the
 * application context.
 */
package com.renvozo.meipaimv.community.likehint;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

public abstract class DoubleClickLikeTips {

    public static boolean isSkillTipShown() {
        final Context context = BaseApplication.getApplication();
        SharedPreferences mPrefs = context.getSharedPreferences("DoubleClickLikeMvConfig",
                Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        return mPrefs.getBoolean("KEY_IS_SKILL_TIP_SHOWN", true);
    }

    public static boolean isSkillTipShownFor(final int tipType) {
        // Type 0 delegates so that both entry points share the unsuffixed key.
        if (0 == tipType) {
            return isSkillTipShown();
        }
        final Context context = BaseApplication.getApplication();
        SharedPreferences mPrefs = context.getSharedPreferences("DoubleClickLikeMvConfig",
                Context.MODE_PRIVATE);
        return mPrefs.getBoolean("KEY_IS_SKILL_TIP_SHOWN_" + tipType, true);
    }

    public static void resetSkillTip() {
        final Context context = BaseApplication.getApplication();
        SharedPreferences mPrefs = context.getSharedPreferences("DoubleClickLikeMvConfig",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // commit writes on the calling thread before returning, so a later read sees false.
        mEditor.putBoolean("KEY_IS_SKILL_TIP_SHOWN", false).commit();
    }

    public static void resetSkillTipFor(final int tipType) {
        // Type 0 delegates here too, keeping the read and reset methods on the same key.
        if (0 == tipType) {
            resetSkillTip();
            return;
        }
        final Context context = BaseApplication.getApplication();
        SharedPreferences mPrefs = context.getSharedPreferences("DoubleClickLikeMvConfig",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean("KEY_IS_SKILL_TIP_SHOWN_" + tipType, false).commit();
    }
}
