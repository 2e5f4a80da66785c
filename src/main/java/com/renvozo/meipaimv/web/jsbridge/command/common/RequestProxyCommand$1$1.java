package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.meipaimv.web.helper.WebCache;
import com.renvozo.meipaimv.web.url.checker.CacheHandler;

class RequestProxyCommand$1$1 extends ApiRequest<String> {
	final String cacheKey;
	final String fullUrl;
	final RequestProxyCommand$1 parent;

	RequestProxyCommand$1$1(RequestProxyCommand$1 parent, String cacheKey, String fullUrl) {
		this.parent = parent;
		this.cacheKey = cacheKey;
		this.fullUrl = fullUrl;
	}

	@Override
	public void onErrorBean(ErrorBean errorBean) {
		this.parent.command.run(this.parent.command.buildSuccessResponse(errorBean.getResponse()));
		this.parent.command.hideLoading();
	}

	@Override
	public void onException(APIException exception) {
		String errorType;
		if (exception == null) {
			errorType = null;
		} else {
			errorType = exception.getErrorType();
		}
		this.parent.command.run(this.parent.command.buildErrorResponse(errorType));
		this.parent.command.showErrorMessage(errorType);
		this.parent.command.hideLoading();
	}

	@Override
	public void onSuccess(int statusCode, String response) {
		if ((!HostUtils.isEmptyOrNull(this.cacheKey)) && (!HostUtils.isEmptyOrNull(response)) && (new CacheHandler().checkUrl(this.fullUrl))) {
			WebCache.writeCache(this.cacheKey, response);
		}
		this.parent.command.run(this.parent.command.buildSuccessResponse(response));
		this.parent.command.hideLoading();
	}
}
