/*
 * Handles opened URIs. On each resume it reports a push callback when the URI has an "st"
 * parameter, then lets SchemeManager handle the URI. An unhandled URI goes to the login screen
 * when nobody is logged in and the app is already open; otherwise it goes to MainActivity carrying
 * the SchemeData. The login path keeps this activity alive until onActivityResult sees result
 * 1000.
 */
package com.renvozo.meipaimv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.StatisticsApi;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeExtras;
import com.renvozo.meipaimv.scheme.SchemeLogger;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.UrlUtils;

public class MeipaiSchemeActivity extends BaseActivity {

    private final String schemeTag = MeipaiSchemeActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are not forwarded to SnsFramework. Request 1000 with result 1000
        // matches the LoginParams built in onResume and closes this activity.
        if (resultCode != RESULT_CANCELED) {
            SnsFramework.handleActivityResult(requestCode, resultCode, data);
        }
        // 登录页返回
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a data URI nothing happens, and the activity is not finished here.
        if (uri != null) {
            String urlString = uri.toString();

            if (ApplicationConfigure.isAlphaOrInternal()) {
                Debug.logInfo(schemeTag, "urlString= " + urlString);
            }

            String st = uri.getQueryParameter("st");
            if (!TextUtils.isEmpty(st)) {
                // Only the reported copy drops localfrom; SchemeData is still built from the full
                // URI.
                urlString = UrlUtils.removeParams(urlString, new String[]{"localfrom"});
                StatisticsApi statisticsApi = new StatisticsApi(AccountHelper.getOauthBean());
                statisticsApi.pushCallback(st, urlString);
            }

            SchemeData data = new SchemeData(uri);
            boolean canHandle = SchemeManager.handle(this, data, true, true);
            if (SchemeLogger.isDebugEnabled()) {
                SchemeLogger.log(schemeTag, "can handle = " + canHandle);
            }
            if (!canHandle) {
                // Login is offered only when no account is logged in and the app is open.
                // Otherwise MainActivity is started with SINGLE_TOP and CLEAR_TOP, so an existing
                // instance is reused, the activities above it are cleared, and it receives the
                // scheme data.
                if (!AccountHelper.isLoggedIn() && AppUtils.isAppOpened(this)) {
                    if (SchemeLogger.isDebugEnabled()) {
                        SchemeLogger.log(schemeTag, "not login && app opened, call login");
                    }
                    LoginParams.Builder builder = new LoginParams.Builder()
                            .requestCode(1000)
                            .resultCode(1000);
                    LoginLauncher.login((Activity) this, builder.build());
                    // Returns before finish, so this activity waits for the login result.
                    return;
                } else {
                    if (SchemeLogger.isDebugEnabled()) {
                        SchemeLogger.log(schemeTag, "can do nothing, call MainActivity");
                    }
                    intent = new Intent(this, MainActivity.class);
                    SchemeExtras.putSchemeData(intent, new SchemeData(uri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SchemeManager.startIntent(this, intent);
                }
            }

            finish();
        }
    }


}
