package com.renvozo.meipaimv.bean;

import org.json.JSONObject;

/**
 * The newest app version; check_auth is read by VersionBeanDeserializer.
 */
public class VersionBean extends BaseBean {
    private String version;
    private String caption;
    private String description;
    private String url;
    private transient JSONObject check_auth;

    public String getVersion() {
        return version;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setCheck_auth(JSONObject check_auth) {
        this.check_auth = check_auth;
    }
}
