/* Stand-in for the account SDK's two-button dialog: a text with a negative and a positive button. */
package com.renvozo.library.account.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder collects the text, button labels and click listeners, then create lays them out in code:
 * a vertical layout padded by 16dp converted to pixels, the text above two equal-width buttons,
 * negative first.
 */
public class LoginDialog extends Dialog {

    private LoginDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String content;
        private String negativeText;
        private String positiveText;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setOnNegativeClickListener(View.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setOnPositiveClickListener(View.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public LoginDialog create() {
            LoginDialog dialog = new LoginDialog(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(context);
            text.setText(content);
            root.addView(text);
            LinearLayout buttons = new LinearLayout(context);
            buttons.addView(button(negativeText, negativeListener));
            buttons.addView(button(positiveText, positiveListener));
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private Button button(String label, View.OnClickListener listener) {
            Button button = new Button(context);
            button.setText(label);
            button.setOnClickListener(listener);
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return button;
        }
    }
}
