/*
 * Wraps a failed API call as a checked exception that carries the HTTP status code, the raw
 * response body and an error text for display. The three-argument constructor swaps a known error
 * type for the text registered in a shared static map. The ERROR_* constants give ready-made
 * localized messages read from the app's string resources.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.framework.R;

import java.util.HashMap;

/**
 * 接口异常封装
 *
 */
public class APIException extends Exception {
    /**
     * Shared by all instances. When the three-argument constructor gets an errorType that is a key
     * here, it stores the mapped text instead of the key.
     */
    private static HashMap<String, String> mErrorTextMap = new HashMap<String, String>();

    public String response;    //HTTP返回数据
    public int statusCode;   //错误码
    public String errorType;    //错误类型

    /**
     * This and the other ERROR_* strings are read once, when the class is first initialized, so
     * BaseApplication.getApplication() must already return the application by then.
     */
    public static final String ERROR_STORAGE = BaseApplication.getApplication().getString(R.string.error_no_storage_toast);

    public static final String ERROR_CLIENT_EXCEPTION = BaseApplication.getApplication().getString(R.string.error_client_exception);

    public static final String ERROR_SERVER_EXCEPTION = BaseApplication.getApplication().getString(R.string.error_server_exception);
    public static final String ERROR_REQUEST_ERROR = BaseApplication.getApplication().getString(R.string.request_error);
    public static final String ERROR_DATA_ANALYSIS = BaseApplication.getApplication().getString(R.string.error_data_illegal);

    public APIException() {
        super();
    }

    /**
     * errorType goes through mErrorTextMap: a key that is found stores the mapped text, and any
     * other value, including null, is stored unchanged.
     */
    public APIException(int statusCode, String response, String errorType) {
        this.statusCode = statusCode;
        this.response = response;
        this.errorType = mErrorTextMap.containsKey(errorType) ? mErrorTextMap
                .get(errorType) : errorType;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
