/*
 * Routes the global logout request to the static SettingsFragment.logout, so no fragment instance
 * is needed.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.community.settings.SettingsFragment;

/**
 * @desc SettingFragmentProxy
 *
 */
@Keep
@LotusProxy(SettingFragmentImpl.TAG)
public class SettingFragmentProxy {

    public static void globalLogout(){
        SettingsFragment.logout();
    }

}
