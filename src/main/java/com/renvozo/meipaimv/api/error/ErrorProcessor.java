package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;

/**
 * Handles the API errors it matches, on the top activity.
 */
public interface ErrorProcessor {

    boolean matches(ErrorBean errorBean);

    void handleError(FragmentActivity activity, ErrorBean errorBean, DialogListener listener);
}
