package com.renvozo.meipaimv.api.callback;

import com.renvozo.meipaimv.api.ApiRequest;

/**
 * A result on its way from the request thread to {@link ResultHandler}.
 */
public class ResultWrapper {
    final ApiRequest request;
    final Object data;

    public ResultWrapper(ApiRequest request, Object data) {
        this.request = request;
        this.data = data;
    }
}
