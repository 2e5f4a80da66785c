package com.renvozo.meipaimv.api.error;

import com.renvozo.library.util.Debug.Debug;

/**
 * Log of the error handling. It also counts the error dialogs on screen: an entry ending in
 * " dialog show" opens one and " dialog dismiss" closes it. While one is open the handling is
 * processing and no other error is shown. Used on the main thread only.
 */
class ErrorLogger {
    private static final String TAG = "ErrorHandler";
    private static int openDialogs = 0;

    static void log(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        String text = sb.toString();
        Debug.d(TAG, text);
        if (text.endsWith(" dialog show")) {
            openDialogs++;
        } else if (text.endsWith(" dialog dismiss") && openDialogs > 0) {
            openDialogs--;
        }
    }

    static boolean isProcessing() {
        return openDialogs > 0;
    }
}
