/*
 * Single callback that receives each SDK login result for handling.
 */
package com.renvozo.meipaimv.account.handler;

import com.renvozo.library.account.b.h;

/**
 * 处理账号 SDK 返回的结果
 */
public interface LoginResultHandler {

    void handleResult(h loginResult);
}
