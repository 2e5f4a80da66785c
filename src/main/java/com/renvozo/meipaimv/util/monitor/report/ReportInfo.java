/*
 * Exposes the app info string, the app code and the logged-in user id for crash reports, each read
 * on demand from AppUtils and AccountHelper.
 */
package com.renvozo.meipaimv.util.monitor.report;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.util.AppUtils;

public class ReportInfo {

    public static String getStringInfo() {
        return AppUtils.getAppInfo();
    }

    public static int getIntInfo() {
        return AppUtils.getAppCode();
    }

    public static long getUserId() {
        return AccountHelper.getOauthBean().getUid();
    }
}
