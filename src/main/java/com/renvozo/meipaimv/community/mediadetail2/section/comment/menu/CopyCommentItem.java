/*
 * A menu entry that copies a comment's text to the system clipboard. Its title comes from a string
 * resource, and CommentMenuOperator runs it when its row is tapped.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.R;

class CopyCommentItem implements CommentMenuItem {
    private final CommentBean comment;
    private final Context context;

    public CopyCommentItem(@NonNull Context context, @NonNull CommentBean comment) {
        this.comment = comment;
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dialog_comments_click_copy);
    }

    @Override
    public void copyToClipboard() {
        String content = comment.getContent();
        // Null or empty content copies nothing, and a missing clipboard service is also skipped.
        // The clip is plain text with a null label.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null,content));
            }
        }
    }
}
