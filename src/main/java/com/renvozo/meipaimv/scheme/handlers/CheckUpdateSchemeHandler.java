/*
 * Sends an update-check scheme straight to CheckUpdateActivity through SchemeManager.startIntent
 * and reads nothing from the scheme data, so every such scheme opens the same screen.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.settings.CheckUpdateActivity;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;

/**
 * 版本更新
 */
public class CheckUpdateSchemeHandler extends SchemeHandler{

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Intent intent = new Intent(host, CheckUpdateActivity.class);
        SchemeManager.startIntent(host, intent);
    }
}
