/*
 * Handles a platform binding result. The type string in the result's c JSON is turned into an
 * AccountSdkPlatform by PlatformParser. For a logged-in user, fetchPlatformInfo builds an
 * ExternalPlatformBean, either from that platform's entry under external_platforms in the JSON
 * returned by MTAccount.d() or, failing that, from only the platform access token. The bean is
 * saved, set on the user field for that platform and merged back. A PlatformHolder event is then
 * posted, and the result's Activity, if any, is finished.
 */
package com.renvozo.meipaimv.account.handler;

import android.text.TextUtils;

import com.renvozo.library.account.b.h;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.worker.PlatformTokenHelper;
import com.renvozo.meipaimv.account.params.PlatformParser;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.event.PlatformHolder;
import com.renvozo.meipaimv.util.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台帐号绑定<br>
 * 未取到<code>external_platforms</code>字段时仅保存平台<code>token</code>
 *
 */
public class PlatformBindHandler implements LoginResultHandler {
    /**
     * 获取平台帐号信息
     *
     * @param currentPlatform 当前登录的平台
     * @return 平台帐号信息
     */
    private ExternalPlatformBean fetchPlatformInfo(AccountSdkPlatform currentPlatform) {
        // A parse failure, a missing external_platforms object or a missing entry for this
        // platform all fall through to the token-only bean below.
        String jsonStr = MTAccount.d();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonStr);
            JSONObject platformJsonObject = dataJsonObject.optJSONObject("external_platforms");
            if (platformJsonObject != null) {
                // Looked up by the platform's getValue(), so the JSON keys must match those values
                // exactly.
                JSONObject bindedJsonObject = platformJsonObject.optJSONObject(currentPlatform.getValue());
                if (bindedJsonObject != null) {
                    Debug.a("MTAccountWorker", "platform info = " + bindedJsonObject.toString());
                    ExternalPlatformBean external = GsonUtils.getGson().fromJson(bindedJsonObject.toString(), ExternalPlatformBean.class);
                    // Any is_expired value from the JSON is overwritten, so a freshly bound
                    // account is stored as not expired.
                    external.setIs_expired(false);
                    return external;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 未取到external_platforms字段时仅保存平台token
        MTAccount.PlatformToken token = PlatformTokenHelper.getToken(currentPlatform);
        ExternalPlatformBean external = new ExternalPlatformBean();
        external.setToken(token.getAccessToken());
        external.setIs_expired(false);
        return external;
    }

    @Override
    public void handleResult(h loginResult) {
        AccountSdkPlatform currentPlatform = null;
        if (!TextUtils.isEmpty(loginResult.c)) {
            String platformStr = null;
            try {
                JSONObject jsonObject = new JSONObject(loginResult.c);
                // type is required: if it is missing, platformStr stays null and the only step
                // left is finishing the Activity.
                platformStr = jsonObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(platformStr)) {
                currentPlatform = PlatformParser.parse(platformStr);
                // With no logged-in user nothing is saved, yet the PlatformHolder event below is
                // still posted.
                UserBean userBean = AccountHelper.getLoginUser();
                if (userBean != null) {
                    ExternalPlatformBean external = fetchPlatformInfo(currentPlatform);
                    // Saved even for platforms not matched by the branches below; in that case the
                    // user bean is unchanged but still merged.
                    UserDatabaseManager.getInstance().saveExternalPlatform(external);
                    // Only these four platforms are mapped onto a UserBean field, and any other
                    // parsed platform skips the assignment.
                    if (AccountSdkPlatform.SINA.equals(currentPlatform)) {
                        userBean.setWeibo(external);
                    } else if (AccountSdkPlatform.FACEBOOK.equals(currentPlatform)) {
                        userBean.setFacebook(external);
                    } else if (AccountSdkPlatform.WECHAT.equals(currentPlatform)) {
                        userBean.setWeixin(external);
                    } else if (AccountSdkPlatform.QQ.equals(currentPlatform)) {
                        userBean.setQq(external);
                    }
                    UserDatabaseManager.getInstance().mergeUserPlatforms(userBean);
                }
                // 发送平台事件
                EventBus.getDefault().post(new PlatformHolder(currentPlatform));
            }
        }
        // Runs even when c is empty or has no type, so an Activity present in the result is
        // finished.
        if (loginResult.a != null) {
            loginResult.a.finish();
        }
    }
}
