package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.meipaimv.web.url.checker.LocalOrNetworkUrlChecker;
import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

public class RequestProxyCommand extends BaseJsCommand {
	final boolean needAuth;
	private JsBridgeListener listener;
	boolean showError;
	boolean showLoading;

	public RequestProxyCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri,
							   @NonNull final JsBridgeListener listener, final boolean needAuth) {
		super(activity, webView, uri);
		this.needAuth = needAuth;
		this.listener = listener;
	}

	final void showErrorMessage(String msg) {
		if ((this.showError) && (!HostUtils.isEmptyOrNull(msg))) {
			this.listener.onOpenAppScheme(msg);
		}
	}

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
		run(new RequestProxyCommand$1(this, Model.class));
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
}
