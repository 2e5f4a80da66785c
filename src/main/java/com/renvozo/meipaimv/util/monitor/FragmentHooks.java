/*
 * Static callbacks meant to be invoked at each Fragment lifecycle stage, from creation through
 * visibility changes to destruction. Every method body is empty, so calling any of them has no
 * effect and nothing is stored.
 */
package com.renvozo.meipaimv.util.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 统一处理Fragment生命周期的事件
 *
 */
public class FragmentHooks {

    public static void onFragmentCreated(Fragment fragment) {
    }

    public static void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
    }

    public static void onFragmentVisibilityChanged(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void onFragmentStarted(Fragment fragment) {
    }

    public static void onFragmentResumed(Fragment fragment) {
    }

    public static void onFragmentPaused(Fragment fragment) {
    }

    public static void onFragmentDestroyed(Fragment fragment) {
    }
}
