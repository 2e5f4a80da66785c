package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.api.OauthApi2;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.webview.mtscript.h;
import com.renvozo.webview.utils.f;

import java.util.HashMap;

class RequestProxyCommand$1 extends h.a_2<RequestProxyCommand.Model> {
	final RequestProxyCommand command;

	RequestProxyCommand$1(RequestProxyCommand command, Class cls) {
		command.super(cls);
		this.command = command;
	}

	@Override
	protected void a(RequestProxyCommand.Model model) {
		String url = model.url;
		final HashMap<String, String> data = model.data;
		String showError = model.show_error;
		String showLoading = model.show_loading;
		String loadingText = model.loading_text;
		final String hostname = model.hostname;
		final String cacheKey = model.cache_key;
		this.command.showError = ((HostUtils.isEmptyOrNull(showError)) ? false : Boolean.valueOf(showError).booleanValue());
		this.command.showLoading = ((HostUtils.isEmptyOrNull(showLoading)) ? false : Boolean.valueOf(showLoading).booleanValue());
		String newHostname = hostname;
		if (HostUtils.isEmptyOrNull(hostname)) {
			switch (ApplicationConfigure.getApiEnviron()) {
				case PRE:
					newHostname = "http://pre.site.example";
					break;
				case BETA:
					newHostname = "http://beta.site.example";
					break;
				default:
					newHostname = "https://www.site.example";
					break;
			}
		}
		final String fullUrl = newHostname + url;
		final RequestParams params = this.command.buildRequest(data);
		this.command.showLoading(loadingText);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Referer", newHostname);
		headers.put("User-Agent", f.a(BaseApplication.a(), ApiConfig.getUserAgentExtra()));
		new OauthApi2(AccountHelper.getOauthBean()).request(fullUrl, headers, params,
				new RequestProxyCommand$1$1(this, cacheKey, fullUrl), this.command.needAuth);
	}
}
