/*
 * Receives a scheme URI as intent data, forwards it to OpenAppScheme.handleOpenAppUrl and then
 * finishes itself. createIntent builds the intent that targets this activity, with the scheme
 * string parsed into the data field.
 */
package com.renvozo.meipaimv.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class MTSchemeActivity extends BaseActivity {
    public static Intent createIntent(Context context, String scheme) {
        if (ApplicationConfigure.isAlphaOrInternal()) {
            Debug.log("MTSchemeActivity", "new Intent scheme = " + scheme);
        }
        Intent intent = new Intent(context, MTSchemeActivity.class);
        intent.setData(Uri.parse(scheme));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // With no intent data there is nothing to dispatch, so the activity closes at once without
        // showing anything.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        final Uri uri = intent.getData();
        if (uri == null) {
            if (ApplicationConfigure.isAlphaOrInternal()) {
                Debug.log("MTSchemeActivity", "uri = null");
            }
            return;
        }
        OpenAppScheme.handleOpenAppUrl(this, uri.toString());
        finish();
    }

}
