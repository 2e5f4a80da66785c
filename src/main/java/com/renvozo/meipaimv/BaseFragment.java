/*
 * Base fragment on TypeOpenFragment adding a single reusable progress dialog, toast helpers
 * callable from any thread, back-stack and self-removal helpers, and an integer state written by
 * lifecycle callbacks. Each callback also reports to FragmentHooks. onStart resets the scroll
 * position of the nearest scroll provider (parent fragment, else host activity) and of this
 * fragment. onViewCreated applies the status bar config to the host, and onDestroy releases
 * SnsFramework for the host activity.
 */
package com.renvozo.meipaimv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.fragment.TypeOpenFragment;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.base.StatusBarConfig;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.util.debug.DebugConfig;
import com.renvozo.meipaimv.util.monitor.FragmentHooks;
import com.renvozo.meipaimv.util.scroll.FragmentScrollTopHelper;
import com.renvozo.meipaimv.util.scroll.ScrollTopHelper;

public class BaseFragment extends TypeOpenFragment implements
		ScrollTopHelper.ScrollHelperProvider {
	protected String tag = getClass().getSimpleName();

	protected CommonProgressDialogFragment progressDialog = null;

	protected Long pendingId;

	/**
	 * Application id with ".receiver.permission" appended, built once when the class loads.
	 */
	public static final String PERMISSION_RECEIVER = DebugConfig.getApplicationId()
			+ ".receiver.permission";

	protected StateListener listener;

	/**
	 * 当前页面状态
	 */
	protected volatile int loadState = 1;

	/**
	 * True until the first pause, then false on each pause and true on each resume.
	 */
	public boolean resumed = true;
	private boolean hiddenFlag = false;

	private ScrollTopHelper scrollHelper = new FragmentScrollTopHelper(this);

	private final StatusBarConfig statusBarConfig = new StatusBarConfig();

	protected boolean isDoubleClick() {
		return UiHelper.isDoubleClick();
	}

	private boolean flagged = false;
	/**
	 * Lifecycle code: -1 until the first callback, then 0 on resume or when shown, 1 on pause, 2
	 * on stop, 3 on destroy, 4 when hidden. Resume and visibility changes both write it, so the
	 * latest callback wins.
	 */
	private int state = -1;

	protected void setState(int state) {
		this.state = state;
	}

	public static void showToastRes(int resId, int duration) {
		UiHelper.showToastWithDuration(BaseApplication.getApplication().getResources().getString(resId), duration);
	}

	public static void showLongToastRes(int resId) {
		// Uses DURATION_SHORT, so the toast is short.
		showToastRes(resId, ToastUtils.DURATION_SHORT);
	}

	public static void showLongToast(String message) {
		UiHelper.showToastWithDuration(message, ToastUtils.DURATION_SHORT);
	}

	public void popBackStack2(FragmentActivity activity, String backStackTag) {
		if (activity != null) {
			try {
				// POP_BACK_STACK_INCLUSIVE pops the named entry together with everything above it.
				// Exceptions are logged instead of thrown.
				activity.getSupportFragmentManager().popBackStack(backStackTag,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
				Debug.b(e);
			}
		} else {
			Debug.e(backStackTag,
					"on popBackStack, the param \"activity\" is null");
		}
	}

	public void showProgress(String message) {
		// -1 means no icon; together with an empty message, the default dialog is shown.
		showProgressDialog(message, -1);
	}

	protected void showProgressDialog(String message, int svgResId) {
		if (null != getActivity() && !getActivity().isFinishing()
				&& isAdded()) {
			if (progressDialog != null) {
				boolean isShowing = false;
				Dialog dialog = progressDialog.getDialog();
				if (dialog != null && dialog.isShowing()) {
					isShowing = true;
				}
				// If the dialog on screen already shows the same text, the method returns and
				// leaves it in place. A different message, or a dialog not showing, leads to a
				// dismiss and a new instance.
				if (isShowing) {
					String dialogtext = progressDialog.getMessage();
					if (message != null && message.equals(dialogtext)) {
						return;
					}
				}
				progressDialog.dismissAllowingStateLoss();
			}
			// Example: ("", -1) gives the default instance, while ("Loading", -1) or (null, 5) go
			// through newInstanceWithIcon.
			if (TextUtils.isEmpty(message) && svgResId < 0) {
				progressDialog = CommonProgressDialogFragment.newDefaultInstance();
			} else {

				progressDialog = CommonProgressDialogFragment.newInstanceWithIcon(message, true, svgResId);
			}
			progressDialog.setDimBehind(false);
			progressDialog.setCancelOnTouchOutside(false);
			progressDialog.show(getFragmentManager(),
					"CommonProgressDialogFragment");
		}
	}

	public boolean removeFragment(String tag, boolean isRemoveStack) {
		boolean result = true;
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			if (isRemoveStack) {
				// With no host activity, the exception from the transaction line above is caught
				// and false is returned before anything is popped or removed.
				popBackStack2(getActivity(), tag);
			}
			ft.remove(this);
			// Allowing state loss means removal after onSaveInstanceState is not rejected. The
			// listener is then told with true.
			ft.commitAllowingStateLoss();
			if (listener != null) {
				listener.onStateChanged(true);
			}
		} catch (Exception e) {
			result = false;
			Debug.b(e);
		}
		return result;
	}

	public void showToastOnUi(final int resId, final int duration) {

		final String text = BaseApplication.getApplication().getResources().getString(resId);
		// On the main thread the toast is shown directly; elsewhere it is posted through the host
		// activity, and dropped if there is none. The text is resolved from the application, so no
		// attached context is needed.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			UiHelper.showToastWithDuration(text, duration);
		} else {

			Activity mainActivity = getActivity();
			if (mainActivity != null) {
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UiHelper.showToastWithDuration(text, duration);
					}
				});
			}
		}
	}

	public void setFlagged(boolean flag) {
		flagged = flag;
		onFlaggedChanged(flag);
	}

	// Hook for subclasses, called whenever the flag is set
	public void onFlaggedChanged(boolean flag) {
	}

	public void showToastDefault(int resId) {
		showToastOnUi(resId, ToastUtils.DURATION_SHORT);
	}

	protected boolean isValidId(int id) {
		// Passes the id to UiHelper.checkDoubleClick as a long and returns its answer.
		return UiHelper.checkDoubleClick((long) id);
	}

	public void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismissAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public ScrollTopHelper getScrollHelper() {
		return scrollHelper;
	}

	public void showNetworkError3() {
        showToastDefault(com.renvozo.meipaimv.framework.R.string.error_network);
    }

	public boolean isHiddenFlag() {
		return hiddenFlag;
	}

	public int getState() {
		return state;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public StatusBarConfig getStatusBarConfig() {
		return statusBarConfig;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs once the view exists, so the config can use both the host activity and the new
		// view.
		statusBarConfig.apply(getActivity(), view);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentHooks.onFragmentActivityCreated(this, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Hooks and the SNS release run before super.onDestroy, and state 3 is set after it.
		FragmentHooks.onFragmentDestroyed(this);
		FragmentActivity activity = getActivity();
		if(activity!=null){
			SnsFramework.release(activity);
		}
		super.onDestroy();
		this.setState(3);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentHooks.onFragmentVisibilityChanged(this, hidden);
		// Hidden gives 4, shown gives 0.
		setState(hidden ? 4 : 0);
		hiddenFlag = hidden;
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentHooks.onFragmentResumed(this);
		this.setState(1);
		resumed = false;

	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		FragmentHooks.onFragmentStarted(this);
		this.setState(0);

	}

	@Override
	public void onStart() {
		super.onStart();
		CrashReporter.logMessage(tag);
		FragmentHooks.onFragmentCreated(this);
		// The parent fragment's helper is used if it provides one. Otherwise the activity's is
		// used when it is a provider and not finishing. This fragment's own helper always runs
		// last.
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			if (fragment instanceof ScrollTopHelper.ScrollHelperProvider) {
				ScrollTopHelper helper = ((ScrollTopHelper.ScrollHelperProvider) fragment)
						.getScrollHelper();
				if (helper != null) {
					helper.scrollToTop();
				}
			}
		} else {
			Activity activity = getActivity();
			if (activity != null && activity instanceof ScrollTopHelper.ScrollHelperProvider
					&& !activity.isFinishing()) {
                ScrollTopHelper helper = ((ScrollTopHelper.ScrollHelperProvider) activity).getScrollHelper();
                if (helper != null) {
                    helper.scrollToTop();
                }
            }
		}
		scrollHelper.scrollToTop();
	}

	@Override
	public void onStop() {
		super.onStop();
		FragmentHooks.onFragmentPaused(this);
		this.setState(2);
	}

	public interface StateListener {
		public void onStateChanged(boolean flaged);
	}

}
