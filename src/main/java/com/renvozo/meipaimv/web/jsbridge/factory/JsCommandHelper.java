/*
 * Maps a bridge URI's host to a command object and builds the javascript: URLs the controller
 * loads into the WebView. Command creation is package-private and reached through CommandFactory.
 * The script builders join the current access token, language and caller-supplied text into calls
 * on MPJs or WebviewJsBridge; arguments marked as data are inserted without quotes and must
 * already be JavaScript expressions.
 */
package com.renvozo.meipaimv.web.jsbridge.factory;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.BridgeDismissCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.BridgeInvokeCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageGetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageSetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.RequestProxyCommand;
import com.renvozo.webview.core.CommonWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理通用 web 协议命令：网络请求代理、本地参数缓存、关闭与后退；并构建注入 WebView 的脚本。
 */

public class JsCommandHelper {

    /**
     * 创建对应协议处理的命令
     *
     * @param fragment 总的 fragment
     * @param webView  总的 webView 用于 loadUrl
     * @param uri      当前 uri，用于提取相关参数
     * @param listener jsBridge 回调监听器
     * @return 对应协议的命令，不支持时为 null
     */
    static BaseJsCommand createCommand(@NonNull BaseFragment fragment,
                                       @NonNull CommonWebView webView,
                                       @NonNull Uri uri,
                                       @NonNull JsBridgeListener listener) {
        // Stays null when the activity is null or finishing, or when no case matches the host.
        BaseJsCommand command = null;
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            String commandScheme = uri.getHost();
            // Matching is case-sensitive, unlike the controller's openapp check; closeWebview
            // matches but closewebview gives null.
            switch (commandScheme) {
                case "getproxy":
                    // The get and post proxies share one class and differ only in the final flag:
                    // false here, true for postproxy.
                    command = new RequestProxyCommand(activity, webView, uri, listener, false);
                    break;
                case "postproxy":
                    command = new RequestProxyCommand(activity, webView, uri, listener, true);
                    break;
                case "localstorageset":
                    command = new LocalStorageSetCommand(activity, webView, uri);
                    break;
                case "localstorageget":
                    command = new LocalStorageGetCommand(activity, webView, uri);
                    break;
                case "closeWebview":
                    command = new BridgeInvokeCommand(activity, webView, uri, listener);
                    break;
                case "goBack":
                    command = new BridgeDismissCommand(activity, webView, uri, listener);
                    break;
            }
        }
        return command;
    }

    /**
     * 构建一条更新命令的协议
     * <p>
     * 目前用于登陆/注销时，需要手动将 token 更新一下.
     *
     * @return 更新命令的脚本
     */
    public static String buildUpdateScript() {
        StringBuilder sb = new StringBuilder();

        // With token T and language L the result is
        // javascript:MPJs.dispatchEvent('_update_',{access_token:'T', local:1, language: 'L'});
        sb.append("javascript:MPJs.dispatchEvent('_update_',");
        sb.append("{access_token:'");
        sb.append(AccountHelper.getOauthBean().getAccess_token());
        sb.append("', local:1, language: '");
        sb.append(ApiConfig.getLanguage());
        sb.append("'});");
        return sb.toString();
    }

    /**
     * 创建 _init_ 脚本
     *
     * @return _init_ 脚本
     */
    public static String buildInitScript(String browserOpt) {
        // Width in density-independent pixels, truncated by the int cast; for example 1080 px at
        // density 3.0 gives 360.
        int width = (int) (com.renvozo.library.util.display.DisplayUtils.getScreenWidth() / com.renvozo.library.util.display.DisplayUtils.getDensity());
        final String access_token = AccountHelper.getOauthBean().getAccess_token();
        final String language = ApiConfig.getLanguage();
        // A non-empty browserOpt is added raw as data, so it must be a JS expression such as a
        // JSON object.
        if (TextUtils.isEmpty(browserOpt)) {
            return "javascript:MPJs.dispatchEvent('_init_', {width:" + width
                    + ", access_token: '" + access_token + "', language: '" +
                    language + "', local:1});";
        } else {
            return "javascript:MPJs.dispatchEvent('_init_', {width:" + width
                    + ", access_token: '" + access_token + "', language: '" +
                    language + "', local:1, data: " + browserOpt + "});";
        }
    }

    public static String buildDispatchScript(String func, int index, String data) {
        // func is quoted but data is not; func cb, index 2 and data 'ok' give
        // javascript:WebviewJsBridge.dispatchEvent('cb',{type:2,data:'ok'});
        return "javascript:WebviewJsBridge.dispatchEvent('" + func + "',{type:" + index + ",data:" + data + "});";
    }

    public static String buildPostMessageScript(String handler, @Nullable HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:")
          .append("MPJs.postMessage({");
        // Each entry becomes key:value with the value unquoted, in HashMap order, followed by
        // handler; a null map leaves only handler, as in
        // javascript:MPJs.postMessage({handler:'h'});
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
            }
        }
        sb.append("handler:'").append(handler).append("'});");
        return sb.toString();
    }
}
