/*
 * Posts an EmptyModelTwo event on the default EventBus, then falls through to the password marking
 * and base handling of HasPasswordLoginHandler.
 */
package com.renvozo.meipaimv.account.handler;

import com.renvozo.library.account.b.h;
import com.renvozo.meipaimv.event.EmptyModelTwo;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送事件并标记设置密码
 *
 */
public class LoginEventHandler extends HasPasswordLoginHandler {
    @Override
    public void handleResult(h loginResult) {
        // 发送事件
        EventBus.getDefault().post(new EmptyModelTwo());
        super.handleResult(loginResult);
    }
}
