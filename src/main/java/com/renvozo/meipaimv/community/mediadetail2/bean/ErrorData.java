package com.renvozo.meipaimv.community.mediadetail2.bean;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;

/**
 * A failed request: the server's error bean, or the local exception; one of them is set.
 */
public class ErrorData {

    private final ErrorBean errorBean;
    private final APIException exception;

    public ErrorData(@Nullable ErrorBean errorBean, @Nullable APIException exception) {
        this.errorBean = errorBean;
        this.exception = exception;
    }

    @Nullable
    public ErrorBean getErrorBean() {
        return errorBean;
    }

    @Nullable
    public APIException getException() {
        return exception;
    }
}
