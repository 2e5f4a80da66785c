/* Stand-in for the account SDK's input filter that caps a field's length. */
package com.renvozo.library.account.login.ui;

import android.content.Context;
import android.text.InputFilter;

public class LimitInputFilter extends InputFilter.LengthFilter {
    public LimitInputFilter(Context context, int max) {
        super(max);
    }
}
