/*
 * A support-library fragment base that, on its first start, passes its root view to
 * ViewGroupHelper.setupViews once. It also stamps each activity-launch intent it sends with a
 * "default_open_type" extra read from the hosting activity, so the started screen receives its
 * launcher's open type.
 */
package com.renvozo.library.util.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.ViewGroupHelper;
import com.renvozo.library.util.ui.activity.TypeOpenActivity;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

public class TypeOpenFragment extends Fragment {

	/**
	 * Guards the one-time view setup. It is never reset, so a fragment that is stopped and started
	 * again keeps its first setup.
	 */
	protected boolean initialized = false;

	@Override
	public void onStart() {
		super.onStart();
		if (!initialized) {
			initialized = true;
			ViewGroupHelper.setupViews((ViewGroup) getView(), false);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The host's kind picks the value: either open-type host supplies its own type, and
			// any other host gets -1. With no attached activity, no extra is added at all.
			if (activity instanceof TypeOpenFragmentActivity) {
				intent.putExtra("default_open_type",
						((TypeOpenFragmentActivity) activity).getOpenType());
			} else if ((Object) activity instanceof TypeOpenActivity) {
				intent.putExtra("default_open_type",
						((TypeOpenActivity) (Object) activity).getOpenType());
			} else {
				intent.putExtra("default_open_type", -1);
			}
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Same tagging as startActivity, so launches that expect a result carry the extra too.
			if (activity instanceof TypeOpenFragmentActivity) {
				intent.putExtra("default_open_type",
						((TypeOpenFragmentActivity) activity).getOpenType());
			} else if ((Object) activity instanceof TypeOpenActivity) {
				intent.putExtra("default_open_type",
						((TypeOpenActivity) (Object) activity).getOpenType());
			} else {
				intent.putExtra("default_open_type", -1);
			}
		}
		super.startActivityForResult(intent, requestCode);
	}

}
