/*
 * Shows a one-item copy menu when a view is long-pressed and, once the item is picked, copies text
 * from that view to the system clipboard. The text is read when the item is picked, not when the
 * view is pressed, so whatever tag or text the view holds at that moment is what gets copied.
 */
package com.renvozo.meipaimv.community.feedline.click;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;

public class CopyTextLongClickListener implements View.OnLongClickListener {

    private final BaseFragment fragment;
    /**
     * Resource ids of the menu entries; there is one entry, so the index handed to the item
     * callback is not consulted.
     */
    private final static int[] copyMenuItems = new int[]{ R.string.dialog_copy_text };

    public CopyTextLongClickListener(BaseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(final View view) {
        new CommonAlertDialogFragment.AlertDialogBuilder(fragment.getActivity())
                .setItems(copyMenuItems, new CommonAlertDialogFragment.ButtonClickListener(){
                    @Override
                    public void onClick(int index) {
                        String identity = null;
                        Object obj = view.getTag();
                        // A MediaBean tag takes precedence, so its caption is copied even when the
                        // view is a TextView; a view that is neither leaves identity null and
                        // nothing is copied.
                        if (obj instanceof MediaBean) {
                            identity = ((MediaBean) obj).getCaption();
                        } else if (view instanceof TextView) {
                            identity = ((TextView) view).getText().toString();
                        }

                        if (identity != null) {
                            ClipboardManager clip = (ClipboardManager) BaseApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setText(MTURLSpan.identity(identity));
                        }
                    }
                }).create().show(fragment.getFragmentManager(), CommonAlertDialogFragment.DIALOG_TAG);
        // Returning true consumes the long press while the dialog is shown.
        return true;
    }
}
