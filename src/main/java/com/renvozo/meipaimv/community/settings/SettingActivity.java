/*
 * Hosts SettingsFragment in the content frame and forwards every activity result to SnsFramework.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;

public class SettingActivity extends BaseActivity {

    public static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded after the base class handles it, whatever its request code.
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // A fragment already registered under SettingsFragment.TAG, as after a recreation, is
        // reused; otherwise a new one is made, and either goes to addFragment.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }
        addFragment(this, fragment, SettingsFragment.TAG, R.id.content_frame);
    }
}
