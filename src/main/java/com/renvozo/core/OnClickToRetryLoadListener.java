package com.renvozo.core;

import android.view.View;

/**
 * Handles a tap on the footer's retry text instead of the default retry.
 */
public interface OnClickToRetryLoadListener extends View.OnClickListener {
}
