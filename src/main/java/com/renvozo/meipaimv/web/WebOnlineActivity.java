/*
 * Hosts WebOnlineFragment for the LaunchWebParams in its intent, and passes activity results, back
 * keys and new intents on to that fragment and to the sharing framework. onCreate finishes with a
 * toast when the params or their url are missing. Otherwise it reuses a fragment already
 * registered under the "WebviewFragment" tag or adds a new one. Share listeners are released when
 * the activity is destroyed.
 */
package com.renvozo.meipaimv.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.api.error.ErrorIgnorable;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

public class WebOnlineActivity extends BaseActivity implements ErrorIgnorable {
    /**
     * Stays null when onCreate finished early, so every use checks it.
     */
    private WebOnlineFragment webFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the sharing framework first, then to the fragment, which passes them on to
        // its web page and JS bridge.
        super.onActivityResult(requestCode, resultCode, data);
        //分享
        SnsFramework.onActivityResult(requestCode, resultCode, data);
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        Intent intent = getIntent();
        LaunchWebParams params = (LaunchWebParams) intent.getSerializableExtra("params");
        if (params == null || TextUtils.isEmpty(params.url)) {
            showToastResDefault(R.string.error_url_illegal);
            finish();
            return;
        }

        // Looking the fragment up by tag first keeps one already restored by the fragment manager,
        // for example after recreation, from being added a second time.
        webFragment = (WebOnlineFragment) getSupportFragmentManager().findFragmentByTag("WebviewFragment");
        if (webFragment == null) {
            webFragment = WebOnlineFragment.newInstance(params);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This tag must match the lookup above.
            transaction.add(R.id.content_frame, webFragment, "WebviewFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        //清除分享等第三方的监听；
        SnsFramework.release(true, true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webFragment != null
                && webFragment.onBackPressed()) {
            // The fragment returns false only when its refresh view shows with no loaded url,
            // after it has already closed the page. The default key handling then runs as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //微博结果返回
        SnsFramework.onNewIntent(this, PlatformWeiboSSOShare.class, intent);
    }
}
