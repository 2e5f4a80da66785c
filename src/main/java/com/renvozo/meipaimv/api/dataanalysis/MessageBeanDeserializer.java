/*
 * Finishes a MessageBean after the plain Gson pass by rebuilding its "user" object with the
 * external-platform accounts attached.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;

public class MessageBeanDeserializer extends BaseDeserializer<MessageBean> {

    @Override
    void fillBean(MessageBean bean, JsonObject jsonObject) {
        JsonObject userJsonObject = getJsonObject(jsonObject, "user");
        // When "user" is absent or not an object, the user field keeps whatever the first Gson
        // pass put there.
        if (userJsonObject != null) {
            UserBean user = fromJson3(userJsonObject, UserBean.class);
            JsonHelper.parseExternalPlatforms(user, userJsonObject);
            // The user set here replaces the one Gson built, so the platform fields filled by
            // parseExternalPlatforms are the ones kept.
            bean.setUser(user);
        }

    }

}
