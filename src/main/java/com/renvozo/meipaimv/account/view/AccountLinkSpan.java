/*
 * An abstract clickable text span that draws its text underlined in the colorb3b3b3 resource
 * colour, leaving the click action to each subclass.
 */
package com.renvozo.meipaimv.account.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

public abstract class AccountLinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(MeiPaiApplication.getInstance().getResources().getColor(R.color.colorb3b3b3));
        ds.setUnderlineText(true);
    }
}
