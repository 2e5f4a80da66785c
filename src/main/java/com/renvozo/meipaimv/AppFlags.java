/*
 * Holds isDebug, which StartupActivity checks before offering its beta dialog.
 */
package com.renvozo.meipaimv;

public final class AppFlags {

    public final static boolean isDebug = Boolean.parseBoolean("false");
}
