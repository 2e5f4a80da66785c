/*
 * Stand-in for a push message: the raw payload and what the push kit reads from it, a JSON object
 * with "title", "desc", "url" and "extra" (a JSON object or string).
 */
package com.renvozo.pushkit.sdk.info;

import org.json.JSONObject;

public class PushInfo {
    public String payload;
    public String title;
    public String desc;
    public String url;
    public String extra;

    public PushInfo(String payload) {
        this.payload = payload;
        try {
            JSONObject json = new JSONObject(payload);
            title = json.optString("title");
            desc = json.optString("desc");
            url = json.optString("url");
            extra = json.optString("extra");
        } catch (Exception ignored) {
            // not JSON: only the raw payload is known
        }
    }
}
