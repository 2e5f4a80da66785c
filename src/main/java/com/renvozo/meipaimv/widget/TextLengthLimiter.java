/*
 * Enforces a soft length limit on an EditText. After every edit the text is measured, optionally
 * counting each URL as a fixed 10 units. A counter view shows how far past the limit the text is.
 * Once the text exceeds the limit by more than extraLength, it is cut back. attachWatcher must be
 * called to start this, and the watcher passes every TextWatcher callback on to an optional
 * TextChangeListener before updating the count.
 */
package com.renvozo.meipaimv.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.util.TextLengthUtils;
import com.renvozo.meipaimv.util.EmojiUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLengthLimiter {

    /**
     * The overflow allowed beyond maxLength before the text is truncated; up to that point the
     * counter only shows a negative number.
     */
    public int extraLength = 100;

    public interface TextChangeListener {
        void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged2(CharSequence s, int start, int before, int count);

        void onAfterTextChanged(Editable s);
    }

    private long maxLength;

    private EditText editText;

    private TextView counterView;

    private Pattern urlPattern;

    private TextChangeListener changeListener;

    public TextLengthLimiter(EditText editText, TextView counter, long maxLength) {
        this(editText, counter, maxLength, 100, false);
    }

    public TextLengthLimiter(EditText editText, TextView counter, long maxLength, int extraLength, boolean url) {
        this.editText = editText;
        this.counterView = counter;
        this.maxLength = maxLength;
        this.extraLength = extraLength;
        if (url) {
            urlPattern = Pattern
                    .compile(
                            "(http|https):\\/\\/[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9]+)+([-A-Z0-9a-z_\\$\\.\\+\\!\\*\\(\\)\\/\\,\\:;@&=\\?~#%]*)*",
                            Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Characters from 1 to 126 count as half a unit and every other UTF-16 char counts as one. For
     * example, "ab中" gives 0.5 + 0.5 + 1 = 2.0, and an emoji stored as a surrogate pair counts
     * 2.0.
     */
    public static float getWeightedLength(CharSequence input) {
        float result = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c > 0 && c < 127) {
                result += 0.5;
            } else {
                result += 1;
            }
        }
        return result;
    }

    /**
     * Does nothing when there is no EditText or maxLength is 0, so no counting or truncation
     * happens in those cases.
     */
    public void attachWatcher() {
        if (editText != null && maxLength != 0) {
            editText.addTextChangedListener(new LimitTextWatcher());
        }
    }

    private final class LimitTextWatcher implements TextWatcher {

        /**
         * The listener sees the edited text before the count is updated or any truncation replaces
         * it.
         */
        public void afterTextChanged(Editable s) {
            if (changeListener != null) {
                changeListener.onAfterTextChanged(s);
            }
            updateRemaining();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (changeListener != null) {
                changeListener.onBeforeTextChanged(s, start, count, after);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (changeListener != null) {
                changeListener.onTextChanged2(s, start, before, count);
            }
        }
    }

    public void setTextChangeListener(TextChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A maxLength of zero or less turns off both counting and truncation.
     */
    public void updateRemaining() {
        if (maxLength <= 0) {
            return;
        }
        String text = editText.getText().toString();
        long remaining;
        long count = TextLengthUtils.getLength(text);
        float total = 0L;
        float count2 = 0L;
        ArrayList<Float> urlCountList = new ArrayList<Float>();
        if (urlPattern != null) {
            Matcher matchUrl = urlPattern.matcher(text);
            while (matchUrl.find()) {
                count2 = getWeightedLength(matchUrl.group());
                urlCountList.add(count2);
                total += count2;
            }
            count = (long) Math.round(getWeightedLength(text) - total) + urlCountList.size() * 10;
        }
        remaining = maxLength - count;

        // The cut length passed on is maxLength plus extraLength, plus the URLs' weight minus 10
        // per URL, plus the value from EmojiUtils.getTextWidth. When the watcher is attached,
        // setText fires it again, so this method runs once more on the shortened text and updates
        // the counter.
        if (remaining < (0 - extraLength) && editText != null) {
            total -= urlCountList.size() * 10;
            count2 = EmojiUtils.getTextWidth(text, maxLength + extraLength + total);
            String newText = EmojiUtils.truncateSafely(text, (int) (maxLength + extraLength + total + count2));
            editText.setText(newText);
            // Puts the cursor after the last character of the replaced text.
            editText.setSelection(editText.getText().length());
        } else if (counterView != null) {
            // Only an overflow is shown, as a negative number such as "-3"; the counter is hidden
            // at or under the limit.
            if (remaining < 0) {
                counterView.setText(remaining + "");
                counterView.setVisibility(View.VISIBLE);
            } else {
                counterView.setVisibility(View.GONE);
            }
        }
    }
}
