/*
 * Signs in through the JobTest harness, opens the user page from the main avatar and finds the
 * TypeOpenFragment whose view holds viewgroup_settings. It checks that the page's root does not
 * split touches across its children. It also checks that tapping settings opens SettingActivity
 * with default_open_type 3 in its intent.
 */
package com.renvozo.library.util.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.settings.SettingActivity;

import org.junit.Test;

import start.JobTest;

public class TypeOpenFragmentJobTest extends JobTest {

    @Test
    public void anActivityOpenedFromAPageCarriesItsOpenTypeAndThePageTakesOneTouchAtATime() throws Exception {
        signIn();
        pause();
        tapWhenShown("iv_main_user_avatar");
        pause();
        FragmentActivity host = (FragmentActivity) device.top();
        TypeOpenFragment page = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The id is looked up by name at run time. Several fragments may be attached, and the
            // last one holding the settings view is kept.
            if (f instanceof TypeOpenFragment && f.getView() != null && f.getView().findViewById(host.getResources().getIdentifier("viewgroup_settings", "id", host.getPackageName())) != null) {
                page = (TypeOpenFragment) f;
            }
        }
        assertFalse(((ViewGroup) page.getView()).isMotionEventSplittingEnabled());
        tapWhenShown("viewgroup_settings");
        assertEquals(SettingActivity.class, device.top().getClass());
        assertEquals(3, device.top().getIntent().getIntExtra("default_open_type", -1));
    }
}
