/*
 * Settings screen with two switches, auto play and push, both stored through SettingConfig.
 * onCreate restores each switch from SettingConfig and then attaches one shared listener, which
 * saves a change by switch id and, for push, also updates PushHelper.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.community.widget.SwitchButton;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.widget.TopActionBar;

public final class CommonSettingsActivity extends BaseActivity {

    /**
     * One listener serves both switches and tells them apart by view id; any other id is ignored.
     */
    private final SwitchButton.OnCheckedChangeListener switchListener = new SwitchButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
            Context context = getApplicationContext();
            int id = switchButton.getId();
            if (id == R.id.switch_button_auto_play) {
                SettingConfig.setAutoPlay(context, isChecked);
            } else if (id == R.id.switch_button_push) {
                SettingConfig.setCanPush(context, isChecked);
                // Push changes go to both the stored setting and PushHelper's switch, so the two
                // stay in step.
                PushHelper.setNewMessageSwitch(isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_common_activity);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        StatusBarUtils.setLightStatusBar(CommonSettingsActivity.this);
        final TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topBar);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuListener() {

            @Override
            public void onLeftMenuClick() {
                finish();
            }
        }, null);

        final Context context = getApplicationContext();
        boolean isAutoPlay = SettingConfig.getAutoPlay(context);
        SwitchButton autoPlayButton = (SwitchButton) findViewById(R.id.switch_button_auto_play);
        // setChecked runs before the listener is attached, so restoring the saved value writes
        // nothing back and does not call PushHelper; the push switch below follows the same order.
        autoPlayButton.setChecked(isAutoPlay);
        autoPlayButton.setOnCheckedChangeListener(switchListener);

        final boolean canPush = SettingConfig.canPush(context);
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.switch_button_push);
        pushSwitch.setChecked(canPush);
        pushSwitch.setOnCheckedChangeListener(switchListener);
    }
}
