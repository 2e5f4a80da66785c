/*
 * Parses phone and phone_cc and updates the database the same way as PhoneBindHandler, then also
 * copies both values onto the logged-in UserBean. Unlike that handler, it never finishes an
 * Activity.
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

public class PhoneInfoSaveHandler implements LoginResultHandler {

    @Override
    public void handleResult(h loginResult) {
        if (!TextUtils.isEmpty(loginResult.c) && AccountHelper.isLoggedIn()) {
            UserBean userBean = AccountHelper.getLoginUser();
            String phone = null;
            String phoneCC = null;
            try {
                JSONObject jsonObject = new JSONObject(loginResult.c);
                phone = jsonObject.getString("phone");
                phoneCC = jsonObject.getString("phone_cc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both values must be non-empty and a user present. For example, phone "123" with no
            // phone_cc throws at the second getString, leaves phoneCC null and skips the save.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneCC) && userBean != null) {
                UserDatabaseManager.getInstance().updatePhone(userBean.getId(), phone, phoneCC);
                // Keeps the UserBean object returned by getLoginUser in step with the database row
                // just updated.
                userBean.setPhone(phone);
                // 手机区号保存在 phone_flag 中
                userBean.setPhone_flag(phoneCC);
            }
            // Posted whenever the user is logged in and c is non-empty, even if nothing was saved.
            EventBus.getDefault().post(new ModelPlaceholder());
        }
    }

}
