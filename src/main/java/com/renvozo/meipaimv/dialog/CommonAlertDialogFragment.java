/*
 * AlertDialogBuilder collects texts and flags into a Bundle and listeners into fields, and create
 * copies both into a new fragment. onCreateDialog turns the arguments into a support AlertDialog
 * whose clicks go through clickListener to the stored ButtonClickListeners. A list of items takes
 * the place of the message. Message gravity is applied later, in onStart, and dismissal is
 * reported through OnDismissListener.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

/**
 * The app's alert dialog: optional title, message or list of items, and up to three buttons,
 * built with {@link AlertDialogBuilder}. Unless hidden with setShowPositive(false), a dialog
 * without items always has a positive button ("OK" when no text was given). The texts live in
 * the arguments; the listeners live in the fragment and are not restored after recreation.
 */
public class CommonAlertDialogFragment extends DialogFragment {

    /**
     * All three tag names are the same string, so a dialog shown under one of them is found under
     * the others.
     */
    public static final String TAG = "CommonAlertDialogFragment";
    public static final String DIALOG_TAG = TAG;
    public static final String FRAGMENT_TAG = TAG;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_GRAVITY = "message_gravity";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_SHOW_POSITIVE = "show_positive";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    /**
     * which is the tapped item's index, or DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL.
     */
    public interface ButtonClickListener {
        void onClick(int which);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Set only by AlertDialogBuilder.create, and each may be null. A click with a null listener
     * still closes the dialog, as any AlertDialog button or item does.
     */
    private ButtonClickListener itemListener;
    private ButtonClickListener positiveListener;
    private ButtonClickListener negativeListener;
    private ButtonClickListener neutralListener;
    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * False while no dialog exists yet, because getDialog then returns null.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle, which gives an untitled dialog with no message
        // and only an OK button.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        CharSequence[] items = args.getCharSequenceArray(ARG_ITEMS);
        // Items and message exclude each other, so a list dialog never shows a message even when
        // one was set.
        if (items != null) {
            builder.setItems(items, clickListener(itemListener));
        } else {
            builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        }
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        // The default OK is added only for dialogs without items. For example, items with no
        // positive text show no positive button. setShowPositive(false) with no positive text also
        // leaves the button out.
        if (positive == null && items == null && args.getBoolean(ARG_SHOW_POSITIVE, true)) {
            positive = getString(android.R.string.ok);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, clickListener(positiveListener));
        }
        if (args.getCharSequence(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), clickListener(negativeListener));
        }
        if (args.getCharSequence(ARG_NEUTRAL) != null) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), clickListener(neutralListener));
        }
        AlertDialog dialog = builder.create();
        // Without an explicit flag, outside touches cancel exactly when the fragment is
        // cancelable. create calls setCancelable before this runs, so setCancelable(false) on the
        // builder also stops outside-touch dismissal by default.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, isCancelable()));
        return dialog;
    }

    /**
     * Applies a message gravity given to the builder; the message view exists only once shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Runs on every start, so the gravity is set again each time the fragment becomes visible
        // after the dialog is shown.
        if (args != null && args.containsKey(ARG_MESSAGE_GRAVITY) && getDialog() != null) {
            TextView message = (TextView) getDialog().findViewById(android.R.id.message);
            if (message != null) {
                message.setGravity(args.getInt(ARG_MESSAGE_GRAVITY));
            }
        }
    }

    /**
     * Wraps a possibly null ButtonClickListener so the platform always gets a listener; only which
     * is passed on, and the DialogInterface is dropped.
     */
    private static DialogInterface.OnClickListener clickListener(final ButtonClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment's own dismissal handling finishes before the listener
        // is told.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Everything that fits in a Bundle goes into args and becomes the fragment's arguments.
     * cancelable and the listeners stay in fields, and create sets them on the fragment directly.
     */
    public static class AlertDialogBuilder {
        private final Context context;
        private final Bundle args = new Bundle();
        private boolean cancelable = true;
        private ButtonClickListener itemListener;
        private ButtonClickListener positiveListener;
        private ButtonClickListener negativeListener;
        private ButtonClickListener neutralListener;
        private OnDismissListener onDismissListener;

        public AlertDialogBuilder(Context context) {
            // Holds only the application context, used just to resolve string resources, so the
            // builder does not keep an activity alive.
            this.context = context.getApplicationContext();
        }

        public AlertDialogBuilder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public AlertDialogBuilder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        /**
         * @param gravity how the message text is placed, e.g. Gravity.LEFT
         */
        public AlertDialogBuilder setMessage(CharSequence message, int gravity) {
            // The gravity is stored even when message is null. onStart then applies it only if it
            // finds a message view.
            args.putInt(ARG_MESSAGE_GRAVITY, gravity);
            return setMessage(message);
        }

        public AlertDialogBuilder setItems(int[] resIds, ButtonClickListener listener) {
            // Each id is resolved to a string here, so the items are fixed in the arguments as
            // text.
            String[] items = new String[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                items[i] = context.getString(resIds[i]);
            }
            return setItems(items, listener);
        }

        public AlertDialogBuilder setItems(CharSequence[] items, ButtonClickListener listener) {
            args.putCharSequenceArray(ARG_ITEMS, items);
            itemListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int resId, ButtonClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_POSITIVE, text);
            // A positive text turns ARG_SHOW_POSITIVE back on, undoing an earlier
            // setShowPositive(false). A null text on a message dialog brings back the default OK,
            // which still calls this listener.
            args.putBoolean(ARG_SHOW_POSITIVE, true);
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int resId, ButtonClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_NEGATIVE, text);
            negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int resId, ButtonClickListener listener) {
            return setNeutralButton(context.getString(resId), listener);
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_NEUTRAL, text);
            neutralListener = listener;
            return this;
        }

        /**
         * False hides the default positive button; a later setPositiveButton shows it again.
         */
        public AlertDialogBuilder setShowPositive(boolean show) {
            args.putBoolean(ARG_SHOW_POSITIVE, show);
            return this;
        }

        /**
         * Not stored in the Bundle: create applies it through DialogFragment.setCancelable, and it
         * also sets the outside-touch default in onCreateDialog.
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, cancel);
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public CommonAlertDialogFragment create() {
            CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
            // Copies args, so one builder can create several fragments, and later builder calls
            // leave fragments already made unchanged.
            fragment.setArguments(new Bundle(args));
            fragment.setCancelable(cancelable);
            fragment.itemListener = itemListener;
            fragment.positiveListener = positiveListener;
            fragment.negativeListener = negativeListener;
            fragment.neutralListener = neutralListener;
            fragment.onDismissListener = onDismissListener;
            return fragment;
        }

        public CommonAlertDialogFragment build() {
            return create();
        }
    }
}
