/*
 * Makes a span of text clickable and draws it without an underline. A click reads the bound
 * URLSpanBean and either starts a view intent for its scheme, when StoragePaths.isMtmvScheme
 * accepts it, or opens its url through WebLauncher. A null bean makes the click do nothing.
 */
package com.renvozo.meipaimv.util.span;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.scheme.SchemeIntents;

/**
 * URL文本点击span
 */
public class UrlClickableSpan extends ClickableSpan {
    private static final String TAG = UrlClickableSpan.class.getName();
    private URLSpanBean urlSpanBean;

    public UrlClickableSpan(URLSpanBean urlSpanBean) {
        this.urlSpanBean = urlSpanBean;
    }

    @Override
    public void onClick(View widget) {

        if (urlSpanBean != null) {
            String scheme = urlSpanBean.getScheme();
            // This is not an activity context, which is why the scheme intent below needs
            // FLAG_ACTIVITY_NEW_TASK before it is started.
            Context context = BaseApplication.getApplication().getApplicationContext();
            if (!TextUtils.isEmpty(scheme)) {
                if (StoragePaths.isMtmvScheme(scheme)) {
                    Intent intent = SchemeIntents.createViewIntentFromString(scheme);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // A non-empty scheme that fails the check is only logged, and the url is not
                    // tried in its place.
                    Debug.e(TAG, "processUrl url is not scheme");
                }
            } else {
                // Only a null or empty scheme reaches the url branch, and the page is built with
                // an empty title.
                String url = urlSpanBean.getUrl();
                WebLauncher.launch(context, new LaunchWebParams.Builder(url, "").build());
            }
        }
    }

    /**
     * The base ClickableSpan drawing is not applied because super is not called, so the text keeps
     * the paint's own color and only the underline is turned off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        //去掉下划线
        ds.setUnderlineText(false);
    }
}
