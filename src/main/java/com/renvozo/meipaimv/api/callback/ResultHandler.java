package com.renvozo.meipaimv.api.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.event.EmptyModelOne;

import org.greenrobot.eventbus.EventBus;

/**
 * Delivers the results of ApiRequest on the main thread. what: 0 error bean, 1 result, 2 list
 * (arg1 holds the status code), 3 exception, 4 the session is no longer valid.
 */
public class ResultHandler extends Handler {

    public ResultHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ResultWrapper wrapper = (ResultWrapper) msg.obj;
        switch (msg.what) {
            case 0:
                wrapper.request.onErrorBean((ErrorBean) wrapper.data);
                break;
            case 1:
            case 2:
                wrapper.request.dispatchResult(msg.arg1, wrapper.data);
                break;
            case 3:
                wrapper.request.onException((APIException) wrapper.data);
                break;
            case 4:
                // The server no longer takes the token: sign out and let the pages know.
                if (AccountHelper.isLoggedIn()) {
                    AccountHelper.logout();
                    EventBus.getDefault().post(new EmptyModelOne());
                }
                break;
            default:
                break;
        }
    }
}
