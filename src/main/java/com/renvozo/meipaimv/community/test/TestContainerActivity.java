/*
 * Hosts one debug fragment, chosen by the ACTION string extra, in a container that opens only in
 * alpha builds. launch starts it with the action TestOpenDebugLogFragment. onCreate reads the
 * extra and adds the matching fragment over android.R.id.content. A missing or empty action closes
 * the screen, while an unknown one leaves it open and empty.
 */
package com.renvozo.meipaimv.community.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class TestContainerActivity extends BaseActivity {

    public static void launch(Activity activity) {
        launchWithAction(activity,"TestOpenDebugLogFragment");
    }

    private static void launchWithAction(Activity activity, String action) {
        Intent intent = new Intent(activity, TestContainerActivity.class);
        intent.putExtra("ACTION", action);
        activity.startActivity(intent);

    }

    private void addFragment(Fragment fragment, String tag) {
        addFragment(this, fragment, tag, android.R.id.content);
    }

    private void showFragmentForAction() {
        Intent intent = getIntent();
        String action = intent.getStringExtra("ACTION");
        if (TextUtils.isEmpty(action)) {
            finish();
        } else {
            switch (action) {
                case "TestOpenDebugLogFragment":
                    addFragment(TestOpenDebugLogFragment.newInstance(), action);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alpha check runs before the intent is read, so non-alpha builds never add a
        // fragment.
        if(!ApplicationConfigure.isAlpha()) {
            finish();
            return;
        }
        showFragmentForAction();
    }
}
