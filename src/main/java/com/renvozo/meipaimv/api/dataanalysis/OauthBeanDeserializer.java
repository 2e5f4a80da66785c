/*
 * Finishes an OauthBean after the Gson pass. It rebuilds "user" with its platform accounts and
 * turns "check_auth_detail" into an org.json JSONObject by going through its JSON text.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthBeanDeserializer extends BaseDeserializer<OauthBean> {


    @Override
    void fillBean(OauthBean bean, JsonObject jsonObject) {
        JsonObject userJsonObject = getJsonObject(jsonObject, "user");
        if (userJsonObject != null) {
            UserBean user = fromJson3(userJsonObject, UserBean.class);
            JsonHelper.parseExternalPlatforms(user, userJsonObject);
            bean.setUser(user);
        }

        JsonObject checkAuthDetailJsonObject = getJsonObject(jsonObject, "check_auth_detail");
        JSONObject checkAuthDetail = null;
        if (checkAuthDetailJsonObject != null) {
            try {
                // Goes from a Gson tree to org.json by serialising to a string and parsing it
                // again. A JSONException leaves checkAuthDetail null.
                checkAuthDetail = new JSONObject(checkAuthDetailJsonObject.toString());
            } catch (JSONException ignore) {
            }
        }
        // Always called, so a missing, non-object or unparsable "check_auth_detail" clears the
        // field to null.
        bean.setCheck_auth_detail(checkAuthDetail);
    }

}
