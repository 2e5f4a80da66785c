/*
 * Finishes a VersionBean by turning its "check_auth" object into an org.json JSONObject through a
 * text round trip after the Gson pass.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.VersionBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBeanDeserializer extends BaseDeserializer<VersionBean> {

    @Override
    void fillBean(VersionBean bean, JsonObject jsonObject) {
        JsonObject checkAuthJsonObject = getJsonObject(jsonObject, "check_auth");
        JSONObject checkAuth = null;
        if (checkAuthJsonObject != null) {
            try {
                checkAuth = new JSONObject(checkAuthJsonObject.toString());
            } catch (JSONException ignore) {
            }
        }
        // Runs even when nothing was parsed, so the field ends up null whenever "check_auth" is
        // missing, not an object, or fails to re-parse.
        bean.setCheck_auth(checkAuth);
    }

}
