package com.renvozo.meipaimv.bean;

/**
 * An API error body: {"error": "...", "error_code": 123}. response and statusCode are filled by
 * ApiRequest from the raw reply.
 */
public class ErrorBean extends BaseBean {
    private String error;
    private int error_code;
    private String response;
    private int statusCode;

    public String getError() {
        return error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
