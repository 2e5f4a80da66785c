/*
 * Every factory method goes through newInstanceWithIcon, which puts the message, the spinner flag
 * and the icon id into the arguments. onCreateDialog builds a plain untitled Dialog around a
 * centered vertical LinearLayout from them. The dim and outside-touch flags are fields, read when
 * the dialog is created; setCanceledOnTouchOutside also updates a dialog that already exists. The
 * setCancel and setDismiss methods are aliases of these two settings, and onCancel passes
 * cancellation on to the CancelRequestListener.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small "working on it" dialog: a spinner and/or an icon, with an optional message below.
 * Whether back and outside touches close it, and whether it dims what is behind, are set on the
 * fragment before it shows.
 */
public class CommonProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SPINNER = "spinner";
    private static final String ARG_ICON = "icon";

    /**
     * Hears the user closing the dialog with back or an outside touch.
     */
    public interface CancelRequestListener {
        void onCancel(DialogInterface dialog);
    }

    /**
     * Both default to true and live in fields rather than arguments, so a recreated fragment
     * starts again with true.
     */
    private boolean dimBehind = true;
    private boolean canceledOnTouchOutside = true;
    private CancelRequestListener cancelRequestListener;

    public static CommonProgressDialogFragment newDefaultInstance() {
        // No message, a spinner, and -1 for no icon.
        return newInstanceWithIcon(null, true, -1);
    }

    public static CommonProgressDialogFragment newInstance() {
        return newDefaultInstance();
    }

    public static CommonProgressDialogFragment newInstance(String message) {
        return newInstanceWithIcon(message, true, -1);
    }

    /**
     * @param showSpinner whether the spinning indicator shows
     */
    public static CommonProgressDialogFragment newInstance(String message, boolean showSpinner) {
        return newInstanceWithIcon(message, showSpinner, -1);
    }

    /**
     * @param iconResId a drawable shown above the message, or a negative value for none
     */
    public static CommonProgressDialogFragment newInstanceWithIcon(String message, boolean showSpinner, int iconResId) {
        CommonProgressDialogFragment fragment = new CommonProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SPINNER, showSpinner);
        args.putInt(ARG_ICON, iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments, so the value survives recreation; it is null when there are no
     * arguments.
     */
    public String getMessage() {
        return getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
    }

    public void setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    /**
     * These three names all set the one DialogFragment cancelable flag.
     */
    public void setCancelableOnBackPressed(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setDismissOnBackPressed(boolean dismiss) {
        setCancelable(dismiss);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCancelRequestListener(CancelRequestListener listener) {
        this.cancelRequestListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16dp in pixels. For example, at density 2.0 the padding is 32 px and the message gets 16
        // px above it.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // The default of true matches the factories. With no spinner, no icon and an empty
        // message, the dialog is an empty padded box.
        if (args.getBoolean(ARG_SPINNER, true)) {
            content.addView(new ProgressBar(getActivity()));
        }
        int iconResId = args.getInt(ARG_ICON, -1);
        // Only positive ids show an icon, so -1 and 0 both mean none.
        if (iconResId > 0) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(iconResId);
            content.addView(icon);
        }
        String message = args.getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(getActivity());
            text.setText(message);
            text.setPadding(0, padding / 2, 0, 0);
            content.addView(text);
        }

        Dialog dialog = new Dialog(getActivity());
        // Requested before setContentView, because a window feature must be set before content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // Dialogs dim by default, so only the false case needs work: clearing FLAG_DIM_BEHIND.
        if (window != null && !dimBehind) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called for back presses and outside touches, not for dismiss(); the listener receives
        // the same DialogInterface.
        super.onCancel(dialog);
        if (cancelRequestListener != null) {
            cancelRequestListener.onCancel(dialog);
        }
    }
}
