package com.renvozo.core;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The footer states a caller may set through FootViewManager.setRefreshingFromBottomEnable.
 */
@IntDef({FootViewManager.STATUS_NO_MORE_DATA, FootViewManager.STATUS_NO_FOOT})
@Retention(RetentionPolicy.SOURCE)
public @interface FootViewStatus {
}
