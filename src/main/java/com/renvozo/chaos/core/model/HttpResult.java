package com.renvozo.chaos.core.model;

/**
 * Outcome of one GET: response code, body text (null when not read) and time taken in ms.
 */
public class HttpResult {

    private int responseCode;
    private String content;
    private int costTime;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getContent() {
        return content;
    }
}
