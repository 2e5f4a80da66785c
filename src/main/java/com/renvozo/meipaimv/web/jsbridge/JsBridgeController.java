/*
 * Connects a CommonWebView to native code. At construction it appends a tag to the user agent and
 * installs a script listener. It then turns bridge URIs from the page into command objects and
 * keeps each command it runs in a map keyed by the URI host. EventBus events and activity results
 * are later passed to every stored command, and login and logout events also push a refreshed
 * token script into the page. A web-started login records a JS callback name, so the later
 * IndexedText event can send its result back to that function. The constructor registers with
 * EventBus, so destroy() must be called to unregister.
 */
package com.renvozo.meipaimv.web.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.net.DownloadCallback;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.IndexedText;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.ModelPlaceholder;
import com.renvozo.meipaimv.event.ModelStub;
import com.renvozo.meipaimv.event.NameHolder;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.PermissionDialogs;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.web.helper.WebLog;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.jsbridge.factory.CommandFactory;
import com.renvozo.meipaimv.web.jsbridge.factory.JsCommandHelper;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.webview.a.b;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandOpenAppScript;
import com.renvozo.webview.mtscript.f;
import com.renvozo.webview.mtscript.g;
import com.renvozo.webview.mtscript.i;
import com.renvozo.webview.mtscript.j;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * webView JsBridge协议，封装WebView初始化、脚本和commands管理
 */

public class JsBridgeController {
    private static final String TAG = JsBridgeController.class.getSimpleName();

    /**
     * Keyed by URI host, so a second command for the same action replaces the first, and only the
     * latest one receives events and activity results.
     */
    private final HashMap<String, BaseJsCommand> commands = new HashMap<>();
    private final BaseFragment fragment;
    private final CommonWebView webView;
    /**
     * Created on the constructing thread's Looper and passed to the camera-permission dialog;
     * destroy() removes anything still queued on it.
     */
    private Handler handler = new Handler();
    private JsBridgeListener listener;
    /**
     * Recorded by onEventAccountWebLogin and read by onEventAccountJsCallback; it is never reset,
     * so every later IndexedText event is sent to the same function.
     */
    private String webLoginJsCallback;

    public JsBridgeController(@NonNull BaseFragment fragment,
                              @NonNull CommonWebView webView) {
        this.fragment = fragment;
        this.webView = webView;
        initWebView();
        // Registration is what makes the @Subscribe methods below receive events; destroy() undoes
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * Null data is ignored; otherwise every non-null stored command gets the same object, under
     * the commands lock so executeCommand cannot add to the map mid-loop.
     */
    private void dispatchToCommands(Object data) {
        if (data != null) {
            synchronized (commands) {
                for (Map.Entry<String, BaseJsCommand> entry : commands.entrySet()) {
                    BaseJsCommand c = entry.getValue();
                    if (c != null) {
                        c.onDataReceived(data);
                    }
                }
            }
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // The new user agent is the existing string with the account login tag from
        // AccountWorkerProxy appended.
        settings.setUserAgent(AccountWorkerProxy.appendWebViewLoginTag(settings.getUserAgentString()));
        // Each callback reads the listener field when it fires, so setListener may come after
        // construction; until then the listener-based callbacks do nothing.
        webView.setMTCommandScriptListener(new b() {
            @Override
            public void b(Context context, boolean isStart) {
                if (listener != null) {
                    listener.onLoadingChanged(isStart);
                }
            }

            @Override
            public void a(Context context, boolean isGoBack) {
                if (listener != null) {
                    // Only the boolean is forwarded; the title is always passed as an empty
                    // string.
                    listener.onTitleChanged(isGoBack, "");
                }
            }

            @Override
            public boolean b(Context context, String url) {
                return false;
            }

            @Override
            public boolean a(Context context, String url) {
                FragmentActivity activity = fragment.getActivity();
                // getActivity() can be null once the fragment is detached, so the dialog is shown
                // only for a live activity.
                if (ActivityUtils.isAlive(activity)) {
                    // 缺少相机权限时提示
                    boolean lost = !MTPermission.hasPermission(context, new String[]{"android.permission.CAMERA"});
                    if (lost) {
                        PermissionDialogs.showCameraPermissionLost(handler, activity,
                                                                   activity.getSupportFragmentManager());
                    }
                }
                // Returns false whether or not the permission dialog was shown.
                return false;
            }

            @Override
            public void a(Context context, WebView webView, String url) {

            }

            @Override
            public String a(Context context, String url, HashMap<String, String> statisticsMap, i callback) {
                return null;
            }

            @Override
            public void a(Context context, String lastUrl, String currentUrl, final b.a_2 callback) {

                // Failure calls the callback's b() and success calls a(); the failure code and
                // response body are not passed on.
                HttpClient.getInstance().download(lastUrl, currentUrl, true, new DownloadCallback() {
                    @Override
                    public void onFailure(int code, String response, String url) {
                        callback.b();
                    }

                    @Override
                    public void onSuccess(String url) {
                        callback.a();
                    }
                });
            }

            @Override
            public String a(Context context, String url, HashMap<String, String> params, HashMap<String, String>
                    statisticsMap, i callback) {
                return null;
            }

            @Override
            public void a(Context context, String eventId, HashMap<String, String> statisticsMap) {
                StatisticsManager.logEvent(eventId, statisticsMap);
            }

            @Override
            public void a(Context context, boolean isStart, String url, String title, j fullScreen) {
                // A null context or empty url launches nothing; isStart and title are never used.
                if (context == null || TextUtils.isEmpty(url)) {
                    return;
                }
                // The top bar is hidden only when fullScreen is non-null and its b field is true,
                // so a null fullScreen keeps the bar.
                boolean enableTopBar = true;
                if (fullScreen != null && fullScreen.b) {
                    enableTopBar = false;
                }
                LaunchWebParams params = new LaunchWebParams
                        .Builder(url, "")
                        .setEnableTopBar(enableTopBar)
                        .build();
                WebLauncher.launch(context, params);
            }

            @Override
            public void a(Context context, String eventId, String key, String value, String statisticsInfo, b.b_2
                    callback) {
            }

            @Override
            public void a(Context context, String eventId, String key, int type, b.b_2 callback) {
            }
        });
    }

    /**
     * 执行Web与APP之间交互协议指令
     *
     * @param page 指定Web页面
     * @param uri  Web请求的 URI
     * @return 当前的 jsbridge 是否支持解析
     */
    public boolean executeCommand(@NonNull String page, @NonNull Uri uri) {
        final String url = uri.toString();
        // When f.b rejects the URL, false is returned and nothing else runs.
        if (f.b(url)) {
            // With no listener set, the URI still counts as handled (true is returned) but no
            // command is built or run.
            if (listener != null) {
                // 提取动作
                String action = uri.getHost();
                // Null when the factory has no case for the host or the activity is gone or
                // finishing.
                BaseJsCommand command = CommandFactory.createCommand(fragment, webView, uri, listener);

                WebLog.logTagged(JsBridgeController.class, "execute page:" + page + "; command:" + action);

                //执行动作：主要解决正常的 Web 协议
                if (command != null && command.isAllowed(page)) {
                    WebLog.logTagged(JsBridgeController.class, "handle work:" + action);

                    synchronized (commands) {
                        commands.put(action, command);
                    }
                    command.doAction();
                }
                //openApp：该类主要解析和跳转其他APP页面
                if ("openapp".equalsIgnoreCase(uri.getHost())) {
                    FragmentActivity activity = fragment.getActivity();
                    // The overridden hook forwards the URL to listener.onUrlChanged; a() is called
                    // at once on the new instance.
                    new MTCommandOpenAppScript(activity, webView, uri) {
                        @Override
                        protected void a(CommonWebView webView, String url) {
                            if (listener != null) {
                                listener.onUrlChanged(url);
                            }
                        }
                    }.a();
                    return true;
                }
                // True whenever the factory built a command, even if isAllowed(page) rejected it;
                // for example, an unknown host gives false.
                return command != null;
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化脚本命令
     */
    public void initJsBridge(@Nullable String browserOpt, boolean isInitPostMessage) {
        WebLog.logTagged(JsBridgeController.class, "initJsBridge");

        // 加载js脚本
        webView.loadUrl(g.a());
        // 与h5协议的一个初始化js方法，可用于注册一些js参数
        if (isInitPostMessage) {
            // The init script is loaded only on request; a null or empty browserOpt leaves out its
            // data field.
            webView.loadUrl(JsCommandHelper.buildInitScript(browserOpt));
        }
    }

    /**
     * True if any stored command requires auth; an empty map gives false. The loop does not stop
     * early, but the result is the same.
     */
    public boolean hasCommandRequiringAuth() {
        boolean hasClosed = false;
        synchronized (commands) {
            for (Map.Entry<String, BaseJsCommand> entry : commands.entrySet()) {
                if (entry.getValue().requiresAuth()) {
                    hasClosed = true;
                }
            }
        }
        return hasClosed;
    }

    /**
     * Every stored command gets every activity result, so each command must check requestCode
     * itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (commands) {
            for (Map.Entry<String, BaseJsCommand> entry : commands.entrySet()) {
                entry.getValue().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setListener(JsBridgeListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        // Unregistering first stops further events from being sent into the map as it is cleared;
        // the handler is then emptied of pending posts.
        EventBus.getDefault().unregister(this);
        commands.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(EmptyModelOne model) {
        // The token script is injected only for a non-null event; the event is then passed to the
        // commands, which drop null anyway.
        if (model != null) {
            webView.loadUrl(JsCommandHelper.buildUpdateScript());
        }
        dispatchToCommands(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShareWebViewResult(ModelStub model) {
        // Share results are not handled here; they only go to the stored commands.
        dispatchToCommands(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(LoginEvent event) {
        if (event != null) {
            webView.loadUrl(JsCommandHelper.buildUpdateScript());
        }
        dispatchToCommands(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountBindPhone(ModelPlaceholder event) {
        dispatchToCommands(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountWebLogin(NameHolder event) {
        // The callback name is stored and login started only when the activity is alive; otherwise
        // the event is dropped.
        FragmentActivity activity = fragment.getActivity();
        if (ActivityUtils.isAlive(activity)) {
            webLoginJsCallback = event.getName();
            LoginLauncher.login((Context) activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountJsCallback(IndexedText event) {
        // Nothing is sent unless a web login stored a callback name; with name cb, index 1 and
        // text {} the script is javascript:WebviewJsBridge.dispatchEvent('cb',{type:1,data:{}});
        if (!TextUtils.isEmpty(webLoginJsCallback) && webView != null) {
            String script = JsCommandHelper.buildDispatchScript(webLoginJsCallback, event.index, event.text);
            WebLog.logTagged(JsBridgeController.class, "handleWebLoginJsCallback=" + script);
            webView.loadUrl(script);
        }
    }

}
