/*
 * Holds network and storage error messages as static strings read from the application's
 * resources. The static initializer fills them on first use of the class, so the application
 * object must already be available by then.
 */
package com.renvozo.meipaimv.api.net;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.framework.R;

/**
 * 网络错误提示相关字符串
 */
public class ErrorStrings {
    public static String networkError;
    public static String requestError;
    public static String requestErrorFallback;
    public static String serverUnresponsive;
    public static String networkErrorFallback;
    public static String fileNotFound;
    public static String storageUnavailable;
    public static String requestErrorDefault;
    public static String unknownRequestError;

    static {
        loadStrings();
    }

    /**
     * 加载字符串
     */
    public static void loadStrings() {
        networkError = BaseApplication.getApplication().getResources().getString(R.string.error_network);
        requestError = BaseApplication.getApplication().getResources().getString(R.string.request_error);
        // The fallback and default fields hold the same strings as requestError and networkError,
        // and calling loadStrings again re-reads all of them together from the current resources.
        requestErrorFallback = requestError;

        serverUnresponsive = BaseApplication.getApplication().getResources().getString(R.string.server_unresponse);
        networkErrorFallback = networkError;

        fileNotFound = BaseApplication.getApplication().getResources().getString(R.string.unfound_file);
        storageUnavailable = BaseApplication.getApplication().getResources().getString(R.string.storage_unable);

        requestErrorDefault = requestError;
        unknownRequestError = BaseApplication.getApplication().getResources().getString(R.string.request_error_unknown);
    }
}
