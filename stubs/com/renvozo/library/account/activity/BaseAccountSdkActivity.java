/* Stand-in for the account SDK's base activity: its toasts. */
package com.renvozo.library.account.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Shows short toasts on the UI thread, by resource or text.
 */
public class BaseAccountSdkActivity extends FragmentActivity {

    public void showToast(int resId) {
        showToastMessage(getString(resId));
    }

    public void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
