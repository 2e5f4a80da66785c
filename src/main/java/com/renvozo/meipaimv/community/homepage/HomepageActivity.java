/*
 * Hosts a HomepageFragment built from launch params read off the starting Intent, and exposes it
 * to children as the HomepageUserView data manager. Social SDK results and teardown go through
 * SnsFramework. The back key first closes an open bottom share panel.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.util.StatusBarUtils;

/**
 * 用户主页
 */
public class HomepageActivity extends BaseActivity implements HomepageDataProvider {
    private HomepageFragment fragment;

    /**
     * Needs a user name or a UserBean in the params. With neither, or no params, the activity
     * finishes and getDataManager returns null.
     */
    private void initFragment() {
        HomepageLaunchParams params = HomepageLaunchParamsUtils.getLaunchParams(getIntent());
        if (params != null && (!TextUtils.isEmpty(params.userName) || params.userBean != null)) {
            fragment = HomepageFragment.newInstance(params);
            // The commit runs synchronously, so the fragment is attached before onCreate returns.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, fragment).commitNowAllowingStateLoss();
        } else {
            finish();
        }
    }

    @Override
    public HomepageUserView getDataManager() {
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnsFramework.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is not rebuilt: the shared player is released and the activity
        // closes instead.
        if (savedInstanceState != null) {
            PlayerHolder.release();
            finish();
            return;
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_home_page);
        StatusBarUtils.setTranslucentStatusBar(this);
        initFragment();
    }


    @Override
    protected void onDestroy() {
        SnsFramework.destroy(true, true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the share panel if it is shown and consumes the key; otherwise normal
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BottomShareHelper.isBottomShareVisible(this)) {
                BottomShareHelper.dismissBottomShare(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
