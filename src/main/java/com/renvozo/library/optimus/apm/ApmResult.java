package com.renvozo.library.optimus.apm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the APM server to an upload: a JSON object whose "code" is 0 on success and whose
 * "error" tells what went wrong otherwise.
 */
public class ApmResult {

    private boolean success;
    private String error;
    private String response;

    /**
     * @return the result, or null when the body is not a JSON object
     */
    public static ApmResult parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            ApmResult result = new ApmResult();
            result.success = json.optInt("code", -1) == 0;
            result.error = json.optString("error", null);
            result.response = body;
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getResponse() {
        return response;
    }
}
