/*
 * JsBridge command that proxies an HTTP request from the page through the app's API client and
 * returns the response as a post-message script. doAction hands a ProxyRequestHandler to the
 * inherited run overload. Its callback reads the Model, sets the error and loading flags on the
 * command, and builds the URL, headers and params before starting a RequestProxyApi request.
 * ProxyResponseHandler then answers the page, may write the response to WebCache, and clears the
 * loading state. Because the flags live on the command, each request overwrites the flags of the
 * one before.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.RequestProxyApi;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.helper.WebCache;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CacheHandler;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.meipaimv.web.url.checker.LocalOrNetworkUrlChecker;
import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.h;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.f;

import java.util.HashMap;

public class RequestProxyCommand extends BaseJsCommand {
	/**
	 * Passed along with every request to choose whether it goes out authenticated; fixed at
	 * construction.
	 */
	final boolean needAuth;
	private JsBridgeListener listener;
	/**
	 * Set from the page's show_error and show_loading on every request; both start false.
	 */
	boolean showError;
	boolean showLoading;

	public RequestProxyCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri,
							   @NonNull final JsBridgeListener listener, final boolean needAuth) {
		super(activity, webView, uri);
		this.needAuth = needAuth;
		this.listener = listener;
	}

	/**
	 * The error text reaches the listener's onOpenAppScheme only when the page asked for errors
	 * and the text is non-empty.
	 */
	final void showErrorMessage(String msg) {
		if ((this.showError) && (!HostUtils.isEmptyOrNull(msg))) {
			this.listener.onOpenAppScheme(msg);
		}
	}

	/**
	 * Loading is shown with onTitleChanged(true, text) and cleared with onTitleChanged(false,
	 * null), and only when the page asked for it.
	 */
	final void hideLoading() {
		if (this.showLoading) {
			this.listener.onTitleChanged(false, null);
		}
	}

	final void showLoading(String msg) {
		if (this.showLoading) {
			this.listener.onTitleChanged(true, msg);
		}
	}

	final String buildSuccessResponse(final String data) {
		return buildResponse(new HashMap<String, String>() {
			{
				put("data", (HostUtils.isEmptyOrNull(data)) ? "''" : data);
			}
		});
	}

	final String buildErrorResponse(final String error) {
		return buildResponse(new HashMap<String, String>() {
			{
				put("data", "{error_code:110, error:'" + ((HostUtils.isEmptyOrNull(error)) ? "''" : error) + "'}");
			}
		});
	}

	/**
	 * Copies each entry into RequestParams. Any exception, such as one from a null map, is printed
	 * and the params built so far are returned, so null data yields empty params.
	 */
	public RequestParams buildRequest(HashMap<String, String> data) {
		RequestParams requestParams = new RequestParams();
		try {
			for (String key : data.keySet()) {
				requestParams.put(key, data.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestParams;
	}

	@Override
	public void doAction() {
		run(new ProxyRequestHandler(this, Model.class));
	}

	@NonNull
	@Override
	public CommandHandler createHandler() {
		return new LocalOrNetworkUrlChecker();
	}

	@Override
	public void onDataReceived(@NonNull final Object data) {
	}

	public static class Model implements UnProguard {
		public String url;
		public HashMap<String, String> data;
		public String show_error;
		public String show_loading;
		public String loading_text;
		public String cache_key;
		public String type;
		public String hostname;
	}

	static class ProxyRequestHandler extends h.a_2<RequestProxyCommand.Model> {
		final RequestProxyCommand command;

		ProxyRequestHandler(RequestProxyCommand command, Class cls) {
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
			// Boolean.valueOf is true only for "true" in any letter case, so values like "1" or
			// "yes" leave the flag false.
			this.command.showError = ((HostUtils.isEmptyOrNull(showError)) ? false : Boolean.valueOf(showError).booleanValue());
			this.command.showLoading = ((HostUtils.isEmptyOrNull(showLoading)) ? false : Boolean.valueOf(showLoading).booleanValue());
			String newHostname = hostname;
			// With no hostname from the page, the host follows the API environment: pre, beta, or
			// the production host for any other environment.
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
			// The Referer is the bare host, and the User-Agent is whatever f.a returns for the
			// application and ApiConfig's extra string.
			headers.put("Referer", newHostname);
			headers.put("User-Agent", f.a(BaseApplication.a(), ApiConfig.getUserAgentExtra()));
			new RequestProxyApi(AccountHelper.getOauthBean()).request(fullUrl, headers, params,
					new ProxyResponseHandler(this, cacheKey, fullUrl), this.command.needAuth);
		}
	}

	static class ProxyResponseHandler extends ApiRequest<String> {
		final String cacheKey;
		final String fullUrl;
		final ProxyRequestHandler parent;

		ProxyResponseHandler(ProxyRequestHandler parent, String cacheKey, String fullUrl) {
			this.parent = parent;
			this.cacheKey = cacheKey;
			this.fullUrl = fullUrl;
		}

		@Override
		public void onErrorBean(ErrorBean errorBean) {
			// An error bean is still passed to the page as success data, with its raw response in
			// the data field and no error message shown.
			this.parent.command.run(this.parent.command.buildSuccessResponse(errorBean.getResponse()));
			this.parent.command.hideLoading();
		}

		@Override
		public void onException(APIException exception) {
			String errorType;
			// A null exception gives a null error type, so the page gets error:'''' and no message
			// is shown.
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
			// The response is cached only when the cache key and response are both non-empty and
			// CacheHandler accepts the full URL; the page is answered either way.
			if ((!HostUtils.isEmptyOrNull(this.cacheKey)) && (!HostUtils.isEmptyOrNull(response)) && (new CacheHandler().checkUrl(this.fullUrl))) {
				WebCache.writeCache(this.cacheKey, response);
			}
			this.parent.command.run(this.parent.command.buildSuccessResponse(response));
			this.parent.command.hideLoading();
		}
	}
}
