/*
 * Keeps one shared Toast, built by initToast, and reuses it for messages, so new text replaces
 * what is on screen instead of queuing. initToast must run before any show method. The weak
 * reference lets it notice a context change without keeping the context alive.
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

	private static Toast toast = null;
	private static WeakReference<Context> contextRef = null;
	
	public static int DURATION_SHORT = Toast.LENGTH_SHORT;
	public static int DURATION_LONG  = Toast.LENGTH_LONG;
	
	public static void showToastRes(int resId)
	{
		try
		{
			// Before initToast has run, toast is null; the exception is caught and printed, so
			// nothing shows.
			toast.setText(resId);
			toast.show();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void initToast(Context context) {
		// Rebuilds when the passed context differs by identity from the held one, or the held
		// context was cleared.
		if (contextRef == null || contextRef.get() != context || toast == null) {
			contextRef = new WeakReference<Context>(context);
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
	}

	public static void showToast(String msg) {
		try
		{
			toast.setText(msg);
			toast.show();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public static void showToastWithDuration(String msg, int duration) {
		// Durations outside the two Toast constants fall back to short; for example, 5 becomes
		// LENGTH_SHORT.
		if (duration < Toast.LENGTH_SHORT || duration > Toast.LENGTH_LONG) {
			duration = Toast.LENGTH_SHORT;
		}
		if (toast != null) {
			toast.setDuration(duration);
			toast.setText(msg);
			toast.show();
		}
	}
	
    public static void showLongToast(String msg) {
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setText(msg);
    	toast.show();
    }
}
