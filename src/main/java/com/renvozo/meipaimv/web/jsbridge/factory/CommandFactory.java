/*
 * A public entry point for JsCommandHelper.createCommand, which is package-private. It passes all
 * four arguments through and returns the helper's result unchanged, null included.
 */
package com.renvozo.meipaimv.web.jsbridge.factory;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.webview.core.CommonWebView;

/**
 * 对 {@link JsCommandHelper} 创建命令的封装
 */
public class CommandFactory {

    /**
     * 由 {@link com.renvozo.meipaimv.web.jsbridge.JsBridgeController#executeCommand(String, Uri)} 调用
     *
     * @return 对应协议的命令，不支持时为 null
     */
    public static BaseJsCommand createCommand(@NonNull BaseFragment fragment,
                                              @NonNull CommonWebView webView,
                                              @NonNull Uri uri,
                                              @NonNull JsBridgeListener listener) {
        BaseJsCommand command = JsCommandHelper.createCommand(fragment, webView, uri, listener);

        return command;
    }
}
