/*
 * Handles a login result by reading an optional message from the JSON in the result's c field. If
 * the result's a field holds an Activity, it then waits 300 ms on a Handler, finishes that
 * Activity and shows the message as a toast. The message and the weak Activity reference are
 * fields shared between handleResult and the posted Runnable, so the Runnable reads whatever the
 * latest call stored.
 */
package com.renvozo.meipaimv.account.handler;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.renvozo.library.account.b.h;
import com.renvozo.meipaimv.base.UiHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 延时关闭页面
 *
 */
public class DelayedFinishHandler implements LoginResultHandler {

    /**
     * Kept weak so the pending 300 ms callback does not hold a closed page in memory; if it has
     * been collected, run skips finish.
     */
    private WeakReference<Activity> activityRef;
    private String message;

    @Override
    public void handleResult(h loginResult) {
        if (!TextUtils.isEmpty(loginResult.c)) {
            try {
                JSONObject jsonObject = new JSONObject(loginResult.c);
                // getString throws when the key is absent, and the catch then leaves message at
                // its previous value, which may come from an earlier call.
                message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loginResult.a != null) {
            activityRef = new WeakReference<>(loginResult.a);
            // new Handler() binds to the calling thread's Looper, so handleResult must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityRef != null) {
                        Activity activity = activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                    // The toast runs only inside the posted Runnable, so with a null a field a
                    // parsed message is stored but never shown.
                    if (!TextUtils.isEmpty(message)) {
                        UiHelper.showDefaultToast(message);
                    }
                }
            }, 300);
        }
    }
}
