/*
 * Declares the single logout operation registered under TAG; SettingFragmentProxy implements it by
 * calling SettingsFragment.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusImpl;

/**
 * @desc SettingFragmentImpl
 *
 */
@LotusImpl(SettingFragmentImpl.TAG)
@Keep
public interface SettingFragmentImpl {
    String TAG = "SettingFragmentImpl";

    /**
     * 执行登出业务
     */
    void globalLogout();

}
