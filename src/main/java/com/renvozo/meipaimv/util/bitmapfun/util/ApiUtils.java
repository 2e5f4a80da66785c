/*
 * Reports whether the running device is at API level 11 (Honeycomb) or newer.
 */
package com.renvozo.meipaimv.util.bitmapfun.util;

import android.os.Build;

public class ApiUtils {
	/**
	 * 确认是否API 11以上.
	 */
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
