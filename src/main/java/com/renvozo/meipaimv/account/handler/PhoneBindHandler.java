/*
 * When the user is logged in and the result's c string is non-empty, reads phone and phone_cc from
 * it as JSON, stores them under the user's id and posts a ModelPlaceholder event. The result's
 * Activity, if any, is then finished whether or not the phone was saved.
 */
package com.renvozo.meipaimv.account.handler;

import android.text.TextUtils;

import com.renvozo.library.account.b.h;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.event.ModelPlaceholder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindHandler implements LoginResultHandler {

    @Override
    public void handleResult(h loginResult) {
        if (!TextUtils.isEmpty(loginResult.c) && AccountHelper.isLoggedIn()) {
            UserBean userBean = AccountHelper.getLoginUser();
            String phone = null;
            String phoneCC = null;
            try {
                JSONObject jsonObject = new JSONObject(loginResult.c);
                // If phone is missing, getString throws before phone_cc is read. Both values stay
                // null, so the database update below is skipped, but the event is still posted.
                phone = jsonObject.getString("phone");
                phoneCC = jsonObject.getString("phone_cc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneCC) && userBean != null) {
                UserDatabaseManager.getInstance().updatePhone(userBean.getId(), phone, phoneCC);
            }
            EventBus.getDefault().post(new ModelPlaceholder());
        }
        // Finishing does not depend on login state or parsing, so the page closes even when
        // nothing was saved.
        if (loginResult.a != null) {
            loginResult.a.finish();
        }
    }
}
