/* Stand-in for the account service's sign-in answer: meta (code 0 is success, msg) and the response data. */
package com.renvozo.library.account.bean;

import com.google.gson.JsonObject;

public class AccountSdkLoginResponseBean {
    private MetaBean meta;
    private JsonObject response;

    public MetaBean getMeta() {
        return meta;
    }

    public JsonObject getResponse() {
        return response;
    }

    public static class MetaBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
