/*
 * Lets a retry go ahead only when the tap is not a double click and the network is available, and
 * shows a network error toast when the network is down.
 */
package com.renvozo.meipaimv.community.feedline;

import com.renvozo.core.OnRetryConditionChecker;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;

/**
 * 网络重试检测器
 */
public class NetworkRetryChecker implements OnRetryConditionChecker {
    @Override
    public boolean isConditionPass() {
        // 检测点击频率，网络状况
        if (!UiHelper.isDoubleClick()) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                UiHelper.showToastById(R.string.error_network);
            } else {
                return true;
            }
        }
        // A double click also returns false here, but shows no toast.
        return false;
    }
}
