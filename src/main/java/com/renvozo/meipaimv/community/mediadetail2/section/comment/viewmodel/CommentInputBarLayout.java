/*
 * A comment input bar made of an edit text, a send button, a "comments forbidden" notice and a
 * length indicator, wired together in onFinishInflate. bindMediaData checks the media to decide
 * whether commenting is allowed. If it is, the edit text is shown and send is enabled only when
 * text is present; if not, the notice is shown and the edit text and send button are hidden. The
 * commentAllowed flag gates getInputText, setInputText and setHintText, so until it is set they
 * return "" or do nothing. In CLICK mode the edit text cannot take focus and a touch-down is
 * reported as onEditTouch; INPUT mode gives it focus for typing. onSend fires only while the
 * length indicator is gone.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.widget.TextLengthLimiter;

/**
 * 评论输入发送布局
 */
public class CommentInputBarLayout extends RelativeLayout implements View.OnClickListener {
    private EditText commentEditText;
    private TextView sendButton;
    private TextView forbidView;
    private TextView lengthView;

    private CommentInputListener listener;
    /**
     * 输入框模式
     */
    private InputMode inputMode = InputMode.CLICK;
    /**
     * Set from MediaDetailChecks.canComment in bindMediaData, and forced to true by
     * setInputMode(INPUT). It stays false until one of these runs.
     */
    private boolean commentAllowed;
    private Context context;
    /**
     * Handed to TextLengthLimiter along with lengthView. onClick then reads lengthView's
     * visibility to decide whether sending is allowed.
     */
    private final int maxLength = 110;

    /**
     * Null until bindMediaData is called. In CLICK mode the text watcher does nothing while this
     * or its MediaBean is missing.
     */
    private MediaData mediaData;

    public CommentInputBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentInputBarLayout(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // With attachToRoot true, the layout's children become children of this view. They are
        // looked up only in onFinishInflate, which the framework calls when this bar is itself
        // inflated from XML.
        LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_input_bar_layout, this, true);
    }

    /**
     * 绑定MediaData
     * @param mediaData
     */
    public void bindMediaData(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
        MediaBean mediaBean = this.mediaData.getMediaBean();
        // If the media has no MediaBean, nothing changes and the bar keeps its previous state.
        if (mediaBean != null) {
            this.commentAllowed = MediaDetailChecks.canComment(mediaBean);
            if (commentAllowed) {
                hideForbidView();
                showEditText(mediaBean);
                // getInputText already sees the commentAllowed value set just above. Text left in
                // the box from an earlier bind therefore re-enables send straight away.
                if (TextUtils.isEmpty(getInputText())) {
                    setSendEnabled(false);
                } else {
                    setSendEnabled(true);
                }
            } else {
                // Shows the notice text first, then hides the input controls.
                showForbidView(mediaBean);
                hideEditText();
                hideSendButton();
            }
        }
    }

    /**
     * 获取评论输入EditText对象
     *
     * @return
     */
    public EditText getEtComment() {
        return commentEditText;
    }

    /**
     * 获取输入框里的文本
     *
     * @return
     */
    public String getInputText() {
        // Returns "" when commenting is not allowed, so callers never read text from a hidden edit
        // text.
        if (commentEditText != null && commentAllowed) {
            return commentEditText.getText().toString();
        }
        return "";
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_media_detail_comment_send) {
            if (this.listener != null) {
                // If lengthView is visible, a toast is shown instead of sending. If no listener is
                // set, a tap does nothing at all, not even the toast.
                if (lengthView.getVisibility() == GONE) {
                    this.listener.onSend();
                } else {
                    BaseFragment.showLongToastRes(R.string.your_comment_too_longer);
                }
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentEditText = (EditText) this.findViewById(R.id.et_media_detail_comment_content);
        sendButton = (TextView) this.findViewById(R.id.tv_media_detail_comment_send);
        forbidView = (TextView) this.findViewById(R.id.tv_media_detail_comment_forbid);
        lengthView = (TextView) findViewById(R.id.tv_media_detail_comment_length);
        // 初始时禁用发表按钮
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        // CLICK mode makes the edit text non-focusable, so the first touch reaches the touch
        // listener below instead of focusing the field.
        setInputMode(InputMode.CLICK);
        // 按下输入框时通知监听者并消费事件
        commentEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed, and only when a listener exists; otherwise the
                // edit text handles the touch itself. setInputMode(INPUT) removes this listener,
                // and switching back to CLICK does not put it back.
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onEditTouch();
                    return true;
                }
                return false;
            }
        });
        // 限制输入框内容长度
        TextLengthLimiter textLengthLimiter = new TextLengthLimiter(commentEditText, lengthView, maxLength);
        textLengthLimiter.setTextChangeListener(new TextLengthLimiter.TextChangeListener() {

            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
                // 点击模式下缺少媒体数据时直接返回
                if (inputMode == CommentInputBarLayout.InputMode.CLICK
                        && (mediaData == null || mediaData.getMediaBean() == null)) {
                    return;
                }
                //发布按钮的可用等于文字长度不为零
                boolean shouldBeEnabled = (s != null && s.length() > 0);
                // setSendEnabled also makes the send button visible, so typing brings back a
                // button hidden by an earlier forbidden bind.
                setSendEnabled(shouldBeEnabled);
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
            }
        });
        textLengthLimiter.updateRemaining();
        textLengthLimiter.attachWatcher();
    }

    public void setCommentInputBarListener(CommentInputListener listener) {
        this.listener = listener;
    }

    /**
     * 设置提示文案
     */
    public void setHintText(final int resId) {
        // Ignored while commenting is not allowed. bindMediaData resets the hint through
        // showEditText, so a hint takes effect only if it is set after binding.
        if (commentEditText != null && commentAllowed) {
            commentEditText.setHint(resId);
        }
    }

    /**
     * 设置提示文案
     *
     * @param text
     */
    public void setHintText(final String text) {
        if (commentEditText != null && commentAllowed && text != null) {
            commentEditText.setHint(text);
        }
    }

    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
        if (this.inputMode == InputMode.CLICK) {
            this.commentEditText.clearFocus();
        } else {
            // INPUT mode allows commenting whatever the media checks said, which also unlocks
            // getInputText, setInputText and setHintText.
            this.commentAllowed = true;
            this.commentEditText.requestFocus();
            this.commentEditText.setOnTouchListener(null);
        }
        // Focusability follows the mode: the edit text is focusable, including in touch mode, only
        // in INPUT.
        this.commentEditText.setFocusable(this.inputMode == InputMode.INPUT);
        this.commentEditText.setFocusableInTouchMode(this.inputMode == InputMode.INPUT);
    }

    public void setInputText(String text) {
        if (commentEditText != null && commentAllowed) {
            commentEditText.setText(text);
            // Puts the cursor after the last character of the new text.
            commentEditText.setSelection(commentEditText.length());
        }
    }


    private void showForbidView(@NonNull MediaBean mediaBean) {
        if (forbidView != null) {
            // Commenting is off here. A comment ban gets the "forbidden" message; any other reason
            // gets the "only followers may comment" message.
            if (MediaDetailChecks.isCommentForbidden(mediaBean)) {
                forbidView.setText(context.getResources().getString(R.string.media_detail_forbid_comment));
            } else {
                forbidView.setText(context.getResources().getString(R.string.comment_only_follow));
            }
            if (forbidView.getVisibility() != VISIBLE) {
                forbidView.setVisibility(VISIBLE);
            }
        }
    }

    private void hideForbidView() {
        if (forbidView != null) {
            if (forbidView.getVisibility() == VISIBLE) {
                forbidView.setVisibility(GONE);
            }
        }
    }

    private void showEditText(@NonNull MediaBean mediaBean) {
        if (commentEditText != null) {
            if (commentEditText.getVisibility() != VISIBLE) {
                commentEditText.setVisibility(VISIBLE);
            }
            // Every allowed bind restores the default hint, replacing any hint set before.
            commentEditText.setHint(R.string.say_something);
        }
    }

    private void hideEditText() {
        if (commentEditText != null) {
            if (commentEditText.getVisibility() == VISIBLE) {
                commentEditText.setVisibility(GONE);
            }
        }
    }

    private void setSendEnabled(boolean enabled) {
        if (sendButton != null && sendButton.getVisibility() != VISIBLE) {
            sendButton.setVisibility(VISIBLE);
        }
        sendButton.setEnabled(enabled);
    }

    private void hideSendButton() {
        if (sendButton != null) {
            if (sendButton.getVisibility() == VISIBLE) {
                sendButton.setVisibility(GONE);
            }
        }
    }

    /**
     * 评论输入框模式，CLICK不可输入状态，INPUT为可输入状态
     */
    public enum InputMode {
        INPUT, CLICK
    }

    /**
     * onSend fires on a send tap while the length indicator is gone. onEditTouch fires on a
     * touch-down while the CLICK-mode touch listener is installed.
     */
    public interface CommentInputListener {
        void onSend();

        void onEditTouch();
    }
}
