/*
 * newInstance stores the title and the starting text in the arguments, and onCreateDialog reads
 * them back to build a support AlertDialog around a single-line EditText. The OK handler reads the
 * field when it is clicked and passes the text to the listener set with setOnInsertListener. The
 * negative button has no handler and just closes the dialog.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks for one line of text: a title and a text field filled with the current value. OK hands
 * the typed text to the listener; cancel hands nothing.
 */
public class CommonInsertDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = "CommonInsertDialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    public interface OnInsertListener {
        void onInsert(String content);
    }

    private OnInsertListener onInsertListener;

    public static CommonInsertDialog newInstance(String title, String content) {
        CommonInsertDialog dialog = new CommonInsertDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnInsertListener(OnInsertListener listener) {
        this.onInsertListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        // The arguments come from newInstance; a null content leaves the field empty.
        String content = getArguments().getString(ARG_CONTENT);
        if (content != null) {
            editText.setText(content);
            // Puts the cursor after the text so typing appends. For example, content "abc" places
            // the cursor at 3.
            editText.setSelection(content.length());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener field is read when OK is pressed, so a listener set after
                        // the dialog shows is still called. An empty field gives an empty string,
                        // not null.
                        if (onInsertListener != null) {
                            onInsertListener.onInsert(editText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
