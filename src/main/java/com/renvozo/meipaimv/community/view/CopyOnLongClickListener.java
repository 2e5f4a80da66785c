/*
 * Makes a TextView copy text to the system clipboard on long press and then show a toast. The text
 * comes either from the view's tag or from its displayed text. install builds the listener, and
 * the constructor registers it on the view, so callers need not keep a reference.
 */
package com.renvozo.meipaimv.community.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;

/**
 * 长按复制文本到剪切版
 */
public class CopyOnLongClickListener implements View.OnLongClickListener {

    private final TextView textView;

    private final ClipboardManager clipboardManager;

    private final String appName;

    private final boolean copyFromTag;

    private int mode;

    /**
     * The clipboard service and the clip label, the app name string, are fetched once here from
     * the view's context.
     */
    private CopyOnLongClickListener(@NonNull TextView textView, boolean copyFromTag, int mode) {
        this.textView = textView;
        this.textView.setOnLongClickListener(this);
        clipboardManager = (ClipboardManager) this.textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        appName = this.textView.getResources().getString(R.string.meipai_app_name);
        this.copyFromTag = copyFromTag;
        this.mode = mode;
    }

    /**
     * Nothing is copied or toasted when the source text is empty, or in tag mode when the tag is
     * not a CharSequence.
     */
    private void copyText(View v) {
        CharSequence text = null;
        if (copyFromTag) {
            Object object = v.getTag();
            if (object instanceof CharSequence) {
                text = (CharSequence) object;
            }
        } else {
            text = textView.getText();
            if (TextUtils.isEmpty(text)) {
                text = null;
            }
        }
        if (!TextUtils.isEmpty(text)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(appName, text));
            UiHelper.showToastById(R.string.copyed);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only mode 1, the one install passes, copies.
        switch (mode) {
            case 1:
                copyText(v);
                break;
            default:
                break;
        }
        // Returns true in every mode, so the long press counts as handled even when nothing was
        // copied.
        return true;
    }

    /**
     * 让一个View可长按进行复制操作，注意：此View的其它OnLongClickListener将失效
     *
     * @param textView     需要添加长按复制操作的{@link TextView} 实例
     * @param copyFromTag  是否直接取{@link View#getTag()}文本进行复制，
     *                     true的话{@link View#getTag()}返回值为{@link CharSequence} 才有效
     *                     false则直接取{@link TextView#getText()}文本进行复制
     */
    public static void install(@NonNull TextView textView, boolean copyFromTag) {
        new CopyOnLongClickListener(textView, copyFromTag, 1);
    }
}
