/* Stand-in for the account SDK's text field that reports the back key pressed while the keyboard is up. */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AccountSdkLoginBackEditText extends EditText {
    private OnBackListener backListener;

    public AccountSdkLoginBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackListener {
        void onBack();
    }
}
