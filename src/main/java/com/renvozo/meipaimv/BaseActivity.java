/*
 * Base activity giving screens shared helpers for a single tracked progress dialog, toasts routed
 * through UiHelper, and fragment replacement. Lifecycle callbacks keep resumed and destroyed
 * flags, pass the activity to MobclickAgent on pause and resume, log the tag and scroll to top on
 * start, and let VolumeKeyHelper see key presses first. On create, a stored open type of -1
 * becomes 3. Errors from startService are logged instead of thrown.
 */
package com.renvozo.meipaimv;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.scroll.ActivityScrollTopHelper;
import com.renvozo.meipaimv.util.scroll.ScrollTopHelper;
import com.renvozo.meipaimv.util.volume.VolumeKeyHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends TypeOpenFragmentActivity implements
		ScrollTopHelper.ScrollHelperProvider {
	/**
	 * Simple name of the runtime subclass, used as the crash-log message on start and as the log
	 * tag in startService.
	 */
	protected String tag = getClass().getSimpleName();
	protected boolean enabled = true;
	protected boolean resumed;
	public boolean destroyed = false;
	/**
	 * Built at construction around this activity; getScrollHelper exposes it, which
	 * BaseFragment.onStart uses for fragments without a providing parent.
	 */
	private ScrollTopHelper scrollHelper = new ActivityScrollTopHelper(this);

	/**
	 * 当前页面状态
	 */
	protected volatile int pageState = 1;

	protected CommonProgressDialogFragment progressDialog;

	protected void showProgressDialog(int message_id, boolean cancelable) {
		FragmentManager fm = getSupportFragmentManager();
		if (null != fm) {
			// A message id of zero or less means no text, and getString is not called with it.
			String message = message_id > 0 ? getString(message_id) : null;

			// Any earlier dialog is dismissed first, so progressDialog refers to the one most
			// recently shown.
			dismissProgressDialog();
			progressDialog = CommonProgressDialogFragment.newInstance(message,
					true);
			progressDialog.setDimBehind(false);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCancelOnTouchOutside(false);
			progressDialog.show(fm, "CommonProgressDialogFragment");
		}
	}

	public void addFragment(FragmentActivity activity, Fragment fragment,
			String backStackName, int containerViewId) {
		addFragment(activity, fragment, backStackName, containerViewId,
				false, false);
	}

	public void addFragment(FragmentActivity activity, Fragment fragment,
			String backStackName, int containerViewId, boolean remove,
			boolean reInit) {
		UiHelper.replaceFragment(activity, fragment, backStackName, containerViewId, remove, reInit);
	}

	/**
	 * 显示Toast
	 *
	 * @param text
	 */
	public void showToast(String text) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(text)) {
			showToastWithDuration(text, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 显示Toast
	 *
	 * @param text
	 */
	public void showToastWithDuration(String text, int duration) {
		UiHelper.showToastWithDuration(text, duration);
	}
	
	protected void showNetworkError() {
        showToastByResId(com.renvozo.meipaimv.framework.R.string.error_network);
    }
	
	public void showToastRes(int resId, int duration) {
		showToastWithDuration(getResources().getString(resId), duration);
	}

	public void showToastResDefault(int resId) {
		showToastRes(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param resId
	 */
	public void showToastByResId(int resId) {
		showLongToast(getString(resId));
	}

	/**
	 * Passes Toast.LENGTH_SHORT, so the toast is short; showToastMessage hands it to
	 * UiHelper.showToastOnUiThread.
	 */
	public void showLongToast(String msg) {
		showToastMessage(msg, Toast.LENGTH_SHORT);
	}

	public void showToastMessage(String msg, int duration) {
		UiHelper.showToastOnUiThread(this, msg, duration);
	}

	protected void showProgress(int message) {
		showProgressDialog(message, true);
	}

	protected boolean isDoubleClick() {
		return UiHelper.isDoubleClick();
	}

	public void showProgressing() {
		if (!isFinishing()) {
			showProgress(com.renvozo.meipaimv.framework.R.string.progressing);
		}
	}

	public void dismissProgressDialog() {
		if (null != progressDialog) {
			// Dismissal is allowed after state save. The field is not cleared, so later calls
			// reach the same fragment.
			progressDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public ScrollTopHelper getScrollHelper() {
		return scrollHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is also the value TypeOpenFragment stamps for hosts it cannot read; such a screen is
		// given type 3.
		if (getOpenType() == -1)
			setOpenType(3);
		destroyed = false;
		StatusBarUtils.applyStatusBarStyle(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// VolumeKeyHelper handles each key first; normal handling runs only when it returns false.
		return VolumeKeyHelper.handleKeyEvent(this, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		MobclickAgent.a(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		MobclickAgent.b(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CrashReporter.logMessage(tag);
		// Runs on every start, not just the first, so returning to the screen resets its scroll
		// position too.
		scrollHelper.scrollToTop();
	}

	@Override
	protected void onStop() {
		// Volume-key state is reset before the activity stops, so a later screen starts from a
		// clean state.
		VolumeKeyHelper.reset();
		super.onStop();
	}

	@Override
	public boolean isTypeOpenEnabled() {
		return true;
	}

	@Override
	public ComponentName startService(Intent intent) {
		ComponentName componentName = null;
		// Any Throwable, errors included, is logged and null is returned, so callers must handle a
		// null component.
		try {
			componentName = super.startService(intent);
		} catch (Throwable e) {
			Debug.c(tag, e);
		}
		return componentName;
	}
}
