/*
 * Shows a list dialog of actions for one comment and holds at most one such dialog at a time. Each
 * item's title becomes a row, and tapping a row runs that item's copyToClipboard. The dialog field
 * is cleared when the dialog goes away, either through dismiss() or through the dialog's own
 * dismiss listener, so a later show can open a new one.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.menu;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;

import java.util.ArrayList;

public class CommentMenuOperator {
    private CommonAlertDialogFragment dialog;

    public void dismiss() {
        dismissDialog();
    }


    /**
     * Create and show comment menu dialog fragment.
     *
     * @param hostActivity A FragmentActivity found to set {@link CommonAlertDialogFragment} as its container
     * @param comment the comment bean model
     */
    public void show(
            @NonNull FragmentActivity hostActivity,
            @NonNull CommentBean comment) {
        // While a dialog is held, later show calls are ignored. The menu currently holds a single
        // copy item.
        if (dialog == null) {
            ArrayList<CommentMenuItem> items = new ArrayList<>();
            items.add(new CopyCommentItem(hostActivity,comment));
            showItems(hostActivity,items);
        }

    }

    private void showItems(@NonNull FragmentActivity hostActivity, @NonNull final ArrayList<CommentMenuItem> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }

        // Closes any held dialog before the field is replaced, so no earlier dialog is left open
        // without a reference.
        dismissDialog();

        dialog = new CommonAlertDialogFragment.AlertDialogBuilder(hostActivity)
                .setItems(titles, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int index) {
                        if (index >= 0 && index < items.size()) {
                            items.get(index).copyToClipboard();
                        }
                    }
                })
                .create();

        dialog.show(hostActivity.getSupportFragmentManager(),
                "CommentMenuOperator");
        // This listener is attached after show. It clears the field so that the null check in show
        // lets the next call through.
        dialog.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog = null;
            }
        });
    }


    /**
     * dismissAllowingStateLoss lets this run even after the host activity's state has been saved.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
}
