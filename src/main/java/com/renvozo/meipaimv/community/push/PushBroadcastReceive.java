/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.renvozo.meipaimv.community.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
